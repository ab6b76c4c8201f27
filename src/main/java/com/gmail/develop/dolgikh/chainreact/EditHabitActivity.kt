package com.gmail.develop.dolgikh.chainreact

import androidx.fragment.app.Fragment

/**
 * Top-level list that lives for the whole process, shared by all activity instances.
 */
internal val complete_fragments = arrayListOf<Fragment>()
