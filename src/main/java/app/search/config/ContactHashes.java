package app.search.config;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

/**
 * An Observable that works on an upstream source (the base of RxJava's operators, whose own base
 * class is package-private): each subscriber is handed to subscribeObserver.
 */
public abstract class ContactHashes extends Observable {
    public final ObservableSource source;

    public ContactHashes(ObservableSource source) {
        this.source = source;
    }

    @Override
    protected final void subscribeActual(Observer observer) {
        subscribeObserver(observer);
    }

    public abstract void subscribeObserver(Observer observer);
}
