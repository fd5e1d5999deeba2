/*
 * Runs one deferred action, chosen by kind, against a stored target and up to three arguments. The
 * branches cover scheduling a transport event, renderer setup with a completer, rescheduling
 * androidx.work jobs, an audio sink call, delivering finder and global search results to the UI,
 * binding a settings toggle, releasing a preview surface and drawing a view for a screenshot. Each
 * branch casts the fields to the types it needs and reads or updates state on the target, so the
 * kind and the objects given to the constructor must match.
 */
package app.dispatch2;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import androidx.work.impl.WorkDatabase;

import app.dispatch4.BranchState;

import app.utils.CommonUtils;

import cameracore.GlideImageCallback;

import app.imagesearch.TimedCaptureResult;

import cards.CardEntity;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.AudioSink;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.audio.DefaultAudioSink;

import model.AppFinderContainer;

import delivery.DeliveryBackend;

import app.task2.VideoRenderTarget;

import eventscheduling.EventScheduler;

import app.finder.adapter.DispatchTask;
import app.finder.adapter.FinderFilter;

import app.finder4.FinderSearchAlgorithm;
import app.finder4.FinderStateManager;

import concurrent.callbacks.Completer;

import io.sentry.ILogger;
import io.sentry.SentryLevel;


import persistence.EventStore;

import preview.TexturePreview;

import R.RenderTarget;

import schedule.ScheduleCallback;

import app.predownload.GlobalSearchAlgorithm;

import app.crash.monitor.SearchContainerHolder;

import stats.SearchStats;


import search.sections.ContainerSearchSection;
import search.sections.EntityListSection;
import search.sections.KindedSearchSection;
import search.sections.SearchType;
import search.sections.SectionRegistry;
import search.sections.ToggleSearchSection;

import app.tagged.TaggedWrapper;

import app.settings.AutoSuggestCache;
import app.searchengine.ListenerWrapper;

import app.finder.holder.ToggleViewHolder;

import app.search7.SettingType;
import app.search7.ToggleItem;

import transport.BackendEntry;
import transport.TransportEvent;

import app.layout.ViewportLayoutHelper;

import androidx.work.Configuration;

import app.dispatch5.WorkGenerationalId;

