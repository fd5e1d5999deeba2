/*
 * Receives overlay commands from a launcher process over Binder, checks each caller against one
 * UID, and forwards the commands as Messages to a main-looper Handler whose callback does the
 * work. onTransact decodes each transaction code, calls checkCallingUid, and posts a message with
 * a fixed what code. Codes 1 and 15 instead call the callback's onCall or onCallAsync directly on
 * the binder thread. Transaction 5 (window attached) records the launcher's callback, and when bit
 * 1 of client_options changes it swaps the handler callback between SearchOverlayHandler and a
 * plain OverlayHandlerBase. notifyOverlayStatus sends status back through the stored callback.
 */
package launcher.overlay;

import feature.registry.OverlayHandlerBase;

import launcher.callback.LauncherOverlayCallback;

import app.search7.SearchSession;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.onetrack.MathUtils;

import launcher.callback.LauncherOverlayCallbackProxy;

public final class LauncherOverlayStub extends Binder implements IInterface {
    /**
     * Only binder calls whose getCallingUid equals this value pass checkCallingUid; it is set once
     * at construction.
     */
    public final int callerUid;
    public final SearchSession host;
    /**
     * Read by SearchOverlayHandler when a window attaches; the options field below is what tracks
     * later client_options changes.
     */
    public final int initialOptions;
    /**
     * Launcher callback from the last window-attached transaction; it is null until then, or when
     * that transaction carried no binder, and notifyOverlayStatus does nothing while it is null.
     */
    public LauncherOverlayCallback callback;
    /**
     * The Handler.Callback that mainHandler dispatches to; it is replaced together with
     * mainHandler when client options change, and it also receives onCall and onCallAsync
     * directly.
     */
    public OverlayHandlerBase handlerCallback;
    /**
     * Bound to the main looper, so every posted command runs on the main thread in posting order.
     */
    public Handler mainHandler;
    /**
     * Last client_options seen, starting at 0: a first attach with options 0 keeps the
     * constructor's OverlayHandlerBase, while a first attach with bit 1 set switches to
     * SearchOverlayHandler.
     */
    public int options;
    public final int overlayType;

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public LauncherOverlayStub(SearchSession host, int callerUid, int initialOptions, int overlayType) {
        // Registers this object under the interface descriptor, so a queryLocalInterface lookup in
        // this process returns it and the enforceInterface checks in onTransact match.
        this.attachInterface(this, "com.miui.launcher.overlay.ILauncherOverlay");
        this.host = host;
        this.callerUid = callerUid;
        this.initialOptions = initialOptions;
        this.overlayType = overlayType;
        // Starts with the plain base handler; SearchOverlayHandler is only installed once a window
        // attach sets option bit 1.
        this.handlerCallback = new OverlayHandlerBase(1);
        this.mainHandler = new Handler(Looper.getMainLooper(), this.handlerCallback);
    }

    /**
     * Throws RuntimeException for any caller other than callerUid; onTransact calls it after
     * reading arguments and before any state change or message post.
     */
    public final void checkCallingUid() {
        if (Binder.getCallingUid() != this.callerUid) {
            throw new RuntimeException("Invalid client");
        }
    }

