/*
 * Typed accessors over one lazily created preference store, "brower_branch_pref", reached through
 * getPrefs. Reads go through its payload as SharedPreferences, and writes go through the
 * ModeHolder put methods. Several values are read once into static fields, where -1 or null means
 * not yet loaded. Nothing in this class clears those fields, so its setters do not refresh them.
 * componentSwitchKeys maps component identifiers to on/off preference keys, and the
 * "enable_ai_corpus_" keys are built from those same keys. Some switches combine a cached settings
 * int, which picks the default, with a stored boolean that overrides it.
 */
package app.search.config2;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.HashMap;

import logging.Logger;

import app.display.ModeHolder;

import app.capability.NlpManager;

import app.config2.SystemUtil;

import nlp.guide.NlpGuideShowInfo;

import report.AppReportHelper;

public abstract class SearchPrefs {
	/**
	 * Volatile so that the double-checked creation in getPrefs publishes a fully built holder to
	 * other threads.
	 */
	public static volatile ModeHolder prefs;

	/**
	 * Each cached int below starts at -1, meaning the preference has not been read yet.
	 */
	public static int aiAnswerFunctionScene = -1;

	public static int aiAnswerSettingsSwitch = -1;

	public static int aiAnswerSwitchType = -1;

	public static Boolean bestMatchSwitch = null;

	/**
	 * Keys are component names (package/activity) or a bare package; values are the preference
	 * keys of their on/off switches.
	 */
	public static final HashMap componentSwitchKeys;

	public static int imageSearchSettingsSwitch = -1;

	public static Boolean pepDevice = null;

	public static int pictureSearchSwitch = -1;

	public static int resultPagePermissionStyle = -1;

	public static int searchPageStyle = -1;

	public static int seAdTestCode = -1;

	static {
		HashMap hashmap = new HashMap();
		componentSwitchKeys = hashmap;
		hashmap.put("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", "local_file_is_open_or_not");
		componentSwitchKeys.put("com.miui.notes/.ui.NotesListActivity", "note_is_open_or_not");
		componentSwitchKeys.put("com.miui.gallery/.search.SearchActivity", "gallery_is_open_or_not");
		componentSwitchKeys.put("com.android.soundrecorder/.RecordPreviewActivity", "recorder_is_open_or_not");
		componentSwitchKeys.put("com.android.mms", "sms_is_open_or_not");
	}

	public static int getBestMatchWaitTime() {
        return ((SharedPreferences) getPrefs().payload).getInt("best_match_wait_time", 100);
    }

	/**
	 * Returns null for unlisted components. For example, "com.miui.notes/.ui.NotesListActivity"
	 * gives "enable_ai_corpus_note_is_open_or_not".
	 */
	public static String getCorpusSwitchKey(String str) {
		HashMap hashmap = componentSwitchKeys;
		String value = null;
		if (hashmap.get(str) != null) {
			value = "enable_ai_corpus_" + (String) hashmap.get(str);
		}
		return value;
	}

	public static int getGameTabSwitch() {
		return ((SharedPreferences) getPrefs().payload).getInt("s_game_tab_switch", 0);
	}

	public static int getGameTabMode() {
		return ((SharedPreferences) getPrefs().payload).getInt("gametab_mode", 1);
	}

	public static String getHintExperId() {
		return ((SharedPreferences) getPrefs().payload).getString("hint_exper_id", "");
	}

	public static int getIconBackRefresh() {
		return ((SharedPreferences) getPrefs().payload).getInt("icon_back_refresh", 0);
	}

	public static int getKeyboardAutocompleteSwitch() {
		return ((SharedPreferences) getPrefs().payload).getInt("keyboard_autocomplete_switch", 0);
	}

	/**
	 * The default is "1" only when the switch type is 2 and the function scene is 2 or 4;
	 * otherwise it is "3". A stored mode always wins over the default.
	 */
	public static String getKeyboardSearchMode() {
		String valueOf;
		ModeHolder prefs = getPrefs();
		if (!isAiAnswerTypeTwo()) {
			valueOf = String.valueOf(3);
		} else {
			// Shares the aiAnswerFunctionScene cache with isAiAnswerFunctionEnabled, so whichever
			// runs first fixes the value for both.
			if (aiAnswerFunctionScene == -1) {
				aiAnswerFunctionScene = ((SharedPreferences) getPrefs().payload).getInt("sp_ai_answer_function_scene", 0);
			}
			if (aiAnswerFunctionScene != 2 && aiAnswerFunctionScene != 4) {
				valueOf = String.valueOf(3);
			} else {
				valueOf = String.valueOf(1);
			}
		}
		return ((SharedPreferences) prefs.payload).getString("sp_keyboard_search_mode", valueOf);
	}

