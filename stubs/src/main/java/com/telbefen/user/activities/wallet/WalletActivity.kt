// Temporary stand-in until issue 5 lands: the first-commit WalletActivity/AddMoneyActivity are not compiled yet.
package com.telbefen.user.activities.wallet

import com.telbefen.user.base.BaseActivity

class WalletActivity : BaseActivity()