    /**
     * Sends status as transaction 5 with flag 1 (FLAG_ONEWAY) and a null reply, so the call does
     * not wait for the launcher. SearchOverlayHandler passes 1 after attaching a window and 0
     * after detaching one.
     */
    public final void notifyOverlayStatus(int status) {
        if (this.callback != null) {
            try {
                Log.d("LauncherOverlay", "notifyOverlayStatusChanged:" + status);
                LauncherOverlayCallback launcherOverlayCallback = this.callback;
                // A proxy's binder is the launcher's remote one; a local callback is its own binder.
                IBinder target = launcherOverlayCallback.asBinder();
                // The Parcel is recycled on both success and failure; a RemoteException from
                // transact is rethrown by the inner catch and only printed by the outer one.
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
                    obtain.writeInt(status);
                    target.transact(5, obtain, null, 1);
                    obtain.recycle();
                } catch (Throwable u) {
                    obtain.recycle();
                    throw u;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IInterface interface_;
        Bundle bundle;
        String className;
        switch (code) {
            case 1: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                className = data.readString();
                String callFlags = data.readString();
                // A leading nonzero int marks that a Bundle follows; 0 means the bundle is null.
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                Log.d("LauncherOverlay", "call:" + className + "," + callFlags);
                checkCallingUid();
                // Runs on the binder thread rather than through mainHandler; the reply then
                // carries no exception and an int 0.
                handlerCallback.onCall();
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }
            case 2:
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                Log.d("LauncherOverlay", "startScroll");
                checkCallingUid();
                // Scroll start, update (with a Float progress) and end use what codes 4, 5 and 6,
                // and they are handled in arrival order because they share one looper queue.
                Message.obtain(mainHandler, 4).sendToTarget();
                return true;
            case 3: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                float data_ = data.readFloat();
                Log.d("LauncherOverlay", "onScroll:" + data_);
                checkCallingUid();
                Message.obtain(mainHandler, 5, Float.valueOf(data_)).sendToTarget();
                return true;
            }
            case 4:
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                checkCallingUid();
                Message.obtain(mainHandler, 6).sendToTarget();
                Log.d("LauncherOverlay", "endScroll");
                return true;
            case 5: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                // A binder living in this process resolves to the local callback object; a remote
                // binder is wrapped in a LauncherOverlayCallbackProxy that points at it.
                IBinder binder = data.readStrongBinder();
                LauncherOverlayCallback cb = null;
                if (binder != null) {
                    interface_ = binder.queryLocalInterface("com.miui.launcher.overlay.ILauncherOverlayCallback");
                    if (interface_ != null && interface_ instanceof LauncherOverlayCallback) {
                        cb = (LauncherOverlayCallback) interface_;
                    } else {
                        LauncherOverlayCallbackProxy launcherOverlayCallback = new LauncherOverlayCallbackProxy();
                        cb = launcherOverlayCallback;
                        launcherOverlayCallback.remote = binder;
                    }
                }
                checkCallingUid();
                this.callback = cb;
                // A missing bundle counts as options 0.
                int opt = bundle != null ? bundle.getInt("client_options", 0) : 0;
                MathUtils.logValue(opt, "windowAttached:", "LauncherOverlay");
                // On a change, pending messages on the old handler are dropped and a detach with
                // arg1 1 is queued to it, so the old callback tears down its window without
                // reporting status 0. The new handler is created afterwards and receives the
                // attach below; both share the main looper, so the detach runs first.
                if (this.options != opt) {
                    this.options = opt;
                    if ((opt & 1) != 0) {
                        this.handlerCallback = new SearchOverlayHandler(host, this);
                    } else {
                        this.handlerCallback = new OverlayHandlerBase(1);
                    }
                    this.mainHandler.removeCallbacksAndMessages(null);
                    Message.obtain(this.mainHandler, 3, Integer.valueOf(1), Integer.valueOf(0)).sendToTarget();
                    this.mainHandler = new Handler(Looper.getMainLooper(), this.handlerCallback);
                    Log.d("LauncherOverlay", "updateOptions:" + this.handlerCallback);
                }
                // Pairs the bundle and the callback (either may be null) for what 1.
                Message.obtain(this.mainHandler, 1, Pair.create(bundle, cb)).sendToTarget();
                return true;
            }
            case 6: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                int detachFlag;
                if (data.readInt() != 0) {
                    detachFlag = 1;
                } else {
                    detachFlag = 0;
                }
                checkCallingUid();
                Log.d("LauncherOverlay", "windowDetached:" + (detachFlag != 0));
                // arg1 carries the flag, and a nonzero arg1 makes the search handler skip
                // reporting status 0.
                Message.obtain(this.mainHandler, 3, detachFlag, 0).sendToTarget();
                return true;
            }
            case 7: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                int animType = data.readInt();
                checkCallingUid();
                MathUtils.logValue(animType, "closeOverlay:", "LauncherOverlay");
                // Dropping any pending what 7 keeps only the latest open or close request; arg1 is
                // 1 for open and 0 for close, and arg2 is the animation type.
                this.mainHandler.removeMessages(7);
                Message.obtain(this.mainHandler, 7, 0, animType).sendToTarget();
                return true;
            }
            case 8: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                int animType = data.readInt();
                checkCallingUid();
                MathUtils.logValue(animType, "openOverlay:", "LauncherOverlay");
                this.mainHandler.removeMessages(7);
                Message.obtain(this.mainHandler, 7, 1, animType).sendToTarget();
                return true;
            }
            case 9: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                int activityState = data.readInt();
                checkCallingUid();
                MathUtils.logValue(activityState, "setActivityState:", "LauncherOverlay");
                // Coalesces activity state updates, so only the most recent pending one is
                // delivered.
                this.mainHandler.removeMessages(2);
                Message.obtain(this.mainHandler, 2, activityState, 0).sendToTarget();
                return true;
            }
            case 10: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                Intent intent = null;
                if (data.readInt() != 0) {
                    intent = Intent.CREATOR.createFromParcel(data);
                }
                checkCallingUid();
                Log.d("LauncherOverlay", "onNewIntent:" + intent);
                // The intent is null when the leading int is 0.
                Message.obtain(this.mainHandler, 8, intent).sendToTarget();
                return true;
            }
            case 11: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                float data2 = data.readFloat();
                checkCallingUid();
                Log.d("LauncherOverlay", "setScale:" + data2);
                Message.obtain(this.mainHandler, 9, Float.valueOf(data2)).sendToTarget();
                return true;
            }
            case 12: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                float data_ = data.readFloat();
                checkCallingUid();
                Log.d("LauncherOverlay", "setAlpha:" + data_);
                Message.obtain(this.mainHandler, 10, Float.valueOf(data_)).sendToTarget();
                return true;
            }
            case 13: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                float data2 = data.readFloat();
                float data_ = data.readFloat();
                checkCallingUid();
                Log.d("LauncherOverlay", "setAlphaAndScale:" + data2 + "," + data_);
                // The first float is alpha and the second is scale; the handler reads them in that
                // order.
                Message.obtain(this.mainHandler, 11, Pair.create(Float.valueOf(data2), Float.valueOf(data_))).sendToTarget();
                return true;
            }
            case 14: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                boolean isInMultiWindowMode = false;
                if (data.readInt() != 0) {
                    isInMultiWindowMode = true;
                }
                Configuration conf = null;
                if (data.readInt() != 0) {
                    conf = Configuration.CREATOR.createFromParcel(data);
                }
                checkCallingUid();
                Log.d("LauncherOverlay", "onMultiWindowModeChanged:" + isInMultiWindowMode + "," + conf);
                // Posted as what 13, with the multi-window flag first and the possibly null
                // Configuration second.
                Message.obtain(this.mainHandler, 13, Pair.create(Boolean.valueOf(isInMultiWindowMode), conf)).sendToTarget();
                return true;
            }
            case 15: {
                data.enforceInterface("com.miui.launcher.overlay.ILauncherOverlay");
                className = data.readString();
                String callFlags = data.readString();
                if (data.readInt() != 0) {
                    bundle = Bundle.CREATOR.createFromParcel(data);
                } else {
                    bundle = null;
                }
                Log.d("LauncherOverlay", "call:" + className + "," + callFlags);
                checkCallingUid();
                // Works like code 1 but writes no reply.
                handlerCallback.onCallAsync();
                return true;
            }
            // Answers descriptor queries with the interface name.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("com.miui.launcher.overlay.ILauncherOverlay");
                return true;
        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
