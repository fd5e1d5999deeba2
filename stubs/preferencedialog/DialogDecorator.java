// Stand-in for miuix's preference dialog decorator (the miuix UI library, which no registry serves):
// the context and builder a dialog is set up with.
package preferencedialog;

import android.content.Context;

public class DialogDecorator {
    public final Context context;
    public final miuix.appcompat.app.AlertDialogBuilder builder;

    public DialogDecorator(Context context, miuix.appcompat.app.AlertDialogBuilder builder) {
        this.context = context;
        this.builder = builder;
    }
}
