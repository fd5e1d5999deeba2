package api.result

import search.suggest.RequestData

/** Checks ad results' links, recording the invalid ones when asked. */
interface AdService {
    suspend fun doValidateAds(ads: List<Map<String, Any?>>, recordInvalid: Boolean, requestData: RequestData?): Any
}
