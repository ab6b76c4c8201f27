package com.gmail.develop.dolgikh.chainreact

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Wraps MainActivity.adDialogBuilder as a mutable property. Values other than an AlertDialog,
 * null included, fail the cast in set.
 */
internal class GiveRewardAdDialogBuilderReference(receiver: MainActivity) : MutablePropertyReference0Impl(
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
