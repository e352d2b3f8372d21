/*
 * Adds or replaces a fragment over the activity's root content view in one transaction. The
 * fragment version forwards to the activity version, so its host must be a BaseActivity or the
 * cast throws.
 */
package com.selsalix.motionvibe.utils

import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.BaseActivity
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R

fun BaseFragment.showDialogFragment(
    fragment: Fragment,
    animationIn: Int? = R.anim.fade_in,
    animationOut: Int? = R.anim.fade_out,
    replace: Boolean = false, addToBackStack: Boolean = true
) {
    (activity as BaseActivity).showDialogFragment(
        fragment, animationIn, animationOut, replace, addToBackStack
    )
}

fun BaseActivity.showDialogFragment(
    fragment: Fragment,
    animationIn: Int? = R.anim.fade_in,
    animationOut: Int? = R.anim.fade_out,
    replace: Boolean = false, addToBackStack: Boolean = true
) {
    val transaction = supportFragmentManager.beginTransaction()
    // Custom animations are set only when both ids are non-null. The in animation is used for
    // enter and pop-enter, and the out animation for exit and pop-exit.
    if (animationIn != null && animationOut != null)
        transaction.setCustomAnimations(animationIn, animationOut, animationIn, animationOut)
    if (addToBackStack)
        transaction.addToBackStack("javaClass")
    if (replace)
        transaction.replace(android.R.id.content, fragment).commit()
    else
        transaction.add(android.R.id.content, fragment).commit()
}
