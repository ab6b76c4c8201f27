/*
 * Collects the outcomes editHabit lists in the warning dialog; areResult is true if any is set,
 * and only then is the dialog shown.
 */
package com.gmail.develop.dolgikh.chainreact

class EditHabitResult( var newFulfillCounting: Boolean = false,
                       var newInsuranceCounting: Boolean = false,
                       var habitWillBeRelevant: Boolean = false,
                       var habitWillBeBlocked: Boolean = false) {
    fun areResult(): Boolean{
        return  newFulfillCounting ||
                newInsuranceCounting ||
                habitWillBeRelevant ||
                habitWillBeBlocked
    }
}
