package com.selsalix.motionvibe

import android.os.Bundle
import com.selsalix.motionvibe.firebase.MyFirebaseMessagingService
import com.selsalix.motionvibe.ui.fragment.HomeFragment
import com.selsalix.motionvibe.ui.fragment.WebViewFragment
import com.selsalix.motionvibe.utils.showDialogFragment

/**
 * Shows the home screen, and opens the link a push notification carried.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, HomeFragment()).commit()
            // A link in the launch intent opens over home as a dialog. Without one, only home
            // shows.
            intent.getStringExtra(MyFirebaseMessagingService.KEY_URL)?.let {
                showDialogFragment(WebViewFragment.getInstance(it, null))
            }
        }
    }
}
