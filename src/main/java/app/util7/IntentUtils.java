/*
 * Helpers that turn a package name or URL into an intent and start it through ActivityStarter. One
 * builds a market link, one opens a market details page, one starts an "intent:" URL after
 * checking that an activity can handle it and restricting it to browsable targets, and one opens a
 * URL in a given package. Each start failure is caught and ends in false or nothing.
 */
package app.util7;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import starter.ActivityStarter;

public abstract class IntentUtils {

    /**
     * Case-insensitive match for http, https, file or content followed by "://", or inline, data,
     * about or javascript followed by ":". Group 1 is the scheme prefix and group 2 the rest.
     * openIntentUrl uses it to reject ordinary web and data URLs.
     */
    public static final Pattern urlPattern = Pattern.compile("(?i)((?:http|https|file|content):\\/\\/|(?:inline|data|about|javascript):)(.*)");

    /**
     * 构建 MiMarket 链接
     * @param context Context
     * @param packageName 包名
     * @param isAuto true 代表自动拉起，false 代表手动拉起
     * @return MiMarket 链接
     */
    public static String buildMarketUrl(Context context, String packageName, boolean isAuto) {
        String miuixType = isAuto ? "miui_AUTO_" : "miui_MANUAL_";
        // The nonce is a random long, a colon, and whole minutes since the epoch; a clock reading
        // of 180000 ms gives a suffix of 3.
        return "mimarket://details?id=" + packageName + "&cardType=1"
            + "&ref=" + miuixType + "com.mi.globalbrowser"
            + "&nonce=" + new SecureRandom().nextLong() + ":" + (int) (System.currentTimeMillis() / 60000L)
            + "&callerPackage=" + context.getPackageName();
    }

    public static void openInMarket(Context context, String packageId) {
        Uri uri = Uri.parse("market://details?id=" + packageId);

        final PackageManager pm = context.getPackageManager();
        boolean installed;
        try {
            // If the com.android.vending package is present, the intent is pinned to it. Otherwise
            // any app that handles market: URIs may answer.
            PackageInfo pi = pm.getPackageInfo("com.android.vending", 0);
            installed = (pi != null);
        } catch (PackageManager.NameNotFoundException e1) {
            installed = false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        if (installed) {
            intent.setPackage("com.android.vending");
        }

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ActivityStarter.startActivity(context, intent);
    }

    public static boolean openIntentUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Matcher matcher = urlPattern.matcher(url);
        // 非intent协议
        if (matcher.matches()) {
            return false;
        }

        Intent intent;
        try {
            // URI_INTENT_SCHEME parses the "intent:...#Intent;...;end" form into an Intent with
            // its action, package and extras.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // The empty plain-text ClipData replaces whatever clip the intent holds, so it carries
            // no clip content.
            intent.setClipData(ClipData.newPlainText(null, null));
        } catch (URISyntaxException ignored) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // Resolution is checked before BROWSABLE is added below. A handler without a browsable
        // filter can pass here and still fail to start; that failure is caught at the end.
        if (pm.resolveActivity(intent, 0) == null) {
            // intent协议无效
            return false;
        }

        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Adding BROWSABLE and clearing any component named in the URL restricts the launch to
        // activities that declare themselves browsable.
        intent.setComponent(null);
        Intent selector = intent.getSelector();
        // When a selector is present it is what gets resolved, so it gets the same category and
        // the same cleared component.
        if (selector != null) {
            selector.addCategory(Intent.CATEGORY_BROWSABLE);
            selector.setComponent(null);
        }

        try {
            ActivityStarter.startActivity(context, intent);
            return true;
        } catch (Exception e) {
            // 无可处理
            return false;
        }
    }
    public static void openInPackage(final Context context, String url, String packageId) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage(packageId);
            // setFlags replaces any flags with NEW_TASK alone, which the application context used
            // below requires. Every exception, including a null URL, is swallowed, so failure is
            // silent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityStarter.startActivity(context.getApplicationContext(), intent);
        } catch (Exception e) {
            // Ignore
        }
    }
}
