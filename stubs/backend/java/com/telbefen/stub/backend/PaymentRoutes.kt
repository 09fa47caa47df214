// Backend stand-in for tests: payment routes (place an order with its gateway order, an order's details for the
// editor, edit an order with its bill, gateway completion).
// Start command: see BackendServer.kt (java -cp ... com.telbefen.stub.backend.BackendServer 18080).
// Online payments stay unpaid ("pending") until a completion call names their gateway order. The gateway is
// settings "payment_gateway" (default razorpay); a test may set it to another name (the Easebuzz kit).
package com.telbefen.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID
import kotlin.math.abs
import kotlin.math.round

internal val paymentRoutes = listOf(
    Route("POST", "orders") { r -> placeOrder(BackendServer.state, r.userId, r.json()) },
    Route("GET", "orders/{id}/edit") { r -> editDetails(BackendServer.state, r.userId, r.params.int("id")) },
    Route("POST", "orders/{id}/edit") { r -> editOrder(BackendServer.state, r.userId, r.params.int("id"), r.json()) },
    Route("POST", "payments/complete") { r -> completePayment(BackendServer.state, r.userId, r.json()) },
)

/** The sent order lines, each a catalogue item: [{"item_code","qty"} | {"item_code","uom":[{"variant_id","qty"}]}]. */
private fun orderLines(s: State, body: JsonObject): JsonArray {
    val lines = body.get("items")?.takeIf { it.isJsonArray }?.asJsonArray
    if (lines == null || lines.isEmpty) throw ApiError(422, "items", "The items field is required.")
    lines.forEachIndexed { i, l ->
        if (!l.isJsonObject || s.item(l.asJsonObject.str("item_code")) == null)
            throw ApiError(422, "items.$i.item_code", "The selected item code is invalid.")
    }
    return lines
}

private fun method(body: JsonObject): String = body.str("payment_method")?.takeIf { it in listOf("razorpay", "cash", "wallet") }
    ?: throw ApiError(422, "payment_method", "The selected payment method is invalid.")

/** The gateway's reply fields; an order id only when something is to be paid online. */
private fun gatewayReply(s: State, orderId: Int, gatewayOrderId: String?) = JsonObject().apply {
    add("data", JsonObject().apply {
        addProperty("order_id", orderId)
        addProperty("razorpay_order_id", gatewayOrderId)
        addProperty("payment_gateway", s.settings().str("payment_gateway") ?: "razorpay")
        addProperty("razorpay_key", "rzp_test_standin")
    })
}

private fun newGatewayOrder() = "order_" + UUID.randomUUID().toString().replace("-", "").take(14)

fun placeOrder(s: State, userId: Int, body: JsonObject): JsonObject {
    val lines = orderLines(s, body)
    checkLines(s, lines.map { it.asJsonObject }, maximum = true)
    val method = method(body)
    val orders = s.list("orders")
    val id = orders.maxOf { it.asJsonObject.int("order_id") } + 1
    val subTotal = lines.sumOf { lineItem(s, it.asJsonObject).dbl("total") }
    val coupon = s.settings().getAsJsonObject("coupon")
    val couponApplies = body.str("coupon_code") == coupon.str("code") && subTotal >= coupon.dbl("minimum")
    val gatewayOrderId = if (method == "cash") null else newGatewayOrder()
    orders.add(JsonObject().apply {
        addProperty("user_id", userId)
        addProperty("order_id", id)
        addProperty("order_code", "TF0$id")
        addProperty("status", "pending")
        addProperty("order_created_at", System.currentTimeMillis())
        addProperty("address", s.list("addresses").map { it.asJsonObject }.firstOrNull { it.int("user_id") == userId }?.str("address"))
        addProperty("delivery_type", "next_day")
        addProperty("payment_method", method)
        addProperty("payment_status", "pending")
        addProperty("delivery_fee", 0)
        addProperty("packaging_price", 0)
        addProperty("discount", if (couponApplies) coupon.dbl("discount") else 0.0)
        if (couponApplies) addProperty("coupon_id", 1)
        addProperty("is_edit", true)
        addProperty("edit_order_type", "all")
        addProperty("customer_support_phone", "+918000000000")
        addProperty("razorpay_order_id", gatewayOrderId)
        add("items", lines)
    })
    cart(s, userId).let { while (!it.isEmpty) it.remove(0) }
    return gatewayReply(s, id, gatewayOrderId)
}

