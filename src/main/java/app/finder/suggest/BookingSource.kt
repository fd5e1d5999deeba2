/*
 * Builds one suggestion container for a fixed app component from a remote search. createIcon adds
 * the query to the device info parameters and sends them through SignedRequestBuilder. It decrypts
 * the string reply, parses it as a JSON list of BookingResponse, and hands the list to toEntities,
 * which keeps only usable entries as SuggestionItem elements. The icon is looked up once and kept
 * in the icon field. When the request, decryption or parsing fails, or yields nothing, the caller
 * still gets a container with component, pinned flag and icon set, but with no new elements.
 */
package app.finder.suggest

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.graphics.drawable.Drawable
import app.search.base.AppLaunchTarget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.searchPage.searchable.BookingResponse
import app.config2.CommonUtils
import device.info.DeviceInfoHelper
import logging.Logger
import model.AppFinderContainer
import network.RetrofitHelper
import network.SignedRequestBuilder
import java.lang.reflect.Type
import java.util.ArrayList

class BookingSource(val application: Application) : AppLaunchTarget() {
    /**
     * Cached between createIcon calls; stays null, and is looked up again on the next call, only
     * when both the installed-app lookup and the bundled fallback give null.
     */
    var icon: Drawable? = null
    override fun getPriority(): Int {
        return 3
    }

    override fun getComponent(): ComponentName {
        // In the "package/.Class" form the leading dot is expanded with the package name; the `!!`
        // depends on this literal always parsing.
        return ComponentName.unflattenFromString("com.booking/.startup.HomeActivity")!!
    }

    override fun getLabel(): String {
        return "BookingSource"
    }

    override fun isPinned(): Boolean {
        return false
    }

    /**
     * The count argument i is not sent in this source's request, unlike the other sources; only
     * the query is added to the device parameters.
     */
    override fun createIcon(context: Context, i: Int, query: String): AppFinderContainer {
        Logger.info("BookingSource", "getSuggestions : $query")
        val arrayMap = DeviceInfoHelper.getInfoParams(context).toMutableMap()
        val appFinderContainer = AppFinderContainer()
        appFinderContainer.component = getComponent()
        // The container is marked pinned even though isPinned() reports false for this source.
        appFinderContainer.pinned = true
        if (icon == null) {
            // getApplicationIcon throws when the package is not installed, so the bundled drawable
            // is used in that case.
            icon = try {
                application.packageManager.getApplicationIcon(getComponent().packageName)
            } catch (unused: java.lang.Exception) {
                application.getDrawable(R.drawable.ic_booking)
            }
        }
        appFinderContainer.icon = icon
        try {
            // toMutableMap made a copy, so adding the query does not alter the map
            // DeviceInfoHelper returned.
            arrayMap.put("query", query)
            val signedRequestBuilder =
                SignedRequestBuilder(RetrofitHelper.bookingUrl)
            signedRequestBuilder.secret = "YOUR_APP_SECRET"
            signedRequestBuilder.aesKey = "YOUR_AES_KEY_16B"
            signedRequestBuilder.plainText = CommonUtils.getGaid()
            signedRequestBuilder.addParams(arrayMap)
            val decryptResponse = RetrofitHelper.decryptResponse(
                RetrofitHelper.executeForString(
                    signedRequestBuilder.build()
                ),
                false
            )
            Logger.info(
                "BookingSource",
                "BookingSource $query getSuggestions: $decryptResponse"
            )
            // A null or empty decrypted reply skips parsing and returns the container with no
            // elements.
            if (decryptResponse != null && decryptResponse.length != 0) {
                // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson
                // builds BookingResponse objects instead of generic maps.
                val listType: Type = object : TypeToken<List<BookingResponse>>() {}.type
                val list: List<BookingResponse?>? = Gson().fromJson(decryptResponse, listType)
                if (list != null && !list.isEmpty()) {
                    val entities = toEntities(list)
                    if (!entities.isEmpty()) {
                        // Clearing first makes the container hold only this reply's entries.
                        appFinderContainer.mElements.clear()
                        appFinderContainer.mElements.addAll(entities)
                        return appFinderContainer
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any failure, including a null element hitting `!!` in toEntities, ends here and
            // falls through to the container without elements.
            e.printStackTrace()
        }
        return appFinderContainer
    }

    /**
     * Drops any entry with a null or empty name, a null or empty deeplink, or a price of zero or
     * less. Example: entries (name "A", deeplink "x", price 0) and (name "B", deeplink "y", price
     * 120) give one item, for "B".
     */
    fun toEntities(list: List<BookingResponse?>): ArrayList<SuggestionItem> {
        val arrayList = ArrayList<SuggestionItem>()
        for (bookingResponse in list) {
            val str = bookingResponse!!.name
            if (str == null || str.length == 0) {
                continue
            } else {
                val str2 = bookingResponse.deeplink
                if (str2 == null || str2.length == 0) {
                    continue
                } else if (bookingResponse.price <= 0) {
                    continue
                } else {
                    val suggestionItem = SuggestionItem()
                    // Neutral defaults are set first; label, count, position, rank and text are
                    // then overwritten from the response below.
                    suggestionItem.rank = 0
                    suggestionItem.text = ""
                    suggestionItem.count = 0
                    suggestionItem.position = 0
                    suggestionItem.label = ""
                    val text1 = bookingResponse.name
                    suggestionItem.text1 = text1
                    val city = bookingResponse.city
                    val priceStr = bookingResponse.currency
                    // SuggestionItem fields are reused for other meanings: label holds the
                    // currency, count the original price, position the price, rank the review
                    // count, text the location and keyword the deeplink.
                    suggestionItem.label = priceStr
                    suggestionItem.count = bookingResponse.originalPrice
                    val price = bookingResponse.price
                    suggestionItem.position = price
                    val cityNo = bookingResponse.cityNo
                    val reviewCount = bookingResponse.reviewCount
                    suggestionItem.rank = reviewCount
                    val hotelId = bookingResponse.hotelId
                    suggestionItem.text = bookingResponse.location
                    val level = bookingResponse.level
                    val cardImage = bookingResponse.imageUrl
                    suggestionItem.cardImage = cardImage
                    suggestionItem.keyword = bookingResponse.deeplink
                    val webUrl = bookingResponse.webUrl
                    val rating = bookingResponse.rating
                    suggestionItem.ratingScore = rating
                    arrayList.add(suggestionItem)
                }
            }
        }
        return arrayList
    }
}
