/*
 * OkHttp interceptor that passes each request on to the rest of the chain with proceed.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

import java.io.IOException;

public class LogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The cast requires the chain to be a RealInterceptorChain. Any other Chain implementation
        // throws ClassCastException before the request is sent.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        if(ConstantManager.getInstace().issUseStaging()){
            if ("POST".equals(request.method())) {
                StringBuilder sbParams = new StringBuilder();
                RequestBody requestBody = request.body();
                if (requestBody instanceof FormBody) {
                    FormBody params = (FormBody) requestBody;
                    for (int i = 0; i < params.size(); i++) {
                        sbParams.append(params.encodedName(i) + "=" + params.encodedValue(i) + "&");
                    }
                    if (sbParams.length() > 0) {
                        sbParams.delete(sbParams.length() - 1, sbParams.length());
                    }
                }
            }
        }
        // The original request object is forwarded, so its URL, headers and body are unchanged
        // whether staging is on or off.
        return realChain.proceed(request);
    }

}
