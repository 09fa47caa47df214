/*
 * An edit text that adds nothing to AppCompatEditText, usable by name in XML layouts.
 */
package com.telbefen.user.elements

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class EditTextExtended(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
