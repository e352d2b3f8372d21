/*
 * Wraps a Material text input layout around an inflated edit text and copies standard android:
 * attributes from XML onto the inner field at construction. The inner field is looked up by id
 * through a View extension property on every access, so inflation has to happen first. The layout
 * listens to its own field's text changes and clears any shown error as soon as the user edits.
 */
package com.selsalix.motionvibe.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.utils.SimpleTextWatcher

class FloatingLabelEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    TextInputLayout(context, attrs, defStyleAttr),
    SimpleTextWatcher {

    init {
        // Must run before any floatingLabelEditText access below, which finds the child by id and
        // would find nothing before inflation.
        inflate(context, R.layout.view_floating_label_edit_text, this)
        val typedArray: TypedArray =
            context.getTheme().obtainStyledAttributes(attrs, R.styleable.FloatingLabelEditText, 0, 0)
        try {
            // Each attribute falls back to the field's current value when absent from XML, so the
            // layout's own defaults survive.
            floatingLabelEditText.inputType = typedArray.getInt(
                R.styleable.FloatingLabelEditText_android_inputType,
                floatingLabelEditText.inputType
            )

            isEnabled = typedArray.getBoolean(R.styleable.FloatingLabelEditText_android_enabled, true)
            floatingLabelEditText.isEnabled = isEnabled

            floatingLabelEditText.imeOptions = typedArray.getInt(R.styleable.FloatingLabelEditText_android_imeOptions, floatingLabelEditText.imeOptions)

            // set max number of displayed lines for multiline views
            val textMaxLines: Int = typedArray.getInt(R.styleable.FloatingLabelEditText_android_maxLines, -1)
            // -1 means maxLines was not given, which leaves the field's own line limit untouched.
            if (textMaxLines != -1)
                floatingLabelEditText.setMaxLines(textMaxLines)

            // make it optional so we can enable focus on start
            floatingLabelEditText.setFocusable(typedArray.getBoolean(R.styleable.FloatingLabelEditText_android_focusable, true))
            floatingLabelEditText.setFocusableInTouchMode(typedArray.getBoolean(R.styleable.FloatingLabelEditText_android_focusableInTouchMode, true))

            // set text color
            val textColor: Int =
                typedArray.getColor(R.styleable.FloatingLabelEditText_android_textColor, floatingLabelEditText.getCurrentTextColor())
            floatingLabelEditText.setTextColor(textColor)

            // allow switching to the plain text input
            setPasswordVisibilityToggleEnabled(true)
        } finally {
            typedArray.recycle()
        }
        // mark text as not erroneous when the user entered updated message
        floatingLabelEditText.addTextChangedListener(this)
    }


    fun setText(value: String?) {
        floatingLabelEditText.setText(value)
    }

    val text: String get() = "${floatingLabelEditText.text}"

    /**
     * Runs on every text change; turning errorEnabled off also drops the space reserved for the
     * error text.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        setError(null)
        isErrorEnabled = false
    }

}

// Lookup of the edit text inflated into this layout
private val View.floatingLabelEditText: TextInputEditText get() = findViewById(R.id.floatingLabelEditText)
