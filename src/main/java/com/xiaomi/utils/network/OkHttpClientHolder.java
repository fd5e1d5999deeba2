/*
 * Lazily builds one shared OkHttpClient for the process and hands it out through getOkHttpClient,
 * using double-checked locking on the volatile mOkHttpClient field. The client has 30-second
 * connect, read and write timeouts, runs asynchronous calls on ThreadPools.EXECUTOR, and falls
 * back to a direct connection when the default proxy selector throws. It also replaces the
 * User-Agent header on every request and adds an EncryptingInterceptor, built from Const's domain
 * list, as a network interceptor. Call initialize with a Context first so the User-Agent can be
 * derived from it; logging stays off until setLogEnabled(true).
 */
package com.xiaomi.utils.network;

import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import app.signing.EncryptingInterceptor;

import common.AdLog;
import common.ThreadPools;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.internal.useragent.UserAgentProvider;

import io.sentry.MixedUiHelper;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 网络访问客户端
 */
public class OkHttpClientHolder {
    private final static String TAG = "OkHttp";

    /**
     * Seconds, applied to the connect, read and write timeouts alike.
     */
    private final static int DEFAULT_TIME_OUT = 30;
    /**
     * Volatile so that a thread seeing it non-null outside the lock also sees the fully built
     * client.
     */
    public volatile static OkHttpClient mOkHttpClient = null;
    /**
     * Read only by getUserAgent; if initialize was never called, UserAgentProvider receives null.
     */
    private static Context mContext;
    /**
     * Cache of the escaped User-Agent, rebuilt whenever it is null or empty.
     */
    private static String sUserAgent;

    private OkHttpClientHolder() {

    }

    public static void initialize(Context context) {
        mContext = context;
    }

    public static void setLogEnabled(boolean enabled) {
        try {
            if (enabled) {
                // The client is built first because building it resets the log level to NONE;
                // setting BODY before the build would be overwritten. Disabling does not force a
                // build.
                getOkHttpClient();
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
        } catch (Exception exception) {
            AdLog.i(TAG, exception.getMessage());
        }
    }

    /**
     * Shared by the client and setLogEnabled, so changing its level affects the already built
     * client. Empty messages are dropped.
     */
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {

        @Override
        public void log(String message) {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            try {
                AdLog.i(TAG, message);
            } catch (Exception e) {
                AdLog.e(TAG, "error:" + e);
            }
        }
    });

    /**
     * 获取OkHttpClient
     */
    public static OkHttpClient getOkHttpClient() {

        if (mOkHttpClient == null) {
            synchronized (OkHttpClient.class) {

                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a client.
                if (mOkHttpClient == null) {
                    // log 拦截器
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                    MixedUiHelper mBinding = new MixedUiHelper(5);
                    List<String> domainList = Const.getDomainList();
                    ((ArrayList) mBinding.getPrimary()).addAll(domainList);
                    EncryptingInterceptor mParamIntercepter = new EncryptingInterceptor(mBinding);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
                    builder.readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
                    builder.writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);

                    // Async calls are scheduled on the shared application pool rather than
                    // OkHttp's own executor.
                    builder.dispatcher(new Dispatcher(ThreadPools.EXECUTOR));
                    // Application interceptors run in the order they are added, so the logger sees
                    // each request before the header interceptor rewrites its User-Agent.
                    builder.addInterceptor(mLogInterceptor);

                    // 默认代理选择器出错时改为直连
                    ProxySelector proxySelector = new ProxySelector() {
                        @Override
                        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                            try {
                                ProxySelector.getDefault().connectFailed(uri, sa, ioe);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public List<Proxy> select(URI uri) {
                            List<Proxy> list = null;
                            try {
                                // Delegates to the system default selector; only if that throws
                                // does the request go out with Proxy.NO_PROXY.
                                list = ProxySelector.getDefault().select(uri);
                            } catch (Exception ex) {
                                list = new ArrayList<Proxy>();
                                list.add(Proxy.NO_PROXY);
                            }
                            return list;
                        }
                    };
                    builder.proxySelector(proxySelector);
                    builder.addInterceptor(getHeaderIntercepter());
                    // As a network interceptor it runs after both application interceptors, on the
                    // request actually sent over the connection, and once per network attempt,
                    // such as each redirect.
                    builder.addNetworkInterceptor(mParamIntercepter);

                    enableTls(builder);
                    mOkHttpClient = builder.build();
                }
            }

        }
        return mOkHttpClient;
    }

    private static void enableTls(OkHttpClient.Builder builder) {
    }

    /**
     * 构造header拦截器
     */
    private static Interceptor getHeaderIntercepter() {
        Interceptor headerInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                                Request.Builder requestBuilder = chain.request().newBuilder();
                // Removing before adding leaves exactly one User-Agent header and overwrites any
                // value the caller set.
                requestBuilder.removeHeader("User-Agent");
                requestBuilder.addHeader("User-Agent", getUserAgent());
                Response response = chain.proceed(requestBuilder.build());
                return response;
            }
        };
        return headerInterceptor;
    }

    private static String getUserAgent() {
        if (TextUtils.isEmpty(sUserAgent)) {
            String userAgentInfo;
            try {
                userAgentInfo = UserAgentProvider.getUserAgent(mContext);
            } catch (Exception e) {
                // Falls back to the JVM's http.agent system property when the provider throws.
                userAgentInfo = System.getProperty("http.agent");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = userAgentInfo.length(); i < length; i++) {
                char c = userAgentInfo.charAt(i);
                // Control characters and everything from DEL upward are written as a backslash-u
                // escape with four hex digits, since OkHttp rejects header values containing them.
                // For example, é (0xE9) becomes the text backslash-u00e9, while plain ASCII passes
                // through unchanged.
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sUserAgent = sb.toString();
        }
        return sUserAgent;
    }
}
