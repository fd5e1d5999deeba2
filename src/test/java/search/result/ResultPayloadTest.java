/*
 * Builds a PseudoEntityActions holding one action map and wraps it in a Shortcut. It then checks
 * the shortcut's deep link: the order of its keys, its entity type and its trimmed actions. The
 * result id is checked too, and getUserHandle must return a PseudoUnifiedEntity built from fields
 * of the entity actions.
 */
package search.result;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search result's deep link and unified entity are read from its entity actions: the content
 * type is the entity type, empty strings are dropped, and each action keeps its id and target.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultPayloadTest {

    @Test
    public void resultDeepLinkAndEntityComeFromItsActions() {
        // The action has three keys, and the deep link is expected to keep only two of them.
        Map<String, Object> call = new HashMap<>();
        call.put("id", "call");
        call.put("targetPackageName", "com.example.dialer");
        call.put("linking", "tel:123");
        List<Object> actions = Collections.singletonList(call);
        PseudoEntityActions entityActions = new PseudoEntityActions(5, null, "[]", null,
                "com.example.maps", null, 10L, "session-1", "request-1", 7, "entity-1", "search",
                "apps", "shortcut", null, "shortcut-9", "dynamic", "", actions, "unspecified");

        Shortcut shortcut = new Shortcut(entityActions, "Navigate home", null, null,
                EmptyContact.INSTANCE, null, true);

        LinkedHashMap deepLink = shortcut.getDeepLink();
        // The keys are compared as an ordered list, so the deep link's insertion order is part of
        // what is checked.
        assertEquals(Arrays.asList("package_name", "result_id", "container_type", "entity_type",
                "entity_id", "shortcut_type", "actions", "ad_state", "user_handle"),
                Arrays.asList(deepLink.keySet().toArray()));
        assertEquals("shortcut", deepLink.get("entity_type"));
        Map<String, Object> kept = new LinkedHashMap<>();
        kept.put("id", "call");
        kept.put("targetPackageName", "com.example.dialer");
        // "linking" is absent from the expected action, so that key must be dropped.
        assertEquals(Collections.singletonList(kept), deepLink.get("actions"));
        assertEquals(7, shortcut.getResultId());
        // The expected values match arguments of the entity actions: request-1, 7, entity-1,
        // com.example.maps, shortcut-9 and 10L. Equality is by equals.
        assertEquals(new PseudoUnifiedEntity("request-1", 7, "entity-1", "com.example.maps",
                "shortcut-9", 10L), shortcut.getUserHandle());
    }
}
