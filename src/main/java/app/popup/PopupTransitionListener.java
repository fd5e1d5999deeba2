/*
 * Drives a popup's open transition frame by frame from an animated fraction. The popup's parent
 * view grows from a small rect at one corner to its final bounds, and the content view is scaled
 * to match. Corner radii are set from the fraction, and the window dim behind the root view rises
 * toward targetDim. The constructor stores the final bounds in the start fields and the corner
 * rect in the end fields, so interpolation runs from the end values at fraction 0 to the start
 * values at fraction 1. onComplete snaps the parent back to the final bounds.
 */
package app.popup;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.onetrack.MathUtils;

import java.util.ArrayList;
import java.util.Collection;

import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.smooth.SmoothContainerDrawable2;
import miuix.smooth.SmoothFrameLayout2;

public final class PopupTransitionListener extends TransitionListener {
    /**
     * The end fields hold the small corner rect used at fraction 0.
     */
    public int endLeft;
    public int endRight;
    public int endTop;
    public int endBottom;
    /**
     * Radius bounds in pixels, from 16 dp and 4 dp scaled by display density.
     */
    public final float maxCornerRadius;
    public final float minCornerRadius;
    /**
     * Fixed lower bound passed to the height-ratio interpolation.
     */
    public final float minScale;
    public final PopupAnimState owner;
    /**
     * Final height over width, or 0 when the width is 0. It lets height follow width during the
     * transition.
     */
    public float scaleRatio;
    public final View rootView;
    /**
     * The start fields hold the full final bounds, reached at fraction 1.
     */
    public int startBottom;
    public int startLeft;
    public int startTop;
    public int startRight;
    /**
     * Vertical gravity bits stored as a float; 48 is Gravity.TOP.
     */
    public float verticalGravity;
    /**
     * Last dim amount pushed to the window; changes smaller than 0.02 from it are skipped.
     */
    public float lastDim = 0.0f;
    /**
     * Dim amount at fraction 1. It stays 0 unless set after construction.
     */
    public float targetDim = 0.0f;
    /**
     * Width of the full bounds. It is the divisor for the content scale, which falls back to 1
     * when it is 0.
     */
    public int fullWidth = 0;

    public PopupTransitionListener(PopupAnimState popupAnimState, Rect rect, int i, int i2) {
        this.owner = popupAnimState;
        new ArrayList<>();
        this.startLeft = rect.left;
        this.startTop = rect.top;
        this.startRight = rect.right;
        this.startBottom = rect.bottom;
        // computeStartRect also sets fullWidth and scaleRatio from rect; both are recomputed just
        // below from the anchor view's size.
        Rect cornerRect = computeStartRect(rect, i, i2);
        this.endLeft = cornerRect.left;
        this.endTop = cornerRect.top;
        this.endRight = cornerRect.right;
        this.endBottom = cornerRect.bottom;
        this.fullWidth = popupAnimState.anchorView.getWidth();
        int height = popupAnimState.anchorView.getHeight();
        this.minScale = 0.2f;
        int width = this.fullWidth;
        this.scaleRatio = width == 0 ? 0.0f : (float) height / width;
        View rootView = popupAnimState.anchorView.getRootView();
        this.rootView = rootView;
        // Only a view added directly to a window carries WindowManager.LayoutParams. Otherwise
        // layoutParams becomes null and onUpdate skips dimming.
        if (rootView.getLayoutParams() instanceof WindowManager.LayoutParams) {
            popupAnimState.layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
        } else {
            popupAnimState.layoutParams = null;
        }
        // Density 3.0, for example, gives radii of 12 px and 48 px.
        float f = rootView.getContext().getResources().getDisplayMetrics().density;
        this.minCornerRadius = 4.0f * f;
        this.maxCornerRadius = f * 16.0f;
    }

    // Small rect (15% of the width) pinned to the corner that the gravity points at.
    public final Rect computeStartRect(Rect rect, int i, int i2) {
        int width = rect.width();
        int height = rect.height();
        float widthF = width;
        // Width 400, for example, gives smallWidth 60 and smallHeight 12.
        int smallWidth = (int) (0.15f * widthF);
        int smallHeight = smallWidth / 5;
        // Resolves start or end against the layout direction, then masks horizontal gravity; 3 is
        // Gravity.LEFT.
        int horizontalGravity = Gravity.getAbsoluteGravity(i, i2) & 7;
        this.fullWidth = width;
        this.scaleRatio = width == 0 ? 0.0f : height / widthF;
        int left;
        int right;
        // LEFT keeps the left edge; any other horizontal value, center included, pins to the right
        // edge. With bounds 0 to 400, LEFT gives 0 to 60 and other values give 340 to 400.
        if (horizontalGravity == 3) {
            left = rect.left;
            right = rect.right - (width - smallWidth);
        } else {
            left = rect.left + (width - smallWidth);
            right = rect.right;
        }
        // 112 masks vertical gravity.
        int verticalGravity = Gravity.getAbsoluteGravity(i, i2) & 112;
        this.verticalGravity = verticalGravity;
        int top;
        int bottom;
        // TOP keeps the top edge; any other value pins to the bottom edge. With height 300 and
        // smallHeight 12, TOP gives 0 to 12 and other values give 288 to 300.
        if (verticalGravity == 48) {
            top = rect.top;
            bottom = rect.bottom - (height - smallHeight);
        } else {
            top = rect.top + (height - smallHeight);
            bottom = rect.bottom;
        }
        return new Rect(left, top, right, bottom);
    }

