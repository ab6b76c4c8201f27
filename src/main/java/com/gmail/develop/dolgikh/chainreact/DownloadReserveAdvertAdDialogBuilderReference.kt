package com.gmail.develop.dolgikh.chainreact

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to MainActivity.adDialogBuilder. Setting anything other than an AlertDialog
 * throws, null included, as the property is lateinit.
 */
internal class DownloadReserveAdvertAdDialogBuilderReference(receiver: MainActivity) : MutablePropertyReference0Impl(
    receiver,
    MainActivity::class.java,
    "adDialogBuilder",
    "getAdDialogBuilder()Landroidx/appcompat/app/AlertDialog;",
    0
) {
    override fun get() = (receiver as MainActivity).adDialogBuilder

    override fun set(value: Any?) {
        (receiver as MainActivity).adDialogBuilder = value as AlertDialog
    }

}
