package listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.Logger;

/**
 * Completion listener of the app's Firebase tasks; kind picks the task. 1: the installation ID
 * that FirebaseManager.reportProvisionStatus asks for once the device setup is complete.
 */
public final class TaskListener implements OnCompleteListener<String> {

    private final int kind;

    public TaskListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task<String> task) {
        switch (kind) {
            case 1:
            default:
                if (task.isSuccessful()) {
                    Logger.info("FirebaseManager", "Installation ID: " + task.getResult());
                } else {
                    Logger.warn("FirebaseManager", "get Installation ID failed", task.getException());
                }
                break;
        }
    }
}