	public static String getLastLocaleRegion() {
		return ((SharedPreferences) getPrefs().payload).getString("last_locale_region", "");
	}

	public static int getLocalRagSwitch() {
		return ((SharedPreferences) getPrefs().payload).getInt("local_rag_switch", 1);
	}

	public static int getMoreAppsSortStrategy() {
		return ((SharedPreferences) getPrefs().payload).getInt("moreapps_sort_strategy", 1);
	}

	public static NlpGuideShowInfo getNlpGuideInfo() {
		String string;
		string = ((SharedPreferences) getPrefs().payload).getString("nlp_guide_show_info", "");
		NlpGuideShowInfo nlpguideshowinfo;
		// An empty string makes Gson return null, and malformed JSON throws and is caught. Both
		// end in a fresh NlpGuideShowInfo, so callers never get null.
		try {
			nlpguideshowinfo = new Gson().fromJson(string, NlpGuideShowInfo.class);
		} catch (Exception ignored) {
			ignored.printStackTrace();
			nlpguideshowinfo = null;
		}
		if (nlpguideshowinfo == null) {
			nlpguideshowinfo = new NlpGuideShowInfo();
		}
		return nlpguideshowinfo;
	}

	public static int getResultPagePermissionStyle() {
		int resPagePrefStle;
		if (resultPagePermissionStyle == -1) {
			resPagePrefStle = ((SharedPreferences) getPrefs().payload).getInt("result_page_permission_style", 3);
			resultPagePermissionStyle = resPagePrefStle;
		}
		return resultPagePermissionStyle;
	}

	public static String getSatisfactionSurveyLink() {
		return ((SharedPreferences) getPrefs().payload).getString("satisfaction_survey_link", "");
	}

	public static int getSearchHintSwitch() {
		return ((SharedPreferences) getPrefs().payload).getInt("s_search_hint_switch", 0);
	}

	public static String getSearchboxLocation() {
		return ((SharedPreferences) getPrefs().payload).getString("searchbox_location", "0");
	}

	public static int getSearchPageStyle() {
		int searchPgStle;
		if (searchPageStyle == -1) {
			searchPgStle = ((SharedPreferences) getPrefs().payload).getInt("pref_search_page_style", 0);
			searchPageStyle = searchPgStle;
		}
		return searchPageStyle;
	}

	/**
	 * A nonzero stored code is shifted by 2000, so 5 becomes 2005. A stored 0 stays 0 and is still
	 * cached, because 0 is not the -1 marker.
	 */
	public static int getSeAdTestCode() {
		int adDebugCode;
		int i = seAdTestCode;
		if (i == -1) {
			adDebugCode = ((SharedPreferences) getPrefs().payload).getInt("SEadtestcode", 0);
			seAdTestCode = adDebugCode;
			if (adDebugCode != 0) {
				seAdTestCode = adDebugCode + 2000;
			}
		}
		return seAdTestCode;
	}

	public static int getSpreDownloadAdLoad() {
		return ((SharedPreferences) getPrefs().payload).getInt("Spredownload_adload", 5);
	}

	public static int getTargetSearchResultLimit() {
		return ((SharedPreferences) getPrefs().payload).getInt("target_search_result_limit_num", 10);
	}

	public static int getTiktokUserConfig() {
        return ((SharedPreferences) getPrefs().payload).getInt("tiktok_user_config", 0);
    }

	public static int getTiktokWordStyle() {
        return ((SharedPreferences) getPrefs().payload).getInt("tiktok_word_style", 3);
    }

	public static String getVocabularyMd5(String s) {
        return ((SharedPreferences) getPrefs().payload).getString("vocabulary_md5_".concat(s), "");
    }

	public static boolean getSwitch(String str, boolean bool1) {
		return ((SharedPreferences) getPrefs().payload).getBoolean(str, bool1);
	}

