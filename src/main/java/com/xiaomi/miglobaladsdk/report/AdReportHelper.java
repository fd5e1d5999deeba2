/*
 * Builds analytics events for ad loading, display, user actions, configuration and session
 * lifecycle, and hands each one to a ReportTask. Each public method collects fields from an
 * AdSpaceInfo, the current session id from SdkState.Session and its own arguments into a
 * ReportParams through the builder, then calls report(), which creates a ReportTask with the
 * application context and executes it. Some methods first move the building step onto
 * ThreadPools.executor, so the session lookup and the clock read happen when the executor runs the
 * job, not when the method is called. The page-view timing path works with shared per-position
 * state in ReportManager: it reads the stored PvRecord, computes the elapsed time, then clears the
 * record and the request time.
 */
package com.xiaomi.miglobaladsdk.report;

import common.AdLog;

import common.ThreadPools;

import app.finder.startup.AppContext;

import android.text.TextUtils;

import app.js.coroutine.AccessibilityUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.internal.AdConfig.AdTypeHelper;
import com.xiaomi.miglobaladsdk.internal.AdConfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.SdkState;
import com.xiaomi.miglobaladsdk.internal.bean.AdErrorInfo;
import com.xiaomi.miglobaladsdk.internal.bean.AdSpaceInfo;
import com.xiaomi.miglobaladsdk.internal.bean.RenderResult;
import com.xiaomi.miglobaladsdk.internal.bean.SessionInfo;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static reporting methods; nothing here is instantiated and no instance state
 * is kept, so the only shared state touched is ReportManager's per-position records and SdkState's
 * session.
 */
public class AdReportHelper {
	
	/**
	 * Passes null for both count fields, so reportPVCost leaves out the custom count key and value
	 * and sends only the timing data.
	 */
	private static void reportPVNoDetail(String dspPositionId) {
		reportPVInternal(dspPositionId,null,null);
	}

	/**
	 * With one argument, Java overload resolution picks this method over the varargs reportPV, so
	 * reportPV(id) goes through the ReportManager timing path. reportPV(id, 1, 2) goes to the
	 * varargs version instead and carries no duration.
	 */
	public static void reportPV(String dspPositionId) {
		reportPVNoDetail(dspPositionId);
	}

	/**
	 * Fixed-size list built by Arrays.asList, so add or remove throws
	 * UnsupportedOperationException while set still works. Several event types sent by this class,
	 * such as CLICK and VIEW, are not in it.
	 */
	public abstract static class EventNames {
	    public static final List eventNames = Arrays.asList(new String[] { "LOAD_AD", "LOAD_SUCCESS", "NO_FILL_REASON",
	            "WIN_BIDDER", "GET_AD", "PAGE_VIEW", "CLOSE", "VIDEO_FINISH", "REWARDED_CALL", "DISLIKE", "RENDER_FINISH",
	            "DSP_LOAD_START", "DSP_LOAD_SUCCESS", "DSP_LOAD_FAILED", "DSP_LOAD_TIMEOUT", "DSP_LOAD_LATE_SUCCESS",
	            "DSP_LOAD_LATE_FAILED", "LOAD_BLOCKED", "SHOW", "IS_READY_TRUE", "IS_READY_FALSE", "GET_CONFIG",
	            "GET_CONFIG_SUCCESS", "GET_CONFIG_FAILED", "INIT_FINISH", "SESSION_START", "SMART_DROP", "GET_ADSENSE",
	            "LOAD_AD_SUCCESS", "LURL_POSTBACKS_SUCCESS", "LURL_POSTBACKS_FAIL", "DISLIKE_SHOW", "BIDDING_CACHE"});
	    
	}

	/**
	 * Sends a PAGE_VIEW whose payload is the page numbers joined with commas. It attaches no
	 * session info and does not read or reset the ReportManager timing state.
	 */
	public static void reportPV(String dspPositionId, int... pages) {
		String strPages = "";
		// pages is null only if a caller passes an explicit null array; that case and an empty
		// array both leave the payload as the empty string.
		if (pages != null && pages.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pages.length; i++) {
				sb.append(pages[i]);
				// Adds a separator between elements but not after the last one, so pages {4, 7, 9}
				// produce "4,7,9" and a single page {5} produces "5".
				if (i != pages.length - 1) {
					sb.append(",");
				}
			}
			strPages = sb.toString();
		}

