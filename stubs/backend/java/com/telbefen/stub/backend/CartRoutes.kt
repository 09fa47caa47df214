// Backend stand-in for tests: cart routes (cart list with totals and availability, add, remove).
// Start command: see BackendServer.kt (java -cp ... com.telbefen.stub.backend.BackendServer 18080).
// A cart line, as stored in data.json "carts" {userId: [line]} and in orders' "items":
// {"item_code":"A","qty":1.5} or {"item_code":"B","uom":[{"id":7,"qty":2}]}.
package com.telbefen.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal val cartRoutes = listOf(
    Route("GET", "cart") { r -> cartList(BackendServer.state, r.userId) },
    Route("POST", "cart/add") { r -> addToCart(BackendServer.state, r.userId, r.json()) },
    Route("POST", "cart/remove") { r -> removeFromCart(BackendServer.state, r.userId, r.json()) },
)

fun cart(s: State, userId: Int): JsonArray {
    val carts = s.data.getAsJsonObject("carts") ?: JsonObject().also { s.data.add("carts", it) }
    return carts.getAsJsonArray("$userId") ?: JsonArray().also { carts.add("$userId", it) }
}

/** The variant id of a sent or stored unit line: "id" (cart calls) or "variant_id" (order edits). */
fun variantId(v: JsonObject): Int? = (v.get("id") ?: v.get("variant_id"))?.takeIf { it.isJsonPrimitive }?.asInt

/** A line as the catalogue prices it: item fields, decimal_cart_quantity and total, with its units' cart_quantity. */
fun lineItem(s: State, line: JsonObject): JsonObject {
    val item = s.item(line.str("item_code"))!!.deepCopy()
    var qty = line.dbl("qty")
    var total = if (item.bool("availability")) qty * item.dbl("price") else 0.0
    val sent = line.objs("uom")
    for (u in item.objs("multiple_uoms")) {
        val q = sent.firstOrNull { variantId(it) == u.int("variant_id") }?.dbl("qty") ?: 0.0
        u.addProperty("cart_quantity", q)
        qty += q
        if (u.bool("availability")) total += q * u.dbl("price")
    }
    item.addProperty("decimal_cart_quantity", qty)
    item.addProperty("total", total)
    return item
}

fun subTotal(s: State, userId: Int) = cart(s, userId).sumOf { lineItem(s, it.asJsonObject).dbl("total") }

/** The coupon strip: what is missing to reach the settings' coupon, or that it applies. */
fun addRemoveReply(s: State, userId: Int): JsonObject {
    val coupon = s.settings().getAsJsonObject("coupon")
    val missing = coupon.dbl("minimum") - subTotal(s, userId)
    return JsonObject().apply {
        addProperty("coupon_code", coupon.str("code"))
        addProperty(
            "coupon_upsell",
            if (missing > 0) "Add items worth ₹%.2f more to save ₹%.0f with %s".format(missing, coupon.dbl("discount"), coupon.str("code"))
            else "%s unlocked! You save ₹%.0f".format(coupon.str("code"), coupon.dbl("discount"))
        )
    }
}

private fun items(body: JsonObject): List<JsonObject> =
    body.get("items")?.takeIf { it.isJsonArray }?.asJsonArray?.map {
        if (it.isJsonObject) it.asJsonObject else throw ApiError(422, "items", "Each item must be an object.")
    } ?: throw ApiError(422, "items", "The items field is required.")

private fun quantity(o: JsonObject, field: String, max: Double?): Double {
    val q = o.get("qty")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
        ?: throw ApiError(422, field, "The quantity must be a number.")
    if (q < 0) throw ApiError(422, field, "The quantity must be at least 0.")
    if (max != null && q > max) throw ApiError(422, field, "The quantity may not be greater than ${max.toInt()}.")
    return q
}

