/*
 * Wraps one private SharedPreferences file that holds the language, stars, score, each level's
 * last lesson and an ad counter. Every integer getter gives 0 when its key is unset.
 */
package common

import android.content.Context
import android.content.SharedPreferences

/** The app's one progress store; N0.Prefs reads the same preferences and keys. */
object ProgressStore {
    const val PREFS_NAME = "progress"
    const val KEY_LANGUAGE = "language"
    const val KEY_STARS = "stars"
    private const val KEY_SCORE = "score"
    private const val KEY_LEVEL_ONE_COURSE = "level_one_course"
    private const val KEY_LEVEL_TWO_COURSE = "level_two_course"
    private const val KEY_AD_COUNTER = "ad_counter"

    fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getScore(context: Context) = prefs(context).getInt(KEY_SCORE, 0)

    /**
     * Reads and then writes, so 2 stored plus 6 points gives 8; apply saves in the background, but
     * later reads through prefs see the new value at once.
     */
    fun addScore(context: Context, points: Int) {
        prefs(context).edit().putInt(KEY_SCORE, getScore(context) + points).apply()
    }

    fun getLevelOneCourse(context: Context) = prefs(context).getInt(KEY_LEVEL_ONE_COURSE, 0)

    /**
     * Overwrites the stored lesson with the given id, whether higher or lower.
     */
    fun setLevelOneCourse(context: Context, courseId: Int) {
        prefs(context).edit().putInt(KEY_LEVEL_ONE_COURSE, courseId).apply()
    }

    fun getLevelTwoCourse(context: Context) = prefs(context).getInt(KEY_LEVEL_TWO_COURSE, 0)

    fun setLevelTwoCourse(context: Context, courseId: Int) {
        prefs(context).edit().putInt(KEY_LEVEL_TWO_COURSE, courseId).apply()
    }

    fun getAdCounter(context: Context) = prefs(context).getInt(KEY_AD_COUNTER, 0)
}
