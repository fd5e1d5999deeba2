// Left out of the build (README, ads-analytics): the roles of MultiKindInsetsListener that copy media3, Sentry, Firebase registrar
// and Columbus internals (nothing in the tree makes those kinds). Moved whole from MultiKindInsetsListener.java.
package com.google.firebase.components;

import insets.DatabaseHolder;
import insets.InsetsController;
import android.graphics.Bitmap;
import android.view.SurfaceView;
import callbacks.ViewInsetsCallback;
import camera.CameraLifecycleAdapter;
import camera.ExecuteContinuation;
import camera.capture.ComponentContainer;
import deferred.DeferredProvider;
import deferred.DeferredValue;
import functional.Mapper;
import app.search7.SearchSession;
import com.google.firebase.abt.component.AbtRegistrar;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.xiaomi.debug.AdInspectorActivity;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.DebugViewProvider;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.FlagSet;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.DataSpec;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.cache.CacheKeyFactory;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.AnalyticsListener;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.image.BitmapFactoryImageDecoder;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.DefaultExtractorsFactory;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.metadata.id3.Id3Decoder;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.mp3.Mp3Extractor;
import com.zeus.gmc.sdk.mobileads.columbus.internal.ci22c2.coi222o222;
import com.zeus.gmc.sdk.mobileads.columbus.internal.ci22c2.coo2iico;
import io.sentry.D_2;
import io.sentry.Q_2;
import io.sentry.S0_2;
import io.sentry.android.core.J_2;
import io.sentry.android.core.SentryAndroidOptions;
import io.sentry.f1_2;
import io.sentry.o0_2;
import io.sentry.p0_2;
import io.sentry.s0_2;
import io.sentry.x0_2;
import java.lang.reflect.Constructor;
import java.util.concurrent.ScheduledExecutorService;

/* Moved whole, byte-identical (kept out of the build):
public final class MultiKindInsetsListener implements DeferredProvider, DatabaseHolder, DebugViewProvider, ListenerSet.Event, CacheKeyFactory, ListenerSet.IterationFinishedEvent, BitmapFactoryImageDecoder.BitmapDecoder, DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Id3Decoder.FramePredicate, coo2iico.coo2iico_2, ViewInsetsCallback, Mapper, p0_2, Q_2, s0_2, d_2 {
    @Override // functional.Mapper
    public Object apply(Object obj) {
        switch (this.g) {
            case 13:
                return new CameraLifecycleAdapter((androidx.camera.lifecycle.AppCameraProvider) obj);
            default:
                return ((ExecuteContinuation) obj).value;
        }
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.datasource.cache.CacheKeyFactory
    public String buildCacheKey(DataSpec dataSpec) {
        return CacheKeyFactory.b(dataSpec);
    }

    @Override
    public void c(o0_2 scope) {
        switch (this.g) {
            case 20:
                scope.b = null;
                scope.c = null;
                scope.d.clear();
                f1_2 queue = scope.e;
                queue.clear();
                // Let every cache observer persist the emptied queue.
                for (D_2 observer : scope.i.getScopeObservers()) {
                    io.sentry.cache.g_2 cacheObserver = (io.sentry.cache.g_2) observer;
                    cacheObserver.b(new io.sentry.cache.d_2(3, cacheObserver, queue));
                }
                scope.f.clear();
                scope.g.clear();
                scope.h.clear();
                scope.a();
                scope.o.clear();
                return;
            default:
                synchronized (scope.m) {
                    scope.p = new SearchSession();
                }
                return;
        }
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.internal.ci22c2.coo2iico.coo2iico_2
    public void coo2iico(String value, int first, int second, int third, int fourth) {
        coi222o222.a(value, first, second, third, fourth);
    }

    @Override
    public void d(S0_2 baseOptions) {
        switch (this.g) {
            default:
                SentryAndroidOptions options = (SentryAndroidOptions) baseOptions;
                x0_2 actionHandler = J_2.a;
                return;
        }
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.image.BitmapFactoryImageDecoder.BitmapDecoder
    public Bitmap decode(byte[] data, int length) {
        return BitmapFactoryImageDecoder.Factory.a(length, data);
    }

    @Override // deferred.DeferredProvider
    public void onDeferredValue(DeferredValue deferredValue) {
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.metadata.id3.Id3Decoder.FramePredicate
    public boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        switch (this.g) {
            case 9:
                return Id3Decoder.a(majorVersion, id0, id1, id2, id3);
            default:
                return Mp3Extractor.b(majorVersion, id0, id1, id2, id3);
        }
    }

    @Override // callbacks.ViewInsetsCallback
    public Object get() {
        return null;
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.extractor.DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier
    public Constructor getConstructor() {
        switch (this.g) {
            case 7:
                return DefaultExtractorsFactory.c();
            default:
                return DefaultExtractorsFactory.b();
        }
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.DebugViewProvider
    public SurfaceView getDebugPreviewSurfaceView(int width, int height) {
        return DebugViewProvider.a(width, height);
    }

    @Override // com.google.firebase.components.d_2
    public Object k(ComponentContainer componentContainer) {
        switch (this.g) {
            case 25:
                return AbtRegistrar.a(componentContainer);
            case 27:
                return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
            case 28:
                return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
            default:
                return (ScheduledExecutorService) ExecutorsRegistrar.b.get();
        }
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet.Event
    public void invoke(Object obj) {
        ((Player.Listener) obj).onRenderedFirstFrame();
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flagSet) {
        DefaultAnalyticsCollector.j0((AnalyticsListener) obj, flagSet);
    }

            case 1:
                return AdInspectorActivity.f(view, windowInsetsCompat);
*/
