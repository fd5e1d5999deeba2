/*
 * A click handler whose behaviour is fixed by the mode given at construction. In the open branch
 * it checks the EditText step by step, showing a long Toast and returning at the first failed
 * check, and only after all checks pass starts CommercialWebViewActivity with title, URL and
 * UI-mode extras. In the clear branch it only empties the field.
 */
package app.debug;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mi.appfinder.ui.debug.DebugActivity;
import com.mi.appfinder.ui.globalsearch.utils.CommercialWebViewActivity;


import kotlin.text.StringsKt;

/* Mode 0 opens the entered link in a web view, any other mode clears the input field. */
public final class UrlInputClickListener implements View.OnClickListener {
    public final int mode;
    public final EditText editText;
    public final DebugActivity activity;

    public UrlInputClickListener(EditText editText, DebugActivity debugActivity, int mode) {
        this.mode = mode;
        this.editText = editText;
        this.activity = debugActivity;
    }

    @Override
    public final void onClick(View view) {
        DebugActivity debugActivity = this.activity;
        EditText editText = this.editText;
        // Only 0 selects the open branch; any other int, negative values included, takes the
        // default branch.
        switch (this.mode) {
            case 0:
                int state = DebugActivity.state;
                // Checked first so that the getText call below never runs on a missing field.
                if (editText == null) {
                    Context applicationContext = debugActivity.getApplicationContext();
                    Toast.makeText(applicationContext, "EditText\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u8be5\u9875\u9762...", Toast.LENGTH_LONG).show();
                    return;
                }
                Editable text = editText.getText();
                // A null Editable is reported as a missing link rather than converted to text.
                if (text == null) {
                    Context applicationContext = debugActivity.getApplicationContext();
                    Toast.makeText(applicationContext, "\u672a\u8f93\u5165\u94fe\u63a5...", Toast.LENGTH_LONG).show();
                    return;
                }
                String url = text.toString();
                // Catches a field left blank, where toString gives a zero-length string.
                if (TextUtils.isEmpty(url)) {
                    Context applicationContext = debugActivity.getApplicationContext();
                    Toast.makeText(applicationContext, "\u672a\u8f93\u5165\u94fe\u63a5~", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StringsKt.startsWith(url, "http", false)) {
                    Context applicationContext = debugActivity.getApplicationContext();
                    Toast.makeText(applicationContext, "\u8f93\u5165\u7684\u94fe\u63a5\u4e0d\u662fhttp\u94fe\u63a5\uff0c\u65e0\u6cd5\u6253\u5f00", Toast.LENGTH_LONG).show();
                    return;
                }
                // The web view gets the fixed title, the entered text as the URL, and a true
                // UI-mode flag under the extra keys shown.
                Intent intent = new Intent(debugActivity, CommercialWebViewActivity.class);
                intent.putExtra("extra_title", "\u6d4b\u8bd5\u94fe\u63a5");
                intent.putExtra("extra_url", text.toString());
                intent.putExtra("extra_ui_mode", true);
                debugActivity.startActivity(intent);
                return;
            default:
                int stateOnClear = DebugActivity.state;
                if (editText == null) {
                    Context applicationContext = debugActivity.getApplicationContext();
                    Toast.makeText(applicationContext, "EditText\u672a\u521d\u59cb\u5316\uff0c\u8bf7\u91cd\u65b0\u8fdb\u5165\u8be5\u9875\u9762~", Toast.LENGTH_LONG).show();
                    return;
                }
                // Clearing sets empty text rather than null, so a later open click stops at the
                // isEmpty check.
                editText.setText("");
                return;
        }
    }
}
