package com.selsalix.motionvibe.ui

/**
 * Something that shows progress while a request runs.
 */
interface ProgressInterface {
    /**
     * Can be called many times in a row: WebView progress calls it on every update below 100.
     */
    fun show()

    fun hide()
}
