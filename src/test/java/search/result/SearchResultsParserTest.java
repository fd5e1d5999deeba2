/*
 * Parses three inputs. A map with containers and a fallback flag of false yields both unchanged. A
 * bare list of containers is parsed with the apps fallback on. A list holding a non-container must
 * throw IllegalStateException.
 */
package search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The search workflow's raw output becomes the result sections: its containers, in order, and
 * whether apps are still searched locally.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsParserTest {

    @Test
    public void containersAndTheAppsFallbackComeFromTheWorkflowOutput() {
        PseudoContainer apps = new PseudoContainer("Apps", null, Arrays.asList("a"), "apps");
        PseudoContainer links = new PseudoContainer(null, EmptyContact.INSTANCE, Arrays.asList("b", "c"), "links");
        Map<String, Object> output = new HashMap<>();
        output.put("containers", Arrays.asList(apps, links));
        output.put("doFallbackForApps", false);

        // The containers keep their input order, apps before links.
        SearchResults results = (SearchResults) SearchResultsParser.INSTANCE.parse(output);
        assertEquals(Arrays.asList(apps, links), results.containers);
        assertFalse(results.doFallbackForApps);

        // The bare list carries no flag, and the parsed result is expected to have
        // doFallbackForApps set to true.
        List<Object> bare = Arrays.asList(links);
        assertTrue(((SearchResults) SearchResultsParser.INSTANCE.parse(bare)).doFallbackForApps);

        // fail() runs only if parse returns, so the test passes only when parse throws
        // IllegalStateException.
        try {
            SearchResultsParser.INSTANCE.parse(Arrays.asList(apps, "not a container"));
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
