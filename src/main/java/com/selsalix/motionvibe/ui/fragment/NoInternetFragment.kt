/*
 * Shows the fragment_no_internet layout with no navigation settings and adds nothing else to
 * BaseFragment.
 */
package com.selsalix.motionvibe.ui.fragment

import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

class NoInternetFragment: BaseFragment() {
    override val navigationSettings: NavigationSettings?
        get() = null
    override val layoutId: Int
        get() = R.layout.fragment_no_internet
}
