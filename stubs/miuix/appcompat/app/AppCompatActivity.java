/*
 * Stand-in for miuix.appcompat.app.AppCompatActivity, the MIUI toolkit's activity base (not served
 * by any registry): the plain androidx AppCompatActivity.
 */
package miuix.appcompat.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
