/*
 * A button that adds nothing to AppCompatButton, usable by name in XML layouts.
 */
package com.telbefen.user.elements

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class ButtonRegular(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