	public static boolean isAiAnswerFunctionEnabled() {
        if (aiAnswerFunctionScene == -1) {
            aiAnswerFunctionScene = ((SharedPreferences) getPrefs().payload).getInt("sp_ai_answer_function_scene", 0);
        }
        // Scenes 3 and 4 enable the function; scene 4 also selects keyboard mode "1".
        return aiAnswerFunctionScene == 3 || aiAnswerFunctionScene == 4;
    }

	public static boolean isAiAnswerSwitchOn() {
		boolean z = aiAnswerSettingsSwitch == -1;
		if (z) {
			aiAnswerSettingsSwitch = ((SharedPreferences) getPrefs().payload).getInt("sp_ai_answer_settings_switch", 0);
		}
		// A settings value of 0 or 1 makes the default true, and any other value, such as 2, makes
		// it false. A stored "switch_service_ai_answer" boolean overrides the default either way.
		return getSwitch("switch_service_ai_answer", aiAnswerSettingsSwitch == 1 || aiAnswerSettingsSwitch == 0);
	}

	public static boolean isAiAnswerTypeTwo() {
        boolean z = aiAnswerSwitchType == -1;
        if (z) {
            aiAnswerSwitchType = ((SharedPreferences) getPrefs().payload).getInt("ai_answer_switch_type", 0);
        }
        return aiAnswerSwitchType == 2;
    }

	public static boolean isBestMatchSwitch() {
		boolean z = bestMatchSwitch == null;
		if (z) {
			// Cached as a Boolean after the first read, with false as the default when the key is
			// absent.
			z = ((SharedPreferences) getPrefs().payload).getBoolean("best_match_switch", false);
			bestMatchSwitch = z;
		}
		return bestMatchSwitch;
	}

	/**
	 * Unlisted components are always off. For listed ones, the stored corpus boolean is used when
	 * present.
	 */
	public static boolean isComponentCorpusEnabled(String str) {
		String s = getCorpusSwitchKey(str);
		boolean z;
		boolean z2;
		z = TextUtils.isEmpty(s);
		z2 = false;
		if (!z) {
			String s2 = getCorpusSwitchKey(str);
			// Without a stored value, the default follows the NLP setting switch.
			z2 = getSwitch(s, (TextUtils.isEmpty(s2) || !((SharedPreferences) getPrefs().payload).contains(s2))
					&& NlpManager.instance.getSettingSwitch() == 2);
		}
		return z2;
	}

	/**
	 * Listed components default to on until a value is stored; unlisted ones are always off.
	 */
	public static boolean isComponentSwitchOn(String str) {
		HashMap hashmap = componentSwitchKeys;
		String s1 = null;
		if (hashmap.get(str) != null) {
			s1 = (String) hashmap.get(str);
		}
		if (!TextUtils.isEmpty(s1)) {
			return getSwitch(s1, true);
		}
		return false;
	}

	public static boolean isHomeRecommendAppsOpen() {
		boolean def;
		if (!AppReportHelper.isRecommendDefault()) {
			def = true;
		} else {
			def = false;
		}
		return ((SharedPreferences) getPrefs().payload).getBoolean("home_recommend_apps_is_open_or_ont", def);
	}

	public static boolean isImageSearchSwitchOn() {
        // The region is read once from the system property and cached on AppReportHelper. The "ru"
        // region, in any case, disables image search before any preference is read.
        if (AppReportHelper.region == null) {
            AppReportHelper.region = SystemUtil.getSystemProperty("ro.miui.build.region", "");
        }

        if ("ru"
                .equalsIgnoreCase(
                        AppReportHelper.region)) {
            return false;
        }

        boolean z3 = imageSearchSettingsSwitch == -1;
        if (z3) {
            // When absent the value defaults to 2, which makes the switch default false.
            imageSearchSettingsSwitch = ((SharedPreferences) getPrefs().payload).getInt("sp_image_search_settings_switch", 2);
        }

        return getSwitch("switch_service_image_search", imageSearchSettingsSwitch == 1 || imageSearchSettingsSwitch == 0);
    }

	public static boolean isLocalRagPermissionOn() {
		boolean che;
		ModeHolder prf;
		prf = getPrefs();
		che = ((SharedPreferences) prf.payload).getBoolean("local_rag_permission_switch", false);
		return che;
	}

	/**
	 * The privacy agreement counts as accepted once the guide page was confirmed and consent was
	 * not revoked since.
	 */
	public static boolean isAgreementAccepted() {
		return !isNeedShowGuidePage() && !getSwitch("revoke_global_search", false);
	}

