/*
 * Runs one of three handlers on an AlteFenContainer, chosen by the type given at construction. The
 * value received must be a Boolean for type 0 and for any type above 1, and a List for type 1;
 * anything else fails the cast. Type 0 starts or stops the gradient view's animation: an endless
 * rotation for true, a fade-out for false. Type 1 pushes a new item list into the container's
 * presenter and redraws it. Any other type resets the bottom margins of the stub and answers
 * views, and those margins depend only on night mode, not on the value.
 */
package com.mi.ai.search.business.answers;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import androidx.lifecycle.Observer;

import app.rewarded.impl.ColorUtils;
import tasks.ViewUpdateListener;
import tasks.VisibilityAnimatorListener;

import com.mi.ai.search.business.answers.view.GradientView;

import java.util.List;

import device.DeviceVersionInfo;

public final class AlteFenObserver implements Observer {
    public final AlteFenContainer container;
    public final /* synthetic */ int type;

    public AlteFenObserver(AlteFenContainer alteFenContainer, int i) {
        this.type = i;
        this.container = alteFenContainer;
    }

    @Override
    public final void onChanged(Object obj) {
        AlteFenContainer alteFenContainer = this.container;
        switch (this.type) {
            case 0:
                Boolean bool = (Boolean) obj;
                // Alpha is reset first so that a fade cut off halfway does not leave the view
                // partly transparent on either path. A null Boolean throws NullPointerException
                // when it is unboxed in the next check.
                alteFenContainer.gradientView.setAlpha(1.0f);
                // Major and minor versions are compared together, so 3.5 and 4.2 qualify and 3.2
                // does not. A false value, or a device that does not qualify, takes the hide path.
                if (!bool.booleanValue() || DeviceVersionInfo.getMajorVersion() < 3 || (DeviceVersionInfo.getMajorVersion() == 3 && DeviceVersionInfo.getMinorVersion() < 4)) {
                    GradientView gradientView = alteFenContainer.gradientView;
                    gradientView.getClass();
                    // Qualifying devices fade the gradient out over 500 ms and set visibility GONE
                    // when the fade ends. Other devices hide it at once.
                    if (DeviceVersionInfo.getMajorVersion() > 3 || (DeviceVersionInfo.getMajorVersion() == 3 && DeviceVersionInfo.getMinorVersion() >= 4)) {
                        // The rotation is cancelled and cleared, so a later true value finds no
                        // running rotation and starts a fresh one.
                        ValueAnimator valueAnimator = gradientView.rotationAnimator;
                        if (valueAnimator != null) {
                            valueAnimator.cancel();
                        }
                        gradientView.rotationAnimator = null;
                        LinearInterpolator linearInterpolator = new LinearInterpolator();
                        // A fade still running from an earlier false value is cancelled before a
                        // new one replaces it in radiusAnimator, so two fades never drive the view
                        // at once.
                        ValueAnimator valueAnimator2 = gradientView.radiusAnimator;
                        if (valueAnimator2 != null) {
                            valueAnimator2.cancel();
                        }
                        gradientView.setAlpha(1.0f);
                        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{1.0f, 0.0f});
                        ofFloat.setDuration(500);
                        ofFloat.setInterpolator(linearInterpolator);
                        ofFloat.addUpdateListener(new ViewUpdateListener(gradientView, 1));
                        ofFloat.addListener(new VisibilityAnimatorListener(gradientView, View.GONE, (Object) null));
                        gradientView.radiusAnimator = ofFloat;
                        int featureLevel = DeviceFeatureLevel.featureLevel;
                        if (DeviceVersionInfo.getMinorVersion() >= 0) {
                            ofFloat.start();
                            return;
                        }
                        return;
                    }
                    gradientView.setVisibility(View.GONE);
                    return;
                }
                // This point is reached only for a true value on a qualifying device, so the view
                // is shown before the rotation check.
                alteFenContainer.gradientView.setVisibility(View.VISIBLE);
                GradientView gradientView2 = alteFenContainer.gradientView;
                gradientView2.getClass();
                if (DeviceVersionInfo.getMajorVersion() > 3 || (DeviceVersionInfo.getMajorVersion() == 3 && DeviceVersionInfo.getMinorVersion() >= 4)) {
                    ValueAnimator valueAnimator3 = gradientView2.rotationAnimator;
                    // If a rotation is already running, nothing more is done, so repeated true
                    // values do not stack animators. Otherwise any fade in progress is cancelled
                    // so that it cannot hide the view mid-rotation.
                    if (!(valueAnimator3 != null && valueAnimator3.isRunning())) {
                        ValueAnimator valueAnimator4 = gradientView2.radiusAnimator;
                        if (valueAnimator4 != null && valueAnimator4.isRunning()) {
                            ValueAnimator valueAnimator5 = gradientView2.radiusAnimator;
                            if (valueAnimator5 != null) {
                                valueAnimator5.cancel();
                            }
                        }
                        gradientView2.setAlpha(1.0f);
                        gradientView2.setVisibility(View.VISIBLE);
                        // One turn from 0 to 360 takes 4000 ms and restarts forever. It runs until
                        // a false value cancels it in the fade path.
                        ValueAnimator ofFloat2 = ValueAnimator.ofFloat(new float[]{0.0f, 360.0f});
                        ofFloat2.setDuration(4000);
                        ofFloat2.setRepeatCount(ValueAnimator.INFINITE);
                        ofFloat2.setRepeatMode(ValueAnimator.RESTART);
                        ofFloat2.setInterpolator(new LinearInterpolator());
                        ofFloat2.addUpdateListener(new ViewUpdateListener(gradientView2, 0));
                        gradientView2.rotationAnimator = ofFloat2;
                        int featureLevel2 = DeviceFeatureLevel.featureLevel;
                        if (DeviceVersionInfo.getMinorVersion() >= 0) {
                            ofFloat2.start();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // The list is handed to the presenter, and the whole adapter is redrawn with
                // notifyDataSetChanged, with no per-item diff.
                List list = (List) obj;
                alteFenContainer.presenter.setItems(list);
                alteFenContainer.presenter.notifyDataSetChanged();
                // Only an animation that has already started has its repeat mode set to RESTART. A
                // missing or unstarted animation is left alone.
                if (alteFenContainer.animatedView.getAnimation() != null && alteFenContainer.animatedView.getAnimation().hasStarted()) {
                    alteFenContainer.animatedView.getAnimation().setRepeatMode(Animation.RESTART);
                    return;
                }
                return;
            default:
                Boolean bool2 = (Boolean) obj;
                // Both layouts are cast to MarginLayoutParams, so both views must sit in parents
                // whose layout params support margins. Only the bottom margin is chosen; left, top
                // and right become 0.
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) alteFenContainer.stub.getLayoutParams();
                ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) alteFenContainer.answersView.getLayoutParams();
                int i;
                if (ColorUtils.isNightMode(alteFenContainer.getContext())) {
                    i = (int) alteFenContainer.getResources().getDimension(2131165554);
                } else {
                    i = (int) alteFenContainer.getResources().getDimension(2131165553);
                }
                marginLayoutParams.setMargins(0, 0, 0, i);
                marginLayoutParams2.setMargins(0, 0, 0, i);
                // The params are set back on the views so the new margins take effect on the next
                // layout pass.
                alteFenContainer.stub.setLayoutParams(marginLayoutParams);
                alteFenContainer.answersView.setLayoutParams(marginLayoutParams2);
                return;
        }
    }
}
