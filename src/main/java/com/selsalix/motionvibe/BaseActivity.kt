/*
 * Gives each screen a progress spinner that appears centred over the content only when first
 * needed, and a bag of Rx subscriptions that is emptied when the activity is destroyed.
 */
package com.selsalix.motionvibe

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.views.ColoredProgressBar
import io.reactivex.disposables.CompositeDisposable

/**
 * Base for the app's activities: a progress spinner centred over the content, and the
 * subscriptions that end with the activity.
 */
abstract class BaseActivity : AppCompatActivity(), ProgressInterface {
    val disposable = CompositeDisposable()

    /**
     * Built and added to the content frame on the first show() or hide() call, starting hidden;
     * views added to that frame later are drawn above it.
     */
    private val progressBar: ColoredProgressBar by lazy {
        ColoredProgressBar(this).also {
            it.visibility = View.GONE
            findViewById<FrameLayout>(android.R.id.content)
                .addView(it, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
        }
    }

    override fun show() = progressBar.show()

    override fun hide() = progressBar.hide()

    override fun onDestroy() {
        super.onDestroy()
        // clear() disposes every subscription added so far, yet the bag stays usable.
        disposable.clear()
    }
}