private fun storedOrder(s: State, userId: Int, id: Int): JsonObject =
    s.list("orders").map { it.asJsonObject }.firstOrNull { it.int("order_id") == id && it.int("user_id") == userId }
        ?: throw ApiError(404, "order_id", "Order not found.")

/** What is still to be paid on an order: its own total less its wallet and reward deductions while unpaid, plus its unpaid bills. */
private fun payable(stored: JsonObject, itemsTotal: Double) =
    (if (stored.str("payment_status") == "pending") itemsTotal - stored.dbl("deductions_from_wallet") - stored.dbl("deductions_from_reward") else 0.0) +
        stored.objs("bills").filter { it.str("payment_status") == "pending" }.sumOf { it.dbl("total") }

fun editDetails(s: State, userId: Int, id: Int): JsonObject {
    val stored = storedOrder(s, userId, id)
    val order = userOrders(s, userId).first { it.int("order_id") == id }
    if (!order.bool("is_order_editable")) throw ApiError(422, "order_id", "This order can no longer be edited.")
    // As the editor totals it: items - discount + packaging.
    val total = order.dbl("sub_total") - order.dbl("discount") + order.dbl("packaging_price")
    val rounded = round(total)
    return JsonObject().apply {
        add("data", JsonObject().apply {
            for (key in listOf("order_id", "payment_method", "sub_payment_method", "packaging_price", "discount", "sub_total", "coupon_id",
                    "enable_cod_for_redemption", "deductions_from_wallet", "deductions_from_reward"))
                add(key, order.get(key))
            addProperty("time_slot", if (order.str("delivery_type") == "instant") "Today, within 30 minutes" else "Tomorrow, 7 AM - 11 AM")
            addProperty("total_ordered_items", order.getAsJsonArray("items").size())
            addProperty("individual_packaging_enabled", order.dbl("packaging_price") > 0)
            addProperty("total_payable_amount", payable(stored, rounded))
            addProperty("round_off", (if (rounded > total) "+ " else if (rounded < total) "- " else "") + "₹ %.2f".format(abs(rounded - total)))
        })
    }
}

/** Replaces the order's items and method and adds the edit's bill (an online bill above 0 gets a gateway order); empties the cart. */
fun editOrder(s: State, userId: Int, id: Int, body: JsonObject): JsonObject {
    editDetails(s, userId, id)
    val stored = storedOrder(s, userId, id)
    val lines = orderLines(s, body)
    val method = method(body)
    val total = body.get("total")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
        ?: throw ApiError(422, "total", "The total must be a number.")
    val gatewayOrderId = if (method == "razorpay" && total > 0) newGatewayOrder() else null
    stored.add("items", lines)
    stored.addProperty("payment_method", method)
    stored.addProperty("sub_payment_method", body.str("sub_payment_method"))
    val bills = stored.getAsJsonArray("bills") ?: JsonArray().also { stored.add("bills", it) }
    bills.add(JsonObject().apply {
        addProperty("total", total)
        addProperty("payment_method", method)
        addProperty("payment_status", "pending")
        addProperty("razorpay_order_id", gatewayOrderId)
    })
    cart(s, userId).let { while (!it.isEmpty) it.remove(0) }
    return gatewayReply(s, id, gatewayOrderId)
}

/** Marks the order or bill of a gateway order paid; the payment id and signature must be there. */
fun completePayment(s: State, userId: Int, body: JsonObject): JsonObject {
    val gatewayOrderId = body.str("razorpay_order_id")
    for (field in listOf("razorpay_payment_id", "razorpay_signature"))
        if (body.str(field).isNullOrEmpty()) throw ApiError(422, field, "The $field field is required.")
    val orders = s.list("orders").map { it.asJsonObject }.filter { it.int("user_id") == userId }
    val paid = orders.firstOrNull { it.str("razorpay_order_id") == gatewayOrderId }
        ?: orders.flatMap { it.objs("bills") }.firstOrNull { it.str("razorpay_order_id") == gatewayOrderId }
        ?: throw ApiError(422, "razorpay_order_id", "Unknown gateway order.")
    paid.addProperty("payment_status", "complete")
    return JsonObject().apply { addProperty("message", "Payment completed.") }
}
