/*
 * Exposes MainActivity.adDialogBuilder as a Kotlin mutable property reference, so get and set read
 * and write that field on the receiver activity, and set casts its value to AlertDialog.
 */
package com.gmail.develop.dolgikh.chainreact

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

class AdDialogBuilderReference(activity: MainActivity) :
    MutablePropertyReference0Impl(activity, MainActivity::class.java, "adDialogBuilder", "getAdDialogBuilder()Landroidx/appcompat/app/AlertDialog;", 0) {
    override fun get(): Any? = (receiver as MainActivity).adDialogBuilder

    override fun set(value: Any?) {
        (receiver as MainActivity).adDialogBuilder = value as AlertDialog
    }
}
