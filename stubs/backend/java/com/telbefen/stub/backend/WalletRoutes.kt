// Backend stand-in for tests: wallet routes (details, add money as a gateway order, the gateway's captured-payment
// webhook). Start command: see BackendServer.kt. Seed: stubs/backend/wallet.json, copied into the state as "wallet"
// on first use after each reset. Amounts are rupees, gateway amounts paise. A gateway order stays unpaid until the
// gateway (a test) posts its payment.captured event to wallet/webhook; only that credits the wallet.
package com.telbefen.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import kotlin.math.roundToInt

internal val walletRoutes = listOf(
    Route("GET", "wallet/details") { r ->
        walletState(BackendServer.state).getAsJsonObject("details").deepCopy().apply { add("data", wallet(BackendServer.state, r.userId)) }
    },
    Route("POST", "wallet/add") { r -> addToWallet(BackendServer.state, r.userId, r.json()) },
    Route("POST", "wallet/webhook", auth = false) { r -> paymentCaptured(BackendServer.state, r.json()) },
)

fun walletState(s: State): JsonObject = s.data.getAsJsonObject("wallet")
    ?: JsonParser.parseString(File(BackendServer.dataFile.parentFile, "wallet.json").readText()).asJsonObject
        .also { s.data.add("wallet", it) }

/** The user's wallet; a wallet- or rewards-enabled user with no seeded one gets an empty one on first use. */
fun wallet(s: State, userId: Int): JsonObject {
    val wallets = walletState(s).getAsJsonObject("wallets")
    wallets.getAsJsonObject("$userId")?.let { return it }
    val profile = s.user(userId)?.get("profile")?.takeIf { it.isJsonObject }?.asJsonObject
    if (profile == null || !(profile.bool("walletEnabled") || profile.bool("rewardEnabled"))) throw ApiError(404, "No wallet for this user.")
    return JsonObject().apply {
        addProperty("wallet_id", "W$userId")
        addProperty("wallet_balance", 0.0)
        addProperty("reward_balance", 0.0)
        addProperty("kyc_updated", false)
        add("transactions", JsonArray())
    }.also { wallets.add("$userId", it) }
}

/** A gateway order for {"amount": rupees} within the limits; without a gateway, one with no ids. */
fun addToWallet(s: State, userId: Int, body: JsonObject): JsonObject {
    val limits = walletState(s).getAsJsonObject("details")
    val wallet = wallet(s, userId)
    val amount = body.get("amount")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
        ?: throw ApiError(422, "amount", "The amount must be a number.")
    if (!wallet.bool("kyc_updated")) throw ApiError(422, "kyc", "Complete your KYC to add money.")
    if (amount < limits.dbl("min_amount")) throw ApiError(422, "amount", "The amount must be at least ${limits.dbl("min_amount")}.")
    if (wallet.dbl("wallet_balance") + amount > limits.dbl("max_amount"))
        throw ApiError(422, "amount", "The wallet balance may not exceed ${limits.dbl("max_amount")}.")
    val user = s.user(userId)!!
    val reply = JsonObject().apply { add("email", user.get("email")); add("phone", user.get("phone")) }
    if (!walletState(s).bool("gateway_enabled")) return reply
    val orders = walletState(s).getAsJsonArray("gateway_orders")
    val order = JsonObject().apply {
        addProperty("razorpay_id", "order_W${orders.size() + 1}")
        add("wallet_id", wallet.get("wallet_id"))
        addProperty("amount", (amount * 100).roundToInt())
        addProperty("user_id", userId)
        addProperty("status", "created")
    }
    orders.add(order)
    return reply.apply { for (key in listOf("razorpay_id", "wallet_id", "amount")) add(key, order.get(key)) }
}

/** The gateway's webhook: a captured payment of a created order credits its wallet once and records it. */
fun paymentCaptured(s: State, event: JsonObject): JsonObject {
    val payment = event.getAsJsonObject("payload")?.getAsJsonObject("payment")?.getAsJsonObject("entity")
    if (event.str("event") != "payment.captured" || payment == null) return JsonObject().apply { addProperty("status", "ignored") }
    val order = walletState(s).objs("gateway_orders").firstOrNull { it.str("razorpay_id") == payment.str("order_id") }
        ?: throw ApiError(404, "order_id", "Unknown order.")
    if (payment.int("amount") != order.int("amount")) throw ApiError(422, "amount", "The amount does not match the order.")
    if (order.str("status") == "created") {
        order.addProperty("status", "paid")
        val wallet = wallet(s, order.int("user_id"))
        val rupees = order.int("amount") / 100.0
        wallet.addProperty("wallet_balance", wallet.dbl("wallet_balance") + rupees)
        val entry = JsonObject().apply {
            add("order_id", JsonNull.INSTANCE)
            addProperty("description", "Added to wallet")
            addProperty("amount", rupees)
        }
        wallet.add("transactions", jsonArray(listOf(entry) + wallet.getAsJsonArray("transactions")))
    }
    return JsonObject().apply { addProperty("status", "ok") }
}
