/*
 * A holder that only keeps the inflated row; items bind onto itemView themselves.
 */
package com.selsalix.motionvibe.ui.adapter.diffUtil

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BasicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
