/*
 * Wraps one API outcome as a Resource carrying a status, the data, the parsed error body and the
 * HTTP code. It also turns a Retrofit Call into a LiveData that receives exactly one value. Only
 * the error factory fills in code and errors; success and loading leave both null.
 */
package com.telbefen.user.utils

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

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

/**
 * Sends the call and returns a LiveData for its one result, as YourOrdersViewModel does: success with the
 * body on a 2xx, an error with the code and the server's error body otherwise, null when no response came.
 */
fun <T> Call<T>.toLiveData(): MutableLiveData<Resource<T>?> {
    val liveData = MutableLiveData<Resource<T>?>()
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // isSuccessful covers codes 200 to 299, so a 404, for example, becomes an error
            // Resource with code 404 and the error body parsed by Converters.
            liveData.value = if (response.isSuccessful) Resource.success(response.body()!!)
            else Resource.error(response.code(), response.body(), Converters.convertResponseBodyToBody(response.errorBody()))
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // A network failure or exception gives no code and no body, so observers get null
            // rather than an error Resource and must check for it.
            liveData.value = null
        }
    })
    return liveData
}
