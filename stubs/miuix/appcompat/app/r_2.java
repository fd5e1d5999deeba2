package miuix.appcompat.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

/**
 * Stand-in for the MIUI (miuix) AppCompat activity under the short name most of the app's screens
 * use: the same activity as AppCompatActivity here, which hands its screens the window's system
 * bar insets through h(Rect) as they change.
 */
public class r_2 extends AppCompatActivity {

    /**
     * The window's system bar insets; screens override it to pad their content.
     */
    public void h(Rect rect) {
    }

    /** Asks the activity to create its panel menu; true when there is one to show. */
    public static boolean u(r_2 activity, int featureId, Menu menu) {
        return activity.onCreatePanelMenu(featureId, menu);
    }

    /** Asks the activity to prepare its panel menu; true when it should be shown. */
    public static boolean v(r_2 activity, int featureId, View view, Menu menu) {
        return activity.onPreparePanel(featureId, view, menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getWindow().getDecorView().setOnApplyWindowInsetsListener((view, insets) -> {
            h(new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
            return view.onApplyWindowInsets(insets);
        });
    }
}
