/*
 * Gson shapes for the wallet. WalletResponse carries the top-up limits and preset amounts around a
 * WalletData of balances and transactions. AddAmountResponse answers a top-up request with the
 * gateway order to pay. DefaultAmountModel holds one preset amount, and RefundsModel and
 * RewardsModel are empty.
 */
package com.telbefen.user.models.wallet

import com.google.gson.annotations.SerializedName

class WalletResponse {
    /**
     * When the JSON leaves out a limit, these initial values stay, because Gson uses the
     * no-argument constructor.
     */
    @SerializedName("min_amount")
    val minAmount: Double = 1.0
    @SerializedName("max_amount")
    val maxAmount: Double = 5000.0
    /**
     * Empty rather than null when absent.
     */
    @SerializedName("default_amount_list")
    val defaultAmountList: List<Double> = ArrayList()
    @SerializedName("wallet_info_url")
    val walletInfoUrl: String = ""
    @SerializedName("rewards_info_url")
    val rewardsInfoUrl: String = ""
    @SerializedName("data")
    val data: WalletData? = null
}

class WalletData {
    @SerializedName("wallet_balance")
    val walletBalance: Double = 0.0
    @SerializedName("reward_balance")
    val rewardBalance: Double = 0.0
    @SerializedName("kyc_updated")
    val kycUpdated: Boolean? = null
    @SerializedName("transactions")
    val transactions: List<TransactionModel>? = null
}

class TransactionModel {
    @SerializedName("order_id")
    val orderId: String? = null
    @SerializedName("order_type")
    val orderType: String? = null
    @SerializedName("description")
    val description: String? = null
    @SerializedName("amount")
    val amount: Double? = null
}

class AddAmountResponse {
    @SerializedName("razorpay_id")
    val razorpayId: String? = null
    @SerializedName("wallet_id")
    val walletId: String? = null
    /** In paise, as Razorpay reads it. */
    @SerializedName("amount")
    val amount: Int? = null
    @SerializedName("email")
    val email: String? = null
    @SerializedName("phone")
    val phone: String? = null
}

class DefaultAmountModel {
    var amount: Double = 0.0
}

class RefundsModel

class RewardsModel