		ReportParams params = new ReportParams
                .ReportParamsBuilder()
                .setEventType("PAGE_VIEW")
                .setPositionId(dspPositionId)
                .setPayload(strPages)
                .build();
		report(params);
	}
	/**
	 * Measures the time from the request stored in ReportManager for this position to now and
	 * reports it as a PAGE_VIEW duration. If no usable record exists, it reports a cost of 0
	 * instead of skipping the event, so every call produces exactly one PAGE_VIEW.
	 */
	private static void reportPVInternal(String dspPositionId,String countKey,String countValue) {
        long pvTime = System.currentTimeMillis();
        // Stores the page-view time as the request time before any check, so even the early-return
        // branches below leave this timestamp stored for the position.
        ReportManager.getInstance().setRequestTime(dspPositionId, pvTime);
        // No tracked request for this position: the page view is still sent, with cost 0, so
        // callers can tell untimed views apart by the zero duration.
        if (!ReportManager.getInstance().hasRequest(dspPositionId)) {
            AdLog.info("AdReportHelper", "reportPVInternal: reqMap don't contain key " + dspPositionId + ", report invalid pv");
            reportPVCost(dspPositionId, 0, countKey, countValue);
            return;
        }
        ReportManager.PvRecord requestInfoBean = ReportManager.getInstance().getPvRecord(dspPositionId);
        // A request can be tracked while its record is missing; that case is also sent with cost 0
        // rather than dereferencing null.
        if (requestInfoBean == null) {
            AdLog.info("AdReportHelper", "reportPVInternal: requestInfoBean is null " + dspPositionId + ", report invalid pv");
            reportPVCost(dspPositionId, 0, countKey, countValue);
            return;
        }
        long reqTime = requestInfoBean.getRequestTime();
        // Elapsed milliseconds from request to page view: reqTime 1000 and pvTime 1450 give a cost
        // of 450. A request time later than pvTime would give a negative cost, which is passed on
        // unchanged.
        long cost = pvTime - reqTime;
        AdLog.info("AdReportHelper", "reportPVInternal: cost=" + cost + ", pvTime=" + pvTime + ", reqTime=" + reqTime);
        reportPVCost(dspPositionId, cost, countKey, countValue);
        // Clears the record and sets the request time to 0 only after a timed report, so this
        // request's timestamp is used for one page view only. The early-return branches skip this
        // reset.
        ReportManager.getInstance().setPvRecord(dspPositionId, null);
        ReportManager.getInstance().setRequestTime(dspPositionId, 0);
    }
	
	/**
	 * Builds the PAGE_VIEW event for both the plain and custom page-view paths. The duration is
	 * always set, even when it is 0, and the session comes from the current SdkState session.
	 */
	private static void reportPVCost(String dspPositionId, long cost,String countKey,String countValue) {
        AdLog.info("AdReportHelper", "reportPVCost: positionId=" + dspPositionId + ", cost=" + cost + ", key=" + countKey
                + ", value=" + countValue);
        SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
        ReportParams.ReportParamsBuilder builder = new ReportParams
                .ReportParamsBuilder()
                .setEventType("PAGE_VIEW")
                .setSessionInfo(sessionInfo)
                .setPositionId(dspPositionId)
                .setDuration(Long.valueOf(cost));
        // The count fields are added only when a key is given; the value is copied as is, so a
        // non-null key with a null value still sets both.
        if(countKey != null){
            builder = builder.setCountKey(countKey).setCountValue(countValue);
        }
        report(builder.build());
    }

	/**
	 * Single exit point for every event in this class. Each call creates a new ReportTask bound to
	 * the application context, so these methods depend on AppContext already holding a context.
	 */
	public static void report(ReportParams params) {
		AdLog.debug("AdReportHelper","reportEvent: "+params.eventType);
		ReportTask task = new ReportTask(AppContext.getContext(), params);
		task.execute();
	}

	/**
	 * Reports a BIDDING_CACHE event. The session attached comes from SdkState, while the sessionId
	 * argument is stored in the bid-token field, requestId in the dc id and count in the value.
	 */
	public static void reportCacheBidding(String appPositionId, String requestId, String sessionId, int count) {
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		ReportParams params = new ReportParams
                .ReportParamsBuilder()
                .setEventType("BIDDING_CACHE")
                .setSessionInfo(sessionInfo)
                .setPositionId(appPositionId)
                .setDcId(requestId)
                .setBidToken(sessionId)
                .setValue(count)
                .build();
		report(params);
	}

	/**
	 * Same timing path as reportPV(String), but the given count key and value are added to the
	 * PAGE_VIEW when the key is non-null.
	 */
	public static void reportCustomPV(String dspPositionId, String countKey,String countValue) {
        reportPVInternal(dspPositionId, countKey, countValue);
    }

	/**
	 * Reports a CLICK event. The whole body is inside a try, so any runtime failure (for example,
	 * a null nativeAd, which is dereferenced without a check) is logged and the click is not sent;
	 * no exception reaches the caller.
	 */
	public static void reportEventAdClick(final AdSpaceInfo config,final long gap, 
			final String dspPosId,final String source,final boolean hasBid,final String bidToken,
			final String landingPageUrl, final String flag,final BaseNativeAd nativeAd) {
		try {
	        if (config == null) {
	            AdLog.error("AdReportHelper", "adSpaceInfo is null");
	            return;
	        }
			// The ad type name is resolved from the position id on the caller's thread, since this
			// method runs synchronously.
			String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());        
			SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
			ReportParams.ReportParamsBuilder builder = new ReportParams
			       .ReportParamsBuilder()
			       .setEventType("CLICK")
			       .setSessionInfo(sessionInfo)
			       .setPositionId(config.getPositionId())
			       .setSource(source) 
			       .setSubType(landingPageUrl)
			       .setDcId(config.getDcId())
			       .putParam("configBucketId", config.getBucketId())
			       .setAppId(config.getAppId())
			       .setAppKey(config.getAppKey())
			       .setAppName(config.getAppName())
			       .setAdTypeName(adtype)
			       .setPayload(flag)
			       .setFlag(Boolean.toString(hasBid));
			// The DSP position id is attached only for DSP sources, and not for the source that
			// Const.isFaceBook matches, even when that source counts as a DSP.
			if (DspConfigManager.isDspSource(source) && !Const.isFaceBook(source)) {
				builder = builder.setDspPositionId(dspPosId);
			}
			// gap is a start timestamp in milliseconds, so the value is time since then: gap 10000
			// and now 12500 give 2500. The ad-type code from isLocalAd goes into the ad type field
			// and the bid token into the tag.
			builder = builder.setValue(System.currentTimeMillis() - gap)
					 .setAdType(nativeAd.isLocalAd())
					 .setRealTagId(nativeAd.getRealTagID())
			         .setTag(bidToken);
			// local ads of type 3 also report their landing page and ad id
			if(nativeAd.isLocalAd() == 3){
				// The landing page and ad id are added as extra params, apart from the sub type
				// that already holds the landingPageUrl argument.
				builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

			}
			ReportParams params = builder.build();
			AdReportHelper.report(params);
		} catch (Exception e) {
			AdLog.errorWithException("AdReportHelper","ad click error:",e);
		}

	}

	/**
	 * Reports a CLOSE event with how long the ad was on screen in whole seconds. There is no try
	 * here, so exceptions from the config or the helpers reach the caller; nativeAd may be null
	 * because it is checked before use.
	 */
	public static void reportEventAdClose(final AdSpaceInfo config, final long gap,final long showGap, 
			final String source, final boolean hasBid,final String landingPageUrl, final String nodeId,final BaseNativeAd nativeAd) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		// Session and ad type are read synchronously on the caller's thread before the builder
		// chain.
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());    
		// Elapsed seconds is the smaller of |showGap - gap| and |now - gap|, divided by 1000 and
		// rounded. For example gap 1000, showGap 4000 and now 9000 give min(3000, 8000) = 3000,
		// which is 3 seconds; 1499 ms rounds to 1 and 1500 ms rounds to 2.
		ReportParams.ReportParamsBuilder builder = new ReportParams
			   .ReportParamsBuilder()
		       .setEventType("CLOSE")
		       .setSessionInfo(sessionInfo)
		       .setPositionId(config.getPositionId())
		       .setSource(source)
		       .setSubType(landingPageUrl)
		       .setDcId(config.getDcId())
		       .putParam("configBucketId", config.getBucketId())
		       .setAppId(config.getAppId())
		       .setAppKey(config.getAppKey())
		       .setAppName(config.getAppName())
		       .setAdTypeName(adtype)
		       .setPayload(nodeId)
		       .setFlag(Boolean.toString(hasBid))
		       .setElapsedSeconds(Math.round(Math.min(Math.abs(showGap - gap),
		                Math.abs(System.currentTimeMillis() - gap)) / 1000.0f));
		// Unlike the click and view paths, a null nativeAd here just skips the extra params.
		if(null != nativeAd && nativeAd.isLocalAd() == 3){
			builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

		}
		ReportParams params = builder.build();
		
		AdReportHelper.report(params);
	}

	/**
	 * Reports a VIEW (impression) event. Unlike the click path, gap is sent as the value
	 * unchanged, not subtracted from now, and showTime is sent separately. Runtime failures,
	 * including a null nativeAd, are caught and logged, and nothing is sent.
	 */
	public static void reportEventAdView(final AdSpaceInfo config, final long gap,final long showTime, 
			final String dspposid, final String source, final boolean hasBid, final String flag,
			final String landingPageUrl, final String nodeId,final BaseNativeAd nativeAd,final AdImpressValue advalueBean) {
		try {
			if (config == null) {
	            AdLog.error("AdReportHelper", "adSpaceInfo is null");
	            return;
	        }
			
			String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());  
			SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
			ReportParams.ReportParamsBuilder builder = new ReportParams
	           .ReportParamsBuilder()
	           .setEventType("VIEW")
	           .setSessionInfo(sessionInfo)
	           .setPositionId(config.getPositionId())
	           .setSource(source)
	           .setSubType(landingPageUrl)
	           .setDcId(config.getDcId())
	           .putParam("configBucketId", config.getBucketId())
	           .setAppId(config.getAppId())
	           .setAppKey(config.getAppKey())
	           .setAppName(config.getAppName())
	           .setAdTypeName(adtype)
	           .setPayload(nodeId) 
	           .setFlag(Boolean.toString(hasBid));
			// Same DSP rule as for clicks: the DSP position id is set only for DSP sources other
			// than the one Const.isFaceBook matches.
			if (DspConfigManager.isDspSource(source) && !Const.isFaceBook(source)) {
				builder = builder.setDspPositionId(dspposid);
			}
			builder = builder.setValue(gap)
					 .setShowTime(showTime)
					 .setAdType(nativeAd.isLocalAd())
					 .setRealTagId(nativeAd.getRealTagID())
					 .setTag(flag);
			// The impression value is attached only when a bean is given and the ad-type code is
			// neither 1 nor 2; for example, code 0 or 3 with a non-null bean carries it.
			if(advalueBean!=null && nativeAd.isLocalAd() != 1 && nativeAd.isLocalAd() != 2){
				builder = builder.setImpressValue(advalueBean);
			}
			if(nativeAd.isLocalAd() == 3){
				builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

			}
			ReportParams params= builder.build();
			AdReportHelper.report(params);
		} catch (Exception e) {
			AdLog.errorWithException("AdReportHelper", "record error:",e);
		}
	}
	
	/**
	 * Reports a dislike-related event whose type is the caller's from argument, with the error
	 * code and reason text as reason fields. Failures are caught and logged, and no event is sent
	 * in that case.
	 */
	public static void reportEventDislike(final String from, final AdSpaceInfo config, final String source, 
			final boolean hasBid, final String erroCode, final String reason, final String dislikeUrl,
			final String landingPageUrl, final String nodeId,final BaseNativeAd nativeAd) {
		try {
			if (config == null) {
	            AdLog.error("AdReportHelper", "adSpaceInfo is null");
	            return;
	        }
			SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId()); 
			String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());   
			ReportParams.ReportParamsBuilder builder = new ReportParams
	               .ReportParamsBuilder()
	               .setEventType(from)
	               .setSessionInfo(sessionInfo)
	               .setPositionId(config.getPositionId())
	               .setSource(source)
	               .setSubType(landingPageUrl)
	               .setDcId(config.getDcId())
	               .putParam("configBucketId", config.getBucketId())
	               .setAppId(config.getAppId())
	               .setAppKey(config.getAppKey())
	               .setAppName(config.getAppName())
	               .setAdTypeName(adtype)
	               .setPayload(nodeId) 
	               .setFlag(Boolean.toString(hasBid))
	               .setReasonCode(erroCode)
	               .setReasonText(reason);
			// Reads the setting on every call, so a change made through DspConfigManager takes
			// effect on the next dislike.
			DspConfigManager configManager = DspConfigManager.getInstance();
			boolean isAllowedFacebook = configManager.isFacebookAllowed();
			// The dislike URL is attached for every source except the one Const.isFaceBook
			// matches, and for that one only when the config allows it.
			if(!Const.isFaceBook(source) || isAllowedFacebook)
			{
				builder = builder.setReason(dislikeUrl);
			}
			// nativeAd is used without a null check; a null value ends in the catch below and
			// nothing is sent.
			if(nativeAd.isLocalAd() == 3){
				builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

			}
			ReportParams params = builder.build();
			AdReportHelper.report(params);
		} catch (Exception e) {
			AdLog.errorWithException("AdReportHelper", "dislike err:", e);
		}
	}

	/**
	 * Reports DSP_LOAD_START synchronously. config must be non-null, because it is dereferenced at
	 * once with no guard. The event flag comes from config, while the flag argument is sent as the
	 * payload and budgetType as a string param.
	 */
	public static void reportEventDspLoadStart(final AdSpaceInfo config,final String source, final String flag,
			int budgetType) {
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId()); 
		String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());   
		ReportParams params = new ReportParams
			  .ReportParamsBuilder()
			  .setEventType("DSP_LOAD_START")
			  .setFlag(config.getFlag())
			  .setPositionId(config.getPositionId())
			  .setSessionInfo(sessionInfo)
			  .setAppId(config.getAppId())
			  .setAppKey(config.getAppKey())
			  .setAppName(config.getAppName())
			  .setAdTypeName(adtype)
			  .setSource(source)
			  .setPayload(flag)
			  .putParam("budgetType", String.valueOf(budgetType))
			  .setDcId(config.getDcId())
			  .putParam("configBucketId", config.getBucketId())
			  .build();
			AdReportHelper.report(params);
	}

	/**
	 * Reports DSP_LOAD_TIMEOUT from ThreadPools.executor, so the caller returns at once and the
	 * event is built later. config is only read inside the job, so a null config fails on the
	 * executor thread, not in the caller.
	 */
	public static void reportEventDspLoadTimeout(final AdSpaceInfo config, final String source,
			 final String loadUrl, final String adm, final long reqTime, 
			 int budgetType, int reqSize, int rspSize) {
		ThreadPools.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// The session id is read when the job runs, so a session change between scheduling
				// and running is reflected here.
				SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
				// The value is measured at run time, so it includes any wait in the executor
				// queue: reqTime 5000 with the job running at 13200 gives 8200. Latency is fixed
				// at 0, the ad type at -1, and rspSize is sent as both rspSize and nonRepSize.
				ReportParams params = new ReportParams
				        .ReportParamsBuilder()
				        .setEventType("DSP_LOAD_TIMEOUT")
				        .setSessionInfo(sessionInfo)
				        .setFlag(config.getFlag())
				        .setPositionId(config.getPositionId())
				        .setSource(source)
				        .setValue(System.currentTimeMillis() - reqTime)
				        .setLatency(Long.valueOf(0L))
				        .setSubType(loadUrl)
				        .setErrorCode("8 timeout")
				        .setDcId(config.getDcId())
				        .putParam("configBucketId", config.getBucketId())
				        .setFlag("false")
				        .setAdTypeName(AdTypeHelper.getInstance().resolveAdType(config.getPositionId()))
				        .setTimeoutFlag(true)
				        .setAppId(config.getAppId())
				        .setAppKey(config.getAppKey())
				        .setAppName(config.getAppName())
				        .putParam("budgetType", String.valueOf(budgetType))
				        .setAdType(-1)
				        .setPayload(adm)
				        .putParam("reqSize", String.valueOf(reqSize))
				        .putParam("rspSize", String.valueOf(rspSize))
				        .putParam("nonRepSize", String.valueOf(rspSize))
				        .build();
				AdReportHelper.report(params);				
			}
		});
	}

	/**
	 * Reports a failed GET_AD. The null check on config runs on the caller's thread; the rest runs
	 * on ThreadPools.executor. The ad count, current count and ad id are fixed at 0, and the
	 * errorCode int is sent as its decimal string.
	 */
	public static void reportEventGetAdError(final AdSpaceInfo config, final long timeOutInMil,
	final int timeout,final String dspList,final String tag,final String dspSize,final String adSize, 
	final int errorCode, final String errorMsg, final List<String> listDsp) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		ThreadPools.executor.execute(new Runnable() {
			public void run() {
				// The elapsed value is measured when the job runs, so executor delay is counted in
				// it.
				SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
				ReportParams.ReportParamsBuilder builder = new ReportParams
			              .ReportParamsBuilder()
			              .setEventType("GET_AD")
			              .setSessionInfo(sessionInfo)
			              .setFlag(config.getFlag())
			              .setPositionId(config.getPositionId())
			              .setCountKey("adsCnt")
			              .setCountValue(String.valueOf(0))
			              .setAppId(config.getAppId())
			              .setAppKey(config.getAppKey())
			              .setAppName(config.getAppName())
			              .setRequestCount(timeout)
			              .setErrorCode(String.valueOf(errorCode))
			              .setErrorMsg(errorMsg)
			              .setValue(System.currentTimeMillis() - timeOutInMil)
			              .setDcId(config.getDcId())
			              .setPayload(dspList)
			              .putParam("configBucketId", config.getBucketId())
			              .putParam("curAdsCount", String.valueOf(0))
			              .putParam("getAds", adSize)
			              .putParam("reqAdsCnt", dspSize)
			              .putParam("adid", String.valueOf(0));
				// listDsp must be non-null: its toString output, such as "[a, b]", is stored as
				// availableAds, and a null list would throw inside the job.
				builder.putParam("availableAds", listDsp.toString());
			    builder.setTag(tag);
			    AdReportHelper.report(builder.build());
			}
		});

	}

	/**
	 * Reports a successful GET_AD on ThreadPools.executor. The ad count and ad id come from the
	 * list, while the isError argument is sent as curAdsCount; the error code is always "0".
	 */
	public static void reportEventGetAdSuccess(final List<INativeAd> adsList, final long isError,
		final AdSpaceInfo config, final long timeOutInMil, 
		final int timeout, final String dspList, final String tag, final String dspSize,final String adSize,final List<String> listDsp) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		ThreadPools.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Defaults used when adsList is null or empty: count 0 and ad id 0.
				int nSize = 0;
				long adId = 0;
				// Only the first ad's id is reported: a list of three ads whose first id is 42
				// gives adsCnt "3" and adid "42".
				if(null != adsList && !AccessibilityUtils.isEmpty(adsList)){
					nSize= adsList.size();
					adId = adsList.get(0).getAdId();
				}
				SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
				ReportParams.ReportParamsBuilder builder  = new ReportParams
	                      .ReportParamsBuilder()
	                      .setEventType("GET_AD")
	                      .setFlag(config.getFlag())
	                      .setPositionId(config.getPositionId())
	                      .setSessionInfo(sessionInfo)
	                      .setCountKey("adsCnt")
	                      .setCountValue(String.valueOf(nSize))
	                      .setAppId(config.getAppId())
	                      .setAppKey(config.getAppKey())
	                      .setAppName(config.getAppName())
	                      .setRequestCount(timeout)
	                      .setErrorCode(String.valueOf(0))
	                      .setValue(System.currentTimeMillis() - timeOutInMil)
	                      .setDcId(config.getDcId())
	                      .setPayload(dspList)
	                      .putParam("configBucketId", config.getBucketId())
	                      .putParam("curAdsCount", String.valueOf(isError))
	                      .putParam("getAds", adSize)
	                      .putParam("reqAdsCnt", dspSize)
	                      .putParam("adid", String.valueOf(adId));
				// listDsp must be non-null here as well, for the same toString reason as in the
				// error path.
				builder.putParam("availableAds", listDsp.toString());
				builder.setTag(tag);
				AdReportHelper.report(builder.build());
				
			}
		});

	}

	/**
	 * Reports GET_ADSENSE on ThreadPools.executor. reqSize is sent as the request count, getSize
	 * as the error code string and apiName as the payload; the ad counts are fixed at 0.
	 */
	public static void reportEventGetAdsense(final AdSpaceInfo config, final long reqTime,
		final int reqSize, final String apiName, final int getSize) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		ThreadPools.executor.execute(new Runnable() {
			public void run() {

				SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
				ReportParams params = new ReportParams
			              .ReportParamsBuilder()
			              .setEventType("GET_ADSENSE")
			              .setSessionInfo(sessionInfo)
			              .setFlag(config.getFlag())
			              .setPositionId(config.getPositionId())
			              .setCountKey("adsCnt")
			              .setCountValue(String.valueOf(0))
			              .setAppId(config.getAppId())
			              .setAppKey(config.getAppKey())
			              .setAppName(config.getAppName())
			              .setRequestCount(reqSize)
			              .setErrorCode(String.valueOf(getSize))
			              .setValue(System.currentTimeMillis() - reqTime)
			              .setDcId(config.getDcId())
			              .setPayload(apiName)
			              .putParam("configBucketId", config.getBucketId())
			              .putParam("curAdsCount", String.valueOf(0))
			              .build();
				AdReportHelper.report(params);
			}
		});

	}

	/**
	 * Reports a configuration event whose type is the caller's from argument. Optional fields are
	 * read from the errorInfo JSON; if parsing fails, the stack trace and an error are logged and
	 * the event is still sent, without those fields.
	 */
	public static void reportEventGetConfig(String from, String errorInfo, int update) {
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		ReportParams.ReportParamsBuilder builder = new ReportParams.ReportParamsBuilder().setSessionInfo(sessionInfo).setEventType(from);
		try {
			JSONObject object = new JSONObject(errorInfo);
			// optString returns an empty string for missing keys, so the isEmpty checks add only
			// fields that are present and non-empty.
			String errorMsg = object.optString("error_msg");
			if (!TextUtils.isEmpty(errorMsg)) {
				builder = builder.setErrorMsg(errorMsg);
			}
			String errorCode = object.optString("error_code");
			if (!TextUtils.isEmpty(errorCode)) {
				builder = builder.setErrorCode(errorCode);
			}
			String retryTimes = object.optString("retry_times");
			if (!TextUtils.isEmpty(retryTimes)) {
				builder = builder.putParam("retry_times", retryTimes);
			}
			// config_update is only added after parsing succeeds, so a success event whose
			// errorInfo fails to parse goes out without it.
			if ("GET_CONFIG_SUCCESS".equals(from)) {
				builder = builder.putParam("config_update", String.valueOf(update));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AdLog.error("AdReportHelper", "config JSONObject parse error");
		}
		ReportParams params = builder.build();
		report(params);
	}

	/**
	 * Reports INIT_FINISH on ThreadPools.executor. The duration is computed on the caller's thread
	 * before the job is queued, so, unlike the other executor-based methods, queue delay is not
	 * counted: startTime 1000 with the call at 1800 always reports 800.
	 */
	public static void reportEventInitFinish(String errorCode, String errorMsg, final long startTime) {
		final long tookTime = System.currentTimeMillis() - startTime;
		ThreadPools.executor.execute(new Runnable() {
			
			@Override
			public void run() {
				SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
				ReportParams params = new ReportParams
                        .ReportParamsBuilder()
                        .setEventType("INIT_FINISH")
                        .setErrorCode(String.valueOf(errorCode))
                        .setErrorMsg(errorMsg)
                        .setValue(tookTime)
                        .setSessionInfo(sessionInfo)
                        .build();
                report(params);
			}
		});

	}

	/**
	 * Reports IS_READY_TRUE or IS_READY_FALSE synchronously. It returns false only for a null
	 * config and true in every other case. A missing dc id or bucket id is only logged; the event
	 * is still sent.
	 */
	public static boolean reportEventIsReady(final AdSpaceInfo config, final boolean hasAd, final String tag,
		final long startTime,final AdErrorInfo error,final List<String> list) {
		String eventType = hasAd ? "IS_READY_TRUE" : "IS_READY_FALSE";
		if (config == null) {
	        AdLog.error("AdReportHelper", "adSpaceInfo is null");
	        return false;
		}
		if (config.getDcId() == null || config.getDcId().length() == 0) {
	         AdLog.error("AdReportHelper", "dcId is null");
		}
	    if (config.getBucketId() == null || config.getBucketId().length() == 0) {
	         AdLog.error("AdReportHelper", "bucketId is null");
	    }
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
	    ReportParams.ReportParamsBuilder builder = new ReportParams
	                .ReportParamsBuilder()
	                .setEventType(eventType)
	                .setSessionInfo(sessionInfo)
	                .setFlag(config.getFlag())
	                .setPositionId(config.getPositionId())
	                .setAppId(config.getAppId())
	                .setAppKey(config.getAppKey())
	                .setAppName(config.getAppName())
	                .setDcId(config.getDcId())
	                .putParam("configBucketId", config.getBucketId())
	                .setTag(tag)
	                .setValue(System.currentTimeMillis() - startTime);
		// Error fields are added only when an AdErrorInfo is given; the numeric code is converted
		// to a string.
		if(error != null){
			builder = builder.setErrorCode(String.valueOf(error.getErrorCode())).setErrorMsg(error.getErrorMsg());
		}
		// getAds holds at most the first entry of list, in list form: list ["a", "b"] gives getAds
		// "[a]" and availableAds "[a, b]", and an empty list gives "[]" for both. list must be
		// non-null.
		List<String> adsList = new ArrayList<String>();
		if(!list.isEmpty()){
			adsList.add(list.get(0));
		}
	    builder = builder.putParam("getAds", adsList.toString());			             
		builder.putParam("availableAds",list.toString());
		ReportParams params = builder.build();
	    AdReportHelper.report(params);
	    return true;
	}

    /**
     * Reports a load-phase event of the caller's type on ThreadPools.executor. getSize is sent as
     * the error code string and msg as the error message; the ad counts are fixed at 0, and the
     * elapsed value is measured when the job runs.
     */
    public static void reportEventLoadAd(final String eventName, final AdSpaceInfo config, final long reqTime,
        final int reqSize, final String apiName, final int getSize, final String msg) {
        if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }

        ThreadPools.executor.execute(new Runnable() {
            public void run() {
                SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
                ReportParams.ReportParamsBuilder builder = new ReportParams
                            .ReportParamsBuilder()
                            .setEventType(eventName)
                            .setSessionInfo(sessionInfo)
                            .setFlag(config.getFlag())
                            .setPositionId(config.getPositionId())
                            .setAppId(config.getAppId())
                            .setAppKey(config.getAppKey())
                            .setAppName(config.getAppName())
                            .setDcId(config.getDcId())
                            .setRequestCount(reqSize)
                            .setCountKey("adsCnt")
                            .setCountValue(String.valueOf(0))
                            .setErrorCode(String.valueOf(getSize))
                            .setErrorMsg(msg)
                            .setValue(System.currentTimeMillis() - reqTime)
                            .setPayload(apiName)
                            .putParam("configBucketId", config.getBucketId())
                            .putParam("curAdsCount", String.valueOf(0));
                // Only LOAD_AD and LOAD_AD_SUCCESS carry the hasBid param, read from
                // DspConfigManager for this position when the job runs.
                if ("LOAD_AD".equals(eventName) || "LOAD_AD_SUCCESS".equals(eventName)) {
                    builder = builder.putParam("hasBid",
                    String.valueOf(DspConfigManager.getInstance().hasBid(config.getPositionId())));
                }
                ReportParams params = builder.build();
                AdReportHelper.report(params);
            }
        });
    }

	/**
	 * Reports LOAD_SUCCESS synchronously. size is the ad count, adslist the payload and list the
	 * availableAds param, so list must be non-null.
	 */
	public static void reportEventLoadSuccess(AdSpaceInfo config, long size,long finsishiTime, 
		String adslist, long tookTime,List<String> list) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());  
		ReportParams.ReportParamsBuilder builder = new ReportParams
                .ReportParamsBuilder()
                .setEventType("LOAD_SUCCESS")
                .setSessionInfo(sessionInfo)
                .setFlag(config.getFlag())
                .setPositionId(config.getPositionId())
                .setAppId(config.getAppId())
                .setAppKey(config.getAppKey())
                .setAppName(config.getAppName())
                .setDcId(config.getDcId())
                .setCountKey("adsCnt")
                .setCountValue(String.valueOf(size))
                .putParam("configBucketId", config.getBucketId())
                .setAdTypeName(adtype)
                .setPayload(adslist);
		// useTime is time since finishTime, and allTime is tookTime minus finishTime. For example
		// finishTime 5000, tookTime 8000 and now 6000 give useTime 1000 and allTime 3000.
		long useTime = System.currentTimeMillis() - finsishiTime;
		long allTime = tookTime - finsishiTime;
		// When allTime is zero or negative, as with tookTime 4000 against finishTime 5000, useTime
		// is sent as the total duration instead. useTime is also sent as both the duration and the
		// value.
		builder = builder.setDuration(Long.valueOf(useTime)).setValue(useTime).setTotalDuration(allTime > 0 ? allTime : useTime);
		builder.putParam("availableAds", list.toString());
		ReportParams params = builder.build();
	    report(params);
	}

	/**
	 * Reports NO_FILL_REASON synchronously, with the from argument as the reason code. config has
	 * no null guard, and the durations follow the same rule as in reportEventLoadSuccess,
	 * including the fallback to useTime when allTime is not positive.
	 */
	public static void reportEventNoFillReason(String from, AdSpaceInfo config, long finsishiTime,long tookTime) {		
		long useTime = System.currentTimeMillis() - finsishiTime;
		long allTime = tookTime - finsishiTime;
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
	    ReportParams params = new ReportParams
                     .ReportParamsBuilder()
                     .setEventType("NO_FILL_REASON")
                     .setSessionInfo(sessionInfo)
                     .setFlag(config.getFlag())
                     .setPositionId(config.getPositionId())
                     .setDcId(config.getDcId())
                     .setAppId(config.getAppId())
                     .setAppKey(config.getAppKey())
                     .setAppName(config.getAppName())
                     .putParam("configBucketId", config.getBucketId())
                     .setReasonCode(from)
                     .setValue(useTime)
                     .setTotalDuration(allTime > 0 ? allTime : useTime)
                     .build();
	    
	    report(params);
	}

	/**
	 * Reports CLOSE with a close_type param taken from the clickable int. time is sent as the
	 * value unchanged. Unlike the other config-based events, no app key is set.
	 */
	public static void reportEventOpenAdClose(AdSpaceInfo config, long time,
			int clickable) {
        if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
	    ReportParams params = new ReportParams
                     .ReportParamsBuilder()
                     .setEventType("CLOSE")
                     .setSessionInfo(sessionInfo)
                     .setFlag(config.getFlag())
                     .setPositionId(config.getPositionId())
                     .setDcId(config.getDcId())
                     .setAppId(config.getAppId())
                     .setAppName(config.getAppName())
                     .putParam("configBucketId", config.getBucketId())
                     .putParam("close_type", String.valueOf(clickable))
                     .setValue(time)
                     .build();
	    report(params);

	}

	/**
	 * Reports RENDER_FINISH synchronously. The render type, error message and reason are copied
	 * from result, which must be non-null; from is sent as the source.
	 */
	public static void reportEventRenderer(RenderResult result, String from, AdSpaceInfo config) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());    
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
	    ReportParams params = new ReportParams
                     .ReportParamsBuilder()
                     .setEventType("RENDER_FINISH")
                     .setSessionInfo(sessionInfo)
                     .setSource(from) 
                     .setRenderType(result.getRenderType())
                     .setErrorMsg(result.getErrorMsg())
                     .setReason(result.getReason())
                     .setPositionId(config.getPositionId())
                     .setAppId(config.getAppId())
                     .setAppKey(config.getAppKey())
                     .setAppName(config.getAppName())
                     .setDcId(config.getDcId())
                     .putParam("configBucketId", config.getBucketId())
                     .setAdTypeName(adtype)
                     .build();
	    
	    report(params);

	}

	/**
	 * Reports REWARDED_CALL synchronously, with the erroCode argument as the sub type and nodeId
	 * as the payload. A null nativeAd only skips the extra landing-page params.
	 */
	public static void reportEventRewardedPlayFinished(final AdSpaceInfo config, final String from,
			 final boolean hasBid,final String erroCode, final String nodeId,final BaseNativeAd nativeAd) {
		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");

			return;
		}
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());   
		ReportParams.ReportParamsBuilder builder = new ReportParams
                .ReportParamsBuilder()
                .setEventType("REWARDED_CALL")
                .setSessionInfo(sessionInfo)
                .setPositionId(config.getPositionId())
                .setSource(from)
                .setSubType(erroCode)
                .setDcId(config.getDcId())
                .putParam("configBucketId", config.getBucketId())
                .setAppId(config.getAppId())
                .setAppKey(config.getAppKey())
                .setAppName(config.getAppName())
                .setAdTypeName(adtype)
                .setPayload(nodeId) 
                .setFlag(Boolean.toString(hasBid));
		if(null != nativeAd && nativeAd.isLocalAd() == 3){
			builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

		}
		ReportParams params = builder.build();
        
	    AdReportHelper.report(params);

	}

	/**
	 * Queues a SESSION_START on ThreadPools.executor. The session id is read when the job runs,
	 * not when this method is called, so the event carries whatever session is current at that
	 * time.
	 */
	public static void reportEventSessionStart() {
		ThreadPools.executor.execute(new Runnable() {	
			@Override
			public void run() {
				SessionInfo sessionInfo1 = new SessionInfo(SdkState.Session.getSessionId());
				ReportParams params1 = new ReportParams.ReportParamsBuilder()
                               .setEventType("SESSION_START").setSessionInfo(sessionInfo1).build();
				AdReportHelper.report(params1);
			}
		});

	}

	/**
	 * Reports SHOW on ThreadPools.executor, with a count key of reqAdsCnt fixed at 0 and size as
	 * the request count. The value is time since open, measured when the job runs, and
	 * success4Report is sent as getAds.
	 */
	public static void reportEventShow(AdSpaceInfo config, long open, String apiName, int size,String success4Report) {
		 if (config == null) {
             AdLog.error("AdReportHelper", "adSpaceInfo is null");
             return;
         }
		ThreadPools.executor.execute(new Runnable() {		
			@Override
			public void run() {
				SessionInfo sessionInfo1 = new SessionInfo(SdkState.Session.getSessionId()); 
				 ReportParams params = new ReportParams
					           .ReportParamsBuilder()
					           .setEventType("SHOW")
					           .setSessionInfo(sessionInfo1)
					           .setFlag(config.getFlag())
					           .setPositionId(config.getPositionId())
					           .setCountKey("reqAdsCnt")
					           .setCountValue(String.valueOf(0))
					           .setAppId(config.getAppId())
					           .setAppKey(config.getAppKey())
					           .setAppName(config.getAppName())
					           .setRequestCount(size)
					           .setErrorCode(String.valueOf(0))
					           .setValue(System.currentTimeMillis() - open)
					           .setDcId(config.getDcId())
					           .setPayload(apiName)
					           .putParam("configBucketId", config.getBucketId())
					           .putParam("curAdsCount", String.valueOf(0))
					           .putParam("getAds", success4Report)
					           .build();
				 AdReportHelper.report(params);
			}
		});

	}

	/**
	 * Second SHOW form, built synchronously. It has no config null check, but the try catches the
	 * resulting failure, logs it and sends nothing; a null nativeAd ends the same way.
	 */
	public static void reportEventShow2(AdSpaceInfo config, String from, final boolean hasBid,
			 final int curAdsCount, 
			 final String erroCode, final String nodeId,String success4Report,final BaseNativeAd nativeAd) {
		try {
			SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
			String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());   
			ReportParams.ReportParamsBuilder builder = new ReportParams
                    .ReportParamsBuilder()
                    .setEventType("SHOW")
                    .setSessionInfo(sessionInfo)
                    .setPositionId(config.getPositionId())
                    .setSource(from)
                    .setSubType(erroCode)
                    .setDcId(config.getDcId())
                    .putParam("configBucketId", config.getBucketId())
                    .setAppId(config.getAppId())
                    .setAppKey(config.getAppKey())
                    .setAppName(config.getAppName())
                    .setAdTypeName(adtype)
                    .setPayload(nodeId)
                    .setFlag(Boolean.toString(hasBid))
                    .putParam("getAds", success4Report)
        	        .setAdsCount(curAdsCount);
			if(nativeAd.isLocalAd() == 3){
				builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

			}
			ReportParams params = builder.build();
        
            AdReportHelper.report(params);		
        } catch (Exception e) {
        	AdLog.errorWithException("AdReportHelper", "ad show error:", e);

        }
	}

	/**
	 * Reports SMART_DROP on ThreadPools.executor. The erroCode argument goes into the source,
	 * response into the sub type and apiName into the payload; the elapsed value is measured when
	 * the job runs.
	 */
	public static void reportEventSmartDrop(final AdSpaceInfo config, final String erroCode,final String response, 
			final long reqTime, final int reqSize,final String apiName) {

		if (config == null) {
            AdLog.error("AdReportHelper", "adSpaceInfo is null");
            return;
        }
		ThreadPools.executor.execute(new Runnable() {		
			@Override
			public void run() {
				  SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
					 ReportParams params = new ReportParams
	                                .ReportParamsBuilder()
	                                .setEventType("SMART_DROP")
	                                .setSessionInfo(sessionInfo)
	                                .setFlag(config.getFlag())
	                                .setPositionId(config.getPositionId())
	                                .setSubType(response)
	                                .setCountKey("adsCnt")
	                                .setSource(erroCode)
	                                .setCountValue(String.valueOf(0))
	                                .setAppId(config.getAppId())
	                                .setAppKey(config.getAppKey())
	                                .setAppName(config.getAppName())
	                                .setRequestCount(reqSize)
	                                .setValue(System.currentTimeMillis() - reqTime)
	                                .setDcId(config.getDcId())
	                                .setPayload(apiName)
	                                .putParam("configBucketId", config.getBucketId())
	                                .putParam("curAdsCount", String.valueOf(0))
	                                .build();
			         AdReportHelper.report(params);		
			}
		});

	}

	/**
	 * Minimal SMART_DROP built without any AdSpaceInfo and without builder session info. The
	 * sessionId argument is carried only in the source field, and dspId serves as the position id.
	 */
	public static void reportEventSmartDrop2(String sessionId,String dspId, String  errorStr) {
		 ReportParams params = new ReportParams
                .ReportParamsBuilder()
                .setEventType("SMART_DROP")
                .setPositionId(dspId)
                .setSubType(errorStr)
                .setSource(sessionId)
                .build();
         report(params);		
	}

	/**
	 * Reports VIDEO_FINISH with elapsed whole seconds, using the same min-and-round rule as close.
	 * For example gap 2000, videoGap 17000 and now 20000 give min(18000, 15000) = 15000, which is
	 * 15. Failures are caught and logged, and nothing is sent.
	 */
	public static void reportEventVideoFinish(final AdSpaceInfo config,final long gap,final long videoGap, 
			final String source, final boolean hasBid,final String landingPageUrl, final String nodeId,final BaseNativeAd nativeAd) {
		try {

	        if (config == null) {
	            AdLog.error("AdReportHelper", "adSpaceInfo is null");
	            return;
	        }
			SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
			String adtype = AdTypeHelper.getInstance().resolveAdType(config.getPositionId());   
			ReportParams.ReportParamsBuilder builder = new ReportParams
                    .ReportParamsBuilder()
                    .setEventType("VIDEO_FINISH")
                    .setSessionInfo(sessionInfo)
                    .setPositionId(config.getPositionId())
                    .setSource(source)
                    .setSubType(landingPageUrl)
                    .setDcId(config.getDcId())
                    .putParam("configBucketId", config.getBucketId())
                    .setAppId(config.getAppId())
                    .setAppKey(config.getAppKey())
                    .setAppName(config.getAppName())
                    .setAdTypeName(adtype)
                    .setPayload(nodeId) 
                    .setFlag(Boolean.toString(hasBid)) 
                    .setElapsedSeconds(Math.round(Math.min(Math.abs(System.currentTimeMillis() - gap),
                    Math.abs(videoGap - gap)) / 1000.0f));
			// nativeAd is used without a null check here; a null value ends in the catch and no
			// event is sent.
			if(nativeAd.isLocalAd() == 3){
				builder = builder.putParam("landingPageUrl", nativeAd.getLandingPageUrl()).putParam("adid", String.valueOf(nativeAd.getAdId()));

			}
			ReportParams params = builder.build();
                    AdReportHelper.report(params);
        } catch (Exception e) {
        	AdLog.errorWithException("AdReportHelper", "video finish err:", e);
        }

		
	}

	/**
	 * Reports WIN_BIDDER synchronously. bidStr is used as the position id, bidSrc as the bidder
	 * name and bidPrice as the win price, all passed through as strings without checks.
	 */
	public static void reportEventWinBid(String bidStr, String dcId, String configBucketId, String bidSrc,
			String bidPrice) {
		SessionInfo sessionInfo = new SessionInfo(SdkState.Session.getSessionId());
		ReportParams params = new ReportParams.ReportParamsBuilder().setEventType("WIN_BIDDER").setSessionInfo(sessionInfo)
                     .setPositionId(bidStr).setDcId(dcId).putParam("configBucketId", configBucketId)
                     .setWinPrice(bidPrice).setBidderName(bidSrc).build();
	    report(params);
	}
}
