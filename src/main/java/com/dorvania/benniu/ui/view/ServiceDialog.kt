/*
 * Builds the terms dialog shown on first start. builder must run before show, because it creates
 * the dialog that show displays. The listener setters can run before or after builder, since the
 * click handlers read the fields only at click time. The back key can't close the dialog, so agree
 * or disagree is the only way out. Each dismisses first and then calls its optional listener. The
 * two links open the agreement screens without dismissing the dialog.
 */
package com.dorvania.benniu.ui.view

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import com.dorvania.benniu.R
import com.dorvania.benniu.ui.activity.agreement.ClauseActivity
import com.dorvania.benniu.ui.activity.agreement.PrivateActivity

/** The terms shown on first start, with the user agreement and privacy policy to open. */
class ServiceDialog(private val context: Context) {
    interface OnClickItemListener {
        fun onItemClick()
    }

    interface OnCancelClickListener {
        fun onCancelClick()
    }

    /**
     * This is lateinit, so calling show before builder throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private var onClickItemListener: OnClickItemListener? = null
    private var onCancelClickListener: OnCancelClickListener? = null

    fun builder(): ServiceDialog {
        dialog = Dialog(context)
        dialog.setContentView(R.layout.dialog_service)
        dialog.setCancelable(false)
        dialog.findViewById<View>(R.id.tvClause).setOnClickListener {
            context.startActivity(Intent(context, ClauseActivity::class.java))
        }
        dialog.findViewById<View>(R.id.tvPrivate).setOnClickListener {
            context.startActivity(Intent(context, PrivateActivity::class.java))
        }
        dialog.findViewById<View>(R.id.tvAgree).setOnClickListener {
            dialog.dismiss()
            onClickItemListener?.onItemClick()
        }
        dialog.findViewById<View>(R.id.tvDisagree).setOnClickListener {
            dialog.dismiss()
            onCancelClickListener?.onCancelClick()
        }
        return this
    }

    fun setOnClickItemListener(listener: OnClickItemListener): ServiceDialog {
        onClickItemListener = listener
        return this
    }

    fun setOnCancelListener(listener: OnCancelClickListener): ServiceDialog {
        onCancelClickListener = listener
        return this
    }

    fun show() = dialog.show()
}
