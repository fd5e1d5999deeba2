package miuix.appcompat.app;

/**
 * Stand-in for the MIUI (miuix) AppCompat activity under the short name most of the app's screens
 * use: the same activity as AppCompatActivity here.
 */
public class r_2 extends AppCompatActivity {
}
