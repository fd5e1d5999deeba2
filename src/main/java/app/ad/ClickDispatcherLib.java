// Left out of the build (README, ads-analytics): the kinds of app.ad.ClickDispatcher that nothing in the tree makes
// (miuix action mode, menu, date picker and preference internals); the case blocks moved whole from ClickDispatcher.java.
package app.ad;

import android.view.View;
import android.content.Context;
import android.widget.Button;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import app.action.ActionButtonItem;
import app.actionmode.ActionModeBase;
import app.actionmode.ActionModeImpl;
import app.dialog.DialogController;
import app.finder.AdapterViewHolder;
import app.finder.BaseFinderAdapter;
import app.finder.ItemBinder;
import app.finderlist.ItemViewHolder;
import app.gradient.GradientStopsInterpolator;
import app.menu.MenuBase;
import app.menuitem.ActionItem;
import app.task.LoadTask;
import app.toolbar.ExpandedItemHolder;
import com.google.android.material.datepicker.MaterialDatePicker;
import java.lang.ref.Reference;
import miuix.animation.Folme;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.property.ViewProperty;
import miuix.appcompat.internal.app.widget.ActionBarContextView;
import miuix.pickerwidget.widget.TimePicker;
import miuix.popupwidget.internal.widget.ArrowPopupView;
import miuix.preference.StretchableWidgetPreference;

/**
 * One click listener that serves many kinds of owner: $r8$classId picks a case in onClick and
 * target is the object that case casts and acts on, so the two have to be set as a matching pair
 * before the first click.
 */
final class ClickDispatcherLib {
    /**
     * Selects the case block; any value without its own case, 0 included, falls through to the
     * default Preference branch.
     */
    int $r8$classId;
    Object target;

