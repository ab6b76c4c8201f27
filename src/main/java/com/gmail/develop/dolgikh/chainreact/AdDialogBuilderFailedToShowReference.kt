/*
 * Returns activity::adDialogBuilder as a function reference bound to the activity passed in.
 */
package com.gmail.develop.dolgikh.chainreact

fun adDialogBuilderFailedToShowReference(activity: MainActivity) = activity::adDialogBuilder
