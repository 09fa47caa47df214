// Stand-in, branch i8 only: WalletActivity is issue 5's first-commit file, not compiled here. Delete at merge.
package com.telbefen.user.activities.wallet

import com.telbefen.user.base.BaseActivity

class WalletActivity : BaseActivity()