    /**
     * Each case ends the call, so only one block runs per click. The locals declared above the
     * switch start as 0 and null, and only cases 6, 10 and 12 give them other values.
     */
    public final void onClick(View view) {
        int position = 0;
        ActionItem menuItem = null;
        Message message = null;
        Object obj = this.target;
        switch (this.$r8$classId) {
            case 1:
                // Focus moves to the clicked view before the picker's flag is flipped and its two
                // methods are called, b() first, then a().
                view.requestFocus();
                TimePicker timePicker = (TimePicker) obj;
                timePicker.h = !timePicker.h;
                timePicker.b();
                timePicker.a();
                return;
            case 2:
                com.google.android.material.datepicker.k_2 selector = (com.google.android.material.datepicker.k_2) obj;
                // Mode 2 switches to 1 and mode 1 switches to 2. Any other mode value leaves the
                // selector untouched, e.g. mode 0 returns with no call.
                int mode = selector.k;
                if (mode == 2) {
                    selector.l(1);
                    return;
                } else {
                    if (mode == 1) {
                        selector.l(2);
                        return;
                    }
                    return;
                }
            case 3:
                MaterialDatePicker materialDatePicker = (MaterialDatePicker) obj;
                Button button = materialDatePicker.x;
                materialDatePicker.l();
                throw null;
            case 4:
                int arrowState = ArrowPopupView.e1;
                ((ArrowPopupView) obj).getClass();
                throw null;
            case 5:
                StretchableWidgetPreference stretchableWidgetPreference = (StretchableWidgetPreference) obj;
                // The old flag value picks the branch. A true o1 becomes false and gets the end
                // state, the first background and hidden extras. A false o1 becomes true and gets
                // the start state, the second background and visible extras.
                boolean expanded = stretchableWidgetPreference.o1;
                stretchableWidgetPreference.o1 = !expanded;
                if (expanded) {
                    // Both branches build the same alpha easing. Only the target state name, the
                    // background resource and the visibility of m1 and n1 differ.
                    AnimSpecialConfig specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(-2, 1.0f, 0.2f);
                    FolmeStyle style = Folme.useValue(stretchableWidgetPreference.k1);
                    style.to("end", new AnimConfig().setFromSpeed(0.0f).setSpecial(ViewProperty.ALPHA, specialConfig));
                    stretchableWidgetPreference.i1.setBackgroundResource(2131232760);
                    // 8 is View.GONE, so these two views also give up their layout space; the
                    // other branch sets 0, View.VISIBLE.
                    stretchableWidgetPreference.m1.setVisibility(8);
                    stretchableWidgetPreference.n1.setVisibility(8);
                } else {
                    AnimSpecialConfig specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(-2, 1.0f, 0.2f);
                    FolmeStyle style = Folme.useValue(stretchableWidgetPreference.k1);
                    style.to("start", new AnimConfig().setFromSpeed(0.0f).setSpecial(ViewProperty.ALPHA, specialConfig));
                    stretchableWidgetPreference.i1.setBackgroundResource(2131232761);
                    stretchableWidgetPreference.m1.setVisibility(0);
                    stretchableWidgetPreference.n1.setVisibility(0);
                }
                // The announcement runs only when h1 is set, and it reads o1 after the flip, so it
                // describes the new state rather than the one clicked away from.
                if (stretchableWidgetPreference.h1) {
                    boolean nowExpanded = stretchableWidgetPreference.o1;
                    Context context = stretchableWidgetPreference.g;
                    view.announceForAccessibility(nowExpanded ? context.getString(2131952294) : context.getString(2131952293));
                    return;
                }
                return;
            case 6:
                DialogController dialogController = (DialogController) obj;
                Message buttonMessage;
                // Only the button that matches the clicked view is checked, and a button whose
                // stored message is null sends nothing. A click on any other view goes straight to
                // the handler message.
                if (view == dialogController.firstButton && (buttonMessage = dialogController.firstButtonMessage) != null) {
                    message = Message.obtain(buttonMessage);
                } else if (view == dialogController.secondButton && (buttonMessage = dialogController.secondButtonMessage) != null) {
                    message = Message.obtain(buttonMessage);
                } else if (view == dialogController.thirdButton) {
                    buttonMessage = dialogController.thirdButtonMessage;
                    if (buttonMessage != null) {
                        message = Message.obtain(buttonMessage);
                    }
                }
                if (message != null) {
                    message.sendToTarget();
                }
                // This message, with code 1 and the dialog as its object, is sent after any button
                // message and on every click, even when no button message exists.
                dialogController.handler.obtainMessage(1, dialogController.dialog).sendToTarget();
                return;
            case 7:
                int id = view.getId();
                ActionBarContextView actionBarContextView = (ActionBarContextView) obj;
                // The fixed view id picks i1 and every other id picks j1.
                ActionButtonItem item = id == 16908313 ? actionBarContextView.i1 : actionBarContextView.j1;
                Reference reference = actionBarContextView.k1;
                // The action mode is held through a Reference; when the reference is absent or has
                // been cleared, the click does nothing.
                if (reference != null) {
                    ActionModeBase actionMode = (ActionModeImpl) reference.get();
                    if (actionMode == null) {
                        return;
                    }
                    MenuBase menu = (MenuBase) actionMode.getMenu();
                    actionMode.performAction(item);
                    return;
                }
                return;
            case 8:
                // Finishes the action mode stored in a_4 if one is set; when none is stored, the
                // click is ignored.
                ActionModeBase currentActionMode = ((miuix.appcompat.internal.app.widget.l_2) obj).a_4;
                if (currentActionMode != null) {
                    currentActionMode.finish();
                    return;
                }
                return;
            case 9:
                ((LoadTask) obj).execute();
                return;
            case 10:
                // Both the holder and its expanded item may be null; the item's action view is
                // collapsed only when both exist.
                ExpandedItemHolder expandedItemHolder = ((Toolbar) obj).f1;
                if (expandedItemHolder != null) {
                    menuItem = expandedItemHolder.expandedItem;
                }
                if (menuItem != null) {
                    menuItem.collapseActionView();
                    return;
                }
                return;
            case 11:
                BaseFinderAdapter baseFinderAdapter = (BaseFinderAdapter) obj;
                GradientStopsInterpolator stateHolder = (GradientStopsInterpolator) baseFinderAdapter.stateHolder;
                int stopCount = stateHolder.stopCount;
                // Only stop count 3 is acted on. It is reset to 1 and the row at index
                // items.size() is refreshed, which is the slot after the last item, e.g. 5 for a
                // list of five items.
                if (stopCount == 3 && stopCount != 2) {
                    stateHolder.stopCount = 1;
                    baseFinderAdapter.notifyItemChanged(baseFinderAdapter.items.size());
                    return;
                }
                return;
            case 12:
                AdapterViewHolder adapterViewHolder = (AdapterViewHolder) obj;
                BaseFinderAdapter baseFinderAdapter2 = adapterViewHolder.adapter;
                // Nothing is delivered when the holder has no adapter or that adapter has no item
                // click listener.
                if (baseFinderAdapter2 != null) {
                    BaseFinderAdapter baseFinderAdapter3 = (BaseFinderAdapter) baseFinderAdapter2.itemClickListener;
                    if (baseFinderAdapter3 != null) {
                        int layoutPosition = adapterViewHolder.getLayoutPosition();
                        adapterViewHolder.adapter.getClass();
                        // A negative layout position leaves position at 0, so a holder that is not
                        // laid out reports the first row. Otherwise the current layout position is
                        // passed with the adapter to onItemClick.
                        if (layoutPosition >= 0) {
                            position = adapterViewHolder.getLayoutPosition();
                            adapterViewHolder.adapter.getClass();
                        }
                        ((ItemBinder) baseFinderAdapter3).onItemClick(baseFinderAdapter2, position);
                        return;
                    }
                    return;
                }
                return;
            case 13:
                BaseFinderAdapter baseFinderAdapter4 = (BaseFinderAdapter) obj;
                GradientStopsInterpolator stateHolder2 = (GradientStopsInterpolator) baseFinderAdapter4.stateHolder;
                int stopCount2 = stateHolder2.stopCount;
                // Same rule as case 11: stop count 3 becomes 1 and the slot after the last item is
                // refreshed, while other counts are left alone.
                if (stopCount2 == 3 && stopCount2 != 2) {
                    stateHolder2.stopCount = 1;
                    baseFinderAdapter4.notifyItemChanged(baseFinderAdapter4.items.size());
                    return;
                }
                return;
            case 14:
                BaseFinderAdapter baseFinderAdapter5 = ((ItemViewHolder) obj).adapter;
                return;
            default:
                ((Preference) obj).x(view);
                return;
        }
    }
}
