// Backend stand-in for tests: address routes (the user's list, set default, delete).
// Start command: see BackendServer.kt (java -cp ... com.telbefen.stub.backend.BackendServer 18080).
// Seed addresses in data.json "addresses", each with its owner's "user_id".
package com.telbefen.stub.backend

import com.google.gson.JsonObject

internal val addressRoutes = listOf(
    Route("GET", "addresses") { r ->
        JsonObject().apply { add("data", jsonArray(addresses(BackendServer.state, r.userId).map { appJson(it, "addressId") })) }
    },
    Route("POST", "addresses/{id}/default") { r -> setDefault(BackendServer.state, r.userId, r.params["id"]) },
    Route("DELETE", "addresses/{id}") { r -> delete(BackendServer.state, r.userId, r.params["id"]) },
)

fun addresses(s: State, userId: Int) = s.list("addresses").map { it.asJsonObject }.filter { it.int("user_id") == userId }

private fun address(s: State, userId: Int, id: String?) =
    addresses(s, userId).firstOrNull { it.int("addressId").toString() == id } ?: throw ApiError(404, "No such address.")

private fun setDefault(s: State, userId: Int, id: String?): JsonObject {
    val chosen = address(s, userId, id)
    addresses(s, userId).forEach { it.addProperty("isDefault", it === chosen) }
    return JsonObject().apply { addProperty("message", "Default address updated."); add("data", appJson(chosen, "addressId")) }
}

private fun delete(s: State, userId: Int, id: String?): JsonObject {
    val address = address(s, userId, id)
    if (address.bool("isDefault")) throw ApiError(422, "id", "The default address cannot be deleted.")
    s.list("addresses").remove(address)
    return JsonObject().apply { addProperty("message", "Address deleted.") }
}
