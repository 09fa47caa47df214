// Stand-in, branch i8 only: LoginActivity is issue 4's first-commit file, not compiled here. Delete at merge.
package com.telbefen.user.activities.login

import com.telbefen.user.base.BaseActivity

class LoginActivity : BaseActivity()
