/*
 * Extends the base activity so that its storage uses device-protected storage, and adds a receiver
 * for the system-dialog-close broadcast. onCreate wires a listener into that receiver, keeps the
 * receiver in systemDialogHolder and registers it. onDestroy unregisters the receiver through the
 * same holder and then disposes the bag.
 */
package app.activity2;

import app.delegates.ServiceHolder;
import app.disposable.DisposableBag;
import app.dispatch3.SystemEventReceiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import camera.capture.ListenerAdapter;

public abstract class AppActivity extends BaseActivity {

    public final DisposableBag disposables = new DisposableBag(0);
    public ServiceHolder systemDialogHolder;

    @Override
    public final void attachBaseContext(Context base) {
        // Every storage call the activity makes goes to device-protected storage, which can be
        // read before the user first unlocks the device.
        super.attachBaseContext(base.createDeviceProtectedStorageContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListenerAdapter listener = new ListenerAdapter(this, 7);
        ServiceHolder holder = new ServiceHolder();
        SystemEventReceiver receiver = new SystemEventReceiver();
        receiver.setTarget(listener);
        holder.target = receiver;
        this.systemDialogHolder = holder;

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        this.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver((SystemEventReceiver) this.systemDialogHolder.target);
        this.disposables.dispose();
    }
}
