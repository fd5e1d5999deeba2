package com.xiaomi.utils.network;

import Ge.C_2;
import Ge.D_2;
import Ge.H_2;
import Ge.I_2;
import Ge.K_2;
import Ge.S_2;

import app.signing.EncryptingInterceptor;

import Le.f_2;

import common.AdLog;
import common.ThreadPools;

import app.settings.AutoSuggestCache;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.internal.useragent.UserAgentProvider;

import io.sentry.F0_2;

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

    private final static int DEFAULT_TIME_OUT = 30;
    /**
     * Must stay volatile for the double-checked locking in getOkHttpClient(). Without it, another
     * thread could see a non-null reference to a client that is not fully built.
     */
    public volatile static I_2 mOkHttpClient = null;
    private static Context mContext;
    private static String sUserAgent;

    private OkHttpClientHolder() {

    }

    /**
     * getUserAgent() passes this context to UserAgentProvider. If that call throws, the
     * "http.agent" system property is used instead.
     */
    public static void initialize(Context context) {
        mContext = context;
    }

    /**
     * When enabling, the client is built first, because building it resets the shared log level to
     * NONE. Setting BODY afterwards keeps it from being overwritten by that first build.
     */
    public static void setLogEnabled(boolean enabled) {
        try {
            if (enabled) {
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
     * Empty lines are dropped. A failure inside the logger is caught so logging cannot abort the
     * request being logged.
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
    public static I_2 getOkHttpClient() {

        if (mOkHttpClient == null) {
            synchronized (I_2.class) {

                if (mOkHttpClient == null) {
                    // log 拦截器
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                    F0_2 mBinding = new F0_2(5);
                    List<String> domainList = Const.getDomainList();
                    ((ArrayList) mBinding.h).addAll(domainList);
                    EncryptingInterceptor mParamIntercepter = new EncryptingInterceptor(mBinding);
                    H_2 builder = new H_2();
                    builder.d(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
                    builder.f(DEFAULT_TIME_OUT, TimeUnit.SECONDS);
                    builder.e(DEFAULT_TIME_OUT, TimeUnit.SECONDS);

                    builder.a = new AutoSuggestCache(
                            ThreadPools.EXECUTOR, 3);
                    builder.a(mLogInterceptor);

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
                                list = ProxySelector.getDefault().select(uri);
                            } catch (Exception ex) {
                                list = new ArrayList<Proxy>();
                                list.add(Proxy.NO_PROXY);
                            }
                            return list;
                        }
                    };
                    if (!proxySelector.equals(builder.m)) {
                        builder.B = null;
                    }
                    builder.m = proxySelector;
                    builder.a(getHeaderIntercepter());
                    builder.b(mParamIntercepter);

                    enableTls(builder);
                    mOkHttpClient = new I_2(builder);
                }
            }

        }
        return mOkHttpClient;
    }

    private static void enableTls(H_2 builder) {
    }

    /**
     * 构造header拦截器
     */
    private static D_2 getHeaderIntercepter() {
        // Every request passing through this interceptor takes its User-Agent from getUserAgent().
        D_2 headerInterceptor = new D_2() {
            @Override
            public S_2 intercept(C_2 chain) throws IOException {
                f_2 realChain = (f_2) chain;
                K_2 requestBuilder = realChain.e.a();
                requestBuilder.f("User-Agent");
                requestBuilder.a("User-Agent", getUserAgent());
                S_2 response = realChain.b(requestBuilder.b());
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
                userAgentInfo = System.getProperty("http.agent");
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = userAgentInfo.length(); i < length; i++) {
                char c = userAgentInfo.charAt(i);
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
