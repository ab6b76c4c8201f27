/*
 * Mutable property reference over MainActivity.adDialogBuilder, reading and writing the field on
 * the receiver passed in.
 */
package com.gmail.develop.dolgikh.chainreact

import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class DownloadRewardedAdAdDialogBuilderReference(receiver: MainActivity) : MutablePropertyReference0Impl(
    receiver,
    MainActivity::class.java,
    "adDialogBuilder",
    "getAdDialogBuilder()Landroidx/appcompat/app/AlertDialog;",
    0
) {
    override fun get(): Any? = (receiver as MainActivity).adDialogBuilder

    /**
     * The non-null cast makes null or any non-AlertDialog value throw before the field changes.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).adDialogBuilder = value as AlertDialog
    }

}
