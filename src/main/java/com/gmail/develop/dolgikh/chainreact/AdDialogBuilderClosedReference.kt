/*
 * Returns activity::adDialogBuilder, a function reference bound to that one activity instance.
 */
package com.gmail.develop.dolgikh.chainreact

fun adDialogBuilderClosedReference(activity: MainActivity) = activity::adDialogBuilder
