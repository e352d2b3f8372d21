/*
 * Collects a barcode and a last name and sends them through User.signup on the App's login
 * service. On success it opens SignUp2Fragment as a dialog with the returned user. The call shows
 * progress through the host activity, which must implement ProgressInterface, and its subscription
 * is added to the fragment's disposable. Failures are toasted and recorded in Crashlytics.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.App
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText
import io.reactivex.rxkotlin.addTo

class SignUpFragment : BaseFragment() {

    override val navigationSettings: NavigationSettings? = null

    override val layoutId: Int = R.layout.fragment_sign_up

    /**
     * The service is resolved on first use from the application, which must be an App, so the
     * first access needs an attached activity.
     */
    val loginService: LoginService by lazy { (requireActivity().application as App).loginService }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        signUpBack.setOnClickListener {
            requireActivity().onBackPressed()
        }
        signUpButton.setOnClickListener {
            // The barcode and last name are read when the button is clicked, and the host activity
            // must implement ProgressInterface or the cast throws.
            User.signup(loginService,
                        requireContext(),
                        signupBarcode.text,
                        signupLastName.text)
                .attachProgressInterface(activity as ProgressInterface)
                .subscribe({ showChangePassword(it) }, {
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                    FirebaseCrashlytics.getInstance().recordException(it)
                }).addTo(disposable)
        }
    }

    private fun showChangePassword(user: User) {
        // The user returned by signup is passed on to SignUp2Fragment, which is shown as a dialog.
        showDialogFragment(SignUp2Fragment.getInstance(user))
    }
}

// Lookups of the fragment layout's views
private val Fragment.signUpBack: View get() = requireView().findViewById(R.id.signUpBack)
private val Fragment.signUpButton: Button get() = requireView().findViewById(R.id.signUpButton)
private val Fragment.signupBarcode: FloatingLabelEditText get() = requireView().findViewById(R.id.signupBarcode)
private val Fragment.signupLastName: FloatingLabelEditText get() = requireView().findViewById(R.id.signupLastName)
