package com.telbefen.user.utils

import com.google.gson.JsonObject

/**
 * One API result. errors is the server's error body (see Converters.convertResponseBodyToBody).
 */
class Resource<out T>(val status: Status, val data: T?, val errors: JsonObject?, val code: Int?) {

    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        fun <T> success(data: T): Resource<T> = Resource(Status.SUCCESS, data, null, null)

        fun <T> error(code: Int, data: T?, errors: JsonObject?): Resource<T> = Resource(Status.ERROR, data, errors, code)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null, null)
    }
}
