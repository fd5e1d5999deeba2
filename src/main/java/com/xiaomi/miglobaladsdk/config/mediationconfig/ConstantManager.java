/*
 * Holds the staging switch in memory and passes retry settings through to MediationConfigCache. It
 * substitutes fixed retry intervals when staging is on or when no intervals are stored.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import app.finder.startup.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConstantManager {

    // 内部生产环境或灰度环境
    private boolean useStaging=false;

    //灰度
    private final List<Integer> stagingRetryIntervals = new ArrayList<>(Arrays.asList(10, 10));

    /**
     * This fallback is used only when staging is off and the stored interval list is empty.
     */
    private final List<Integer> defaultRetryIntervals = new ArrayList<>(Arrays.asList(30 , 60 ,3 * 60));


    private ConstantManager() {
    }

    /**
     * INSTANCE is created when the holder class is first initialized, which happens on the first
     * getInstace call.
     */
    public static class ConstantManagerHolder {
        private static ConstantManager INSTANCE = new ConstantManager();

        public static ConstantManager getInstance() {
            return INSTANCE;
        }
    }

    public static ConstantManager getInstace() {
        return ConstantManagerHolder.getInstance();
    }

    /**
     * When no value has been saved, the cache returns its default of 5.
     */
    public int getMaxRetryCount() {
        return MediationConfigCache.getInstance(AppContext.getContext()).getMaxRetryCount();
    }

    /**
     * 获取每次重试请求时间间隔
     *
     * @return 重试请求时间间隔 List 集合
     */
    public List<Integer> getRetryIntervalTimes() {
        // The cache builds a new list on every call, so clearing or filling it here never changes
        // what is stored. With staging on the result is [10, 10]. With staging off and nothing
        // stored it is [30, 60, 180]. Otherwise the stored values come back as saved.
        List<Integer> intervals = MediationConfigCache.getInstance(AppContext.getContext()).getRetryIntervalTime();
            if(issUseStaging()){
                intervals.clear();
                intervals.addAll(stagingRetryIntervals);
            }else if(intervals != null && intervals.isEmpty()){
                intervals.addAll(defaultRetryIntervals);
            }
        return  intervals;
    }

    public boolean issUseStaging(){
        return useStaging;
    }

    public void setMaxRetryCount(int count) {
        MediationConfigCache.getInstance(AppContext.getContext()).setMaxRetryCount(count);
    }

    public void setRetryIntervalTime(List<Integer> retryIntervals) {
        MediationConfigCache.getInstance(AppContext.getContext()).saveRetryIntervalTime(retryIntervals);
    }

    /**
     * The flag is an instance field only, so every new process starts with it false.
     */
    public void setsUseStaging(boolean useStaging) {
        this.useStaging = useStaging;
    }

}
