package miuix.appcompat.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.core.graphics.Insets;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Stand-in for the MIUI (miuix) AppCompat activity under the short name most of the app's screens
 * use: the same activity as AppCompatActivity here, whose screens draw behind the system bars (the
 * window fits no insets itself) and get the bars' insets through h(Rect) as they change, with the
 * keyboard in the bottom one when the window is in resize mode, as the system counts it there.
 */
public class EdgeToEdgeActivity extends AppCompatActivity {

    /**
     * The window's system bar insets (and the keyboard in resize mode); screens override it to
     * place their content.
     */
    public void h(Rect rect) {
    }

    /** Asks the activity to create its panel menu; true when there is one to show. */
    public static boolean createPanelMenu(EdgeToEdgeActivity activity, int featureId, Menu menu) {
        return activity.onCreatePanelMenu(featureId, menu);
    }

    /** Asks the activity to prepare its panel menu; true when it should be shown. */
    public static boolean preparePanel(EdgeToEdgeActivity activity, int featureId, View view, Menu menu) {
        return activity.onPreparePanel(featureId, view, menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            int types = WindowInsetsCompat.Type.systemBars();
            if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST)
                    == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                types |= WindowInsetsCompat.Type.ime();
            }
            Insets bars = WindowInsetsCompat.toWindowInsetsCompat(insets, view).getInsets(types);
            h(new Rect(bars.left, bars.top, bars.right, bars.bottom));
            return view.onApplyWindowInsets(insets);
        });
    }
}
