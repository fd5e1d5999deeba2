/*
 * Follows an ad's landing page URL through HTTP redirects, up to eight hops, and returns the first
 * URL that no longer needs a request. Each hop builds a request whose User-Agent comes from
 * UserAgentProvider. A redirect status moves on to the Location header. Any other status returns
 * the URL recorded on the response. A URL not starting with "http" is returned without any
 * request, and null comes back on an exception or after eight redirects in a row.
 */
package com.zeus.gmc.sdk.mobileads.msa.adjump.internal.redirect;

import Ge.I_2;
import Ge.K_2;
import Ge.S_2;

import Ke.j;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.msa.adjump.common.AdInfoBean;
import com.zeus.gmc.sdk.mobileads.msa.adjump.common.MLog;
import com.zeus.gmc.sdk.mobileads.msa.adjump.internal.callback.RedirectCallback;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlRedirectResolver {

    private static final int MAX_REDIRECTS = 8;
    private static final String TAG = "UrlOkHttpParser";

    /**
     * 解析重定向链接，返回最终URL地址
     *
     * @param context       应用上下文
     * @param adInfoBean    广告信息
     * @param redirectCallback 回调，当前未使用
     * @return              最终URL地址
     */
    public static String resolveFinalUrl(Context context, AdInfoBean adInfoBean, RedirectCallback redirectCallback) {

        I_2 httpClient = new I_2();
        String currentUrl = adInfoBean.getLandingPageUrl();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(String.valueOf(0), currentUrl);
        } catch (JSONException e) {
            MLog.e(TAG, "Put jumpDetail exception", e);
        }

        // The counter counts requests sent, not successful hops: with eight redirect responses the
        // loop ends and the method returns null.
        for (int redirectCount = 0; redirectCount < MAX_REDIRECTS; redirectCount++) {
            try {
                // An empty URL is not returned here and still goes on to the request.
                if (!TextUtils.isEmpty(currentUrl) && !currentUrl.startsWith("http")) {
                    return currentUrl;
                }
                K_2 request = new K_2();
                request.h(currentUrl);
                j call = httpClient.b(prepareRequest(context, request).b());
                S_2 response = call.f();
                int statusCode = response.j_2;

                // 300, 301, 302, 303, 307 and 308 all count as redirects.
                if (statusCode == HttpURLConnection.HTTP_MOVED_PERM
                    || statusCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || statusCode == HttpURLConnection.HTTP_SEE_OTHER
                    || statusCode == HttpURLConnection.HTTP_MULT_CHOICE
                    || statusCode == 307
                    || statusCode == 308) {
                    currentUrl = response.h("Location", null);
                    response.close();
                    jsonObject.put(String.valueOf(redirectCount + 1), currentUrl);
                    call.cancel();
                } else {
                    // Takes the URL from the response rather than currentUrl.
                    String finalUrl = response.g.a.i;
                    response.close();
                    return finalUrl;
                }

            } catch (Exception exception) {
                MLog.e(TAG, "getRedirect e : ", exception);
                return null;
            }
        }
        return null;
    }

    // 替换请求中的 User-Agent 头
    private static K_2 prepareRequest(Context context, K_2 request) {
        request.f("User-Agent");
        request.a("User-Agent", UserAgentProvider.getUserAgent(context));
        return request;
    }
}
