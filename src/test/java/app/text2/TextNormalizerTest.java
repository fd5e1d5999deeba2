/*
 * With the flag true, toSearchText folds accents, drops "&" and "_", expands ß to ss and
 * lower-cases. With the flag false the case is kept. Null gives "".
 */
package app.text2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextNormalizerTest {

    @Test
    public void foldsAccentsAndTableLettersIntoSearchText() {
        assertEquals("creme brulee strassex", TextNormalizer.toSearchText("Crème Brûlée & Straße_x", true));
        assertEquals("OEresund", TextNormalizer.toSearchText("Øresund", false));
        assertEquals("", TextNormalizer.toSearchText(null, true));
    }
}
