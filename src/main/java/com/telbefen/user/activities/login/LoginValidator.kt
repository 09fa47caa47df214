/*
 * Stateless checks for the login form; the password rule checks length only, so any six characters
 * pass.
 */
package com.telbefen.user.activities.login

object LoginValidator {

    /** A 10-digit mobile number, without the country code. */
    fun isValidPhoneNumber(phone: String): Boolean = phone.length == 10 && phone.all { it.isDigit() }

    fun isValidPassword(password: String): Boolean = password.length >= 6
}
