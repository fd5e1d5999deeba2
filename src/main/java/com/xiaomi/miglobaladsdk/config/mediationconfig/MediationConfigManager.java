/*
 * Starts a cloud configuration request through MediationConfigServer and passes its results to the
 * caller's OnConfigListener on ThreadPools.callbackExecutor. Both entry points wrap the caller's
 * listener in an OnGetConfigListener. When staging is on they call resetTime on the server helper,
 * and then they call doRequest. The style path also marks the helper as a style server with the
 * given version before the request.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import common.AdLog;
import common.ThreadPools;

import android.content.Context;

public class MediationConfigManager {
    public static final String TAG = "MediationConfigManager";

    public static void getCloudConfig(Context context, int mediationSdkVersion,
                                      String[] configTypes, String mediationVersion, boolean isThirdSDK, MediationConfigProxySdk.OnConfigListener configListener) {
        OnGetConfigListener listener = new OnGetConfigListener() {
            @Override
            public void onGetConfig(String config) {
            }

            @Override
            public void onGetConfig(String config, int state, String errorMsg) {
                 // Hands the caller's callback to callbackExecutor instead of running it in
                 // onGetConfig's own call. The null check means a null listener drops the result
                 // silently.
                 ThreadPools.callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (configListener != null) {
                            configListener.onConfig(config, state, errorMsg);
                        }
                    }
                });
            }
        };
        MediationConfigServer helper = new MediationConfigServer(context, mediationSdkVersion, configTypes, mediationVersion, listener);
        // resetTime runs before doRequest only when staging is on; otherwise only the log text
        // differs.
        if(ConstantManager.getInstace().issUseStaging()){
            AdLog.logInfo(TAG,"DspConfig: StagingOn, getCloudConfigStaging");
            helper.resetTime();
        }else{
            AdLog.logInfo(TAG,"DspConfig: StagingOff, msa service not exist!");
        }
        // isThirdSDK is passed through only on this path; style requests always pass false.
        helper.doRequest(isThirdSDK);
    }

    public static void getStyleCloudConfig(Context context, int mediationSdkVersion,
                                           String[] configTypes, String mediationVersion,
                                           String styleVersion,
                                           MediationConfigProxySdk.OnConfigListener configListener) {

        OnGetConfigListener listener = new OnGetConfigListener() {
            @Override
            public void onGetConfig(String config) {
                ThreadPools.callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (configListener != null) {
                            configListener.onConfig(config);
                        }
                    }
                });
            }

            @Override
            public void onGetConfig(String config, int state, String errorMsg) {
                ThreadPools.callbackExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (configListener != null) {
                            configListener.onConfig(config, state, errorMsg);
                        }
                    }
                });
            }
        };
        MediationConfigServer helper = new MediationConfigServer(context, mediationSdkVersion, configTypes, mediationVersion, listener);
        // This is set before doRequest, so the helper already has the style flag and version when
        // the request starts.
        helper.setIsStyleServer(true, styleVersion);
        if(ConstantManager.getInstace().issUseStaging()){
            AdLog.logInfo(TAG,"DspConfig: StagingOn");
            helper.resetTime();
        }else{
            AdLog.logInfo(TAG,"DspConfig: StagingOff");
        }

        helper.doRequest(false);
    }
}
