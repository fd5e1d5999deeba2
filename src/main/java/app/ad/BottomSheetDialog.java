/*
 * Shows content inside a bottom sheet: every setContentView overload wraps the caller's view in an
 * inflated container whose CoordinatorLayout holds a BottomSheetView driven by a
 * BottomSheetBehavior. initBottomSheet builds that container once and is reached from every
 * setContentView path and from cancel, so behavior, coordinator and sheetView stay null until
 * then. The cancelable flag lives in this class, is pushed to the behavior once it exists, and is
 * read by the kind-0 AccessibilityDelegate. Window setup is split between onCreate (dimming and
 * bar colours) and onAttachedToWindow (edge-to-edge layout when fullscreen).
 */
package app.ad;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.appcompat.app.AppCompatDialog;
import app.theme.ThemeUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import java.util.ArrayList;

import miuix.bottomsheet.BottomSheetBehavior;
import miuix.bottomsheet.BottomSheetView;

public final class BottomSheetDialog extends AppCompatDialog {
    public static final int DEFAULT_VALUE;
    public BottomSheetBehavior behavior;
    /**
     * Registered once on the behavior's T list in initBottomSheet.
     */
    public final CallbackHolder bottomSheetCallback = new CallbackHolder(this, 0);
    /**
     * Read by the kind-0 AccessibilityDelegate. It changes through setCancelable, or when
     * outside-touch cancel is turned on.
     */
    public boolean cancelable = true;
    public boolean canceledOnTouchOutside = true;
    public CoordinatorLayout coordinator;
    public boolean dragHandleEnabled = true;
    /**
     * Loaded from the theme, and true when the attribute is absent. It selects edge-to-edge layout
     * in onAttachedToWindow.
     */
    public boolean fullscreen;
    public FrameLayout container;
    public BottomSheetView sheetView;
    public boolean touchOutsideSet;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void setContentView(int n) {
        // Each overload goes through setupContent and gives the window the wrapping container, not
        // the caller's view.
        FrameLayout container = this.setupContent(null, n, null);
        super.setContentView((View)container);
    }

    @Override
    public final void setContentView(View view) {
        FrameLayout container = this.setupContent(view, 0, null);
        super.setContentView((View)container);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        FrameLayout container = this.setupContent(view, 0, layoutParams);
        super.setContentView((View)container);
    }

    public BottomSheetDialog(Context context) {
        super(context, getThemeResId(context));
        getDelegate().requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadFullscreenAttribute();
        this.loadFullscreenAttribute();
    }

