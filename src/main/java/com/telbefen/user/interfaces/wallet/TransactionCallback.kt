/*
 * Callback that delivers the wallet transaction the user selected.
 */
package com.telbefen.user.interfaces.wallet

import com.telbefen.user.models.wallet.TransactionModel

interface TransactionCallback {
    fun onTransactionSelected(transactionModel: TransactionModel)
}
