package com.gmail.develop.dolgikh.chainreact

class SingleHabitElement { //----------Main (head) habit element structure---------------------------
	var habitName: String = "Error"
	var habitCount = 0
	var habitIcon: String = "\u274c"
	var habitInsuranceNum: String = "null"
	var insuranceLeft = 0
	var missCompleteFlag: String = "null"
	var habitActiveState: Boolean = true
	var habitStartDate: String = "null"
	var todayHabitRelevance: Boolean = true
	var completeDate: String = "null" // date of habit last complete
	var previCompleteDate: String = "null"
	/**
	 * The long-click handler rewrites index 1 and keeps its case, so this string needs at least
	 * two characters.
	 */
	var bottomDaysRowEvents =
		"xxxx"
	var position = 0 // position in habit list
}
