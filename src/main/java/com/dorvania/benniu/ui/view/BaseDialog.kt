/*
 * Builds an AlertDialog without showing it; the caller calls show.
 */
package com.dorvania.benniu.ui.view

import android.app.AlertDialog
import android.content.Context

/** A question with a confirm and, unless singleButton, a cancel button. */
object BaseDialog {
    fun create(
        context: Context, title: String, message: String,
        positiveText: String, positive: (() -> Unit)?,
        negativeText: String, negative: (() -> Unit)?,
        cancelable: Boolean, canceledOnTouchOutside: Boolean, singleButton: Boolean
    ): AlertDialog {
        // cancelable controls dismissal by the back key. The touch-outside setting is applied
        // after create, because the builder has no setter for it.
        val builder = AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
            .setPositiveButton(positiveText) { _, _ -> positive?.invoke() }
        // When singleButton is true, negativeText and negative are ignored.
        if (!singleButton) {
            builder.setNegativeButton(negativeText) { _, _ -> negative?.invoke() }
        }
        return builder.create().apply { setCanceledOnTouchOutside(canceledOnTouchOutside) }
    }
}
