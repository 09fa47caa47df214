// Backend stand-in for tests: order routes (your orders with paging, order list, order details).
// Start command: see BackendServer.kt (java -cp ... com.telbefen.stub.backend.BackendServer 18080).
// Stored orders (data.json "orders") hold user_id, the fixed fields of the order JSON and "items" as cart lines;
// totals, items, status list and editability are computed here. Times are epoch milliseconds.
package com.telbefen.stub.backend

import com.google.gson.JsonObject
import kotlin.math.ceil

internal val orderRoutes = listOf(
    Route("GET", "orders") { r -> page(userOrders(BackendServer.state, r.userId), r.query.int("page", 1)) },
    Route("GET", "order-list") { r ->
        page(userOrders(BackendServer.state, r.userId).map { o ->
            JsonObject().apply {
                for (key in listOf("order_id", "order_code", "status", "total", "order_created_at", "delivery_type", "payment_status"))
                    add(key, o.get(key))
                addProperty("item_count", o.getAsJsonArray("items").size())
            }
        }, r.query.int("page", 1))
    },
    Route("GET", "orders/{id}") { r ->
        val id = r.params.int("id")
        val order = userOrders(BackendServer.state, r.userId, r.query["details"] == "true").firstOrNull { it.int("order_id") == id }
            ?: throw ApiError(404, "order_id", "Order not found.")
        JsonObject().apply { add("data", order) }
    },
)

val STATUSES = listOf("pending", "accepted", "dispatched", "delivered")

/** The user's orders, newest first, as the app reads them; [details] adds items and the status list. */
fun userOrders(s: State, userId: Int, details: Boolean = true): List<JsonObject> {
    val now = System.currentTimeMillis()
    val set = s.settings()
    return s.list("orders").map { it.asJsonObject }.filter { it.int("user_id") == userId }.map { stored ->
        // Seeded orders give their age; it becomes a creation time on first read after a reset.
        stored.remove("created_minutes_ago")?.let { stored.addProperty("order_created_at", now - it.asLong * 60_000) }
        val o = stored.deepCopy()
        o.remove("user_id")
        val lines = o.objs("items").map { orderItem(s, it) }
        val subTotal = lines.sumOf { it.dbl("total") }
        o.addProperty("sub_total", subTotal)
        o.addProperty("total", subTotal + o.dbl("delivery_fee") + o.dbl("packaging_price") - o.dbl("discount"))
        val status = o.str("status")
        o.addProperty("edit_order_time", set.int("edit_order_minutes"))
        o.addProperty("is_order_editable", o.bool("is_edit") && status in listOf("pending", "accepted") &&
            now < o.get("order_created_at").asLong + set.int("edit_order_minutes") * 60_000L)
        if (details) {
            o.add("items", jsonArray(lines))
            o.add("status_list", jsonArray(STATUSES.map { st ->
                JsonObject().apply {
                    addProperty("status", st)
                    addProperty("is_completed", STATUSES.indexOf(st) <= STATUSES.indexOf(status))
                }
            }))
        }
        o
    }.sortedByDescending { it.get("order_created_at").asLong }
}

/** A stored line as an order item: item_code, name, price, qty, unit, total and the units bought. */
fun orderItem(s: State, line: JsonObject): JsonObject {
    val item = lineItem(s, line)
    return JsonObject().apply {
        for (key in listOf("item_code", "name", "price", "total")) add(key, item.get(key))
        addProperty("qty", item.dbl("decimal_cart_quantity"))
        add("unit", item.get("item_unit"))
        add("uom", jsonArray(item.objs("multiple_uoms").filter { it.dbl("cart_quantity") > 0 }))
    }
}

/** One page of [list] with the paging fields; a page below 1 is refused. */
fun page(list: List<JsonObject>, page: Int): JsonObject {
    if (page < 1) throw ApiError(422, "page", "The page must be at least 1.")
    val size = BackendServer.state.settings().int("page_size")
    return JsonObject().apply {
        add("data", jsonArray(list.drop((page - 1) * size).take(size)))
        addProperty("current_page", page)
        addProperty("last_page", maxOf(1, ceil(list.size / size.toDouble()).toInt()))
        addProperty("total", list.size)
    }
}
