/*
 * Gson wrapper for the profile call, holding one user Data or null.
 */
package com.telbefen.user.models

import com.google.gson.annotations.SerializedName
import com.telbefen.user.database.profile.Data

class ProfileResponse {
    @SerializedName("data")
    val data: Data? = null
}
