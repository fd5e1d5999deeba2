package io.sentry.hints

import app.search.config2.SearchPrefs
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The app's report callbacks, by [kind]: 8 = the privacy consent report (UiController), which
 * marks "privacy_shelf_reported" once the server has accepted it, so that it is sent only once.
 */
class PropertyHint(private val kind: Int) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        response.body()?.close()
        if (kind == 8 && response.isSuccessful)
            SearchPrefs.getPrefs().sharedPreferences.edit().putBoolean("privacy_shelf_reported", true).apply()
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
}
