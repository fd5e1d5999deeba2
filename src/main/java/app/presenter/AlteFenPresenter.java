package app.presenter;

/**
 * The suspend body that a ResumableContinuation runs for.
 */
public abstract class AlteFenPresenter {
}
