/*
 * Handles a broadcast whose extras carry a deeplink string and a custom payload string. The
 * deeplink is normalised, classified by substring in manageDeepLink and recorded in Preferences,
 * either as a referral code or as a DEEP_LINK_NAVIGATION value. navigate then reads
 * DEEP_LINK_NAVIGATION back and, for category or item links only, posts a delayed activity start
 * on the main thread. Because navigate reads the preference rather than taking a parameter, the
 * write in manageDeepLink must come before it. The custom payload is only logged, and failures are
 * either logged or silently dropped.
 */
package com.telbefen.user.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.telbefen.user.TelbeFenApplication
import com.telbefen.user.activities.category.SubCategoryActivity
import com.telbefen.user.activities.productdetail.ProductDetailActivity
import com.telbefen.user.utils.Preferences

class NetcoreBroadcastReceiver : BroadcastReceiver() {

    /**
     * Nothing happens when the intent or its extras are null. Any Throwable thrown inside,
     * including a null context hitting the !! calls, is logged rather than crashing the receiver.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val bundle = intent?.extras
            bundle?.let { mBundle ->
                mBundle.getString("smtDeeplinkSource")
                val deeplink = mBundle.getString("smtDeeplink")
                val customPayload = mBundle.getString("smtCustomPayload")
                deeplink?.let {
                    if (deeplink.isNotEmpty()) {
                        Log.d("SMT_Netcore", deeplink)
                        if(deeplink.contains("smartech://")){
                            val deeplinkUri = Uri.parse(deeplink)
                            manageDeepLink(context!!, deeplinkUri)
                        } else {
                            try {
                                // drop the part after the last "?" and the trailing "?" itself
                                var link = deeplink.substringBeforeLast("?")

                                // substringBeforeLast returns the whole string when there is no
                                // "?", so a trailing "?" remains only after a double one, as in
                                // "a??b" giving "a?" and then "a". If the link starts with "?",
                                // the result is empty, indexing it throws, and the empty catch
                                // drops the link.
                                if (link[link.length - 1].toString() == "?") {
                                    link = link.removeRange(link.length - 1, link.length)
                                }
                                val deeplinkUri = Uri.parse(link)
                                manageDeepLink(context!!, deeplinkUri)
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                customPayload?.let {
                    if (customPayload.isNotEmpty()) {
                        Log.d("SMT_Netcore_custom", customPayload)
                    }
                }
            }
        }catch(throwable : Throwable) {
            Log.e("DeeplinkReceiver","Error occurred in deeplink:"+ throwable.localizedMessage)
        }
    }

    private fun manageDeepLink(context: Context, deepLink: Uri){

        // for referral navigation
        if(deepLink.toString().contains("referral_code")){
            // This is null when referral_code appears only in the path and not as a query
            // parameter. In that case, or when the code is empty, nothing is stored, and
            // DEEP_LINK_NAVIGATION keeps its earlier value.
            val referralCode = deepLink.getQueryParameter("referral_code")
            referralCode?.let{
                if(referralCode.isNotEmpty()){
                    Preferences.setSharedPreferenceString(context, Preferences.REFERRAL_CODE, referralCode)
                }
            }
        }
        // non-referral navigation
        else{
            if(deepLink.toString().contains("newLogin")){
                // For these fixed targets only the keyword is stored. navigate finds neither
                // "category" nor "item" in them, so it opens nothing.
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "newLogin")
            }
            else if(deepLink.toString().contains("home")){
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "home")
            }
            else if(deepLink.toString().contains("cart")){
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "cart")
            }
            else if(deepLink.toString().contains("orders")){
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "orders")
            }
            else if(deepLink.toString().contains("account")){
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "account")
            }
            else if(deepLink.toString().contains("orderConfirmation")){
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, "orderConfirmation")
            }
            else if(deepLink.toString().contains("category")){
                // store the link without its scheme prefix

                var trimmedUrl = deepLink.toString()
                // Each check rewrites from the original link rather than from trimmedUrl, so only
                // the last matching prefix in this chain is removed.
                if(deepLink.toString().contains("smartech://http://")){
                    trimmedUrl = deepLink.toString().replace("smartech://http://", "")
                }
                if(deepLink.toString().contains("http://")){
                    trimmedUrl = deepLink.toString().replace("http://", "")
                }

                if(deepLink.toString().contains("smartech://https://")){
                    trimmedUrl = deepLink.toString().replace("smartech://https://", "")
                }
                if(deepLink.toString().contains("https://")){
                    trimmedUrl = deepLink.toString().replace("https://", "")
                }

                if(deepLink.toString().contains("mm://")){
                    trimmedUrl = deepLink.toString().replace("mm://", "")
                }

                // The whole link minus one prefix is stored, and its query is kept, because
                // navigate parses the sub-category from it.
                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, trimmedUrl)
            }
            else if(deepLink.toString().contains("item")){
                // store the link without its scheme prefix

                var trimmedUrl = deepLink.toString()
                // This repeats the category prefix chain, with the same last-match-wins result.
                if(deepLink.toString().contains("smartech://http://")){
                    trimmedUrl = deepLink.toString().replace("smartech://http://", "")
                }
                if(deepLink.toString().contains("http://")){
                    trimmedUrl = deepLink.toString().replace("http://", "")
                }

                if(deepLink.toString().contains("smartech://https://")){
                    trimmedUrl = deepLink.toString().replace("smartech://https://", "")
                }
                if(deepLink.toString().contains("https://")){
                    trimmedUrl = deepLink.toString().replace("https://", "")
                }

                if(deepLink.toString().contains("mm://")){
                    trimmedUrl = deepLink.toString().replace("mm://", "")
                }

                Preferences.setSharedPreferenceString(context, Preferences.DEEP_LINK_NAVIGATION, trimmedUrl)
            }
        }
        // This runs on every path, including referral links, so it may act on a
        // DEEP_LINK_NAVIGATION value stored by an earlier broadcast.
        navigate()
    }

    private fun navigate() {
        // Intents are started from the application context, which is why each one sets
        // FLAG_ACTIVITY_NEW_TASK.
        val appContext: Context = TelbeFenApplication.getInstances()!!
        val deeplink = Preferences.getSharedPreferenceString(appContext, Preferences.DEEP_LINK_NAVIGATION)
        try {
            // the last path segment holds the category id, optionally followed by "?sub-category=<id>"
            if(deeplink.contains("category")){
                // Example: "telbefen.com/category/12?sub-category=34" gives the last segment
                // "12?sub-category=34", then main id 12 from before "?" and sub id 34 from after
                // the last "=".
                val data = deeplink.split("/")
                // A link ending in "/" yields an empty last segment, which fails the checks below,
                // so nothing opens.
                val category = data[data.size -1]

                if(category.contains("sub-category")){
                    val mainCategoryParts = category.split("?")
                    // The split covers the whole segment, so extra parameters stay attached. For
                    // example, "12?sub-category=34&x=1" gives "34&x=1", which is not all digits,
                    // so nothing opens.
                    val subCategoryParts = category.split("=")
                    val mainCatId = mainCategoryParts[0]
                    val subCatId = subCategoryParts[subCategoryParts.size - 1]

                    // The digit checks keep toInt from seeing signs or letters.
                    if( mainCatId.isNotEmpty() && subCatId.isNotEmpty() && TextUtils.isDigitsOnly(mainCatId) && TextUtils.isDigitsOnly(subCatId) ){
                        // The start runs 200 ms later on the main thread. The surrounding try does
                        // not cover code inside the posted block.
                        Handler(Looper.getMainLooper()).postDelayed({
                            val intent = Intent(appContext, SubCategoryActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("main_category_id", mainCatId.toInt())
                            // No title is known from the link, so an empty one is passed.
                            intent.putExtra("main_category_title", "")
                            intent.putExtra("sub_category_id", subCatId.toInt())
                            intent.putExtra("uom_enabled", false)
                            appContext.startActivity(intent)
                        }, 200)
                    }
                }
                else{
                    // Example: "host/category/12" gives "12", which opens the main category 12
                    // with no sub-category extra.
                    if( category.isNotEmpty() && TextUtils.isDigitsOnly(category) ){
                        Handler(Looper.getMainLooper()).postDelayed({
                            val intent = Intent(appContext, SubCategoryActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("main_category_id", category.toInt())
                            intent.putExtra("main_category_title", "")
                            intent.putExtra("uom_enabled", false)
                            appContext.startActivity(intent)
                        }, 200)
                    }
                }
            }
            else if(deeplink.contains("item")){
                val data = deeplink.split("/")
                // Example: "host/item/55" gives "55", which opens product 55.
                val item = data[data.size -1]
                // Links whose last segment is empty or not all digits are ignored, and nothing opens.
                if( item.isNotEmpty() && TextUtils.isDigitsOnly(item) ){
                    Handler(Looper.getMainLooper()).postDelayed({
                        val intent = Intent(appContext, ProductDetailActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.putExtra("itemId", item.toInt())
                        appContext.startActivity(intent)
                    }, 200)
                }
            }
        } catch (e: Exception) {
        }
    }


}
