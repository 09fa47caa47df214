/*
 * A text view that makes its current typeface bold on creation, keeping the family set in XML.
 */
package com.telbefen.user.elements

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewBold(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        setTypeface(typeface, Typeface.BOLD)
    }
}
