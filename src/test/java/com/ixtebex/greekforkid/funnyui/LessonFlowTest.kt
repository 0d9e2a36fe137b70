/*
 * Robolectric checks of the lesson flow: the launcher's entries, the word review screen and the
 * puzzle screen. Each started intent is taken from the activity's shadow and then launched itself,
 * so one check covers both the extras sent and the screen that reads them. The lesson checks
 * depend on the lesson and card assets, for instance lesson 3 holding σκύλος.
 */
package com.ixtebex.greekforkid.funnyui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ixtebex.greekforkid.R
import common.GameHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LessonFlowTest {
    private val context = RuntimeEnvironment.getApplication()

    /** The screen an intent opens, started as Android starts it, and the title it shows. */
    @Suppress("UNCHECKED_CAST")
    private fun titleOf(intent: Intent): String {
        // setup() takes the activity through create, start and resume, as a real launch does, so
        // its views and extras are in place.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        // The game's title id comes from common.R as textTitle, while the other screens use this
        // app's txtTitle.
        val title = activity.findViewById<TextView>(if (activity is PictureMemoryForm) common.R.id.textTitle else R.id.txtTitle)
        return title.text.toString()
    }

    @Test
    fun eachLauncherEntryOpensItsFormWithTheExtrasItReads() {
        // First confirms that the manifest's launcher entry is MainForm, then drives it.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(MainForm::class.java.name, launch.component!!.className)
        val main = Robolectric.buildActivity(MainForm::class.java, launch).setup().get()
        // MainForm sets the ListView itself as its content, so it is the content frame's only
        // child.
        val list = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val titles = listOf("Vocab - Preschool", "Vocab - Hard", "Picture Match", "Random Match",
                "Colors", "Animals", "Fruits", "Numbers", "Shapes", "Body", "Pairs")
        assertEquals(titles.size, list.adapter.count)
        for ((position, title) in titles.withIndex()) {
            assertEquals(title, list.adapter.getItem(position))
            // The click runs the item listener, whose startActivity is recorded for
            // nextStartedActivity to take.
            list.performItemClick(null, position, position.toLong())
            // Every entry's screen shows that entry's own title, so the Colors entry opens a game
            // titled Colors.
            assertEquals(title, titleOf(shadowOf(main).nextStartedActivity))
        }
    }

    @Test
    fun reviewListsTheLessonsWordsAndStartsItsCourseGame() {
        val intent = Intent(context, ReviewWordsForm::class.java)
                .putExtra("level", 2).putExtra("course_id", 3).putExtra("course_title", "Ζώα")
        val review = Robolectric.buildActivity(ReviewWordsForm::class.java, intent).setup().get()
        assertEquals("Ζώα", review.findViewById<TextView>(R.id.txtTitle).text.toString())
        val words = review.findViewById<LinearLayout>(R.id.layoutWords)
        // Each row is a LinearLayout whose child 1 is the word's TextView.
        val shown = (0 until words.childCount).map { ((words.getChildAt(it) as LinearLayout).getChildAt(1) as TextView).text.toString() }
        // The rows must follow loadCourseCards' order exactly, not merely hold the same words.
        assertEquals(GameHelper.loadCourseCards(context, 3)!!.map { it.word }, shown)
        assertTrue(shown.contains("σκύλος"))

        review.findViewById<View>(R.id.btnPlay).performClick()
        val game = shadowOf(review).nextStartedActivity
        assertEquals(PictureMemoryForm::class.java.name, game.component!!.className)
        assertEquals(2, game.getIntExtra("level", 0))
        assertEquals(3, game.getIntExtra("course_id", 0))
        assertEquals(6, game.getIntExtra("words_count", 0))
        assertTrue(game.getBooleanExtra("called_from_course", false))
        assertEquals("Ζώα", titleOf(game))
    }

    @Test
    fun puzzleGameShowsTheTitleItWasSent() {
        val intent = Intent(context, PuzzleGameForm::class.java).putExtra("course_title", "Ζώα")
        val puzzle = Robolectric.buildActivity(PuzzleGameForm::class.java, intent).setup().get()
        val title = puzzle.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("Ζώα", title.text.toString())
    }
}
