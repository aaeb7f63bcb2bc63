package com.dorvania.benniu.utils

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

fun View.click(action: (View) -> Unit) = setOnClickListener { action(it) }

/** False for null or empty text. */
fun isNotNull(text: String?) = !text.isNullOrEmpty()

@JvmName("isNotNullText")
fun String?.isNotNull() = isNotNull(this)

/** False when any of the texts is empty. */
fun Array<String>.isNotNull() = all { isNotNull(it) }

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

/**
 * requireContext throws when the fragment isn't attached.
 */
fun Fragment.toast(msg: String) = toast(requireContext(), msg)