	public static boolean isNeedShowGuidePage() {
		boolean che;
		ModeHolder prf;
		prf = getPrefs();
		// Defaults to true, so the guide page shows until this flag is written as false.
		che = ((SharedPreferences) prf.payload).getBoolean("need_show_guide_page", true);
		return che;
	}

	public static boolean isPepDevice() {
		Boolean flag;
		boolean flag1 = pepDevice == null;
		if (flag1) {
			// Cached after the first read. When the key is absent, the default comes from
			// AppReportHelper.isPepDefault.
			flag1 = ((SharedPreferences) getPrefs().payload).getBoolean("pref_is_pep_device", AppReportHelper.isPepDefault());
			pepDevice = flag1;
		}
		flag = pepDevice;
		return flag.booleanValue();
	}

	public static boolean isPersonalizedSortSwitchOn() {
		boolean che;
		ModeHolder prf;
		prf = getPrefs();
		che = ((SharedPreferences) prf.payload).getBoolean("personalized_sort_switch_new", false);
		return che;
	}

	public static boolean isPictureSearchEnabled() {
        if (AppReportHelper.region == null) {
            AppReportHelper.region = SystemUtil.getSystemProperty("ro.miui.build.region", "");
        }
        if (!"ru".equalsIgnoreCase(AppReportHelper.region)) {
            if (pictureSearchSwitch == -1) {
                pictureSearchSwitch = ((SharedPreferences) getPrefs().payload).getInt("picture_search_switch", 0);
            }
            // Picture search is on only when the stored value is exactly 2; the default 0 leaves
            // it off.
            return pictureSearchSwitch == 2;
        }
        return false;
    }

	public static boolean isSandboxMode() {
		boolean che;
		ModeHolder prf;
		prf = getPrefs();
		che = ((SharedPreferences) prf.payload).getBoolean("use_sanbox_mode", false);
		return che;
	}

	public static boolean isSpreDownloadScSwitchOn() {
		boolean che;
		ModeHolder prf;
		prf = getPrefs();
		che = ((SharedPreferences) prf.payload).getBoolean("Spredownload_sc_switch", false);
		return che;
	}

	public static boolean shouldShowSurveyRedDot() {
        // The red dot needs a non-empty survey link, and its own flag defaults to true.
        return !TextUtils.isEmpty(getSatisfactionSurveyLink())
                && ((SharedPreferences) getPrefs().payload).getBoolean("show_user_survey_red_dot", true);
    }

	/**
	 * Unlisted components are silently ignored, so nothing is written for them.
	 */
	public static void setComponentSwitch(String str, boolean bool) {
        HashMap hashmap = componentSwitchKeys;
        String s = null;
        if (hashmap.get(str) != null) {
            s = (String) hashmap.get(str);
        }
        if (!TextUtils.isEmpty(s)) {
            putSwitch(s, bool);
        }
    }

	public static void setCorpusSwitch(String str, boolean bool) {
		String s = getCorpusSwitchKey(str);
		if (!TextUtils.isEmpty(s)) {
			putSwitch(s, bool);
		}
	}

	public static void setLastSearchBehaviorTime(long lon) {
        // Unlike putString and putBoolean, putLong takes the value before the key.
        getPrefs().putLong(lon, "last_search_behavior_time");
    }

	public static void setSearchHints(String str) {
		getPrefs().putString("pref_sc_search_hints", str);
		Logger.debug("GlobalSearchConfig", "setSearchHints: " + str);
	}

	public static void putSwitch(String str, boolean bool) {
		getPrefs().putBoolean(str, bool);
	}

	public static String getRealSearchboxLocation() {
		// Any stored value other than "2", including the default "0", yields "1".
		if (((SharedPreferences) getPrefs().payload).getString("real_searchbox_location", "0").equals("2")) {
			return String.valueOf(2);
		} else {
			return String.valueOf(1);
		}
	}

	/**
	 * The second null check inside the lock stops two threads that both saw null from creating two
	 * holders.
	 */
	public static ModeHolder getPrefs() {
		ModeHolder archivePreferenceHolder;
		if (prefs == null) {
			synchronized (SearchPrefs.class) {
				if (prefs == null) {
					archivePreferenceHolder = new ModeHolder("brower_branch_pref");
					prefs = archivePreferenceHolder;
				}
			}
		}

		return prefs;
	}
}
