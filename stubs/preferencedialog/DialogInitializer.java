// Stand-in for miuix's preference dialog builder hook (the miuix UI library, which no registry serves).
package preferencedialog;

public interface DialogInitializer {
    void initDialog(miuix.appcompat.app.AlertDialogBuilder dialogBuilder);
}
