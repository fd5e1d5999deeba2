/*
 * Builds sections over plain rows and over toggles and searches them. A container section selects
 * a row only on a whole-text match that ignores case, and removing that row shrinks the container.
 * A toggle section matched on "blue" keeps both of its toggles and matches again.
 */
package search.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.search7.SettingType;
import app.search7.ToggleItem;

import result.ActionEntry;

/**
 * A section of suggestion rows gives up its best match: only a whole-text match ignoring case is
 * taken, and it leaves the container it came from.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerSearchSectionTest {

    /**
     * Each row sets only text1, the field the section search compares.
     */
    private static ActionEntry row(String text) {
        ActionEntry entry = new ActionEntry();
        entry.text1 = text;
        return entry;
    }

    @Test
    public void exactTextIsTheBestMatchAndLeavesItsSection() {
        List<Object> rows = new ArrayList<>();
        ActionEntry maps = row("Maps");
        rows.add(row("Google Maps"));
        rows.add(maps);
        // The container's int 3 is expected back from getCode as the string "3".
        ContainerSearchSection section = new ContainerSearchSection(SearchType.SETTINGS, new FinderContainer("", 3, rows));

        // "maps" equals "Maps" ignoring case but is not the whole of "Google Maps", so the second
        // row is selected.
        assertTrue(section.search("maps"));
        assertSame(maps, section.getSelected());
        assertEquals("3", section.getCode());
        // Removing the selection leaves only "Google Maps".
        section.removeSelected();
        assertEquals(1, section.container.mElements.size());

        // "Goo" is only a prefix of "Google Maps", so nothing is selected, and hasResults is false
        // even though a row remains.
        assertFalse(section.search("Goo"));
        assertNull(section.getSelected());
        assertFalse(section.hasResults());
    }

    @Test
    public void matchedTogglesStayInTheSectionForTheNextSearch() {
        List<Object> toggles = new ArrayList<>();
        toggles.add(new ToggleItem(1, "Wi-Fi", "", false, SettingType.WIFI, null));
        toggles.add(new ToggleItem(2, "Bluetooth", "", false, SettingType.BLUETOOTH, null));
        ToggleSearchSection section = new ToggleSearchSection(toggles);

        // "blue" is only part of "Bluetooth", yet the toggle at index 1 is selected, and neither
        // toggle leaves the list.
        assertTrue(section.search("blue"));
        assertEquals(2, section.toggles.size());
        assertEquals(1, section.selectedIndex);
        // The same search succeeds a second time because the matched toggle is still in the list.
        assertTrue(section.search("blue"));
    }
}
