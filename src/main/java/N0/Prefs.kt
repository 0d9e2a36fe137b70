/*
 * Reads the lesson map's progress from ProgressStore's preferences. Language falls back to "en"
 * when unset, and the completed count adds the two levels' saved lesson numbers, so 5 and 4 give
 * 9.
 */
package N0

import android.content.Context
import common.ProgressStore

/** The lesson map's reads of the progress store that common.ProgressStore writes. */
object Prefs {
    fun getProgressEasy(context: Context) = ProgressStore.getLevelOneCourse(context)

    fun getProgressHard(context: Context) = ProgressStore.getLevelTwoCourse(context)

    fun getLanguage(context: Context): String = ProgressStore.prefs(context).getString(ProgressStore.KEY_LANGUAGE, null) ?: "en"

    fun getCompletedCount(context: Context) = getProgressEasy(context) + getProgressHard(context)

    fun getAdCounter(context: Context) = ProgressStore.getAdCounter(context)
}
