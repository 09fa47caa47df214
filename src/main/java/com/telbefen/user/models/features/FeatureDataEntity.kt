/*
 * Gson shape of a feature tile: an image and a call-to-action URL, either of which may be null.
 */
package com.telbefen.user.models.features

import com.google.gson.annotations.SerializedName

class FeatureDataEntity {
    @SerializedName("image")
    val image: String? = null
    @SerializedName("call_action_url")
    val callActionUrl: String? = null
}
