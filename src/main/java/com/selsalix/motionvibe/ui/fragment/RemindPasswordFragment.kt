/*
 * Lets the user ask for a password reminder by email, then swaps the form for a success panel or
 * shows an error message. Tapping the submit button sends the entered email to
 * appService.remindPassword. The request is tied to the host activity's progress display, and that
 * cast assumes the activity implements ProgressInterface. The subscription is added to disposable.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.views.FloatingLabelEditText

import io.reactivex.rxkotlin.addTo

class RemindPasswordFragment : BaseFragment() {
    override val navigationSettings = NavigationSettings(R.string.forgotPassword_title, R.drawable.ic_up_arrow)

    override val layoutId = R.layout.fragment_remind_password

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findViewById<Button>(R.id.remindPasswordSubmit) clickedBy {
            remindPassword()
        }
    }

    private fun remindPassword() {
        appService.remindPassword(findViewById<FloatingLabelEditText>(R.id.remindPasswordEmail).text)
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({ response ->
                    var success = false
                    // The reply counts as success only if some entry's value contains "Success",
                    // so an empty response takes the error path.
                    response.forEach {
                        if (it.value.contains("Success")) {
                            success = true
                        }
                    }
                    if (success) {
                        showSuccess()
                    } else {
                        showError()
                    }
                }, {
                    // A failed request shows the same error as a negative reply.
                    showError()
                })
                .addTo(disposable)
    }

    private fun showSuccess() {
        findViewById<LinearLayout>(R.id.remindPasswordForm).visibility = View.GONE
        findViewById<LinearLayout>(R.id.remindPasswordSuccess).visibility = View.VISIBLE
        // Echoes the address that was submitted, read back from the still-filled input field.
        findViewById<TextView>(R.id.remindPasswordSuccessEmail).text = findViewById<FloatingLabelEditText>(R.id.remindPasswordEmail).text
    }

    private fun showError() {
        // The form stays visible, so the user can correct the email and submit again.
        findViewById<TextView>(R.id.remindPasswordTitle).visibility = View.GONE
        findViewById<TextView>(R.id.remindPasswordSubtitle).setText(R.string.forgotPassword_error)
    }
}
