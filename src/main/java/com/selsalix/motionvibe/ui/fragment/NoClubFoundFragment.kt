/*
 * Shows a screen with a recycler of two rows (a title and a troubleshooting entry) and a barcode
 * built from the stored user's member id. All setup runs in onViewCreated: the recycler gets a
 * layout manager and the fragment's adapter, rows are submitted only for certain flavors, and the
 * barcode view is shown or hidden. onDestroyView detaches the adapter again before the base class
 * runs.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.ClubNotFoundTitleDisplayableItem
import com.selsalix.motionvibe.ui.adapter.ClubNotFoundTroubleshootingDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.setupAsBarcodeView

class NoClubFoundFragment: BaseFragment() {
    override val navigationSettings: NavigationSettings?
        get() = null
    override val layoutId: Int
        get() = R.layout.fragment_no_club_found

    val adapter = DelegateAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.clubNotFoundRecycler).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.clubNotFoundRecycler).adapter = adapter
        // The title row sits in the same list as the troubleshooting row, so the flavor check
        // below also decides whether the title is submitted.
        val items = listOf<DiffUtilDisplayableItem>(
            ClubNotFoundTitleDisplayableItem(),
            ClubNotFoundTroubleshootingDisplayableItem())

        // Troubleshooting items are only shown for non-main flavors other than merritgoogle and wac
        if(!Flavor.isMainFlavours() && Flavor.flavor != Flavor.merritgoogle && Flavor.flavor != Flavor.wac){
            adapter.updateItems(items)
        }

        val userBarcode = User.get(requireContext())?.memberId
        // A missing user, a null member id or a blank one such as "  " all hide the barcode.
        if (userBarcode == null || userBarcode.isBlank()) {
            requireView().findViewById<View>(R.id.clubNotFoundBarcode).visibility = View.GONE
        } else {
            // Visibility is set in both branches, so the result never depends on the layout's
            // default.
            requireView().findViewById<View>(R.id.clubNotFoundBarcode).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.clubNotFoundBarcode).setupAsBarcodeView(userBarcode, null)
        }
    }

    override fun onDestroyView() {
        // The adapter outlives the view, so the old recycler is unhooked from it.
        requireView().findViewById<RecyclerView>(R.id.clubNotFoundRecycler).adapter = null
        super.onDestroyView()
    }
}
