/*
 * Binds a container's entities into one of two list layouts chosen by the constructor's type. Type
 * 0 treats adapter as an AppsAdapter and headerView as a TextView whose visibility and text depend
 * on the container type. Any other type treats headerView as a ShortcutsAdapter and stores the
 * element list in adapter. Each branch clears on an empty list, otherwise diffs and then replaces
 * the adapter's items.
 */
package app.finder.holder2;

import app.finder.adapter.DiffCallback;
import app.finder.adapter2.AppsAdapter;
import app.finder.adapter2.ShortcutsAdapter;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import com.mi.appfinder.common.bean.FinderContainer;
import com.mi.appfinder.common.bean.FinderEntity;

import java.util.List;

public final class ContainerHolder extends BaseItemHolder {
  /**
   * The value held here depends on type: an AppsAdapter for type 0, the last bound element list
   * otherwise.
   */
  public Object adapter;
  /**
   * A TextView header for type 0, a ShortcutsAdapter for any other type.
   */
  public Object headerView;
  public final int type;

  public ContainerHolder(View itemView, int type) {
    super(itemView);
    this.type = type;
  }

  @Override
  public final void bindData(Object data) {
    FinderContainer container = null;
    switch (type) {
      case 0:
        container = (FinderContainer) data;
        if (container != null && container.mElements != null) {
          Log.e("QueryPageShortsContainerHolder", "QueryPageShortsContainerHolder updateView: " + container.mContainerType + "  " + container.mTitle);
          List<FinderEntity> finderEntityList = container.mElements;
          AppsAdapter appsAdapter = (AppsAdapter) adapter;
          boolean empty = finderEntityList.isEmpty();
          if (empty) {
            appsAdapter.items.clear();
            appsAdapter.notifyDataSetChanged();
          } else {
            // The diff is computed against the adapter before its items are overwritten.
            DiffUtil.calculateDiff(new DiffCallback(8, finderEntityList, appsAdapter), false).dispatchUpdatesTo(appsAdapter);
            appsAdapter.items.clear();
            appsAdapter.items.addAll(finderEntityList);
          }

          CharSequence title = container.mTitle;
          int containerType = container.mContainerType;
          TextView textView = (TextView) headerView;
          // Container types 22 and 23 hide the header, 25 prefixes the title with "Ad · ", and 24
          // and 26 show the title as is; any other type leaves the header unchanged.
          switch (containerType){
            case 23:
            case 22:
              textView.setVisibility(View.GONE);
              break;
            case 25:
              textView.setVisibility(View.VISIBLE);
              // A null title is concatenated as the text "null", giving "Ad · null".
              textView.setText("Ad \u00b7 " + title);
              break;
            case 26:
            case 24:
              textView.setVisibility(View.VISIBLE);
              textView.setText(title);
              break;
          }
        }

        break;
      default:

        FinderContainer container2 = (FinderContainer) data;
        if (container2 != null && container2.mElements != null) {
          Log.e("ZeroPageShortcutContainerHolder", "ZeroPageShortcutContainerHolder onBindData: " + container2.mContainerType + "  " + container2.mTitle);
          List<FinderEntity> finderEntityList = container2.mElements;
          // Every bind with a non-null element list replaces the adapter field with that list.
          adapter = finderEntityList;
          ShortcutsAdapter shortcutsAdapter = (ShortcutsAdapter) headerView;
          boolean empty = finderEntityList.isEmpty();

          if (empty) {
            shortcutsAdapter.items.clear();
            shortcutsAdapter.notifyDataSetChanged();
          } else {
            // Diff first, then the item copy, as in type 0.
            DiffUtil.calculateDiff(new DiffCallback(10, finderEntityList, shortcutsAdapter), false).dispatchUpdatesTo(shortcutsAdapter);
            shortcutsAdapter.items.clear();
            shortcutsAdapter.items.addAll(finderEntityList);
          }
        }

        break;
    }
  }


}
