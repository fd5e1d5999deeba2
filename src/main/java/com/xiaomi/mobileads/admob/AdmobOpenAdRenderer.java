/*
 * Renders app-open native ads into a layout inflated from a NativeViewBinder. createAdView must
 * run first, because it stores the binder and context and creates the view-holder cache that
 * renderAdView needs. renderAdView finds or builds a NativeViewHolder for the view and creates a
 * new n_2 instance. It fills title, body, media, icon and call-to-action through update, wraps the
 * layout with insertUnifiedAdView and then registers the main view. supports accepts only ads
 * whose ad object is an E4.NativeAd, the type update casts to.
 */
package com.xiaomi.mobileads.admob;

import E4.n_2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.internal.Mdesdsddmd.Mmmmmdsmss;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRenderer;
import com.xiaomi.miglobaladsdk.nativead.streamad.AdRendererHelper;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;
import com.xiaomi.utils.ThreadHelper;

import java.util.Map;
import java.util.WeakHashMap;

import common.AdLog;

public class AdmobOpenAdRenderer extends AdRenderer {

    private static final String TAG = "AdmobNextGenAdRenderer";

    /**
     * Weak keys let holders go away with their views; each createAdView call replaces the map and
     * drops earlier entries.
     */
    private WeakHashMap<View, NativeViewHolder> mViewHolderMap;
    private NativeViewBinder mNativeViewBinder;
    private Context mContext;

    private final static int ID_WRAPPING_FRAME = 1001;
    /**
     * Id given to each inserted n_2 instance by insertUnifiedAdView.
     */
    private final static int ID_ADMOB_NATIVE_VIEW = 1002;

    private void update(@NonNull final INativeAd nativeAd, @NonNull final NativeViewHolder nativeViewHolder, @NonNull final n_2 unifiedAdView) {
        AdLog.info(TAG, "update: " + nativeAd.getAdTitle() + ", " + nativeAd);
        // Title
        AdRendererHelper.addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
        unifiedAdView.setHeadlineView(nativeViewHolder.titleView);

        //Summary
        AdRendererHelper.addTextView(nativeViewHolder.summaryView, nativeAd.getAdBody());
        unifiedAdView.setBodyView(nativeViewHolder.summaryView);

        final E4.c_2 mediaView;
        //MediaView, nullable
        if (nativeViewHolder.mediaView != null) {
            mediaView = new E4.c_2(unifiedAdView.getContext());
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            // Posted so the params are applied on a later pass of the message queue, after the
            // view has been added below: full width, with height wrapping the content.
            mediaView.post(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    mediaView.setLayoutParams(layoutParams);
                }
            });

