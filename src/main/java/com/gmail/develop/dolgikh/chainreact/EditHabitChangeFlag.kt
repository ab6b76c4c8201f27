/*
 * Records which settings an edit changes; areReasons is true when any did, and only then may
 * editHabit show the warning dialog.
 */
package com.gmail.develop.dolgikh.chainreact

class EditHabitChangeFlag(
    var fulfillInterval: Boolean = false,
    var insuranceInterval: Boolean = false,
    var nextHabitStart: Boolean = false,
    var insuranceAmount: Boolean = false
    ) {
    fun areReasons(): Boolean{
        return  fulfillInterval ||
                insuranceInterval ||
                nextHabitStart ||
                insuranceAmount
    }
}
