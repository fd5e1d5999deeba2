/*
 * Loads per-source score records from a JSON object and checks that hasW11Weight answers each
 * source from its own w11 value. APP, with 0.0, reports no weight, while CONTACT, with 0.5,
 * reports one.
 */
package app.search.score;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchScoreManagerTest {

    @Test
    public void w11CheckAnswersEachSourceByItsOwnWeight() {
        SearchScoreManager.INSTANCE.setSourceRecords((JsonObject) JsonParser.parseString(
                "{\"APP\":{\"w11\":0.0},\"CONTACT\":{\"w11\":0.5}}"));

        assertFalse(SearchScoreManager.INSTANCE.hasW11Weight("APP"));
        assertTrue(SearchScoreManager.INSTANCE.hasW11Weight("CONTACT"));
    }
}
