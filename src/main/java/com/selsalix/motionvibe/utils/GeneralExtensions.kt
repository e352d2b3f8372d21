/*
 * Small helpers used across the app: error logging tagged by the caller, hooks that show and hide
 * a progress indicator around RxJava streams, span and density conversions, and email validation.
 * logError recurses into collections, intents and bundles, so one call prints nested contents
 * entry by entry. The vararg forms pass each value through the single-value form.
 */
package com.selsalix.motionvibe.utils

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import com.selsalix.motionvibe.ui.ProgressInterface
import io.reactivex.Observable
import io.reactivex.Single

fun Any.logError(message: Any?) {
    try {
        // A String receiver is used as the tag itself. Otherwise the tag is the class's simple
        // name, falling back to the enclosing class when that name is empty, as for anonymous
        // classes.
        var tag = if (this is String) this else this.javaClass.simpleName
        if (tag.isNullOrEmpty() && this.javaClass.enclosingClass != null)
            tag = this.javaClass.enclosingClass.simpleName

        when (message) {
            is String -> {
                Log.e(tag, message)
            }
            is Collection<*> -> {
                Log.e(tag, "---print collection---")
                message.forEach {
                    logError(it)
                }
                Log.e(tag, "---end print collection---")
            }
            is Throwable -> {
                Log.e(tag, message.toString())
                message.printStackTrace()
            }
            is Intent -> {
                if (!message.action.isNullOrBlank())
                    Log.e(tag, message.action!!)
                // Data and extras go back through logError, so each value in the extras Bundle is
                // printed under the same tag.
                logError(message.data)
                logError(message.extras)
            }
            is Bundle -> {
                for (key in message.keySet()) {
                    logError(message[key])
                }
            }
            else -> Log.e(tag, message.toString())
        }
    } catch (exception: Exception) {
    }
}

/**
 * The indicator is shown on subscribe and hidden on the first item and again on completion, error
 * or dispose, so hide can run several times per subscription.
 */
fun <T> Observable<T>.attachProgressInterface(progressInterface: ProgressInterface) =
    this.doOnSubscribe { progressInterface.show() }
        .doOnNext { progressInterface.hide() }
        .doOnTerminate { progressInterface.hide() }
        .doOnError { progressInterface.hide() }
        .doOnDispose { progressInterface.hide() }

fun <T> Single<T>.attachProgressInterface(progressInterface: ProgressInterface) =
    this.doOnSubscribe { progressInterface.show() }
        .doOnSuccess { progressInterface.hide() }
        .doOnError { progressInterface.hide() }
        .doOnDispose { progressInterface.hide() }

fun Spannable.addSpan(content: String, span: Any): Spannable {
    val startIndex = indexOf(content)
    setSpan(span, startIndex, startIndex + content.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

    return this
}

fun String.addSpan(content: String, span: Any) = SpannableString(this).addSpan(content, span)

/**
 * Divides by the system display density and truncates, so with density 2.0 the value 25 gives 12.
 */
val Int.dp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Int.px: Float
    get() = this * Resources.getSystem().displayMetrics.density

fun String.isValidEmail(): Boolean =
    !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Logs each value in turn under this receiver's tag, e.g. an error and where it happened.
 */
fun Any.logError(vararg messages: Any?) = messages.forEach { logError(it) }

/**
 * Logs under T's simple name, whatever the receiver.
 */
@JvmName("logErrorAs")
inline fun <reified T> Any.logError(vararg messages: Any?) =
    messages.forEach { T::class.java.simpleName.logError(it) }
