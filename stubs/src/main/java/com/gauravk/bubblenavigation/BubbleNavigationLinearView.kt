// Stand-in for the bubble navigation library's view (not served by Maven Central): called members only.
package com.gauravk.bubblenavigation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class BubbleNavigationLinearView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    // The real view highlights the tab at position; this one shows no tabs.
    fun setCurrentActiveItem(position: Int) {}
}
