/*
 * Keeps every habit as one row of an SQLite table and recalculates the rows each time the app
 * checks a new day. checkHabits walks the active rows, builds per-day arrays of required
 * completions and insurance restores between the stored dates and today, settles the days since
 * lastCheckDate, and writes each outcome through putHabitData while pushing dialog requests onto
 * MainActivity's stacks. Updates find rows by NAME, while getInformation and getEditHabitData find
 * them by POSITION. The user's current date is read once, when the helper is built, and every
 * method compares against that value. exportDataBase and importDataBase copy the raw database file
 * byte for byte.
 */
package com.gmail.develop.dolgikh.chainreact

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.WEEK_IN_MILLIS
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

//Database var
const val DATABASE_NAME ="\u0421hainReact_DataBase"
/**
 * The SQL and ContentValues calls below spell out "HabitTable" rather than reading this constant,
 * so the two have to be kept the same by hand.
 */
const val TABLE_NAME ="HabitTable"
/**
 * When a stored file has a lower version, SQLiteOpenHelper runs onUpgrade on open; that rebuild
 * expects the old table to have an INSURANCE_TYPE column and no POSITION or NOTIFICATION_TIME
 * columns.
 */
private const val DATABASE_VERSION = 4

/**
 * Column names of HabitTable. The queries in this class write the same names as literals, so
 * renaming a column means changing both. Most columns are TEXT and hold numbers and the words
 * "true" or "false" as strings, turned back with toInt and toBoolean on read.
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
 * Columns that onUpgrade's rebuild adds: POSITION is filled with each row's cursor index after the
 * copy, while NOTIFICATION_TIME is left null.
 */
const val NewCOL1="POSITION"
const val NewCOL2="NOTIFICATION_TIME"

