/*
 * Stateless access to each step of sign-in, from the code request and its check through the token,
 * profile, launch data and address list; no result is kept here between calls.
 */
package com.telbefen.user.activities.login

import androidx.lifecycle.ViewModel
import com.telbefen.user.services.ApiClient
import com.telbefen.user.utils.toLiveData

/**
 * Each method sends one request; the LiveData gets success on 2xx, an error with the code and the
 * error body otherwise, and null when no response arrived (as in YourOrdersViewModel).
 */
class LoginViewModel : ViewModel() {

    fun getOTP(params: Map<String, String>) = ApiClient.getApiService().getOTP(params).toLiveData()

    /**
     * The params keys are sent exactly as given; the caller builds them, as
     * OTPVerificationActivity does with username and otp.
     */
    fun verifyOTP(params: Map<String, String>) = ApiClient.getApiService().verifyOTP(params).toLiveData()

    fun getOAuthToken(params: Map<String, String>) = ApiClient.getApiService().getOAuthToken(params).toLiveData()

    fun getProfile() = ApiClient.getApiService().getProfile().toLiveData()

    fun getLaunch() = ApiClient.getApiService().getLaunch().toLiveData()

    fun getAddressList() = ApiClient.getApiService().getAddressList().toLiveData()
}