    @Override // miuix.animation.listener.TransitionListener
    public final void onComplete(Object obj) {
        // Only the state named "end" restores the parent to the full bounds, replacing the last
        // interpolated frame.
        if (!"end".equals(obj)) {
            return;
        }
        ((View) this.owner.contentView.getParent()).setLeftTopRightBottom(this.startLeft, this.startTop, this.startRight, this.startBottom);
    }

    // Grows the popup from the corner rect to its full bounds, rounds its corners and fades in the window dim.
    @Override // miuix.animation.listener.TransitionListener
    public final void onUpdate(Object obj, Collection collection) {
        // An update carrying no fraction value changes nothing.
        UpdateInfo fractionInfo = UpdateInfo.findByName(collection, "fraction");
        if (fractionInfo == null) {
            return;
        }
        float floatValue = fractionInfo.getFloatValue();
        // Negative fractions clamp to 0, while values above 1 pass through unchanged.
        if (floatValue < 0.0f) {
            floatValue = 0.0f;
        }
        int endLeft = this.endLeft;
        // Linear interpolation from corner rect to full bounds. With endLeft 340, startLeft 0 and
        // fraction 0.5, this gives 170.
        int left = (int) ((this.startLeft - endLeft) * floatValue + endLeft);
        int endRight = this.endRight;
        int right = (int) ((this.startRight - endRight) * floatValue + endRight);
        float minScale = this.minScale;
        // Height-to-width ratio for this frame, derived from scaleRatio and minScale through the
        // fraction.
        float ratio = MathUtils.interpolate(this.scaleRatio, minScale, floatValue, minScale);
        float width = right - left;
        // Rounded to the nearest pixel. Width 200 with ratio 0.75 gives height 150.
        int height = (int) (ratio * width + 0.5f);
        int top;
        int bottom;
        // TOP keeps the top edge fixed and grows downward; otherwise the bottom edge stays fixed
        // and the rect grows upward.
        if (this.verticalGravity == 48.0f) {
            top = this.endTop;
            bottom = height + top;
        } else {
            bottom = this.endBottom;
            top = bottom - height;
        }
        View view = (View) this.owner.contentView.getParent();
        // A content view with no parent yet skips this frame entirely, including the dim step.
        if (view == null) {
            return;
        }
        view.setLeftTopRightBottom(left, top, right, bottom);
        // Uniform scale from the top-left corner, equal to the current width over the full width;
        // 200 of 400 gives 0.5.
        float scale = this.fullWidth == 0 ? 1.0f : width / this.fullWidth;
        this.owner.contentView.setPivotX(0.0f);
        this.owner.contentView.setPivotY(0.0f);
        this.owner.contentView.setScaleX(scale);
        this.owner.contentView.setScaleY(scale);
        View view2 = this.owner.anchorView;
        // Corners change only when the anchor is a SmoothFrameLayout2 and the max radius is
        // nonzero. The background is also updated when it is a SmoothContainerDrawable2.
        if (view2 instanceof SmoothFrameLayout2) {
            float maxCornerRadius = this.maxCornerRadius;
            if (maxCornerRadius != 0.0f) {
                float minCornerRadius = this.minCornerRadius;
                int cornerRadius = (int) MathUtils.interpolate(maxCornerRadius, minCornerRadius, floatValue, minCornerRadius);
                SmoothFrameLayout2 smoothFrameLayout2 = (SmoothFrameLayout2) view2;
                float f = cornerRadius;
                smoothFrameLayout2.setCornerRadius(f);
                Drawable background = this.owner.anchorView.getBackground();
                if (background instanceof SmoothContainerDrawable2) {
                    ((SmoothContainerDrawable2) background).setCornerRadius(f);
                }
            }
        }
        // Dim grows linearly with the fraction toward targetDim.
        float f2 = floatValue * this.targetDim;
        // Skips changes under 0.02 so the window is not relaid out every frame. The applied dim
        // can therefore trail the computed one by less than 0.02.
        if (Math.abs(f2 - this.lastDim) < 0.02f) {
            return;
        }
        // Recorded before the attach and params checks, so a skipped push still counts as the last
        // value.
        this.lastDim = f2;
        View view3 = this.rootView;
        if (view3 == null || !view3.isAttachedToWindow()) {
            return;
        }
        PopupAnimState popupAnimState = this.owner;
        WindowManager.LayoutParams layoutParams = popupAnimState.layoutParams;
        if (layoutParams == null) {
            return;
        }
        // Flag 2 is FLAG_DIM_BEHIND, which dimAmount needs to take effect. The params object is
        // shared with PopupAnimState and changed in place.
        layoutParams.flags |= 2;
        layoutParams.dimAmount = f2;
        ((WindowManager) view3.getContext().getSystemService("window")).updateViewLayout(view3, popupAnimState.layoutParams);
    }
}
