package app.history;

import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;

import app.news.ChannelHistoryFunction;
import app.settings.DeleteUpdateAdapter;
import app.settings.InsertAdapter;

import com.mi.appfinder.ui.globalsearch.zeroPage.history.History;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

import kotlinx.coroutines.flow.Flow;

/**
 * The history_info DAO: its insert and update adapters, the ten newest rows, and a flow of them
 * that emits again whenever the named table changes.
 */
public final class HistoryDao {
    public final RoomDatabase database;
    public final Object insertAdapter = new InsertAdapter(2);
    public final Object updateAdapter = new DeleteUpdateAdapter(1);
    /**
     * The same name also stands for an observable of results: each registered callback, with the
     * executor it is told on, and the latest result.
     */
    public final HashMap<Object, Executor> listeners = new HashMap<>();
    public final MutableLiveData<Object> liveData = new MutableLiveData<>();

    public HistoryDao(RoomDatabase database) {
        this.database = database;
    }

    @SuppressWarnings("unchecked")
    public final List<History> getHistories() {
        return (List<History>) DBUtil.performBlocking(this.database, true, false, new ChannelHistoryFunction(1));
    }

    @SuppressWarnings("unchecked")
    public final Flow<List<History>> flow(String table) {
        return (Flow<List<History>>) (Flow<?>) FlowUtil.createFlow(this.database, false, new String[]{table}, new ChannelHistoryFunction(1));
    }
}
