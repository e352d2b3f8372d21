/*
 * Binds a PROGRESS row by resolving the color resource id against the view's context and passing
 * it to the ColoredProgressBar, with colorPrimary as the default.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View

import androidx.core.content.ContextCompat

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.views.ColoredProgressBar

class ProgressDisplayableItem(val color: Int? = R.color.colorPrimary) : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.PROGRESS

    override fun bind(view: View) {
        // When color is null, setProgressColor is not called, so the bar is left as it already is.
        color?.let {
            view.findViewById<ColoredProgressBar>(R.id.itemProgress).setProgressColor(ContextCompat.getColor(view.context,
                    it))
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }
}
