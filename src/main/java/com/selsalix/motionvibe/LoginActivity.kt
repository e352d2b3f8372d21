/*
 * Runs the sign-in screen. On each start it skips straight to MainActivity if a stored user has a
 * positive appUserId and saved login credentials exist. Otherwise the login button sends the typed
 * username and password through User.login, with a progress indicator attached. On success the
 * credentials are saved and User.get is checked again to decide between opening MainActivity and
 * showing an error. The state property's setter drives which views are visible, and the
 * subscription is added to the inherited disposable.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.fragment.RemindPasswordFragment
import com.selsalix.motionvibe.ui.fragment.SignUpFragment
import com.selsalix.motionvibe.utils.ConnectivityManager
import com.selsalix.motionvibe.utils.UserPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.showDialogFragment
import com.selsalix.motionvibe.views.FloatingLabelEditText

import io.reactivex.rxkotlin.addTo

class LoginActivity : BaseActivity() {

    private val loginService: LoginService by lazy { (application as App).loginService }
    /**
     * The setter reapplies visibility every time it is assigned, even when the value is unchanged.
     * The initializer writes the field directly and does not run the setter, so the views are only
     * configured once onCreate assigns the state after setContentView.
     */
    private var state = LoginState.LOGIN
        set(value) {
            field = value
            when (field) {
                LoginState.LOGIN -> {
                    findViewById<RelativeLayout>(R.id.loginLoginContainer).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.loginVersionContainer).visibility = View.GONE
                    findViewById<TextView>(R.id.loginVersion).visibility = View.GONE
                    findViewById<ImageView>(R.id.loginBackButton).visibility = View.GONE
                    findViewById<Button>(R.id.loginCantLogin).visibility = View.GONE
                    findViewById<FloatingLabelEditText>(R.id.loginUsername).visibility = View.VISIBLE
                    findViewById<FloatingLabelEditText>(R.id.loginPassword).visibility = View.VISIBLE
                    findViewById<Button>(R.id.loginLogin).text =
                        getString(R.string.login_loginButton)
                    // The fields are prefilled only when both the saved username and the saved
                    // password are present.
                    if (userPrefs.username != null && userPrefs.password != null) {
                        findViewById<FloatingLabelEditText>(R.id.loginUsername).setText(userPrefs.username)
                        findViewById<FloatingLabelEditText>(R.id.loginPassword).setText(userPrefs.password)
                    }
                }
            }
        }
    private val userPrefs: UserPreferences by lazy { UserPreferences(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // This assignment has to come after setContentView, because the setter looks up views; it
        // is also what applies the LOGIN layout.
        state = LoginState.LOGIN
        findViewById<LinearLayout>(R.id.loginSignUpContainer).visibility = View.VISIBLE
        findViewById<TextView>(R.id.loginVersion).text = getString(R.string.login_appVersion, "4.8.30")
        findViewById<Button>(R.id.loginSignUp).paintFlags =
            findViewById<Button>(R.id.loginSignUp).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<ImageView>(R.id.loginBackButton).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.loginSignUp).setOnClickListener {
            showSignUp()
        }
        findViewById<Button>(R.id.loginLogin).setOnClickListener {
            login(
                findViewById<FloatingLabelEditText>(R.id.loginUsername).text,
                findViewById<FloatingLabelEditText>(R.id.loginPassword).text
            )
        }
        findViewById<Button>(R.id.loginCantLogin).setOnClickListener {
            showDialogFragment(RemindPasswordFragment())
        }
    }

    private fun showSignUp() {
        showDialogFragment(SignUpFragment())
    }

    /**
     * Auto-login needs both a stored user with appUserId > 0 and the loginUsername/loginPassword
     * pair. The plain username/password pair only prefills the fields.
     */
    override fun onStart() {
        super.onStart()
        val user = User.get(this)
        val appUserId = user?.appUserId
        if (appUserId != null && appUserId > 0) {
            val loginUsername = userPrefs.loginUsername
            val loginPassword = userPrefs.loginPassword
            if (loginUsername != null && loginPassword != null) {
                startMainActivity()
            }
        }
    }

    /**
     * The username and password used for prefilling are saved before the returned user is checked,
     * so they are stored even when the id turns out invalid. The loginUsername/loginPassword pair
     * that onStart reads is written only on the success branch.
     */
    private fun login(username: String, password: String) {
        User.login(loginService, this, username, password)
            .attachProgressInterface(this)
            .subscribe({
                userPrefs.password = password
                userPrefs.username = username
                val user = User.get(this)
                val userId = user?.appUserId
                // A null or zero id counts as a failed login. Because onStart requires an id > 0,
                // a negative id would pass here but would not trigger auto-login later.
                if (userId == null || userId == 0) {
                    Toast.makeText(this, R.string.login_error, Toast.LENGTH_SHORT).show()
                    state = LoginState.LOGIN
                } else {
                    userPrefs.loginUsername = username
                    userPrefs.loginPassword = password
                    startMainActivity()
                }
            }, {
                // Errors reset the state so the login fields show again. The toast is the
                // connectivity message when no network is available, and otherwise the error's own
                // message; both cases log the error.
                state = LoginState.LOGIN
                if (!ConnectivityManager().isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.check_internet_connection, Toast.LENGTH_SHORT)
                        .show()
                    logError(this, it)
                } else {
                    Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    logError(this, it)
                }
            })
            .addTo(disposable)
    }

    /**
     * The extras from the launching intent are passed on to MainActivity. The finish call removes
     * this screen, so pressing back from MainActivity does not return to it.
     */
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtras(this.intent)
        startActivity(intent)
        finish()
    }

    /**
     * A fragment back stack entry is popped first. Only when nothing was popped does the default
     * back handling run in the LOGIN state.
     */
    override fun onBackPressed() {
        if (!supportFragmentManager.popBackStackImmediate()) {
            when (state) {
                LoginState.LOGIN -> {
                    super.onBackPressed()
                }
            }
        }
    }

    /**
     * LOGIN is the only value, so every branch on state ends up in that one case.
     */
    private enum class LoginState {
        LOGIN
    }
}
