/*
 * Binds one club's name, address, hours and home-club icon into a list row, and sends its call,
 * map and choose-as-home clicks to the three listeners passed in. For diffing, two items count as
 * the same row when their clubs are equal, and as unchanged only when the home-club flag also
 * matches. For a same-club change, getChangePayload returns FavoriteChanged, so bindPartially
 * redraws just the icon and listeners instead of running the full bind.
 */
package com.selsalix.motionvibe.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.ClubDetailed
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.loadDrawable

class ClubDetailedDisplayableItem(
    val club: ClubDetailed,
    val isHomeClub: Boolean,
    private val selectedAsHomeClubListener: (ClubDetailed) -> Unit,
    private val callListener: (phone: String) -> Unit,
    private val mapItListener: (ClubDetailed) -> Unit
) : DiffUtilDisplayableItem {

    override val viewType: ViewType = ViewType.CLUB_LOCATIONS

    override fun bind(view: View) {
        fullBindView(view)
    }

    override fun bindPartially(view: View, payload: List<Any>) {
        payload.forEach {
            // Any other payload is ignored, so a partial bind that carries only other payloads
            // leaves the row's views as they are.
            if (it is ClubDetailedChangePayload && it == ClubDetailedChangePayload.FavoriteChanged) {
                bindHomeClub(view)
                // Listeners are rebound with the icon because the icon's click handler depends on
                // isHomeClub.
                bindListeners(view)
            }
        }
    }

    override fun isSameItem(other: DiffUtilDisplayableItem): Boolean {
        return (other as? ClubDetailedDisplayableItem) != null && other.club == club
    }

    override fun isSameContent(other: DiffUtilDisplayableItem): Boolean {
        if (other is ClubDetailedDisplayableItem) {
            other.apply {
                return this.club == this@ClubDetailedDisplayableItem.club && this.isHomeClub == this@ClubDetailedDisplayableItem.isHomeClub
            }
        } else {
            return false
        }
    }

    override fun getChangePayload(newItem: DiffUtilDisplayableItem): Any? {
        // The cast throws ClassCastException if newItem is another item type. Equal clubs yield
        // the FavoriteChanged marker; otherwise null is returned and the row gets a full bind.
        if ((newItem as ClubDetailedDisplayableItem).club == club) {
            return ClubDetailedChangePayload.FavoriteChanged
        }
        return null
    }


    private fun fullBindView(view: View) {
        bindHomeClub(view)
        // Example: city "Boise", state "ID", zipcode null gives "Boise, ID ", which is trimmed to
        // "Boise, ID". City "Boise" alone gives "Boise, ", trimmed to "Boise," and stripped to
        // "Boise". All null gives "", so setAddressText hides the line.
        val address = (club.city?.plus(", ") ?: "") + (club.state?.plus(" ") ?: "") + (club.zipcode ?: "")

        view.findViewById<TextView>(R.id.clubLocationClubTitle).text = club.organizationName

        view.findViewById<TextView>(R.id.clubLocationClubAddress1).apply { setAddressText(this, club.address1) }

        view.findViewById<TextView>(R.id.clubLocationClubAddress2).apply {
            setAddressText(
                this,
                address.trim().removeSuffix(",")
            )
        }

        view.findViewById<TextView>(R.id.clubLocationClubOpenHours).text = club.hours ?: ""

        bindListeners(view)
    }

    private fun bindHomeClub(view: View) {
        view.findViewById<ImageView>(R.id.clubLocationHomeClubIcon).loadDrawable(if (isHomeClub) R.drawable.ic_homeclub_selected else R.drawable.ic_homeclub_unselected)
    }

    private fun bindListeners(view: View){
        //set listeners
        view.findViewById<TextView>(R.id.clubLocationClubCall).setOnClickListener { club.phone?.let { callListener.invoke(it) } }

        view.findViewById<TextView>(R.id.clubLocationClubMapIt).setOnClickListener { mapItListener.invoke(club) }

        // Only a club that is not the home club gets an icon click handler to be chosen as home;
        // the home club's icon drops any handler left from an earlier bind of this view.
        if (!isHomeClub) {
            view.findViewById<ImageView>(R.id.clubLocationHomeClubIcon).setOnClickListener { selectedAsHomeClubListener.invoke(club) }
        } else {
            view.findViewById<ImageView>(R.id.clubLocationHomeClubIcon).setOnClickListener(null)
        }
    }

    /**
     * Only marker passed from getChangePayload to bindPartially.
     */
    private enum class ClubDetailedChangePayload{
        FavoriteChanged
    }

    /**
     * Hides the view for null, empty or blank text so a missing address line takes no space;
     * otherwise it sets the text and makes the view visible again, since a recycled view may have
     * been hidden.
     */
    private fun setAddressText(textView: TextView, address: String?) {
        address.let {
            if (it.isNullOrBlank()){
                textView.visibility = View.GONE
            }else{
                textView.text = it
                textView.visibility = View.VISIBLE
            }
        }
    }
}
