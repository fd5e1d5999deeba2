package miuix.appcompat.app;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the MIUI (miuix) AppCompat activity, which no registry serves: the app's screens
 * extend it; here it is androidx's AppCompatActivity.
 */
public class r_2 extends AppCompatActivity {
}
