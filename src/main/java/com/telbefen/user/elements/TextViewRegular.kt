/*
 * A text view that adds nothing to AppCompatTextView's behaviour.
 */
package com.telbefen.user.elements

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewRegular(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
