/*
 * Product screen built on BaseActivity that only sets its title, with no content or data loading
 * of its own.
 */
package com.telbefen.user.activities.productdetail

import android.os.Bundle
import com.telbefen.user.R
import com.telbefen.user.base.BaseActivity

class ProductDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_product_detail)
    }
}
