// Stand-in for the bubble navigation library's view (not served by Maven Central): called members only.
package com.gauravk.bubblenavigation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Each child is a tab; a tap on one, or setCurrentActiveItem, selects it and tells the listener. */
class BubbleNavigationLinearView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var listener: ((Int) -> Unit)? = null

    fun setNavigationChangeListener(listener: (Int) -> Unit) {
        this.listener = listener
        for (i in 0 until childCount) getChildAt(i).setOnClickListener { setCurrentActiveItem(i) }
    }

    fun setCurrentActiveItem(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
        listener?.invoke(position)
    }
}
