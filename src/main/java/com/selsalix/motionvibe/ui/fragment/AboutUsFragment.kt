/*
 * Shows the about screen. Once the view exists it decodes a drawable into a bitmap and has Palette
 * pick out its vibrant swatch. If there is one, the three text views get black or white text based
 * on the swatch's title text color. The app name and a formatted version string are filled in
 * afterwards.
 */
package com.selsalix.motionvibe.ui.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.palette.graphics.Palette
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings

class AboutUsFragment : BaseFragment() {
    override val navigationSettings = NavigationSettings(R.string.about, R.drawable.ic_up_arrow)

    override val layoutId: Int
        get() = R.layout.fragment_about_us

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val context: Context = requireContext()
        val appIcon = BitmapFactory.decodeResource(context.resources, R.drawable.bg_splash)
        val builder = Palette.Builder(appIcon)
        val palette = builder.generate()
        // Null when Palette finds no vibrant color in the bitmap, and then the text colors keep
        // their layout values.
        val vibrantSwatch = palette.vibrantSwatch
        if (vibrantSwatch != null) {
            // Black or white text, following how dark the swatch's recommended title text color is
            val textColor = if (isColorDark(vibrantSwatch.titleTextColor)) Color.BLACK else Color.WHITE

            // Apply the text color to the three TextViews
            requireView().findViewById<TextView>(R.id.aboutAppName).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.aboutVersion).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.aboutMotionVibe).setTextColor(textColor)
        }
        // Runs whether or not a swatch was found.
        requireView().findViewById<TextView>(R.id.aboutAppName).text = getString(R.string.app_name)
        requireView().findViewById<TextView>(R.id.aboutVersion).text = getString(R.string.login_appVersion, "4.8.30")
    }

    private fun isColorDark(color: Int): Boolean {
        // Inverts the weighted luma. For example, white (255,255,255) gives 0 and pure red
        // (255,0,0) gives 0.701.
        val darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255
        // A darkness of 0.5 or more means a luma of 127.5 or less.
        return darkness >= 0.5
    }
}