            // Set the media view, and specify the content scale
            nativeViewHolder.mediaView.removeAllViews();
            nativeViewHolder.mediaView.addView(mediaView);
        } else {
            mediaView = null;
        }
        // Created even without an icon container; the image itself loads later in a task posted to
        // the UI thread.
        ImageView iconImageView = new ImageView(unifiedAdView.getContext());
        iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //Icon, nullable
        if (nativeViewHolder.iconView != null) {
            nativeViewHolder.iconView.removeAllViews();
            nativeViewHolder.iconView.addView(iconImageView);
        }

        // Call to action button, nullable
        AdRendererHelper.addCtaButton(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());
        unifiedAdView.setCallToActionView(nativeViewHolder.callToActionView);

        ThreadHelper.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRendererHelper.loadImageView(iconImageView, nativeAd.getAdIconUrl());
            }
        });
        // The container, not the inner ImageView, is registered as the icon view, and it may be
        // null.
        unifiedAdView.setIconView(nativeViewHolder.iconView);

        // Bind the native ad and its media view
        unifiedAdView.a((E4.NativeAd) nativeAd.getAdObject(), mediaView);
    }

    @Override
    public View createAdView(@NonNull Context context, @Nullable NativeViewBinder viewBinder) {
        AdLog.info(TAG, "createAdView");
        mNativeViewBinder = viewBinder;
        mContext = context;
        mViewHolderMap = new WeakHashMap<>();
        // Inflated without a parent, so the caller must attach the returned view.
        return LayoutInflater.from(context).inflate(mNativeViewBinder.layoutId, null, false);
    }

    @Override
    public void renderAdView(
            @NonNull final View view, @NonNull final INativeAd nativeAd, Map<String, StyleConfigResponse.Attribute> styles) {
        // Stores the styles in the inherited mAttributes through an unchecked cast between the two
        // map types.
        this.mAttributes = (Map<String, Mmmmmdsmss.Meeeddmedsm>) (Map) styles;
        AdLog.info(TAG, "renderAdView");
        // A null cache means createAdView has not run yet.
        if (mViewHolderMap == null) {
            AdLog.error(TAG, "renderAdView failed, ViewHolderMap is null");
            return;
        }
        // Holders are cached per view, so repeated renders into the same view reuse one holder.
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if (nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromAdViewBinder(view, mNativeViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }
        // Covers fromAdViewBinder returning null.
        if (nativeViewHolder == null) {
            AdLog.error(TAG, "renderAdView failed, NativeViewHolder is null");
            return;
        }
        try {
            // The finally block keeps the trace section balanced even when rendering throws;
            // exceptions are logged, not rethrown.
            AdmobAdapterConfiguration.traceBegin("renderAdView");
            // Create an ad view for registering assets
            n_2 unifiedAdView = new n_2(view.getContext());
            // Add some rendering modification to ad mainView
            modifyOpenAdView(nativeViewHolder, mContext);
            // Update impression tracking view and render other assets
            update(nativeAd, nativeViewHolder, unifiedAdView);
            // Add to ad mainView before register
            insertUnifiedAdView(unifiedAdView, view, true);
            AdLog.debug(TAG, "LeakCanary: registerView nativeAd=" + nativeAd.getAdObject());
            // register ad assets for impression tracking
            nativeAd.registerViewForInteraction(nativeViewHolder.mainView);
        } catch (Exception e) {
            AdLog.error(TAG, "renderAdView failed", e);
        } finally {
            AdmobAdapterConfiguration.traceEnd();
        }
    }

    /**
     * Handles only a RelativeLayout wrapping view and looks only at its first child; an empty
     * layout is left unchanged.
     */
    public static void insertUnifiedAdView(n_2 nativeAdView, View wrappingView, boolean isCopyMargins) {
        if (wrappingView instanceof RelativeLayout) {
            try {
                nativeAdView.setId(ID_ADMOB_NATIVE_VIEW);
                RelativeLayout frameLayout = (RelativeLayout) wrappingView;
                View layoutView = frameLayout.getChildAt(0);
                // Reusing the old wrapper's child keeps repeated renders from nesting one n_2
                // instance inside another.
                if (layoutView instanceof n_2) {
                    // A wrapper from an earlier render: its child and params move to nativeAdView.
                    n_2 oldAdView = (n_2) layoutView;
                    View innerView = oldAdView.getChildAt(0);
                    oldAdView.removeAllViews();
                    frameLayout.removeView(oldAdView);
                    nativeAdView.setLayoutParams(oldAdView.getLayoutParams());
                    if (innerView != null) {
                        nativeAdView.addView(innerView);
                    }
                    // addView appends, so the new wrapper goes to the end of the child list rather
                    // than back to index 0.
                    frameLayout.addView(nativeAdView);
                } else if (layoutView != null) {
                    //move margins
                    if (isCopyMargins) {
                        // Children of a RelativeLayout carry RelativeLayout.LayoutParams, so the
                        // cast holds; size and margins move to the wrapper and the child's margins
                        // are zeroed so a 16px left margin applies once, on the wrapper.
                        RelativeLayout.LayoutParams oldLayoutParams = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();
                        RelativeLayout.LayoutParams newLayoutParams = new RelativeLayout.LayoutParams(oldLayoutParams.width, oldLayoutParams.height);
                        newLayoutParams.setMargins(oldLayoutParams.leftMargin, oldLayoutParams.topMargin, oldLayoutParams.rightMargin, oldLayoutParams.bottomMargin);
                        nativeAdView.setLayoutParams(newLayoutParams);
                        oldLayoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        // Without margin copying, the wrapper simply wraps its content.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        nativeAdView.setLayoutParams(layoutParams);
                    }
                    frameLayout.removeView(layoutView);
                    nativeAdView.addView(layoutView);
                    frameLayout.addView(nativeAdView);
                }
            } catch (Exception e) {
                AdLog.error(TAG, "Couldn't add Admob native ad view. error:", e);
            }

        } else {
            AdLog.error(TAG, "Couldn't add Admob native ad view. Wrapping view not found.");
        }
    }

    @Override
    public boolean supports(@NonNull INativeAd nativeAd) {
        // Throws with a message on null despite @NonNull, instead of failing inside getAdObject.
        if (nativeAd == null) {
            throw new NullPointerException("AdmobAdRenderer supports: nativeAd is null!");
        }
        return nativeAd.getAdObject() instanceof E4.NativeAd;
    }
}
