/*
 * Builds ad measurement sessions for three kinds of content and prepares HTML for measurement.
 * Each create method first calls initOmSdk, which wires process-wide listeners and receivers on
 * the first call only. It then builds a configuration from the creative type and a ComponentHost
 * for either a WebView or native content, and hands both to AdSession.createSession. The native
 * path and injectScript both depend on OmScriptLoader.load: when it yields nothing,
 * createNativeSession returns null and injectScript returns the HTML untouched.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.omsdk;

import actions.ActionClickListener2;

import results.CompletableResult;

import app.settings.AutoSuggestCache;

import files.FileNamesKt;

import app.dispatch3.ActionReceiver;
import app.finder.json.ComponentHost;
import app.finder3.AppFinderHelper;
import app.search.config.AppHelper;
import app.util5.CommonUtils;
import observer.SettingsObserver;
import display.DisplayMetricsHolder;
import omid.ScriptInjectionPatterns;
import omid.SdkState;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bumptech.glide.d_2;
import com.zeus.gmc.sdk.mobileads.columbus.ad.enity.OMEntity;

import adsession.AdSession;
import adsession.ContextType;
import adsession.CreativeType;
import adsession.ImpressionType;
import adsession.InternalAdSession;
import adsession.Owner;
import adsession.VerificationResource;

import ad.omid.ActivityLifecycleTracker;
import ad.omid.AppContextHolder;
import ad.omid.DeviceLockNotifier;
import ad.omid.FocusStateListener;
import ad.omid.ViewabilityState;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class OmSessionFactory {

    private OmSessionFactory() {
    }

    /**
     * Builds a JAVASCRIPT-context session around the WebView with impression type VIEWABLE. The
     * last owner argument is Owner.NONE only for NATIVE_DISPLAY. This method has no null check on
     * context, so a null context throws inside initOmSdk, and it does not register the WebView
     * with the session.
     */
    @NonNull
    public static AdSession createJavascriptSession(Context context, WebView webView, String customReferenceData,
                                                    CreativeType creativeType){
        // Runs first so the process-wide setup is in place before any session object exists.
        initOmSdk(context);
        AutoSuggestCache configuration = AutoSuggestCache.build(creativeType, ImpressionType.VIEWABLE,
                Owner.NATIVE, creativeType == CreativeType.NATIVE_DISPLAY ? Owner.NONE : Owner.NATIVE);
        CommonUtils.checkNotNullOrEmpty("ExampleVendor", "Name is null or empty");
        CommonUtils.checkNotNullOrEmpty("4.0.7.1", "Version is null or empty");
        AppHelper context1 = new AppHelper(18);
        CommonUtils.checkNotNull(webView, "WebView is null");
        // customReferenceData may be null, but one longer than 256 characters, for example 257, is
        // rejected with IllegalArgumentException before any session is created.
        if (customReferenceData != null && customReferenceData.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        return AdSession.createSession(configuration, new ComponentHost(context1, webView, null, null, customReferenceData, ContextType.JAVASCRIPT));
    }

    /**
     * Returns null for a null context. The configuration uses BEGIN_TO_RENDER and
     * Owner.JAVASCRIPT, and the last owner argument is Owner.NONE for HTML_DISPLAY and
     * DEFINED_BY_JAVASCRIPT creatives.
     */
    public static AdSession createHtmlSession(Context context, WebView webView, String customReferenceData,
                                              CreativeType creativeType) {
        if (context == null) return null;
        initOmSdk(context);
        CommonUtils.checkNotNullOrEmpty("ExampleVendor", "Name is null or empty");
        CommonUtils.checkNotNullOrEmpty("4.0.7.1", "Version is null or empty");
        AppHelper context1 = new AppHelper(18);
        CommonUtils.checkNotNull(webView, "WebView is null");
        if (customReferenceData != null && customReferenceData.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        ComponentHost sessionContext = new ComponentHost(context1, webView, null, null, customReferenceData, ContextType.HTML);
        AutoSuggestCache configuration = AutoSuggestCache.build(creativeType, ImpressionType.BEGIN_TO_RENDER,
                Owner.JAVASCRIPT, creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.DEFINED_BY_JAVASCRIPT ? Owner.NONE : Owner.NATIVE);
        InternalAdSession adSession = AdSession.createSession(configuration, sessionContext);
        // The WebView is registered with the new session right after creation, a step
        // createJavascriptSession does not take.
        adSession.registerView(webView);

        return adSession;
    }

    /**
     * Returns null for a null context or when no script is available. AUDIO creatives get
     * impression type AUDIBLE and all others get VIEWABLE, and the last owner argument is
     * Owner.NONE for HTML_DISPLAY and NATIVE_DISPLAY. There is no WebView: the host carries the
     * script text and the verification resources instead. omEntities must be non-null, and a
     * malformed resource URL surfaces as MalformedURLException.
     */
    public static AdSession createNativeSession(Context context, String customReferenceData,
                                                CreativeType creativeType, List<OMEntity> omEntities) throws MalformedURLException {
        if (context == null) return null;
        initOmSdk(context);
        AutoSuggestCache configuration = AutoSuggestCache.build(creativeType, creativeType == CreativeType.AUDIO ? ImpressionType.AUDIBLE : ImpressionType.VIEWABLE,
                Owner.NATIVE, creativeType == CreativeType.HTML_DISPLAY || creativeType == CreativeType.NATIVE_DISPLAY ? Owner.NONE : Owner.NATIVE);
        CommonUtils.checkNotNullOrEmpty("ExampleVendor", "Name is null or empty");
        CommonUtils.checkNotNullOrEmpty("4.0.7.1", "Version is null or empty");
        AppHelper context1 = new AppHelper(18);
        // Loaded before any entity is converted, so a missing script returns null without touching
        // omEntities.
        String scriptContent = OmScriptLoader.load();
        if (TextUtils.isEmpty(scriptContent)) return null;
        List<VerificationResource> verificationResources = toVerificationResources(omEntities);
        CommonUtils.checkNotNull(scriptContent, "OM SDK JS script content is null");
        CommonUtils.checkNotNull(verificationResources, "VerificationScriptResources is null");
        if (customReferenceData != null && customReferenceData.length() > 256) {
            throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
        }
        AdSession adSession = AdSession.createSession(configuration, new ComponentHost(context1, null, scriptContent, verificationResources, customReferenceData, ContextType.NATIVE));
        return adSession;
    }

    /**
     * One-time, process-wide setup keyed on SdkState.state.activated. The flag is set before any
     * of the wiring, so every later call skips all of it. Listeners and receivers are tied to the
     * application context, not to the Context passed in.
     */
    private static void initOmSdk(Context context) {
        Context ctx = context.getApplicationContext();
        CompletableResult sdkState = SdkState.state;
        Context appContext = ctx.getApplicationContext();
        CommonUtils.checkNotNull(appContext, "Application Context cannot be null");
        if (!sdkState.activated) {
            sdkState.activated = true;
            ActionClickListener2 listener = ActionClickListener2.getInstance();
            Object data = listener.data;
            AppFinderHelper finderHelper = new AppFinderHelper(20);
            // new Handler() binds to the calling thread's Looper, so the first session has to be
            // created on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            listener.settingsObserver = new SettingsObserver(handler, appContext, finderHelper, listener);
            ActivityLifecycleTracker lifecycleTracker = ActivityLifecycleTracker.instance;
            // Activity lifecycle callbacks can only be registered through an Application. When the
            // application context is some other Context, both the tracker registration and the
            // focus listener registration are skipped.
            boolean isApplication = appContext instanceof Application;
            if (isApplication) {
                ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleTracker);
            }
            d_2.a_4 = (UiModeManager) appContext.getSystemService("uimode");
            WindowManager previousWindowManager = DisplayMetricsHolder.windowManager;
            DisplayMetricsHolder.density = appContext.getResources().getDisplayMetrics().density;
            DisplayMetricsHolder.windowManager = (WindowManager) appContext.getSystemService("window");
            // This ActionReceiver listens for HDMI audio plug broadcasts, and the one further down
            // listens for screen on and off. Both are registered on the application context and
            // differ only in the number passed to them.
            IntentFilter filter = new IntentFilter("android.media.action.HDMI_AUDIO_PLUG");
            appContext.registerReceiver(new ActionReceiver(3), filter);
            AppContextHolder.instance.context = appContext.getApplicationContext();
            ViewabilityState viewabilityState = ViewabilityState.instance;
            // Has its own started flag, so the focus listener is set up at most once, separately
            // from the activated check above. The starting foreground value comes from
            // getMyMemoryState, where importance 100 counts as foreground, and that result seeds
            // both the listener and the state.
            if (!viewabilityState.started) {
                FocusStateListener focusListener = viewabilityState.focusListener;
                if (isApplication) {
                    ((Application) appContext).registerActivityLifecycleCallbacks(focusListener);
                }
                focusListener.callback = viewabilityState;
                focusListener.registered = true;
                ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(info);
                focusListener.foreground = info.importance == 100;
                viewabilityState.foreground = focusListener.foreground;
                viewabilityState.started = true;
            }
            // Held weakly so this static instance does not keep the context reachable by itself.
            DeviceLockNotifier.instance.contextRef = new WeakReference<>(appContext);
            IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            appContext.registerReceiver(new ActionReceiver(2), screenFilter);
        }
    }

    /**
     * Maps each entity, in order, to one VerificationResource, and an empty list gives an empty
     * result. Entities with empty verification parameters become URL-only resources with a null
     * vendor key and null parameters. All others must also have a non-empty vendor key and
     * non-empty parameters.
     */
    @NonNull
    private static List<VerificationResource> toVerificationResources(List<OMEntity> omEntities) throws MalformedURLException {
        List<VerificationResource> verificationResources = new ArrayList<>();
        for (OMEntity entity : omEntities) {
            if (TextUtils.isEmpty(entity.getVerificationParameters())) {
                URL url = toUrl(entity.getResourceUrl());
                CommonUtils.checkNotNull(url, "ResourceURL is null");
                verificationResources.add(new VerificationResource(null, url, null));
                continue;
            }
            String vendorKey = entity.getVendorKey();
            URL url = toUrl(entity.getResourceUrl());
            String verificationParameters = entity.getVerificationParameters();
            CommonUtils.checkNotNullOrEmpty(vendorKey, "VendorKey is null or empty");
            CommonUtils.checkNotNull(url, "ResourceURL is null");
            CommonUtils.checkNotNullOrEmpty(verificationParameters, "VerificationParameters is null or empty");
            verificationResources.add(new VerificationResource(vendorKey, url, verificationParameters));
        }
        return verificationResources;
    }

    @NonNull
    private static URL toUrl(String url) throws MalformedURLException {
        return new URL(url);
    }

    /**
     * Replaces every [INSERT RESOURCE URL] placeholder, and a null or empty URL leaves the HTML
     * unchanged. With resourceUrl x.js, src="[INSERT RESOURCE URL]" becomes src="x.js".
     */
    private static String replaceResourceUrl(String html, String resourceUrl) {
        if (TextUtils.isEmpty(resourceUrl))
            return html;
        return html.replace("[INSERT RESOURCE URL]", resourceUrl);
    }

    /**
     * Returns the HTML unchanged when no script is available. Only the first entity's resource URL
     * fills the placeholder. The replacement runs after insertion, so it covers the script text as
     * well as the page.
     */
    public static String injectScript(String html, List<OMEntity> omEntities) {
        String scriptContent = OmScriptLoader.load();
        if (TextUtils.isEmpty(scriptContent))
            return html;
        String resourceUrl = null;
        if (omEntities != null && !omEntities.isEmpty()) {
            resourceUrl = omEntities.get(0).getResourceUrl();
        }
        Pattern headOpenPattern = ScriptInjectionPatterns.headOpenPattern;
        String scriptTag = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        CommonUtils.checkNotNullOrEmpty(html, "HTML is null or empty");
        // ranges of HTML comments, so that the script is never inserted inside one
        List<int[]> commentRanges = new ArrayList<>();
        int length = html.length();
        int index = 0;
        // Finds each <!-- and the next --> after it, storing the start and the index of the -->
        // itself. For <!--a--><p> the range is {0, 5} and the scan resumes at 8. A comment with no
        // closing --> runs to the end of the HTML and ends the scan, as does finding no further
        // comment.
        while (index < length) {
            int commentStart = html.indexOf("<!--", index);
            if (commentStart >= 0) {
                int commentEnd = html.indexOf("-->", commentStart);
                if (commentEnd >= 0) {
                    commentRanges.add(new int[]{commentStart, commentEnd});
                    index = commentEnd + 3;
                    continue;
                }
                commentRanges.add(new int[]{commentStart, length});
            }
            index = length;
        }
        int[][] comments = commentRanges.toArray(new int[0][2]);
        int capacity = FileNamesKt.addLengths(html.length(), 16, scriptTag);
        StringBuilder builder = new StringBuilder(capacity);
        // Candidate spots are tried in this order, and || stops at the first call that returns
        // true, so only that placement is used. Each call receives the comment ranges so the tag
        // stays out of them.
        if (ScriptInjectionPatterns.insertBeforeTag(html, builder, ScriptInjectionPatterns.headPattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertAfterTag(html, builder, ScriptInjectionPatterns.headOpenPattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertBeforeTag(html, builder, ScriptInjectionPatterns.htmlPattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertAfterTag(html, builder, ScriptInjectionPatterns.htmlOpenPattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertBeforeTag(html, builder, ScriptInjectionPatterns.doctypePattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertAfterTag(html, builder, ScriptInjectionPatterns.doctypeClosePattern, scriptTag, comments)
                || ScriptInjectionPatterns.insertAfterTag(html, builder, ScriptInjectionPatterns.AnyTagPattern, scriptTag, comments)) {
            return replaceResourceUrl(builder.toString(), resourceUrl);
        }
        // When no pattern matches, the script tag goes in front of the whole HTML.
        return replaceResourceUrl(scriptTag.concat(html), resourceUrl);
    }
}