/** Checks each sent line; with [maximum] (placing an order), no quantity may be above its item's or unit's maximum. */
fun checkLines(s: State, sent: List<JsonObject>, maximum: Boolean) {
    sent.forEachIndexed { i, line ->
        val item = s.item(line.str("item_code")) ?: throw ApiError(422, "items.$i.item_code", "The selected item code is invalid.")
        val units = item.objs("multiple_uoms")
        if (units.isEmpty()) quantity(line, "items.$i.qty", item.dbl("maximum_quantity").takeIf { maximum })
        else line.objs("uom").takeIf { line.get("uom")?.isJsonArray == true }?.forEachIndexed { j, v ->
            val unit = units.firstOrNull { it.int("variant_id") == variantId(v) }
                ?: throw ApiError(422, "items.$i.uom.$j.id", "The selected unit is invalid.")
            quantity(v, "items.$i.uom.$j.qty", unit.dbl("maximum_quantity").takeIf { maximum })
        } ?: throw ApiError(422, "items.$i.uom", "This item is sold in units: send uom.")
    }
}

/** Sets each sent quantity (0 removes), above its maximum too, as the app keeps it; every line is checked before any is applied. */
fun addToCart(s: State, userId: Int, body: JsonObject): JsonObject {
    val sent = items(body)
    checkLines(s, sent, maximum = false)
    val lines = cart(s, userId)
    for (line in sent) {
        val code = line.str("item_code")
        val old = lines.map { it.asJsonObject }.firstOrNull { it.str("item_code") == code }
        val new = JsonObject().apply { addProperty("item_code", code) }
        if (line.has("uom")) {
            val merged = (old?.objs("uom") ?: emptyList()).associateBy { variantId(it) }.toMutableMap()
            line.objs("uom").forEach { merged[variantId(it)] = it }
            new.add("uom", jsonArray(merged.values.filter { it.dbl("qty") > 0 }))
        } else new.addProperty("qty", line.dbl("qty"))
        old?.let { lines.remove(it) }
        if (new.dbl("qty") > 0 || (new.getAsJsonArray("uom")?.size() ?: 0) > 0) lines.add(new)
    }
    return addRemoveReply(s, userId)
}

fun removeFromCart(s: State, userId: Int, body: JsonObject): JsonObject {
    val codes = items(body).mapIndexed { i, line ->
        line.str("item_code")?.takeIf { s.item(it) != null } ?: throw ApiError(422, "items.$i.item_code", "The selected item code is invalid.")
    }
    val lines = cart(s, userId)
    lines.filter { it.asJsonObject.str("item_code") in codes }.forEach { lines.remove(it) }
    return addRemoveReply(s, userId)
}

fun cartList(s: State, userId: Int): JsonObject {
    val set = s.settings()
    val items = cart(s, userId).map { lineItem(s, it.asJsonObject) }
    val inCart = items.map { it.str("item_code") }
    val editable = userOrders(s, userId).firstOrNull { it.bool("is_order_editable") }
    return addRemoveReply(s, userId).apply {
        for (key in listOf("cart_minimum", "immediate_delivery_enabled", "immediate_cart_minimum", "immediate_order_title",
            "disable_order_placing_message", "instant_delivery_disabled_message", "upsell_banner", "upsell_title", "is_pre_order_enabled"))
            add(key, set.get(key))
        addProperty("immediate_delivery_available", set.bool("immediate_delivery_enabled") && items.all { it.bool("instant_available") })
        add("data", jsonArray(items))
        addProperty("sub_total", items.sumOf { it.dbl("total") })
        addProperty("item_count", items.size)
        addProperty("out_of_stock_count", items.count { !it.bool("availability") })
        add("upsell_items", jsonArray(s.list("items").map { it.asJsonObject }
            .filter { it.bool("availability") && it.str("item_code") !in inCart }.take(set.int("upsell_count"))
            .map { lineItem(s, JsonObject().apply { addProperty("item_code", it.str("item_code")) }) }))
        editable?.let { add("editable_order", it); addProperty("editable_order_id", it.int("order_id")) }
    }
}
