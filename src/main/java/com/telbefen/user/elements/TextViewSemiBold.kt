/*
 * A text view that switches to the sans-serif-medium family at normal style on creation, replacing
 * any typeface set in XML.
 */
package com.telbefen.user.elements

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewSemiBold(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    init {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
}
