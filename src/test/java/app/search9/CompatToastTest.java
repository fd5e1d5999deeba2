/*
 * Checks that an anonymous subclass of CompatToast can be built on the application context and
 * keeps its duration: LENGTH_LONG is set and read back.
 */
package app.search9;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatToastTest {

    @Test
    public void aSubclassIsBuiltOnTheGivenContext() {
        Context context = RuntimeEnvironment.getApplication();

        CompatToast toast = new CompatToast(context) {
        };
        toast.setDuration(Toast.LENGTH_LONG);

        assertEquals(Toast.LENGTH_LONG, toast.getDuration());
    }
}
