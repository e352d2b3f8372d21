package com.selsalix.motionvibe.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object Utils {
    /**
     * Opens the dialer with the number filled in; the user still places the call.
     */
    fun callNumber(phone: String, context: Context) {
        // The number goes into the URI as given, without encoding.
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    /**
     * Opens the page in the browser, outside the app.
     */
    fun openWebUrl(url: String, context: Context) {
        // Throws ActivityNotFoundException when no installed app handles the link.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
