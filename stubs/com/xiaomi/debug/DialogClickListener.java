// Stand-in for the ad SDK debug UI's dialog button listener (not served by any registry): every
// kind closes the dialog it belongs to.
package com.xiaomi.debug;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