import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch in run. Kinds 1, 2 and 4 to 9 have their own cases, and any other value,
     * including 0 and 3, runs the default global-search branch.
     */
    public final int kind;
    public final Object target;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;

    /**
     * Stores the arguments as given. Nothing is checked until run casts them for the chosen kind,
     * where a wrong type throws ClassCastException.
     */
    public DispatchRunnable(Object target, Object arg1, Object arg2, Object arg3, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
    }

    // Each kind runs a different deferred action on the stored target and arguments.
    @Override
    public final void run() {
        switch (kind) {
            // Kind 1: target is the EventScheduler, arg1 the backend entry, arg2 the callback and
            // arg3 the event to deliver.
            case 1 -> {
                var groupRef = (BackendEntry) arg1;
                var callback = (ScheduleCallback) arg2;
                var event = (TransportEvent) arg3;
                var handler = (EventScheduler) target;
                // getClass throws a NullPointerException here if the scheduler is null, before any
                // lookup and outside the try.
                handler.getClass();
                Logger log = EventScheduler.LOGGER;
                try {
                    DeliveryBackend backend = (DeliveryBackend) handler.backendRegistry.get(groupRef.backendName);
                    // An unregistered backend name is reported to the callback as an
                    // IllegalArgumentException instead of being thrown.
                    if (backend == null) {
                        String err = "Transport backend '" + groupRef.backendName + "' is not registered";
                        log.warning(err);
                        callback.onError(new IllegalArgumentException(err));
                    } else {
                        // The backend decorates the event first, and the decorated result is what
                        // the guarded store work receives. Success is reported by calling onError
                        // with null.
                        TransportEvent result = backend.decorate(event);
                        EventStore store = (EventStore) handler.guard;
                        store.runGuarded(new GlideImageCallback(handler, groupRef, result, 2));
                        callback.onError(null);
                    }
                } catch (Exception e) {
                    log.warning("Error scheduling event " + e.getMessage());
                    callback.onError(e);
                }
            }

            // Kind 2: sets up the target's renderer with the dynamic range spec and the metadata
            // map, then completes the completer with null. A RuntimeException fails the completer
            // instead; other Throwables are not caught here.
            case 2 -> {
                var payload = (DynamicRangeSpec) arg1;
                var metadata = (Map) arg2;
                var completer = (Completer) arg3;
                var target = (RenderTarget) this.target;
                try {
                    target.renderer.setup(payload, metadata);
                    completer.set(null);
                } catch (RuntimeException e) {
                    completer.setException(e);
                }
            }

            // Kind 4: cancels the work spec id on every scheduler in the target list first. It
            // then passes the same list to Schedulers.schedule with the configuration and
            // database, so work is handed out again only after the old entries are cancelled.
            case 4 -> {
                var tasks = (List) target;
                Iterator it = tasks.iterator();
                while (it.hasNext()) {
                    Scheduler t = (Scheduler) it.next();
                    t.cancel(((WorkGenerationalId) arg1).workSpecId);
                }
                Schedulers.schedule((Configuration) arg2, (WorkDatabase) arg3, tasks);
            }

            // Kind 5: forwards the audio track, listener, handler and track config unchanged to
            // DefaultAudioSink.b.
            case 5 -> {
                var handler = (Handler) arg2;
                DefaultAudioSink.b(
                        (AudioTrack) target,
                        (AudioSink.Listener) arg1,
                        handler,
                        (AudioSink.AudioTrackConfig) arg3
                );
            }

            // Kind 6: delivers finder search results. arg1 is the query they were computed for,
            // arg2 the cache holding the stats and arg3 the result list.
            case 6 -> {
                var task = (FinderSearchAlgorithm) target;
                if (!task.cancelled && task.listener != null) {
                    String newQuery = task.query;
                    String oldQuery = (String) arg1;
                    // Results for a query other than the task's current one are dropped, so an
                    // earlier search cannot overwrite newer results. TextUtils.equals treats two
                    // nulls as equal.
                    if (TextUtils.equals(newQuery, oldQuery)) {
                        logging.Logger.log("FinderSearchAlgorithm", "Update search result to UI.");
                        var ui = task.listener;
                        if (ui instanceof ListenerWrapper) {
                            var container = (AutoSuggestCache) arg2;
                            var stats = container.stats;
                            // The pending flag is cleared before the state manager is looked up,
                            // so it is reset even when the results are not shown.
                            stats.pending = false;
                            var scd = (ListenerWrapper) ui;
                            Reference<FinderStateManager> ref = scd.callbackRef;
                            // The manager is held through a reference that may be null or already
                            // cleared, and either case ends the branch.
                            FinderStateManager sa = ref != null ? ref.get() : null;
                            if (sa != null) {
                                if (sa.getState2() != BranchState.NONE_STATE) {
                                    boolean showRecommend = TaggedWrapper.getInstance().getGlobalFlag(
                                            "com.miui.home.setting_recommend_app", true, false
                                    );
                                    ArrayList list = (ArrayList) arg3;
                                    // Entries matching FinderFilter(4) are removed in place before
                                    // the update, but only when the global recommend flag (default
                                    // true) is off, the stats are on the initial page and the list
                                    // is non-empty.
                                    if (!showRecommend && stats.isInitialPage() && !list.isEmpty()) {
                                        list.removeIf(new FinderFilter(4));
                                    }
                                    sa.updateResults(oldQuery, list, stats);
                                }
                            }
                        }
                    }
                }
            }

            // Kind 7: passes the context, toggle section and toggle item to the view holder's
            // bindToggle.
            case 7 -> {
                var viewHolder = (ToggleViewHolder) target;
                viewHolder.bindToggle(
                        (Context) arg1,
                        (ToggleSearchSection) arg2,
                        (ToggleItem) arg3
                );
            }

            // Kind 8: releases a preview surface. arg1 is the surface, and arg2 and arg3 are the
            // future and the request it belonged to.
            case 8 -> {
                var self = (TexturePreview) target;
                self.getClass();
                CommonUtils.logDebug("TextureViewImpl", "Safe to release surface.");
                // The pending callback is completed and cleared before the surface is released, so
                // it runs at most once through this path.
                if (self.pendingCallback != null) {
                    self.pendingCallback.complete();
                    self.pendingCallback = null;
                }
                ((Surface) arg1).release();
                // These fields are cleared only while they still hold the same objects, compared
                // by identity, so a newer future or request set in the meantime is kept.
                if (self.releaseFuture == arg2) {
                    self.releaseFuture = null;
                }
                if (self.surfaceRequest == arg3) {
                    self.surfaceRequest = null;
                }
            }

            // Kind 9: draws the view into the canvas for a screenshot and counts the latch down
            // only after draw returns. Any Throwable is logged at ERROR through the Sentry logger
            // in arg3 instead, and the latch is left unchanged.
            case 9 -> {
                var view = (View) target;
                var canvas = (Canvas) arg1;
                var latch = (CountDownLatch) arg2;
                try {
                    view.draw(canvas);
                    latch.countDown();
                } catch (Throwable t) {
                    ((ILogger) arg3).log(SentryLevel.ERROR, "Taking screenshot failed (view.draw).", t);
                }
            }

            // Default kind: delivers global search results. arg1 is the query they belong to, arg2
            // the container list and arg3 an optional section registry.
            default -> {
                var task = (GlobalSearchAlgorithm) target;
                if (!task.cancelled) {
                    SearchContainerHolder holder = task.searchBarProxy;
                    // Nothing happens once the task is cancelled, when the search bar holder is
                    // missing or released, or when the query has changed since the search began.
                    if (holder != null && !holder.released) {
                        String oldQ = task.lastQuery;
                        String newQ = (String) arg1;
                        if (TextUtils.equals(oldQ, newQ)) {
                            SearchContainerHolder h = task.searchBarProxy;
                            // The empty-query flag travels with the results, either to the view or
                            // into the queued task.
                            boolean empty = TextUtils.isEmpty(newQ);
                            ArrayList results = (ArrayList) arg2;
                            if (!h.released) {
                                // The paused check and the queue-or-show step both happen under
                                // the holder lock. While the holder is paused, results are queued
                                // as a DispatchTask of kind 0 instead of being shown.
                                synchronized (h.lock) {
                                    if (h.paused) {
                                        ((ArrayList) h.pendingTasks).add(new DispatchTask(
                                                0, h, results, empty
                                        ));
                                    } else {
                                        h.containerView.showResults(results, empty);
                                    }
                                }
                            }
                            // Sections are built only when the query is non-empty, a registry is
                            // given, the last search type is -1, there are results, and the
                            // registry is not yet enabled.
                            if (!TextUtils.isEmpty(newQ)) {
                                SectionRegistry reg = (SectionRegistry) arg3;
                                if (reg != null && task.lastSearchType == -1
                                        && !results.isEmpty() && !reg.enabled) {
                                    // Each container adds at most one section, chosen by its
                                    // container type. Types other than 21, 22, 28, 29, 30 and 40
                                    // add nothing.
                                    for (int i = 0; i < results.size(); i++) {
                                        var c = (FinderContainer) results.get(i);
                                        int type = c.mContainerType;
                                        // Types 21, 22, 30 and 40 skip null or empty element lists
                                        // and recheck reg.enabled before adding. Types 28 and 29
                                        // add without those checks.
                                        if (type == 21) {
                                            List<FinderEntity> els = c.mElements;
                                            if (els != null && !els.isEmpty() && !reg.enabled) {
                                                reg.addSection(new EntityListSection(els));
                                            }
                                        } else if (type == 22) {
                                            List<FinderEntity> els = c.mElements;
                                            if (els != null && !els.isEmpty() && !reg.enabled) {
                                                SearchType st = SearchType.LOCAL_SHORTCUTS;
                                                reg.addSection(new KindedSearchSection(st, els, 2));
                                            }
                                        } else if (type == 30) {
                                            List<FinderEntity> els = c.mElements;
                                            if (els != null && !els.isEmpty() && !reg.enabled) {
                                                SearchType st = SearchType.SETTINGS;
                                                reg.addSection(new ContainerSearchSection(st, c));
                                            }
                                        } else if (type == 28) {
                                            // For type 28, the container is cast to
                                            // AppFinderContainer, and its component's package name
                                            // picks a local contacts, messaging, notes or file
                                            // search type. Any other package adds nothing.
                                            AppFinderContainer apc = (AppFinderContainer) c;
                                            String pkg = apc.component.getPackageName();
                                            // getClass throws NullPointerException for a null
                                            // package name before the string switch is reached.
                                            pkg.getClass();
                                            ContainerSearchSection sec;
                                            switch (pkg) {
                                                case "com.android.contacts":
                                                case "com.google.android.contacts":
                                                    sec = new ContainerSearchSection(
                                                            SearchType.LOCAL_CONTACTS, apc
                                                    );
                                                    break;
                                                case "com.android.mms":
                                                    sec = new ContainerSearchSection(
                                                            SearchType.LOCAL_MMS, apc
                                                    );
                                                    break;
                                                case "com.miui.notes":
                                                    sec = new ContainerSearchSection(
                                                            SearchType.LOCAL_NOTES, apc
                                                    );
                                                    break;
                                                case "com.mi.android.globalFileexplorer":
                                                    sec = new ContainerSearchSection(
                                                            SearchType.LOCAL_FILE_SEARCHABLE, apc
                                                    );
                                                    break;
                                                default:
                                                    sec = null;
                                                    break;
                                            }
                                            if (sec != null) {
                                                reg.addSection(sec);
                                            }
                                        } else if (type == 29) {
                                            var st = SearchType.LOCAL_MMS_PROVIDER;
                                            List<FinderEntity> els = c.mElements;
                                            reg.addSection(new KindedSearchSection(st, els, 1));
                                        } else if (type == 40) {
                                            List<FinderEntity> els = c.mElements;
                                            if (els != null && !els.isEmpty() && !reg.enabled) {
                                                var toggles = new ArrayList();
                                                // Only CardEntity elements whose setting key maps to
                                                // a SettingType become toggles. For example, three
                                                // cards with one unknown key give two toggles and
                                                // one ToggleSearchSection.
                                                for (FinderEntity el : c.mElements) {
                                                    if (el instanceof CardEntity) {
                                                        var card = (CardEntity) el;
                                                        var field = SettingType.Companion;
                                                        field.getClass();
                                                        SettingType sType = ViewportLayoutHelper.fromValue(card.settingKey);
                                                        if (sType != null) {
                                                            // The id text must parse as a decimal int. Otherwise
                                                            // Integer.parseInt throws NumberFormatException, and
                                                            // the remaining containers in this run are not
                                                            // processed.
                                                            int id = Integer.parseInt(card.idText);
                                                            toggles.add(new ToggleItem(
                                                                    id, card.title, card.summary, card.checked, sType, null
                                                            ));
                                                        }
                                                    }
                                                }
                                                // A type 40 container whose cards yield no toggle
                                                // adds no section.
                                                if (!toggles.isEmpty() && !toggles.isEmpty() && !reg.enabled) {
                                                    reg.addSection(new ToggleSearchSection(toggles));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
