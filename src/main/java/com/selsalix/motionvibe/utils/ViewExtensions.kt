package com.selsalix.motionvibe.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.Window
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.selsalix.motionvibe.BaseActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.OkClient
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.fragment.NoInternetFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.Request

/**
 * color is a colour resource id; null gives the app's dark primary colour.
 */
fun Window.setStatusBar(context: Context, color: Int? = null) {
    // The resource is resolved to a colour value first, because the window needs the colour, not
    // the id.
    statusBarColor = ContextCompat.getColor(context, color ?: R.color.colorPrimaryDark)
}

/**
 * Draws the id as a Code 128 barcode in the view's background. A null onClick leaves the barcode
 * without a click handler.
 */
fun View.setupAsBarcodeView(id: String, onClick: (() -> Unit)?) {
    // Asks for 600 by 200. The writer widens the matrix when the code needs more columns, so the
    // bitmap follows the matrix size.
    val matrix = Code128Writer().encode(id, BarcodeFormat.CODE_128, 600, 200)
    val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    // One setPixel call per module: 600 × 200 makes 120,000 calls, all on the calling thread.
    for (x in 0 until matrix.width) for (y in 0 until matrix.height)
        bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    background = BitmapDrawable(resources, bitmap)
    // A null onClick passes null, which also removes any earlier listener.
    setOnClickListener(onClick?.let { { _: View -> it() } })
}

fun ImageView.loadDrawable(drawable: Int) = setImageResource(drawable)

fun ImageView.loadUrl(url: String) = loadBitmap(url) { setImageBitmap(it) }

fun ImageView.loadCircularDrawable(url: String) = loadBitmap(url) {
    setImageDrawable(RoundedBitmapDrawableFactory.create(resources, it).apply { isCircular = true })
}

/**
 * One client for every image, so image requests share its connections and threads.
 */
private val imageClient by lazy { OkClient.okHttpClientBuilder.build() }

/**
 * Downloads and decodes the image off the main thread; an image that fails to load is only logged.
 */
private fun ImageView.loadBitmap(url: String, show: (Bitmap) -> Unit) {
    // A blank URL loads nothing and keeps the current image.
    if (url.isBlank()) return
    Observable.fromCallable {
        // use closes the response even if decoding throws. Undecodable data gives a null bitmap,
        // which RxJava 2 turns into an error, so that is logged too.
        imageClient.newCall(Request.Builder().url(url).build()).execute()
            .use { BitmapFactory.decodeStream(it.body()!!.byteStream()) }
    }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(show, { logError(it) })
}

/**
 * Runs pages with JavaScript inside this view, showing progress while a page loads and handing on
 * each page title.
 */
fun WebView.setup(progressInterface: ProgressInterface? = null, onTitle: ((WebView, String) -> Unit)? = null) {
    settings.javaScriptEnabled = true
    settings.domStorageEnabled = true
    // Any WebViewClient keeps link navigation inside this view instead of handing it to the
    // browser.
    webViewClient = WebViewClient()
    webChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress < 100) progressInterface?.show() else progressInterface?.hide()
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            onTitle?.invoke(view, title)
        }
    }
}

/**
 * Without a network the page is not requested; the no-internet screen is shown instead.
 */
fun WebView.checkConnectionAndLoadUrl(url: String) {
    // Connectivity is checked on every call. Without a network, the view's context must be a
    // BaseActivity, or the cast throws.
    if (ConnectivityManager().isNetworkAvailable(context)) {
        loadUrl(url)
    } else {
        (context as BaseActivity).showDialogFragment(NoInternetFragment())
    }
}
