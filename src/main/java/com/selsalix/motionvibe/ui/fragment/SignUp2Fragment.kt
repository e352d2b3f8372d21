/*
 * Second sign-up step. It receives a User as JSON in its arguments, greets the user by first name
 * and prefills the username field. On submit it checks the two password fields, then opens
 * SignUp3Fragment as a dialog with the user, the chosen username and the password.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText

class SignUp2Fragment: BaseFragment() {
    companion object {
        val KEY_USER = "user"

        fun getInstance(user: User): SignUp2Fragment {
            val fragment = SignUp2Fragment()
            val bundle = Bundle()
            // The User travels as a Gson JSON string under KEY_USER, and onCreate parses it back.
            bundle.putString(KEY_USER, Gson().toJson(user))
            fragment.arguments = bundle
            return fragment
        }
    }

    override val navigationSettings = null

    override val layoutId = R.layout.fragment_sign_up_2

    private lateinit var user: User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the fragment was built without getInstance, since then it has no
        // arguments.
        user = Gson().fromJson<User>(arguments!!.getString(KEY_USER), User::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        findViewById<FloatingLabelEditText>(R.id.signupUsername).setText(user.screenName)
        findViewById<TextView>(R.id.signupFirstName).text = getString(R.string.signup_hi, user.firstName)

        findViewById<Button>(R.id.signUpButton) clickedBy {
            val password = findViewById<FloatingLabelEditText>(R.id.signupPassword)
            val passwordRepeat = findViewById<FloatingLabelEditText>(R.id.signupPasswordRepeat)

            // Both "" and "" fail, as do "abc" and "abd". Only a non-empty, equal pair passes, and
            // either failure puts the mismatch message on the first field.
            if (password.text.isEmpty() || password.text != passwordRepeat.text) {
                findViewById<FloatingLabelEditText>(R.id.signupPassword).error = getString(R.string.signup_passwordsDontMatch)
            } else {
                // The username is re-read at click time, so edits to the prefilled screenName are
                // what gets passed on.
                showDialogFragment(SignUp3Fragment.getInstance(user, findViewById<FloatingLabelEditText>(R.id.signupUsername).text, password.text))
            }
        }
    }
}
