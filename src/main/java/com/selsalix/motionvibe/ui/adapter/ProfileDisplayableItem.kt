/*
 * Binds a PROFILE row by giving its profilePager a one-page pager adapter built from the user and
 * the optional schedule list. The adapter inflates page_profile into the pager. The page shows
 * either a count of pending activities or a no-activities message, and this line is hidden for the
 * goldsmd flavor. It also shows a time-of-day greeting with the first name passed to addSpan with
 * a bold style, and the profile image loaded through loadCircularDrawable. Because scheduleList is
 * a var, a caller can replace it and bind again to refresh the count.
 */
package com.selsalix.motionvibe.ui.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ScheduleItem
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.addSpan
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.utils.loadCircularDrawable

class ProfileDisplayableItem(private val user: User,
                             var scheduleList: List<ScheduleItem>? = null) : DiffUtilDisplayableItem {
    override val viewType: ViewType
        get() = ViewType.PROFILE

    /**
     * A new adapter is set on every bind, so the page is rebuilt from the current user and
     * scheduleList rather than an old page being updated.
     */
    override fun bind(view: View) {
        view.findViewById<ViewPager>(R.id.profilePager).adapter = CarouselPagerAdapter(view.context,
                user,
                scheduleList)
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        return false
    }

    class CarouselPagerAdapter(val context: Context,
                               private val user: User,
                               private val scheduleList: List<ScheduleItem>?) : PagerAdapter() {

        /**
         * Since getCount is 1, this is called only for position 0. The inflated view is added to
         * the container and also returned as the page's key, which isViewFromObject compares
         * against.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = LayoutInflater.from(context).inflate(R.layout.page_profile, container, false)
            container.addView(view)
            val firstName = user.firstName
            // Visibility is decided separately from the text; the text below is still filled in
            // while the view is hidden.
            view.findViewById<TextView>(R.id.profileActivitiesPending).visibility = if (Flavor.flavor == Flavor.goldsmd) {
                View.GONE
            } else {
                View.VISIBLE
            }
            // A null list and an empty list both give the no-activities message. Otherwise the
            // list size, for example 3, fills the format string.
            if (scheduleList != null && !scheduleList.isEmpty()) {
                view.findViewById<TextView>(R.id.profileActivitiesPending).text = context.getString(
                        R.string.home_profile_activitiesPending,
                        scheduleList.size)
            } else {
                view.findViewById<TextView>(R.id.profileActivitiesPending).text = context.getString(
                        R.string.home_profile_noActivitiesPending)
            }
            if (firstName == null) {
                view.findViewById<TextView>(R.id.profileGreeting).text = ""
            } else {
                // This when has no else branch, so these three cases must cover every TimeOfDay
                // value.
                val greetingPeriod = when (getTimeOfDay()) {
                    TimeOfDay.Morning -> context.getString(R.string.greeting_morning)
                    TimeOfDay.Afternoon -> context.getString(R.string.greeting_afternoon)
                    TimeOfDay.Evening -> context.getString(R.string.greeting_evening)
                }
                view.findViewById<TextView>(R.id.profileGreeting).text = context.getString(
                        R.string.home_profile_greeting,
                        greetingPeriod,
                        firstName
                ).addSpan(
                        firstName,
                        StyleSpan(Typeface.BOLD)
                )
            }
            // A missing profileFileName is passed on as an empty string.
            view.findViewById<ImageView>(R.id.profileImage).loadCircularDrawable(user.profileFileName
                    ?: "")
            return view
        }

        /**
         * Removes the view that instantiateItem added, since that view is also the key object.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) =
                container.removeView(view as View)

        override fun getCount() = 1

        /**
         * The views match because instantiateItem returns the page view itself as its key.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj
    }
}
