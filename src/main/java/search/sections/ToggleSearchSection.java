/*
 * Finds system toggles that match a query, selects the first match, and later resolves that
 * selection into a display item and requests setting changes. search fills matches from
 * AppReportHelper.findMatches and then adds toggles whose title equals the query. The first entry
 * becomes selectedToggle, and its position in toggles becomes selectedIndex. getSelected needs
 * context to be set and rebuilds selectedToggle from SearchSession with the query highlighted.
 * removeSelected only copies the selected item's enabled flag back into toggles.
 */
package search.sections;

import android.content.Context;

import app.camera.compat.CompatHelper;

import app.config2.CommonUtils;

import app.connectivity.FailureResult;
import app.connectivity.StateController;
import app.connectivity.Success;

import app.search.config2.SearchPrefs;

import app.search7.SearchSession;
import app.search7.SettingType;
import app.search7.ToggleItem;

import app.util7.AppUtils;

import report.AppReportHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class ToggleSearchSection implements SearchSection {
    public Context context;
    /**
     * Created lazily from context on the first getSelected call that has a selection, then reused.
     */
    public SearchSession toggleManager;
    public final List toggles;
    /**
     * Created lazily by createToggleState; its holder maps each SettingType to a StateController.
     */
    public CompatHelper cache;
    public final ArrayList matches = new ArrayList();
    /**
     * Set only by a successful search and used for highlighting in getSelected.
     */
    public String query;
    public ToggleItem selectedToggle;
    public int selectedIndex = -1;

    public ToggleSearchSection(List list) {
        this.toggles = list;
    }

    @Override // search.sections.SearchSection
    public final String getCode() {
        return "9";
    }

    @Override // search.sections.SearchSection
    public final ToggleItem getSelected() {
        // Without a context the stored item is returned unchanged. With one, each call replaces
        // selectedToggle with a freshly resolved copy.
        if (this.selectedToggle != null && this.context != null) {
            if (this.toggleManager == null) {
                this.toggleManager = SearchSession.getInstance(this.context);
            }
            ToggleItem resolveItem = this.toggleManager.resolveItem(this.selectedToggle);
            String str = this.query;
            // A non-empty query yields a new ToggleItem with the resolved icon, title,
            // description, state and type, plus a highlighted title.
            this.selectedToggle = (str == null || str.isEmpty()) ? resolveItem : new ToggleItem(resolveItem.getIconResId(), resolveItem.getTitle(), resolveItem.getDescription(), resolveItem.isEnabled(), resolveItem.getToggleType(), AppUtils.highlightKeyword(resolveItem.getTitle(), this.query));
        }
        return this.selectedToggle;
    }

    @Override // search.sections.SearchSection
    public final SearchType getType() {
        return SearchType.TOGGLES;
    }

    @Override // search.sections.SearchSection
    public final boolean hasItems() {
        List list = this.toggles;
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override // search.sections.SearchSection
    public final boolean hasResults() {
        // True whenever toggles is non-empty, whatever the last search found; isEmpty is what
        // reflects the selection.
        List list = this.toggles;
        return (list == null || list.isEmpty()) ? false : true;
    }

    @Override // search.sections.SearchSection, com.mi.appfinder.common.bean.IFinderEntity
    public final boolean isEmpty() {
        return this.selectedToggle == null;
    }

    public final CommonUtils createToggleState(Context context, ToggleItem toggleItem) {
        if (this.cache == null) {
            this.cache = CompatHelper.getInstance(context);
        }
        SettingType settingType = toggleItem.getToggleType();
        // For Bluetooth, a controller already matching checked gives Success with no request.
        // Otherwise it requests !checked, which equals the current state: requestState takes the
        // current state and switches to its opposite.
        if (settingType == SettingType.BLUETOOTH) {
            CompatHelper compatHelper = this.cache;
            boolean z = toggleItem.isEnabled();
            // A type with no controller in the holder map gives a FailureResult instead of a
            // request.
            StateController stateController = (StateController) ((LinkedHashMap) compatHelper.holder).get(settingType);
            return stateController == null ? new FailureResult("不支持的设置类型") : stateController.getCurrentState() == z ? new Success(z) : stateController.requestState(!z);
        }
        // Other types request the state they already have, which the controller then flips.
        StateController stateController2 = (StateController) ((LinkedHashMap) this.cache.holder).get(settingType);
        return stateController2 == null ? new FailureResult("不支持的设置类型") : stateController2.requestState(stateController2.getCurrentState());
    }

    @Override // search.sections.SearchSection
    public final boolean search(String str) {
        // The toggles switch in preferences defaults to on. When it is off, or toggles is empty,
        // false returns before the previous selection is cleared.
        if (!SearchPrefs.getSwitch("switch_toggles", true)) {
            return false;
        }
        List list = this.toggles;
        if (list == null || list.isEmpty()) {
            return false;
        }
        this.matches.clear();
        this.selectedToggle = null;
        this.selectedIndex = -1;
        ArrayList arrayList = new ArrayList();
        // A null query leaves no matches, so the cleared state stands and false is returned.
        if (!list.isEmpty() && str != null) {
            arrayList.addAll(AppReportHelper.findMatches(str, list));
            // Matches from findMatches are left out of a copy of toggles, so the fallback below
            // does not add them twice; toggles itself and selectedIndex are unaffected.
            List remaining = new ArrayList(list);
            remaining.removeAll(arrayList);
            if (!remaining.isEmpty()) {
                ArrayList arrayList2 = new ArrayList();
                String lowerCase = str.toLowerCase(Locale.getDefault());
                Iterator it = remaining.iterator();
                while (it.hasNext()) {
                    ToggleItem toggleItem = (ToggleItem) it.next();
                    // The fallback keeps only titles equal to the query, lower-cased in the
                    // default locale, not partial ones.
                    if (toggleItem.getTitle().toLowerCase(Locale.getDefault()).equals(lowerCase)) {
                        arrayList2.add(toggleItem);
                    }
                }
                arrayList.addAll(arrayList2);
            }
        }
        this.matches.addAll(arrayList);
        if (this.matches.isEmpty()) {
            return false;
        }
        // The first match wins, taken from findMatches' results followed by the exact-title
        // fallback.
        this.selectedToggle = (ToggleItem) this.matches.stream().findFirst().orElse(null);
        this.query = str;
        // indexOf uses equals, so when toggles are equal the first one's position is taken.
        this.selectedIndex = list.indexOf(this.selectedToggle);
        return true;
    }

    @Override // search.sections.SearchSection
    public final void removeSelected() {
        ToggleItem toggleItem;
        int i = this.selectedIndex;
        if (i >= 0) {
            List list = this.toggles;
            // Nothing leaves toggles; the bounds check guards against a list that shrank since the
            // search.
            if (i < list.size() && (toggleItem = this.selectedToggle) != null) {
                ((ToggleItem) list.get(this.selectedIndex)).setEnabled(toggleItem.isEnabled());
            }
        }
    }
}