// Функциональный класс по работе с базой данных
class DataBaseHelper (val context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    // Текущая дата пользователя
    private val userCurrentDate = AppAssistant.getUserCurrentDate(context)

    // Создание базы данных
    override fun onCreate(db: SQLiteDatabase) {
        // POSITION is the only INTEGER column besides ID; every other value, counts and flags
        // included, is stored as TEXT. COMPLETE_DATE, INSURANCE_DATE and START_DATE hold
        // dd.MM.yyyy strings, and COMPLETE_DATE may carry a trailing "start" marker that several
        // methods test with contains("start").
        db.execSQL("CREATE TABLE HabitTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                   "NAME TEXT, ICON TEXT, POSITION INTEGER, DESCRIPTION TEXT, REASONS TEXT, " +
                   "NOTIFICATION_TIME TEXT, TODAY_RELEVANCE TEXT, BOTTOM_DAYS_ROW_STATES TEXT, " +
                   "STATE TEXT, MISS_COMPLETE_FLAG TEXT, COMPLETE_COUNT TEXT, " +
                   "COMPLETE_TYPE TEXT, COMPLETE_REPEATABILITY TEXT, COMPLETE_DATE TEXT, " +
                   "PREVIOUS_COMPLETE_DATE TEXT, INSURANCE_REPEATABILITY TEXT, " +
                   "INSURANCE_DATE TEXT, INSURANCE_NUMBER TEXT, INSURANCE_LEFT TEXT, " +
                   "START_DATE TEXT)")
    }

    // Обновление базы данных
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Создаем вспомогательную таблицу
        db.execSQL("CREATE TEMPORARY TABLE temp_table (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                   "NAME TEXT, ICON TEXT, DESCRIPTION TEXT, REASONS TEXT, TODAY_RELEVANCE TEXT, " +
                   "BOTTOM_DAYS_ROW_STATES TEXT, STATE TEXT, MISS_COMPLETE_FLAG TEXT, " +
                   "COMPLETE_COUNT TEXT, COMPLETE_TYPE TEXT, COMPLETE_REPEATABILITY TEXT, " +
                   "COMPLETE_DATE TEXT, PREVIOUS_COMPLETE_DATE TEXT, INSURANCE_TYPE TEXT, " +
                   "INSURANCE_REPEATABILITY TEXT, INSURANCE_DATE TEXT, INSURANCE_NUMBER TEXT, " +
                   "INSURANCE_LEFT TEXT, START_DATE TEXT);")

        // Копируем в нее старую таблицу
        db.execSQL("INSERT INTO temp_table SELECT ID TEXT, NAME TEXT, ICON TEXT, DESCRIPTION " +
                   "TEXT, REASONS TEXT, TODAY_RELEVANCE TEXT, BOTTOM_DAYS_ROW_STATES TEXT, STATE " +
                   "TEXT, MISS_COMPLETE_FLAG TEXT, COMPLETE_COUNT TEXT, COMPLETE_TYPE TEXT, " +
                   "COMPLETE_REPEATABILITY TEXT, COMPLETE_DATE TEXT, PREVIOUS_COMPLETE_DATE TEXT, "
                   + "INSURANCE_TYPE TEXT, INSURANCE_REPEATABILITY TEXT, INSURANCE_DATE TEXT, " +
                   "INSURANCE_NUMBER TEXT, INSURANCE_LEFT TEXT, START_DATE TEXT FROM HabitTable")

        // Удаляем старую таблицу
        db.execSQL("DROP TABLE HabitTable")

        // Создаем новую таблицу HabitTable
        db.execSQL("CREATE TABLE HabitTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, " +
                   "ICON TEXT, POSITION INTEGER, DESCRIPTION TEXT, REASONS TEXT, NOTIFICATION_TIME " +
                   "TEXT, TODAY_RELEVANCE TEXT, BOTTOM_DAYS_ROW_STATES TEXT, STATE TEXT, " +
                   "MISS_COMPLETE_FLAG TEXT, COMPLETE_COUNT TEXT, COMPLETE_TYPE TEXT, " +
                   "COMPLETE_REPEATABILITY TEXT, COMPLETE_DATE TEXT, PREVIOUS_COMPLETE_DATE TEXT, "
                   + "INSURANCE_REPEATABILITY TEXT, INSURANCE_DATE TEXT, INSURANCE_NUMBER TEXT, " +
                   "INSURANCE_LEFT TEXT, START_DATE TEXT);")

        // Копируем данные из вспомогательной таблицы
        db.execSQL("INSERT INTO HabitTable SELECT ID INTEGER, NAME TEXT, ICON TEXT, null, " +
                   "DESCRIPTION TEXT, REASONS TEXT, null, TODAY_RELEVANCE TEXT, " +
                   "BOTTOM_DAYS_ROW_STATES TEXT, STATE TEXT, MISS_COMPLETE_FLAG TEXT, " +
                   "COMPLETE_COUNT TEXT, COMPLETE_TYPE TEXT, COMPLETE_REPEATABILITY TEXT, " +
                   "COMPLETE_DATE TEXT, PREVIOUS_COMPLETE_DATE TEXT, " +
                   "INSURANCE_REPEATABILITY TEXT, INSURANCE_DATE TEXT, " +
                   "INSURANCE_NUMBER TEXT, INSURANCE_LEFT TEXT, START_DATE TEXT FROM temp_table")

        // Удаляем вспомогательную таблицу
        db.execSQL("DROP TABLE temp_table")

        // В цикле от 0 до размера таблицы HabitTable
        val cursor = db.rawQuery("SELECT * FROM HabitTable", null)
        // After the rebuild each row gets POSITION equal to its index in the order this unsorted
        // query returns rows, so a table of three rows gets positions 0, 1 and 2.
        if (cursor.count != 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val valuesTable = ContentValues()
                val tempID = cursor.getString(cursor.getColumnIndex("ID"))

                // Если INSURANCE_REPEATABILITY содержит T или F, то это старый формат
                val tempStr = cursor.getString(cursor.getColumnIndex("INSURANCE_REPEATABILITY"))
                // A value containing 'T' or 'F', such as a weekday pattern, is replaced by
                // "5temp". checkHabits and getInformation cut everything from "temp" on and use
                // the "5", and EditHabitActivity sets v1Extention when it sees the marker. A plain
                // number such as "3" is left as it is.
                if (tempStr.contains('T') || tempStr.contains('F')) {
                    // Если так, то помечаем как старый формат, чтобы можно было корректно обработать
                    valuesTable.put("INSURANCE_REPEATABILITY", "5temp")
                }
                valuesTable.put("POSITION", i)

                // Rows are addressed by ID. Only POSITION and, for old-format rows,
                // INSURANCE_REPEATABILITY are written; every other column keeps the value copied
                // through temp_table.
                db.update("HabitTable", valuesTable, "ID = ?", arrayOf(tempID))
                cursor.moveToNext()
            }
        }
        cursor.close()
    }

    // Добавление новой привычки
    fun addNewHabit (HabitName: String, HabitIcon: String, HabitDescription: String,
                     habitCompleteType: Char, HabitCompleteRepeatability: String, HabitSetDate: String,
                     HabitInsuranceRepeatability: String, habitInsuranceNum: Int,
                     todayRelevance: Boolean, bottomDaysRowEvents: String): Int{
        // Returns the new row ID, or -1 when any row, active or deactivated, already has this
        // name; db.insert also yields -1 when the insert fails.
        val db = this.writableDatabase
        val cursor: Cursor? = db.query("HabitTable", arrayOf("START_DATE"), "NAME = ?",
                                       arrayOf(HabitName), null, null, null)
        var rowId: Long = -1

        // Если привычка уже была создана когда-либо, то ее не сохраняем
        if (!(cursor != null && cursor.moveToFirst())) {
            // Сохраняем данные в таблицу Habit
            val valuesTable = ContentValues()
            // The new habit takes the current row count as its POSITION, which puts it after the
            // others: with rows at 0, 1 and 2 it gets 3.
            val position = DatabaseUtils.queryNumEntries(db, "HabitTable")
            valuesTable.put("NAME", HabitName)
            valuesTable.put("ICON", HabitIcon)
            valuesTable.put("DESCRIPTION", HabitDescription)
            valuesTable.put("POSITION", position)
            // REASONS gets the four-letter text "null", not an SQL NULL value.
            valuesTable.put("REASONS", "null")
            if (todayRelevance)  // В день создания ставим на сегодня привычку
                valuesTable.put("TODAY_RELEVANCE", "true")
            else
                valuesTable.put("TODAY_RELEVANCE", "false")
            valuesTable.put("BOTTOM_DAYS_ROW_STATES", bottomDaysRowEvents)

            // Включить новую привычку на вкладке, сделать ее по умолчанию не пропущенной
            valuesTable.put("STATE", "true")
            valuesTable.put("MISS_COMPLETE_FLAG", "false")
            // COMPLETE_COUNT goes in as the number 0, but the column has TEXT affinity, so it is
            // stored as text and readers parse it back with toInt.
            valuesTable.put("COMPLETE_COUNT", 0)

            // Ставим дату начала привычки в обе даты
            valuesTable.put("COMPLETE_TYPE", habitCompleteType.toString())
            valuesTable.put("COMPLETE_REPEATABILITY", HabitCompleteRepeatability)
            // The "start" suffix is what checkHabits, editHabit and EditHabitActivity test with
            // contains("start"). DateFormat.parse(String) stops after the leading dd.MM.yyyy, so
            // the suffixed value still parses to the set date.
            valuesTable.put("COMPLETE_DATE", "$HabitSetDate" + "start")
            // An empty PREVIOUS_COMPLETE_DATE is also the value checkHabits writes to every row at
            // the end of each run.
            valuesTable.put("PREVIOUS_COMPLETE_DATE", "")
            valuesTable.put("INSURANCE_REPEATABILITY", HabitInsuranceRepeatability)
            valuesTable.put("INSURANCE_DATE", HabitSetDate)

            // Кол-во страховок пишется дважды, потому что это изначальное значение и текущее
            valuesTable.put("INSURANCE_NUMBER", habitInsuranceNum)
            // INSURANCE_NUMBER keeps the allowance as set and INSURANCE_LEFT the count still
            // available; checkHabits lowers INSURANCE_LEFT by one for each missed required day.
            valuesTable.put("INSURANCE_LEFT", habitInsuranceNum)
            valuesTable.put("START_DATE", HabitSetDate)

            // Вставляем в таблицу строку
            rowId = db.insert("HabitTable", null, valuesTable)
        }
        db.close()
        cursor?.close()
        return rowId.toInt()
    }

    // Редактирование данных привычки
    fun editHabit (oldHabitName: String, newHabitName: String, HabitIcon: String,
                   HabitDescription: String, completeType: Char, HabitCompleteRepeatability: String,
                   HabitInsuranceRepeatability: String, HabitInsuranceNumber: String,
                   insuranceLeft: Int, HabitStartDate: String, HabitSetDate: String,
                   bottomDaysRowEvents: String, rearrangeSequence: Boolean, blockHabitFlag: Boolean): Boolean{
        // The row is found by oldHabitName. Returns false when newHabitName differs and already
        // belongs to another row, or when the update throws; an update that matches no row still
        // returns true.
        val db = this.writableDatabase
        var flagBase = true

        // The duplicate check runs only on a rename, so saving under the unchanged name is not
        // blocked by the habit's own row.
        if (oldHabitName != newHabitName) {
            // Проверяем, может привычка такая уже есть.
            val cursor: Cursor? = db.query("HabitTable", arrayOf("START_DATE"), "NAME = ?",
                                           arrayOf(newHabitName), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close()
                flagBase = false
            }
        }

        if (flagBase) {
            // Сохранение значений в таблице для ввода данных
            val valuesTable = ContentValues()
            // These columns are overwritten on every successful edit, whatever the edit mode.
            // START_DATE receives the caller's HabitSetDate, not HabitStartDate;
            // EditHabitEditAction passes the activity's habitSetDate there.
            valuesTable.put("NAME", newHabitName)
            valuesTable.put("ICON", HabitIcon)
            valuesTable.put("DESCRIPTION", HabitDescription)
            valuesTable.put("COMPLETE_TYPE", "$completeType")
            valuesTable.put("COMPLETE_REPEATABILITY", HabitCompleteRepeatability)
            valuesTable.put("INSURANCE_REPEATABILITY", HabitInsuranceRepeatability)
            valuesTable.put("INSURANCE_NUMBER", HabitInsuranceNumber)
            valuesTable.put("INSURANCE_LEFT", insuranceLeft)
            valuesTable.put("START_DATE", HabitSetDate)
            valuesTable.put("BOTTOM_DAYS_ROW_STATES", bottomDaysRowEvents)
            // PREVIOUS_COMPLETE_DATE set to "habedit" lasts only until the next checkHabits run,
            // which clears the column on every row; EditHabitActivity reads the marker and then
            // leaves out its blocked reason and result.
            if (blockHabitFlag) {
                // Указываем, что есть новые данные для обработки
                valuesTable.put("PREVIOUS_COMPLETE_DATE", "habedit")
            }

            // Если нужно перетереть в бд существующие даты
            if (rearrangeSequence) {
                // With rearrangeSequence false, COMPLETE_DATE, INSURANCE_DATE and TODAY_RELEVANCE
                // stay as stored. HabitStartDate is compared with the date captured when this
                // helper was built: a start on another day moves both dates there and marks
                // COMPLETE_DATE with "start", so a future start sends the row into checkHabits'
                // future-date branch.
                if (HabitStartDate != userCurrentDate) {
                    // Дата начала не сегодня - переносим на нее даты выполнения и страховки
                    valuesTable.put("COMPLETE_DATE", "$HabitStartDate" + "start")
                    valuesTable.put("INSURANCE_DATE", HabitStartDate)
                    valuesTable.put("TODAY_RELEVANCE", "false")
                }
                else {
                    // Дата начала - сегодня, учитываем отметку сегодняшнего дня
                    valuesTable.put("INSURANCE_DATE", HabitStartDate)
                    // In the four-cell row, index 0 is yesterday, 1 today, and 2 and 3 the next
                    // two days, as checkHabits fills them. For 'C', 'c', 'F' or 'f' in today's
                    // cell, COMPLETE_DATE becomes the start date without "start" and the row is
                    // flagged "habedit". For 'R' or 'r' the habit stays relevant today with a
                    // "start" date. Any other value, such as 'x', only records the start.
                    when (bottomDaysRowEvents[1]) {
                        // Дата выполнения - дата начала, помечаем, что были новые обработки
                        'C', 'c' -> {
                            valuesTable.put("PREVIOUS_COMPLETE_DATE", "habedit")
                            valuesTable.put("COMPLETE_DATE", HabitStartDate)
                        }
                        // Дата выполнения - дата начала, помечаем, что были новые обработки
                        'F', 'f' -> {
                            valuesTable.put("PREVIOUS_COMPLETE_DATE", "habedit")
                            valuesTable.put("COMPLETE_DATE", HabitStartDate)
                        }
                        // Привычка актуальна сегодня
                        'R', 'r' -> {
                            valuesTable.put("TODAY_RELEVANCE", "true")
                            valuesTable.put("COMPLETE_DATE", "$HabitStartDate" + "start")
                        }
                        else ->  // Иначе только ставим дату начала
                            valuesTable.put("COMPLETE_DATE", "$HabitStartDate" + "start")
                    }
                }
            }

            // Обновляем строку таблицы
            try { db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(oldHabitName)) }
            catch (e: Exception) { flagBase = false }
        }
        return flagBase
    }

    // Удаление привычки
    fun deleteHabit(habitName: String): Boolean{
        // Deletes every row with this name. The other rows keep their POSITION values, so gaps
        // remain; getHabitList's ORDER BY POSITION still keeps their relative order, and lookups
        // by POSITION still find them.
        val db = this.writableDatabase
        var flag = true

        // Удаляем текущую привычку
        try { db.delete("HabitTable", "NAME = ?", arrayOf(habitName)) }
        catch (e: Exception) { flag = false }

        db.close()
        return flag
    }

    // Метод собирает привычки, актуальные на сегодня, в стек пропущенных отметок
    fun checkMarkOmissions(): Boolean{
        // Walks the rows from the last back to the first. Each row whose TODAY_RELEVANCE is "true"
        // pushes a six-element array onto MainActivity.markOmissionStack: name, icon, completion
        // count and INSURANCE_LEFT as Int, then INSURANCE_NUMBER and the days row as strings.
        // Returns true when at least one row was pushed. The context must be a MainActivity, or
        // the cast throws ClassCastException.
        val db = this.readableDatabase
        var flag = false
        val cursor = db.rawQuery("SELECT * FROM HabitTable", null)

        // Если не пусто
        if (cursor.count != 0) {
            cursor.moveToLast()
            for (i in 0 until cursor.count) {
                // Проверяем привычки на сегодня
                if (cursor.getString(cursor.getColumnIndex("TODAY_RELEVANCE")) == "true") {
                    flag = true
                    // Кладем основную информацию о привычке в стек
                    val habitName = cursor.getString(cursor.getColumnIndex("NAME"))
                    val habitIcon = cursor.getString(cursor.getColumnIndex("ICON"))
                    val habitCount = cursor.getString(cursor.getColumnIndex("COMPLETE_COUNT")).toInt()
                    val insuranceLeft = cursor.getString(cursor.getColumnIndex("INSURANCE_LEFT")).toInt()
                    val insuranceNum = cursor.getString(cursor.getColumnIndex("INSURANCE_NUMBER"))
                    val bottomDaysRowEvents = cursor.getString(cursor.getColumnIndex("BOTTOM_DAYS_ROW_STATES"))
                    (context as MainActivity).markOmissionStack.push(arrayOf(habitName, habitIcon, habitCount,
                                                                             insuranceLeft, insuranceNum, bottomDaysRowEvents))
                }
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        db.close()
        return flag
    }

    // Метод деактивации привычек на вкладке заданий
    fun irrelivateHabits () {
        // Marks every row, active or not, as not relevant today. putHabitData, editHabit,
        // addNewHabit, userComplete and userFail are the writers that can set it to "true" again.
        val db = this.readableDatabase
        db.execSQL("UPDATE HabitTable SET TODAY_RELEVANCE = 'false'")
    }

    // Главный метод, в котором происходит обработка данных и расчет привычек
    fun checkHabits(lastCheckDate: String){
        // lastCheckDate must be a dd.MM.yyyy date no later than the helper's current date; the
        // days after it, up to today, are the ones settled here. Inactive rows are skipped and
        // left unchanged. A COMPLETE_DATE of today or earlier leads to settling missed days and
        // insurance restores, while a future one only fills the upcoming cells of the days row.
        // Dialog requests 'R', 'L', 'P', 'M' and 'D' go to MainActivity.startDialogsStack, so the
        // context must be a MainActivity.
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM HabitTable", null)

        // Если не пусто
        if (cursor.count != 0) {
            cursor.moveToFirst()
            // Each row is read in full first. MISS_COMPLETE_FLAG counts only up to its first '-',
            // so "true-..." reads as true. insuranceFlag then carries from one day to the next in
            // the loop below and is stored back as MISS_COMPLETE_FLAG.
            for (i in 0 until cursor.count) {
                // Обработка привычки по отдельности
                val habitName = cursor.getString(cursor.getColumnIndex("NAME"))

                // Флаг пропуска выполнения
                var insuranceFlag = cursor.getString(cursor.getColumnIndex("MISS_COMPLETE_FLAG"))
                    .substringBefore('-').toBoolean()
                var completeDate = cursor.getString(cursor.getColumnIndex("COMPLETE_DATE"))
                val completeRepeatability = cursor.getString(cursor.getColumnIndex("COMPLETE_REPEATABILITY"))
                // INSURANCE_NUMBER may be a plain number or a composed string such as "3old-new5";
                // only the part after "new" is used, and only when a restore day is reached below.
                var insuranceNum = cursor.getString(cursor.getColumnIndex("INSURANCE_NUMBER"))
                var insuranceLeft = cursor.getString(cursor.getColumnIndex("INSURANCE_LEFT")).toInt()
                var insuranceDate = cursor.getString(cursor.getColumnIndex("INSURANCE_DATE"))
                var insuranceRepeatability = cursor.getString(cursor.getColumnIndex("INSURANCE_REPEATABILITY"))
                val completeType = cursor.getString(cursor.getColumnIndex("COMPLETE_TYPE"))
                val bottomDaysRowEvents = cursor.getString(cursor.getColumnIndex("BOTTOM_DAYS_ROW_STATES"))
                val startDate = cursor.getString(cursor.getColumnIndex("START_DATE"))

                // Если это привычка в старом формате
                if (insuranceRepeatability.contains("temp"))
                    // Old-format values such as "5temp" become "5" for this run only; putHabitData
                    // does not write this column, so the stored value keeps its marker.
                    insuranceRepeatability = insuranceRepeatability.substringBefore("temp")

                // Проверяем, активная ли привычка
                if (cursor.getString(cursor.getColumnIndex("STATE")).toBoolean()) {

                    // Дата текущего дня
                    val indexDate = AppConstant.dateFormat.parse(userCurrentDate)!!

                    // Переводим даты привычки и последней проверки в Date
                    val indexCompleteDate = AppConstant.dateFormat.parse(completeDate)!!
                    // Like COMPLETE_DATE above, which parses despite a "start" suffix because
                    // DateFormat.parse(String) stops after the date, these strings must begin with
                    // dd.MM.yyyy or parse throws.
                    val indexInsuranceDate = AppConstant.dateFormat.parse(insuranceDate)!!
                    val indexLastCheckDate = AppConstant.dateFormat.parse(lastCheckDate)!!

                    // Массив, где будет сохранено строковое представление (4 для 4 дней)
                    var bottomDaysMarks = arrayOfNulls<Char>(4)
                    // Four cells for yesterday, today, tomorrow and the day after, all starting as
                    // 'x'. Below, 'r' is written where completion is required, and a cell is
                    // turned uppercase where insurance is restored on that day.
                    for (j in 3 downTo 0) {
                        bottomDaysMarks[j] = 'x'
                    }

                    // Разница между датой привычки и текущим днем в милисекундах
                    val difference = indexDate.time - indexCompleteDate.time

                    // Если дата выполнения не в будущем
                    if (difference >= 0) {
                        // Количество дней от даты выполнения до сегодня
                        var completeShift = (difference / DAY_IN_MILLIS).toInt()
                        // Cells run from COMPLETE_DATE to the day after tomorrow. With
                        // COMPLETE_DATE two days ago, completeShift is 2 and the 5 cells are [two
                        // days ago, yesterday, today, tomorrow, day after], so index completeShift
                        // is today.
                        val idxCompletePlusDays = completeShift + 1 + 2

                        // Создание массива по длине, при этом проблема завершающих дней, поэтому +2
                        var idxNeedMarks = arrayOfNulls<Char>(idxCompletePlusDays)
                        // 'D' marks every N-th cell from COMPLETE_DATE in place, so its return
                        // value is not needed; N = 2 over 5 cells gives T F T F T. 'W' follows the
                        // weekly pattern from COMPLETE_DATE's weekday. 'M' leaves every cell 'F',
                        // so a monthly habit never requires a day here.
                        for (j in 0 until idxCompletePlusDays) {
                            idxNeedMarks[j] = 'F'  // F - значит не отмечено
                        }
                        // 1.1 Запустить высчитывание фш
                        when (completeType) {
                            // Ежедневка
                            "D" -> getDaysCompleteArray(idxNeedMarks, completeRepeatability.toInt())
                            // Еженедельно
                            "W" -> idxNeedMarks = getWeeksCompleteArray(idxNeedMarks,
                                                                        completeRepeatability, completeDate)
                            // Ежемесячно - не обрабатывается
                            "M" -> run {}
                        }

                        // Две последние ячейки переносим в нижнюю строку дней
                        if (idxNeedMarks[idxNeedMarks.size - 1] == 'T')
                            // The last two cells are tomorrow and the day after. They only fill
                            // the preview cells and are cut off before missed days are counted.
                            bottomDaysMarks[3] = 'r'
                        if (idxNeedMarks[idxNeedMarks.size - 2] == 'T')
                            bottomDaysMarks[2] = 'r'

                        // Обрезаем, так как положили в отдельную переменную
                        idxNeedMarks = idxNeedMarks.copyOfRange(0, idxNeedMarks.size - 2)

                        // Разница между датой для фс и текущим днем в милисекундах
                        val diff2 = indexDate.time - indexInsuranceDate.time

                        // Битовый массив что использованы на страховке
                        var idxNeedMarks2 = arrayOfNulls<Char>(idxCompletePlusDays - 2)
                        // Insurance cells default to '-' for every day from COMPLETE_DATE to
                        // today. That default remains when INSURANCE_DATE is still in the future.
                        for (j in 0 until idxCompletePlusDays - 2) {
                            idxNeedMarks2[j] = '-'
                        }

                        // Когда уже началось страховаться
                        if (diff2 >= 0) {
                            // Insurance cells run from INSURANCE_DATE to the day after tomorrow,
                            // and every M-th one from INSURANCE_DATE is a restore day '+'. With
                            // INSURANCE_DATE three days ago and M = 2, the six cells are + - + - +
                            // -, so yesterday and tomorrow are restore days. M must be at least 1.
                            val idxInsurancePlusDays = (diff2 / DAY_IN_MILLIS).toInt() + 1 + 2

                            // Создание массива по длине, при этом проблема завершающих дней, поэтому +3
                            val idxNeedMarksInsurance = arrayOfNulls<Char>(idxInsurancePlusDays)
                            for (j in 0 until idxInsurancePlusDays) {
                                idxNeedMarksInsurance[j] = '-'
                            }

                            // 1.2 Запустить высчитывание фс
                            // Ежедневка
                            idxNeedMarks2 = getDaysInsuranceArray(idxNeedMarksInsurance,
                                                                  insuranceRepeatability.toInt())

                            // Восполнение страховки в последние две ячейки - помечаем заглавной буквой
                            if (idxNeedMarksInsurance[idxNeedMarksInsurance.size - 1] == '+')
                                // A restore day on tomorrow or the day after turns that preview
                                // cell uppercase, 'x' to 'X' or 'r' to 'R'.
                                bottomDaysMarks[3] = bottomDaysMarks[3]?.uppercaseChar()

                            if (idxNeedMarksInsurance[idxNeedMarksInsurance.size - 2] == '+')
                                bottomDaysMarks[2] = bottomDaysMarks[2]?.uppercaseChar()

                            // Если это самый первый запуск, то нужно подсветить день
                            if (completeDate.contains("start")) {
                                // For a habit still marked "start", today's cell turns uppercase
                                // only on START_DATE itself. Otherwise it follows whether today,
                                // the third cell from the end, is a restore day.
                                if (userCurrentDate == startDate)
                                    bottomDaysMarks[1] = bottomDaysMarks[1]?.uppercaseChar()
                            }
                            else
                                if (idxNeedMarksInsurance[idxNeedMarksInsurance.size - 3] == '+')
                                    bottomDaysMarks[1] = bottomDaysMarks[1]?.uppercaseChar()

                            // Обрезаем, так как две ячейки перенесли
                            idxNeedMarks2 = idxNeedMarksInsurance.copyOfRange(0,
                                                                              idxNeedMarksInsurance.size - 2)
                        }

                        // 2. Уравнять их размеры при необходимости
                        // Если массив страховки короче
                        if (idxNeedMarks2.size - idxNeedMarks.size < 0) {
                            // Both arrays must end on today. A shorter insurance array is
                            // right-aligned into one of the completion array's length, with '-' in
                            // front: sizes 5 and 3 give len2 = -2, so positions 2 to 4 take
                            // insurance cells 0 to 2. A longer insurance array keeps only its last
                            // cells.
                            val bitArrayTemp = arrayOfNulls<Char>(idxNeedMarks.size)
                            for (j in bitArrayTemp.indices) {
                                bitArrayTemp[j] = '-'
                            }
                            val len2 = idxNeedMarks2.size - idxNeedMarks.size
                            for (j in -len2 until idxNeedMarks.size) {
                                bitArrayTemp[j] = idxNeedMarks2[j + len2]
                            }
                            idxNeedMarks2 = bitArrayTemp
                        }
                        // Если он длиннее
                        else if (idxNeedMarks2.size - idxNeedMarks.size > 0) {
                            idxNeedMarks2 = idxNeedMarks2.copyOfRange(idxNeedMarks2.size - idxNeedMarks.size,
                                idxNeedMarks2.size )
                        }

                        // Смотрим, когда программа запускалась последний раз, чтоб не повторять действия
                        // по два раза, и обрезаем уже обработанные дни
                        val count = ((indexDate.time - indexLastCheckDate.time) / DAY_IN_MILLIS).toInt()
                        // count is the number of days since lastCheckDate, and only the last count
                        // + 1 cells, from lastCheckDate to today, are kept. With 5 cells and a
                        // check yesterday, idxForCut is 3 and two cells remain. When lastCheckDate
                        // lies before COMPLETE_DATE, idxForCut is negative and every cell is kept.
                        val idxForCut = idxNeedMarks.size - count - 1

                        if (idxForCut >= 0) {
                            idxNeedMarks2 = idxNeedMarks2.copyOfRange(idxForCut, idxNeedMarks2.size)
                            idxNeedMarks = idxNeedMarks.copyOfRange(idxForCut, idxNeedMarks.size)
                        }

                        // Последняя проверка была вчера и сохраненная отметка того дня - заглавная
                        val flagLaunch2DaysAgo = count == 1 && bottomDaysRowEvents[1].isUpperCase()

                        // The first kept cell is the previous check's day, which that run handled
                        // as its today. A restore there is turned into 'x' so the loop below does
                        // not apply it a second time.
                        if (idxNeedMarks2.isNotEmpty()) {
                            // Убираем плюсик, если он в первой ячейке на данные сутки,
                            // чтоб не +-, а простое отсутствие галочки было отмечено
                            if (idxNeedMarks2[0] == '+') {
                                idxNeedMarks2[0] = 'x'
                            }
                        }

                        // Если выполнение было в день последней проверки, этот день уже обработан
                        if (lastCheckDate == completeDate.substring(0, 10) && !completeDate.contains("start")) {
                            // When COMPLETE_DATE, without "start", equals lastCheckDate, that
                            // day's cell is dropped from both arrays. Its required 'T' would
                            // otherwise be counted below as a missed day.
                            idxNeedMarks2 = idxNeedMarks2.copyOfRange(1, idxNeedMarks2.size)
                            idxNeedMarks = idxNeedMarks.copyOfRange(1, idxNeedMarks.size)
                        }

                        // 4. Если последняя проверка была вчера, берем вчерашнюю отметку из сохраненной строки
                        if (indexLastCheckDate.time == indexDate.time - DAY_IN_MILLIS) {
                            // Yesterday's cell copies the stored row's today cell when the last
                            // check was exactly one day ago. If yesterday is still a required cell
                            // in the kept window, the next step overrides it with 'f'.
                            bottomDaysMarks[0] = bottomDaysRowEvents[1]
                        }

                        // Вчера требовалось выполнение - помечаем вчерашний день
                        if (idxNeedMarks.size >= 2)
                            // idxNeedMarks[size - 2] is yesterday only while at least two cells
                            // remain.
                            if (idxNeedMarks[idxNeedMarks.size - 2] == 'T') {
                                bottomDaysMarks[0] = 'f'
                            }

                        // Сохраняем заглавную отметку вчерашнего дня
                        if (flagLaunch2DaysAgo) {
                            // Uppercase is carried over when the previous check was yesterday and
                            // the stored today cell was uppercase.
                            bottomDaysMarks[0] = bottomDaysMarks[0]?.uppercaseChar()
                        }

                        // 3. Сравнение двух битовых массив Обработка пропущенных/выполненных привычек +
                        // расчет фш/фс
                        var missComplete = 0  // количество пропущенных выполнений
                        // secondEntry will hold how many days before today the latest restore day
                        // in the window falls, with -1 meaning none. completeShift is reused the
                        // same way below for the latest missed day.
                        var secondEntry = -1
                        // Флаг для завершающего дня
                        var todayRelevanceFLAG = false
                        // Cells are walked oldest first; cell j - 1 is today when j equals the
                        // size. On a restore day '+', the allowance is the number after "new" in
                        // INSURANCE_NUMBER, or the whole string when it has no "new". Without a
                        // pending miss it resets INSURANCE_LEFT and queues 'R' if the value
                        // changed. After a miss, a lower allowance replaces INSURANCE_LEFT with an
                        // 'L' dialog, and a different higher one only queues 'P'. Each required
                        // past day then costs one insurance and raises insuranceFlag. A required
                        // today sets today's cell to 'r' or 'R' and keeps the habit relevant.
                        for (j in 1..idxNeedMarks.size) {
                            // День восполнения страховки
                            if (idxNeedMarks2[j - 1] == '+') {
                                // Число страховок после префикса new
                                val compensation = insuranceNum.substringAfter("new")

                                if (!insuranceFlag) {
                                    // Example: INSURANCE_NUMBER "3old-new5" gives 5. If
                                    // INSURANCE_LEFT is already 5, only the number is rewritten as
                                    // "5"; otherwise INSURANCE_LEFT becomes 5 and an 'R' dialog is
                                    // queued.
                                    if (insuranceLeft == compensation.toInt())
                                        insuranceNum = compensation
                                    else {
                                        insuranceLeft = compensation.toInt()
                                        insuranceNum = compensation
                                        (context as MainActivity).startDialogsStack.push(arrayOf('R',
                                                                                                    habitName, compensation))
                                    }
                                }
                                else {
                                    // Если ее текущее значение меньше допустимого
                                    when {
                                        // In this branch insuranceNum keeps its composed form;
                                        // only INSURANCE_LEFT can change, and only downward.
                                        compensation.toInt() < insuranceLeft -> {
                                            insuranceLeft = compensation.toInt()
                                            (context as MainActivity).startDialogsStack.push(arrayOf('L',
                                                                                                        habitName, compensation))
                                        }
                                        // Иначе, если не равно
                                        compensation.toInt() != insuranceLeft -> {
                                            (context as MainActivity).startDialogsStack.push(arrayOf('P',
                                                                                                        habitName, compensation))
                                        }
                                    }
                                }
                                // Сбрасываем флаг пропуска
                                insuranceFlag = false
                                // Сохраняем смещение дня восполнения страховки
                                secondEntry = idxNeedMarks2.size - j

                                // День, в который требовалось выполнение
                                if (idxNeedMarks[j - 1] == 'T') {
                                    // Сегодняшний день
                                    if (j == idxNeedMarks.size) {
                                        bottomDaysMarks[1] = if (bottomDaysMarks[1]?.isUpperCase() == true)
                                                                     'R' else 'r'

                                        todayRelevanceFLAG = true
                                    }
                                    else {
                                        missComplete++
                                        // Сохраняем смещение дня пропуска
                                        completeShift = idxNeedMarks.size - j
                                        // completeShift now counts the days from this missed day
                                        // to today: the 3rd of 4 cells gives 1, that is yesterday.
                                        insuranceLeft--

                                        // Если страховка пропущена, то поднимаем флаг
                                        insuranceFlag = true
                                    }
                                }
                            }
                            else
                                // День, в который требовалось выполнение
                                if (idxNeedMarks[j - 1] == 'T') {
                                    // Сегодняшний день
                                    if (j == idxNeedMarks.size) {
                                        bottomDaysMarks[1] = if (bottomDaysMarks[1]?.isUpperCase() == true)
                                            'R' else 'r'

                                        todayRelevanceFLAG = true
                                    }
                                    else { // Пропущенный день
                                        missComplete++
                                        // Сохраняем смещение дня пропуска
                                        completeShift = idxNeedMarks.size - j
                                        insuranceLeft--

                                        // Если страховка пропущена, то поднимаем флаг
                                        insuranceFlag = true
                                    }
                                }

                            // Страховки исчерпаны - деактивируем привычку и показываем соответствующий dialog
                            if (insuranceLeft < 0) {
                                // Running out stops this row at once: it is deactivated through
                                // deactivateHabit and the 'D' dialog is queued. The result below
                                // is not written, since insuranceLeft stays negative.
                                deactivateHabit(habitName)
                                (context as MainActivity).startDialogsStack.push(arrayOf('D', habitName, 0))
                                break
                            }
                        }

                        // Если привычка не исчерпала страховку, записываем результат
                        if (insuranceLeft >= 0) {
                            // Пересчитываем даты по сохраненным смещениям
                            if (secondEntry != -1) {
                                // The restore date moves to the latest restore day in the window:
                                // secondEntry 0 makes it today, and 2 makes it two days ago.
                                val c = AppAssistant.getUserCurrentCalendarDate(context)
                                c.add(Calendar.DATE, -secondEntry)
                                insuranceDate = AppConstant.dateFormat.format(c.time)
                            }
                            // Unless COMPLETE_DATE was today, it is rewritten from completeShift,
                            // which drops any "start" suffix. With no miss in the window the date
                            // stays the same; after a miss it becomes the latest missed day, so
                            // completeShift 1 gives yesterday.
                            if (difference != 0L) {
                                val c = AppAssistant.getUserCurrentCalendarDate(context)
                                c.add(Calendar.DATE, -completeShift)
                                completeDate = AppConstant.dateFormat.format(c.time)
                            }

                            // Сообщаем пользователю о пропусках
                            if (missComplete > 0)
                                (context as MainActivity).startDialogsStack.push(arrayOf('M', habitName, missComplete))

                            // Записываем в базу данных
                            putHabitData(habitName, insuranceLeft, insuranceNum, completeDate, insuranceDate,
                                         todayRelevanceFLAG, insuranceFlag, bottomDaysMarks.joinToString(""))

                        }
                        // Если деактивировали привычку, то ничего записывать не надо
                    }
                    // Дата выполнения в будущем
                    else if (difference < 0) {
                        // Если последняя проверка была вчера, берем вчерашнюю отметку из сохраненной строки
                        if (indexLastCheckDate.time == indexDate.time - DAY_IN_MILLIS) {
                            // For a future COMPLETE_DATE nothing is settled: INSURANCE_LEFT,
                            // INSURANCE_NUMBER and both dates are written back as read, and only
                            // yesterday's cell and the next two days' cells change.
                            bottomDaysMarks[0] = bottomDaysRowEvents[1]
                        }

                        // Дата выполнения не дальше чем через три дня
                        if (indexDate.time + DAY_IN_MILLIS * 3 > indexCompleteDate.time) {
                            // Дата выполнения - завтра
                            if (indexDate.time + DAY_IN_MILLIS * 2 > indexCompleteDate.time) {
                                // Tomorrow case: COMPLETE_DATE is less than two days ahead. A
                                // daily habit is due tomorrow, and with period "1" the day after
                                // as well. A weekly one reads the pattern at today's index plus
                                // one and plus two, wrapping to 0 at the end.
                                when (completeType) {
                                    "D" -> { // Ежедневка
                                        bottomDaysMarks[2] = 'r'

                                        // При повторении каждый день отмечаем и послезавтра
                                        if (completeRepeatability == "1")
                                            bottomDaysMarks[3] = 'r'
                                    }
                                    "W" -> { // Еженедельно
                                        // Дни, напр. пн, вт
                                        val repeatArray = completeRepeatability
                                        val dayOfWeek: Int = AppAssistant.getUserCurrentCalendarDate(context)
                                                                .get(Calendar.DAY_OF_WEEK) - 1
                                        // Weekday index with Monday as 0 and Sunday as 6.
                                        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
                                        // Saturday, so Sunday gives 0 and becomes 6, and Monday
                                        // gives 1 and becomes 0.
                                        val dayForWeeksArray = if (dayOfWeek == 0) 6 else dayOfWeek - 1

                                        // Если повторение двухнедельное и неделя четная, то сдвигаемся на вторую неделю
                                        val biWeeks = if (repeatArray.length > 7)
                                                        // For a 14-letter pattern, the week parity picks the
                                                        // half: whole weeks in the user date minus three
                                                        // days, taken modulo 2, and an even result adds 7.
                                                        // getWeeksCompleteArray and EditHabitActivity use
                                                        // the same formula, and the saved pattern is ordered
                                                        // by it.
                                                        if (((AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(context))!!.time
                                                                    - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS % 2).toInt() == 0)
                                                            7 else 0
                                                      else
                                                            0

                                        // Проверяем завтра и послезавтра
                                        var dayIndex = dayForWeeksArray + biWeeks
                                        for (l in 2..3) {
                                            dayIndex++
                                            if (dayIndex >= repeatArray.length)
                                                dayIndex = 0
                                            if (repeatArray[dayIndex] == 'T')
                                                bottomDaysMarks[l] = 'r'
                                        }
                                    }
                                } // end
                                // With insurance period "1" only the day-after-tomorrow cell is
                                // turned uppercase here.
                                if (insuranceRepeatability == "1")
                                    bottomDaysMarks[3] = bottomDaysMarks[3]?.uppercaseChar()
                            }
                            else {
                                // Дата выполнения - послезавтра
                                when (completeType) {
                                    "D" -> { // Ежедневка
                                        // Day-after-tomorrow case: COMPLETE_DATE is two days
                                        // ahead, so only cell 3 can be due.
                                        bottomDaysMarks[3] = 'r'
                                    }
                                    "W" -> { // Еженедельно
                                        // Дни, напр. пн, вт
                                        val repeatArray = completeRepeatability
                                        val dayOfWeek: Int = AppAssistant.getUserCurrentCalendarDate(context)
                                                                .get(Calendar.DAY_OF_WEEK) - 1
                                        val dayForWeeksArray = if (dayOfWeek == 0) 6 else dayOfWeek - 1

                                        // Если повторение двухнедельное и неделя четная, то сдвигаемся на вторую неделю
                                        val biWeeks = if (repeatArray.length > 7)
                                            if (((AppConstant.dateFormat.parse(AppAssistant.getUserCurrentDate(context))!!
                                                    .time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS % 2).toInt() == 0)
                                            7 else 0 else 0

                                        // Позиция послезавтрашнего дня с переходом через конец массива
                                        var dayIndex = dayForWeeksArray + biWeeks + 2
                                        // Today's index plus two, wrapped by hand. In a 7-letter
                                        // pattern Saturday 5 gives 7 = length, so Monday 0; Sunday
                                        // 6 gives 8 = length + 1, so Tuesday 1.
                                        if (dayIndex == repeatArray.length + 1)
                                            dayIndex = 1
                                        else if (dayIndex == repeatArray.length)
                                            dayIndex = 0
                                        if (repeatArray[dayIndex] == 'T')
                                            bottomDaysMarks[3] = 'r'
                                    }
                                }
                            } // end
                        }
                        // Записываем в базу данных
                        putHabitData(habitName, insuranceLeft, insuranceNum, completeDate, insuranceDate,
                                     false, insuranceFlag, bottomDaysMarks.joinToString(""))
                    }
                }
                cursor.moveToNext()
            }
        }
        // 5. Сбрасываем PREVIOUS_COMPLETE_DATE у всех привычек
        db.execSQL("UPDATE HabitTable SET PREVIOUS_COMPLETE_DATE = ''")

        // Закрываю
        cursor.close()
        db.close()
    }

    // Метод пишет в БД данные, которые затем нужно внести в список динамически
    private fun putHabitData(habitName: String, insuranceLeft: Int, insuranceNum: String,
                             completedDate: String, insuranceCompletedDate: String,
                             todayRelevance: Boolean, missCompleteFlag: Boolean, bottomDaysRowEvents: String){
        // Writes the results of one checkHabits pass to the row with this name. An exception from
        // the update is dropped, and the row then keeps its old values.
        val db = this.writableDatabase
        val valuesTable = ContentValues()
        valuesTable.put("INSURANCE_LEFT", insuranceLeft)
        valuesTable.put("INSURANCE_NUMBER", insuranceNum)
        valuesTable.put("COMPLETE_DATE", completedDate)
        valuesTable.put("INSURANCE_DATE", insuranceCompletedDate)
        valuesTable.put("BOTTOM_DAYS_ROW_STATES", bottomDaysRowEvents)
        if (todayRelevance)
            valuesTable.put("TODAY_RELEVANCE", "true")
        else
            valuesTable.put("TODAY_RELEVANCE", "false")
        if (missCompleteFlag)
            valuesTable.put("MISS_COMPLETE_FLAG", "true")
        else
            valuesTable.put("MISS_COMPLETE_FLAG", "false")
        try { db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(habitName)) }
        catch (e: Exception) { }
    }

    // Расчет в случае ежедневной повторяемости
    private fun getDaysCompleteArray(completeArray: Array<Char?>, repeatabilityComplete: Int)
                :Array<Char?>{

        // Отмечаем каждый N-й день как требующий выполнения
        for (i in completeArray.indices step repeatabilityComplete){
            // repeatabilityComplete must be at least 1, since a step of 0 or below throws
            // IllegalArgumentException. The loop marks indices 0, N, 2N and so on: N = 3 over 7
            // cells gives T F F T F F T. The array is changed in place and also returned.
            completeArray[i] = 'T'
        }

        return completeArray
    }

    // Расчет в случае еженедельной повторяемости
    private fun getWeeksCompleteArray(completeArray: Array<Char?>, habitCompleteDays: String,
                                      lastCompleteDate: String): Array<Char?>{
        // Календарь с датой последнего выполнения
        val calendar = Calendar.getInstance()
        // Reading starts from the weekday of lastCompleteDate, which may carry a "start" suffix
        // that parse ignores.
        calendar.time = AppConstant.dateFormat.parse(lastCompleteDate)!!

        // Самый простой буквенный вариант дня недели, 1вс,2пн,3вт,4ср,5чт,6пт,7сб
        // Переводим день недели в нормальный формат, 0пн.1вт...6вс
        var idxDay = calendar.get(Calendar.DAY_OF_WEEK) - 1
        idxDay = if (idxDay == 0) 6 else idxDay - 1

        // Если повторение двухнедельное, определяем, первая или вторая сейчас неделя
        val biWeeks: Int
        if (habitCompleteDays.length > 7) {

            // Четность недели считаем со сдвигом на три дня
            biWeeks = if ((((calendar.timeInMillis - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt() == 0)
                        7
                      else
                        0
            idxDay += biWeeks
        }

        // Спускаемся по дням текущей недели и если стоит плюс, то так и говорим
        for (j in completeArray.indices) {
            // Each cell takes the pattern letter for its weekday, wrapping after the last letter,
            // so a 14-letter pattern alternates halves week by week. A Wednesday start with
            // "TFTFTFF" gives T F T F F T F over seven cells; cells without 'T' keep the caller's
            // 'F'.
            if (habitCompleteDays[idxDay] == 'T')
                completeArray[j] = 'T'

            idxDay++
            if (idxDay >= habitCompleteDays.length)
                idxDay = 0
        }

        return completeArray
    }

    // Расчет в случае ежедневной повторяемости в виде страховки
    private fun getDaysInsuranceArray(insuranceArray : Array<Char?>, repeatabilityInsurance: Int)
                :Array<Char?>{

        // Same stepping as getDaysCompleteArray, marking restore days '+' from the first cell;
        // repeatabilityInsurance must be at least 1.
        for (i in insuranceArray.indices step repeatabilityInsurance){
            insuranceArray[i] = '+'
        }

        return insuranceArray
    }

    // Получить массив с привычками для ListView
    fun getHabitList(): ArrayList<SingleHabitElement>{
        // Rows with a NULL POSITION sort after all others, since "POSITION IS NULL" is 0 for set
        // values; the rest follow ascending POSITION. missCompleteFlag is handed on as the raw
        // string, with any '-' suffix, and a NULL icon becomes an empty string.
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM HabitTable ORDER BY POSITION IS NULL, POSITION", null)
        val arrayList = ArrayList<SingleHabitElement>()

        // Если не пусто
        if (cursor.count != 0) {
            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                val single = SingleHabitElement()
                single.habitName = cursor.getString(cursor.getColumnIndex("NAME"))
                single.habitIcon = cursor.getString(cursor.getColumnIndex("ICON")) ?: ""

                single.habitCount = cursor.getString(cursor.getColumnIndex("COMPLETE_COUNT")).toInt()
                single.position = cursor.getString(cursor.getColumnIndex("POSITION")).toInt()
                single.insuranceLeft = cursor.getString(cursor.getColumnIndex("INSURANCE_LEFT")).toInt()
                single.completeDate = cursor.getString(cursor.getColumnIndex("COMPLETE_DATE"))
                single.todayHabitRelevance = cursor.getString(cursor.getColumnIndex("TODAY_RELEVANCE")).toBoolean()
                single.missCompleteFlag = cursor.getString(cursor.getColumnIndex("MISS_COMPLETE_FLAG"))
                single.habitActiveState = cursor.getString(cursor.getColumnIndex("STATE")).toBoolean()
                single.previCompleteDate = cursor.getString(cursor.getColumnIndex("PREVIOUS_COMPLETE_DATE"))

                single.habitStartDate = cursor.getString(cursor.getColumnIndex("START_DATE"))
                single.habitInsuranceNum = cursor.getString(cursor.getColumnIndex("INSURANCE_NUMBER"))
                single.bottomDaysRowEvents = cursor.getString(cursor.getColumnIndex("BOTTOM_DAYS_ROW_STATES"))

                arrayList.add(single)
                cursor.moveToNext()
            }
        }
        cursor.close()
        db.close()
        return arrayList
    }

    // Обработка нажатий на кнопку для повышения значений счетчиков выполнений
    fun userComplete(habitName: String, habitCount: Int, CompleteDate: String,
                     PreviousCompleteDate: String, todayRelevance: Boolean, bottomDaysRowEvents: String)
                :Boolean{
        // Writes the caller's new completion state to the row with this name. Returns true unless
        // the update throws, including when no row has the name.
        val db = this.writableDatabase
        val valuesTable = ContentValues()
        if (todayRelevance)
            valuesTable.put("TODAY_RELEVANCE", "true")
        else
            valuesTable.put("TODAY_RELEVANCE", "false")
        valuesTable.put("COMPLETE_DATE", CompleteDate)
        valuesTable.put("PREVIOUS_COMPLETE_DATE", PreviousCompleteDate)
        valuesTable.put("COMPLETE_COUNT", habitCount)
        valuesTable.put("BOTTOM_DAYS_ROW_STATES", bottomDaysRowEvents)
        try {
            db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(habitName))
            return true
        }
        catch (e: Exception) { return false }
    }

    // Обработка нажатий на кнопку для понижения значений счетчиков фш
    fun userFail(habitName: String, insuranceCount: Int, CompleteDate: String, PreviousCompleteDate: String,
                 todayRelevance: Boolean, missCompleteFlag: String, bottomDaysRowEvents: String)
                :Boolean{
        // Like userComplete, but also stores the remaining insurance and the miss flag exactly as
        // given; checkHabits reads that flag only up to its first '-'.
        val db = this.writableDatabase
        val valuesTable = ContentValues()
        if (todayRelevance)
            valuesTable.put("TODAY_RELEVANCE", "true")
        else
            valuesTable.put("TODAY_RELEVANCE", "false")
        valuesTable.put("INSURANCE_LEFT", insuranceCount)
        valuesTable.put("COMPLETE_DATE", CompleteDate)
        valuesTable.put("PREVIOUS_COMPLETE_DATE", PreviousCompleteDate)
        valuesTable.put("MISS_COMPLETE_FLAG", missCompleteFlag)
        valuesTable.put("BOTTOM_DAYS_ROW_STATES", bottomDaysRowEvents)
        try {
            db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(habitName))
            return true
        }
        catch (e: Exception) { return false }
    }

    // Метод деактивации привычек
    fun deactivateHabit(habitName: String): Boolean{
        // A deactivated row has STATE "false", so checkHabits skips it from then on. It also has
        // zero insurance left and the days row reset to "xxxx".
        val db = this.writableDatabase
        val valuesTable = ContentValues()
        valuesTable.put("TODAY_RELEVANCE", "false")
        valuesTable.put("STATE", "false")
        valuesTable.put("INSURANCE_LEFT", 0)
        valuesTable.put("BOTTOM_DAYS_ROW_STATES", "xxxx")

        // Обновляем строку таблицы
        return try {
            db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(habitName))
            true
        } catch (e: Exception) { false }
    }

    // Получения массива с [Описание, страховка, повторяемость выполнения, повторяемость страховки]
    fun getInformation(position: Int): Array<String>{
        // The row is looked up by POSITION, which must exist. Returns [description, allowance
        // string, repetition text, insurance period text]; a COMPLETE_TYPE other than "D" or "W"
        // leaves index 2 as "Error".
        val information = arrayOf("Error", "Error", "Error", "Error")
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM HabitTable WHERE POSITION = $position", null)
        cursor.moveToFirst()

        // 0. Записываем описание привычки
        information[0] = cursor.getString(cursor.getColumnIndex("DESCRIPTION"))

        // Записываем максимальное значение страховки
        information[1] = cursor.getString(cursor.getColumnIndex("INSURANCE_NUMBER"))

        // 2. Записываем сам тип и границы повторений
        when (cursor.getString(cursor.getColumnIndex("COMPLETE_TYPE"))) {
            "D" -> information[2] = context.getString(R.string.informationArrayCompleteRepetition1,
                                                    cursor.getString(cursor.getColumnIndex("COMPLETE_REPEATABILITY")))
            "W" -> {
                // Дни, напр. пн, вт
                // Ставим изначальную дату, она только для обхода дней недели
                val calendar: Calendar = Calendar.getInstance()
                // A fixed reference date only serves to step through weekday names with sdf. The
                // calendar always sits at the reference plus the index of the last listed day, and
                // k counts the days since, so adding k lands on index j. Example: "TFTFFFF" lists
                // the reference day, then the day two later.
                calendar.time = AppConstant.dateFormat.parse("01.07.2019")!!
                val sdf = SimpleDateFormat("EEE", Locale.ROOT)

                val startWeek = cursor.getString(cursor.getColumnIndex("COMPLETE_REPEATABILITY"))
                var help = ""
                var k = 0

                for (j in 0 until 7) {
                    if (startWeek[j] == 'T') {
                        calendar.add(Calendar.DATE, k)
                        help += sdf.format(calendar.time) + ", "
                        k = 0
                    }
                    k++
                }
                // Cuts the trailing ", " and adds a period; with no day selected, the text is the
                // "no" string.
                help = if (help.contains(','))
                            help.substring(0, help.length - 2) + "."
                       else
                            context.getString(R.string.no)

                // Если повторение двухнедельное, формируем дни второй недели
                if (startWeek.length > 7) {
                    var help2 = ""
                     // k and calendar carry over from the first week, so a day at index j lands
                     // seven days past index j - 7 and has the same weekday name.
                     for (j in 7 until startWeek.length) {
                        if (startWeek[j] == 'T') {
                            calendar.add(Calendar.DATE, k)
                            help2 += sdf.format(calendar.time) + ", "
                            k = 0
                        }
                        k++
                    }
                    // Форматируем, при этом если что нет, то заполняем {не повторяется}
                    help2 = if (help2.contains(','))
                                 help2.substring(0, help2.length - 2) + "."
                            else
                                 context.getString(R.string.no)

                    // For an even week, checkHabits reads a 14-letter pattern from its second
                    // half, so that half, help2, is listed first; an odd week lists help first.
                    val dateNow = AppConstant.dateFormat.parse(userCurrentDate)!!

                    // Теперь определяем, какая сегодня неделя и выводим в правильной нужной последовательности
                    if ((((dateNow.time - DAY_IN_MILLIS * 3) / WEEK_IN_MILLIS) % 2).toInt() == 0)
                        information[2] = context.getString(R.string.informationArrayCompleteRepetition2,
                                                                 help2, help)
                    else
                        information[2] = context.getString(R.string.informationArrayCompleteRepetition2,
                                                                 help, help2)
                }
                // Повторение по одной неделе
                else
                    information[2] = context.getString(R.string.informationArrayCompleteRepetition3, help)
            }
        }
        // 3. Повторяемость страховки без пометки старого формата
        val stroka = cursor.getString(cursor.getColumnIndex("INSURANCE_REPEATABILITY"))
        // The "temp" marker from onUpgrade is hidden here as well.
        information[3] = context.getString(R.string.informationArrayInsuranceRepetition1,
                if (stroka.contains("temp")) stroka.substringBefore("temp") else stroka)
        cursor.close()
        db.close()

        return information
    }

    // Получение данных привычки для редактирования
    fun getEditHabitData(position: Int): Array<Any?>{
        // Returns 14 values, which EditHabitActivity reads by the same indices: 0 name, 1
        // description, 2 icon, 3 type, 4 pattern, 5 COMPLETE_DATE, 6 insurance period, 7
        // INSURANCE_DATE, 8 INSURANCE_NUMBER, 9 INSURANCE_LEFT, 10 START_DATE, 11 days row, 12
        // completion count, 13 PREVIOUS_COMPLETE_DATE. The row's values replace every default
        // below.
        val habitData = arrayOfNulls<Any>(14)
        habitData[0] = "Error"
        habitData[1] = "❌"
        habitData[2] = "Error"
        habitData[3] = "Error"
        habitData[4] = "Error"
        habitData[5] = "Error"
        habitData[6] = "Error"
        habitData[7] = "Error"
        habitData[8] = "Error"
        habitData[9] = 0
        habitData[10] = "Error"
        habitData[11] = "xxxx"
        habitData[12] = 0
        habitData[13] = "Error"

        // 0. Название привычки
        val db = this.readableDatabase
        val cursor = db.rawQuery("SELECT * FROM HabitTable WHERE POSITION = $position", null)
        cursor.moveToFirst()
        habitData[0] = cursor.getString(cursor.getColumnIndex("NAME"))

        // 1. Записываем описание и остальное
        habitData[1] = cursor.getString(cursor.getColumnIndex("DESCRIPTION"))
        habitData[2] = cursor.getString(cursor.getColumnIndex("ICON")) ?: ""
        habitData[3] = cursor.getString(cursor.getColumnIndex("COMPLETE_TYPE"))
        habitData[4] = cursor.getString(cursor.getColumnIndex("COMPLETE_REPEATABILITY"))
        habitData[5] = cursor.getString(cursor.getColumnIndex("COMPLETE_DATE"))
        habitData[6] = cursor.getString(cursor.getColumnIndex("INSURANCE_REPEATABILITY"))
        habitData[7] = cursor.getString(cursor.getColumnIndex("INSURANCE_DATE"))
        habitData[8] = cursor.getString(cursor.getColumnIndex("INSURANCE_NUMBER"))
        habitData[9] = cursor.getString(cursor.getColumnIndex("INSURANCE_LEFT"))
        habitData[10] = cursor.getString(cursor.getColumnIndex("START_DATE"))
        habitData[11] = cursor.getString(cursor.getColumnIndex("BOTTOM_DAYS_ROW_STATES"))
        habitData[12] = cursor.getString(cursor.getColumnIndex("COMPLETE_COUNT"))
        habitData[13] = cursor.getString(cursor.getColumnIndex("PREVIOUS_COMPLETE_DATE"))

        cursor.close()
        db.close()

        return habitData
    }

    // Экспорт базы данных в указанный файл. outFileName полный путь к файлу
    fun exportDataBase(outFileName: String) {

        // Путь к файлу БД
        val pathDB = context.getDatabasePath(DATABASE_NAME).toString()

        // Открываем файл БД для чтения
        try {
            // Copies the database file in 1024-byte chunks until read returns -1. A toast reports
            // success or failure, and on failure the stack trace is printed.
            val mInput = FileInputStream(File(pathDB))

            // Путь к экспортируемой БД
            val mOutput: OutputStream = FileOutputStream(outFileName)

            // Буфер для считывания/пересылания
            val mBuffer = ByteArray(1024)
            var mLength: Int
            // читаем БД
            mLength = mInput.read(mBuffer)
            while (mLength > 0) {
                // записываем в файл вывода
                mOutput.write(mBuffer, 0, mLength)
                mLength = mInput.read(mBuffer)
            }
            mOutput.flush()
            mOutput.close()
            mInput.close()

            Toast.makeText(context, context.getString(R.string.exportSuccess), Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception) {
            Toast.makeText(context, context.getString(R.string.exportFail), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    // При открытии на Android 9+ отключаем WAL
    override fun onOpen(database: SQLiteDatabase) {
        super.onOpen(database)

        // On API 28 and later, write-ahead logging is turned off at every open, so SQLite keeps
        // committed changes in the main file that exportDataBase and importDataBase copy, with no
        // separate -wal file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            database.disableWriteAheadLogging()
    }

    // Импорт базы данных, inFileName полный путь к файлу
    fun importDataBase(inFileName: String) {

        // Путь к БД
        val dbPath = context.getDatabasePath(DATABASE_NAME).toString()

        // Overwrites the local database file with the given file's bytes; no connection is
        // reopened here. On the next open, SQLiteOpenHelper compares the copied file's version
        // with DATABASE_VERSION and runs onUpgrade if it is lower.
        try {
            // Создаем входной поток на основе файла исходной БД
            val newDataBase = FileInputStream(File(inFileName))

            // открываем локальную БД как выходной поток
            val localDB: OutputStream = FileOutputStream(dbPath)

            // Передаем байты из входного потока в выходной
            val buffer = ByteArray(1024)
            var length: Int
            // read's result is stored in length and tested in one expression; the loop ends when
            // read returns -1 at the end of the file.
            while (newDataBase.read(buffer).run { length = this; this > 0 }) {
                localDB.write(buffer, 0, length)
            }

            // Закрываем потоки
            localDB.flush()
            localDB.close()
            newDataBase.close()

            Toast.makeText(context, context.getString(R.string.importSuccess), Toast.LENGTH_SHORT).show()
        }
        catch (e: Exception) {
            Toast.makeText(context, context.getString(R.string.importFail), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    // Изменить порядок следования привычек в таблице
    fun applyNewPositions(habitList: ArrayList<SingleHabitElement>): Boolean{
        // Writes each element's position to the row with its name, one update at a time. If an
        // update throws, false is returned, and rows already updated keep their new positions.
        val db = this.writableDatabase

        // Движения по каждой привычке
        for (i in habitList.indices) {
            val valuesTable = ContentValues()

            // Сохранение значений в таблице для ввода данных
            valuesTable.put("POSITION", habitList[i].position)

            // Обновляем строку таблицы
            try { db.update("HabitTable", valuesTable, "NAME = ?", arrayOf(habitList[i].habitName)) }
            catch (e: Exception) { return false }
        }

        return true
    }
}
