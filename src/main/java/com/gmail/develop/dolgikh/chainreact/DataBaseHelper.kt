package com.gmail.develop.dolgikh.chainreact

//Database var
const val DATABASE_NAME ="\u0421hainReact_DataBase"
const val TABLE_NAME ="HabitTable"
private const val DATABASE_VERSION = 4

/**
 * Column names are stored in existing databases, so renaming a constant changes which column
 * queries address.
 */
const val COL1="ID"
const val COL2="NAME"
const val COL3="ICON"
const val COL4="DESCRIPTION"
const val COL5="REASONS"
const val COL6="TODAY_RELEVANCE"
const val COL7="BOTTOM_DAYS_ROW_STATES"
const val COL8="STATE"
const val COL9="MISS_COMPLETE_FLAG"
const val COL10="COMPLETE_COUNT"
const val COL11="COMPLETE_TYPE"
const val COL12="COMPLETE_REPEATABILITY"
const val COL13="COMPLETE_DATE"
const val COL14="PREVIOUS_COMPLETE_DATE"
const val COL16="INSURANCE_REPEATABILITY"
const val COL17="INSURANCE_DATE"
const val COL18="INSURANCE_NUMBER"
const val COL19="INSURANCE_LEFT"
const val COL20="START_DATE"

/**
 * These columns sit beside the COL constants in the same table.
 */
const val NewCOL1="POSITION"
const val NewCOL2="NOTIFICATION_TIME"
