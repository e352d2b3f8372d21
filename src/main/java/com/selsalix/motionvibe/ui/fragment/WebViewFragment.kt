/*
 * Shows a web page in a WebView. The toolbar title is the explicit title when one was passed;
 * otherwise it is the URL at first and then the title the page reports. getInstance packs the URL
 * and optional title into the arguments, and onCreate reads them back. onViewCreated then sets the
 * title, wires the WebView to its progress view and starts the load.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.checkConnectionAndLoadUrl
import com.selsalix.motionvibe.utils.setup

class WebViewFragment : BaseFragment() {

    override val navigationSettings = NavigationSettings(icon = R.drawable.ic_up_arrow)
    override val layoutId = R.layout.fragment_web_view
    private lateinit var url: String
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both !! operators throw if the fragment was created without getInstance's bundle or
        // without a URL, while the title may be absent.
        url = arguments!!.getString(KEY_URL)!!
        title = arguments!!.getString(KEY_TITLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (title == null)
            setToolbarTitle(url)
        else
            setToolbarTitle(title!!)

        // The lambda's title parameter shadows the field, so this.title inside it refers to the
        // explicit title.
        requireView().findViewById<WebView>(R.id.webview).setup(
            requireView().findViewById(R.id.webviewProgress)
        ) { _, title ->
            if (this.title == null)
                setToolbarTitle(title)
            else
                setToolbarTitle(this.title!!)
        }
        requireView().findViewById<WebView>(R.id.webview).checkConnectionAndLoadUrl(url)
    }

    companion object {

        const val KEY_URL = "url"
        const val KEY_TITLE = "title"

        fun getInstance(url: String, title: String?) = WebViewFragment().also {
            it.arguments = Bundle().apply {
                putString(KEY_URL, url)
                putString(KEY_TITLE, title)
            }
        }
    }

}
