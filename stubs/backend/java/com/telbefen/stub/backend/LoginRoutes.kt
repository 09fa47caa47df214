// Backend stand-in for tests: login routes (OTP issue and check, password token, profile, launch settings).
// Start command: see BackendServer.kt (java -cp ... com.telbefen.stub.backend.BackendServer 18080).
// Seed users in data.json "users"; issued OTPs are kept in data "otps" {phone: code}.
package com.telbefen.stub.backend

import com.google.gson.JsonObject
import kotlin.random.Random

internal val loginRoutes = listOf(
    Route("POST", "otp", auth = false) { r -> sendOtp(BackendServer.state, r.form()["phone"]) },
    Route("POST", "otp/verify", auth = false) { r -> verifyOtp(BackendServer.state, r.form()) },
    Route("POST", "oauth/token", auth = false) { r -> passwordToken(BackendServer.state, r.form()) },
    Route("GET", "profile") { r -> JsonObject().apply { add("data", appJson(r.user!!)) } },
    Route("GET", "launch") { r -> launch(BackendServer.state, r.user!!) },
)

fun userByPhone(s: State, phone: String?) = s.list("users").map { it.asJsonObject }.firstOrNull { it.str("phone") == phone }

fun otps(s: State): JsonObject = s.data.getAsJsonObject("otps") ?: JsonObject().also { s.data.add("otps", it) }

/** A seed record under the app's JSON names: camelCase keys in snake_case, its own id key as "id", no password. */
fun appJson(o: JsonObject, id: String = "id"): JsonObject = JsonObject().apply {
    for ((k, v) in o.entrySet()) if (k != "password" && k != "user_id") {
        add(if (k == id) "id" else k.replace(Regex("[A-Z]")) { "_" + it.value.lowercase() },
            if (v.isJsonObject) appJson(v.asJsonObject, "profileId") else v)
    }
}

private fun message(text: String) = JsonObject().apply { addProperty("message", text) }

private fun token(s: State, user: JsonObject) = JsonObject().apply {
    addProperty("access_token", s.issueToken(user.int("id")))
    addProperty("token_type", "Bearer")
}

/** A 6-digit code for a registered phone, valid until checked. */
private fun sendOtp(s: State, phone: String?): JsonObject {
    if (phone.isNullOrEmpty()) throw ApiError(422, "phone", "The phone field is required.")
    userByPhone(s, phone) ?: throw ApiError(422, "phone", "This phone number is not registered.")
    otps(s).addProperty(phone, "%06d".format(Random.nextInt(1000000)))
    return message("OTP sent to $phone")
}

private fun verifyOtp(s: State, form: Map<String, String>): JsonObject {
    val phone = form["username"]
    if (phone == null || form["otp"] == null || otps(s).str(phone) != form["otp"]) throw ApiError(422, "otp", "The OTP is invalid.")
    otps(s).remove(phone)
    return token(s, userByPhone(s, phone)!!)
}

private fun passwordToken(s: State, form: Map<String, String>): JsonObject {
    val user = userByPhone(s, form["username"])
    if (user == null || user.str("password") != form["password"]) throw ApiError(401, "These credentials do not match our records.")
    return token(s, user)
}

/** Launch settings: shop contact and delivery settings, the profile and the user's addresses. */
private fun launch(s: State, user: JsonObject) = JsonObject().apply {
    addProperty("business_contact", "+918000000000")
    addProperty("business_whatsapp", "+918000000000")
    addProperty("business_whatsapp_message", "Hello TelbeFen")
    addProperty("is_festive_update_enabled", false)
    addProperty("stop_next_day_delivery", false)
    addProperty("instant_delivery_title", s.settings().str("immediate_order_title"))
    addProperty("closed", s.settings().bool("closed"))
    addProperty("items_range_instant", "Up to 20 items")
    addProperty("items_range_next_day", "Any number of items")
    add("profile", appJson(user))
    add("address", jsonArray(addresses(s, user.int("id")).map { appJson(it, "addressId") }))
}