    // Uses the theme given by the context's theme attribute, or the default sheet style.
    private static int getThemeResId(Context context) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(2130968830, typedValue, true) ? typedValue.resourceId : 2132018147;
    }

    @Override
    public final void cancel() {
        // Builds the sheet when no content was ever set, so behavior is non-null before the dialog
        // cancels.
        if (this.behavior == null) {
            initBottomSheet();
        }
        super.cancel();
    }

    public final void initBottomSheet() {
        // This guard makes repeat calls from setContentView and cancel reuse the first container
        // instead of inflating again.
        if (this.container != null) return;
        this.container = (FrameLayout) View.inflate(this.getContext(), 2131624345, null);
        this.coordinator = (CoordinatorLayout) this.container.findViewById(2131427894);
        this.sheetView = (BottomSheetView) this.container.findViewById(2131427636);
        this.sheetView.setEnableBlur(false);
        ViewGroup.LayoutParams layoutParams = this.sheetView.getLayoutParams();
        // Throws IllegalArgumentException when the layout does not place the sheet in a
        // CoordinatorLayout with a BottomSheetBehavior.
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior viewBehavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
        if (!(viewBehavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        this.behavior = (BottomSheetBehavior) viewBehavior;
        ArrayList list = this.behavior.T;
        CallbackHolder callback = this.bottomSheetCallback;
        // The contains check keeps the callback from being registered twice.
        if (!list.contains(callback)) {
            list.add(callback);
        }
        // Pushes the current cancelable value, so a setCancelable call made before the sheet
        // existed still takes effect.
        this.behavior.A(this.cancelable);
    }

    public final void loadFullscreenAttribute() {
        TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(new int[]{2130969381});
        try {
            // Defaults to true when the theme lacks the attribute.
            this.fullscreen = typedArray.getBoolean(0, true);
        } catch (Throwable throwable) {
            // The TypedArray is recycled on both the normal and the failing path. A failure while
            // recycling is attached to the original error instead of replacing it.
            try {
                typedArray.recycle();
            } catch (Throwable suppressed) {
                throwable.addSuppressed(suppressed);
            }
            throw throwable;
        }
        typedArray.recycle();
    }

    public final FrameLayout setupContent(View view, int n, ViewGroup.LayoutParams layoutParams) {
        initBottomSheet();
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.container.findViewById(2131427894);
        // A layout id is inflated only when no view was passed. The coordinator is used as parent
        // for layout params, but the view is not attached to it.
        if (n != 0 && view == null) {
            view = this.getLayoutInflater().inflate(n, coordinatorLayout, false);
        }
        this.sheetView.setDragHandleViewEnabled(this.dragHandleEnabled);
        ViewGroup content = this.sheetView.m;
        if (content != null) {
            // Clears earlier content, so a second setContentView replaces the old content instead
            // of stacking on it.
            content.removeAllViews();
        }
        if (layoutParams == null) {
            ViewGroup target = this.sheetView.m;
            if (target != null) {
                target.addView(view);
            }
        } else {
            ViewGroup target = this.sheetView.m;
            if (target != null) {
                target.addView(view, layoutParams);
            }
        }
        // The click listener, touch listener and accessibility delegate are installed again on
        // each call. The kind-0 delegate ties the dismiss action to cancelable.
        coordinatorLayout.findViewById(2131428882).setOnClickListener(new ClickDispatcher(this, 0));
        ViewCompat.setAccessibilityDelegate(this.sheetView, new AccessibilityDelegate(this, 0));
        this.sheetView.setOnTouchListener(new ConsumingTouchListener(0));
        return this.container;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = this.getWindow();
        if (window == null) return;
        boolean bl = this.fullscreen;
        View view = this.container;
        if (view != null) {
            // With fullscreen false, every level fits system windows, and the method returns
            // before touching soft input or window flags.
            view.setFitsSystemWindows(!bl);
        }
        CoordinatorLayout coordinatorLayout = this.coordinator;
        if (coordinatorLayout != null) {
            coordinatorLayout.setFitsSystemWindows(!bl);
        }
        WindowCompat.setDecorFitsSystemWindows(window, !bl);
        if (!bl) return;
        // Fullscreen lets content draw under the status bar, navigation bar and cutout, and
        // resizes the window for the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = this.getWindow();
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dark mode dims the background more: 0.6 against 0.3.
        float f = ThemeUtils.isDarkMode(this.getContext()) ? 0.6f : 0.3f;
        window.setDimAmount(f);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public final void onStart() {
        super.onStart();
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        // Does nothing until initBottomSheet has set behavior.
        if (bottomSheetBehavior == null) return;
        if (bottomSheetBehavior.E != 5) return;
        bottomSheetBehavior.C(4);
    }

    @Override
    public final void setCancelable(boolean bl) {
        super.setCancelable(bl);
        // An unchanged value skips the push to the behavior. While behavior is null,
        // initBottomSheet applies the stored value later.
        if (this.cancelable == bl) return;
        this.cancelable = bl;
        BottomSheetBehavior bottomSheetBehavior = this.behavior;
        if (bottomSheetBehavior == null) return;
        bottomSheetBehavior.A(bl);
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean bl) {
        super.setCanceledOnTouchOutside(bl);
        // Turning outside-touch cancel on also sets the cancelable field; turning it off leaves
        // cancelable as it was.
        if (bl && !this.cancelable) {
            this.cancelable = true;
        }
        this.canceledOnTouchOutside = bl;
        // Records that setCanceledOnTouchOutside has been called at least once.
        this.touchOutsideSet = true;
    }
}
