package com.selsalix.motionvibe.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.os.SystemClock
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.ui.ProgressInterface

/**
 * Progress bar with an indeterminate drawable tinted in progressColor. delayedShow shows it only
 * after MIN_DELAY (500 ms). delayedHide keeps it on screen for at least MIN_SHOW_TIME (500 ms)
 * after it became visible, so short tasks don't make it flash.
 */
class ColoredProgressBar : ProgressBar ,ProgressInterface{






    /**
     * Posting lets callers use show() and hide() from any thread. Neither touches the delayed show
     * or hide state.
     */
    override fun show() {
        post { visibility = VISIBLE }
    }

    override fun hide() {
        post { visibility = GONE }
    }


    private var progressColor = 0


    constructor(context: Context) : super(context) {
        init(context, null)
    }



    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Only this constructor sets mIsShown from the inflated visibility. The other constructors
        // leave it false.
        mIsShown = visibility == VISIBLE
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    internal fun init(context: Context, attrs: AttributeSet?) {
        val typedArray: TypedArray =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredProgressBar, 0, 0)
        try {
            progressColor = typedArray.getColor(R.styleable.ColoredProgressBar_progressColor, ContextCompat.getColor(context, R.color.colorPrimary))
        } finally {
            typedArray.recycle()
        }
        // SRC_IN keeps the drawable's shape and replaces its colour with progressColor.
        this.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
    }

    fun setProgressColor(color: Int) {
        progressColor = color
        this.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mIsAttachedToWindow = true
        // A show requested while the view was detached is posted again on attach, after the full
        // MIN_DELAY.
        if (mIsShown && getVisibility() != VISIBLE) {
            postDelayed(mDelayedShow, MIN_DELAY)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mIsAttachedToWindow = false
        // Pending callbacks are dropped so neither runs after detach. Resetting mStartTime means a
        // later show waits the full delay again.
        removeCallbacks(mDelayedHide)
        removeCallbacks(mDelayedShow)
        if (!mIsShown) {
            // Hides at once only if the bar was actually visible and a hide had already been
            // requested.
            if (mStartTime != -1L) {
                visibility = GONE
            }
        }
        mStartTime = -1
    }
    /**
     * Hide the progress view if it is visible. The progress view will not be
     * hidden until it has been shown for at least a minimum show time. If the
     * progress view was not yet visible, cancels showing the progress view.
     */
    fun delayedHide() {
        if (!mIsShown)
            return
        mIsShown = false
        if (mIsAttachedToWindow) {
            removeCallbacks(mDelayedShow)
        }
        // For example, shown at uptime 1000 ms and hidden at 1200 ms gives diff 200, so the hide
        // is posted for 300 ms later. The -1 check keeps a never-shown bar from using this diff.
        val diff: Long = SystemClock.uptimeMillis() - mStartTime
        if (mStartTime != -1L && diff < MIN_SHOW_TIME) {
            // The progress spinner is shown, but not long enough, so put a delayed
            // message in to hide it when its been shown long enough.
            postDelayed(mDelayedHide, MIN_SHOW_TIME - diff)
            return
        }
        // The progress spinner has been shown for long enough.
        visibility = GONE
        mStartTime = -1
    }

    /**
     * Show the progress view after waiting for a minimum delay. If the progress
     * view is already visible or there is a show request already pending, do
     * nothing.
     */
    fun delayedShow() {
        if (mIsShown)
            return
        mIsShown = true
        if (mIsAttachedToWindow) {
            removeCallbacks(mDelayedHide)
            // If the bar is already visible, cancelling the pending hide above is enough to keep
            // it visible.
            if (mStartTime == -1L) {
                // The progress spinner is no shown, not yet shown, so post a delayed
                // message to show it in the future.
                postDelayed(mDelayedShow, MIN_DELAY)
            }
        }
    }

    companion object {
        // Minimum show time before being hidden
        private val MIN_SHOW_TIME = 500L

        // Minimum delay before showing
        private val MIN_DELAY = 500L
    }

    private var mIsAttachedToWindow: Boolean = false
    /**
     * -1 while the bar is not visible. Otherwise it holds the uptime in milliseconds when it
     * became visible.
     */
    var mStartTime: Long = -1
    // Handler to run the hide task
    private val mDelayedHide = object : Runnable {
        override fun run() {
            visibility = GONE
            mStartTime = -1
        }
    }
    // Handler to run the show task
    private val mDelayedShow = object : Runnable {
        override fun run() {
            mStartTime = SystemClock.uptimeMillis()
            visibility = VISIBLE
        }
    }
    // True if [delayedShow] has been called
    private var mIsShown: Boolean = false

}
