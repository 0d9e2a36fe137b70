/*
 * Drives the vocabulary lesson-map screen, VocabMapForm, under Robolectric and checks what it
 * shows and what it starts. Each test goes through start, which writes the level's progress and
 * the UI language into ProgressStore's preferences before building the activity, because the
 * screen reads them while it is set up. The helpers row, text, background and visibility then read
 * single list rows and views. The tests check titles, drawables, colours, the scroll position, the
 * explainer panel, toasts and the intents handed to ReviewWordsForm.
 */
package com.ixtebex.greekforkid.funnyui

import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.ixtebex.greekforkid.R
import common.ProgressStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class VocabMapFormTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Only the chosen level's progress is written. A null language makes putString remove the key,
     * so the screen finds no stored language. commit writes synchronously, so the values are
     * stored before setup runs create, start and resume.
     */
    private fun start(level: Int, progress: Int = 0, language: String? = null): VocabMapForm {
        if (level == 1) ProgressStore.setLevelOneCourse(context, progress) else ProgressStore.setLevelTwoCourse(context, progress)
        ProgressStore.prefs(context).edit().putString(ProgressStore.KEY_LANGUAGE, language).commit()
        val intent = Intent(context, VocabMapForm::class.java).putExtra("level", level)
        return Robolectric.buildActivity(VocabMapForm::class.java, intent).setup().get()
    }

    /**
     * Asks the adapter for a fresh view with no convertView, so a row can be read whether or not
     * the list has laid it out.
     */
    private fun row(form: VocabMapForm, position: Int): View {
        val list = form.findViewById<ListView>(R.id.lstList)
        return list.adapter.getView(position, null, list)
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun background(view: View, id: Int) = shadowOf(view.findViewById<View>(id).background).createdFromResId

    private fun visibility(view: View, id: Int) = view.findViewById<View>(id).visibility

    private fun explainer(form: VocabMapForm) = text(form.window.decorView, R.id.txtExplain)

    @Test
    fun lessonMapShowsTheLevelsLessonsUnlockedUpToTheProgress() {
        val form = start(level = 1, progress = 7)
        val screen = form.window.decorView
        assertEquals("Vocab - Preschool", text(screen, R.id.txtTitle))
        assertEquals(R.drawable.header_level1, background(screen, R.id.relHeader))
        assertEquals(R.drawable.content_level1, background(screen, R.id.layoutContent))
        assertEquals(Color.parseColor("#9FC33E"), form.window.statusBarColor)
        assertEquals("7", text(screen, R.id.txtCounter))
        val list = form.findViewById<ListView>(R.id.lstList)
        assertEquals(5, list.adapter.count)
        // The jump to the current lesson is posted to the main looper, so the looper must be idled
        // first. At progress 7 the current slot is 8, which sits on row (8 − 1) / 2 = 3.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, list.firstVisiblePosition)

        // Each row holds two slots, 2i + 1 on the left and 2i + 2 on the right, as the clicks
        // below on Start (course 4) and row 0's right (course 2) show. At progress 7, slot 7 is
        // unlocked and slot 8 keeps the plain background and its arrow.
        val first = row(form, 0)
        assertEquals("Χρώματα (1)", text(first, R.id.txtLeft))
        assertEquals("Colors (1)", text(first, R.id.txtLeftSubtitle))
        assertEquals(R.drawable.lesson_text_bg_unlocked, background(first, R.id.relRightText))
        val fourth = row(form, 3)
        assertEquals(R.drawable.lesson_text_bg_unlocked, background(fourth, R.id.relLeftText))
        assertEquals(R.drawable.lesson_text_bg, background(fourth, R.id.relRightText))
        assertEquals(View.VISIBLE, visibility(fourth, R.id.imgRightArrow))
        assertEquals(View.INVISIBLE, visibility(fourth, R.id.imgLeftArrow))

        val hard = start(level = 2)
        assertEquals("Vocab - Hard", text(hard.window.decorView, R.id.txtTitle))
        assertEquals(R.drawable.header_level2, background(hard.window.decorView, R.id.relHeader))
        assertEquals(Color.parseColor("#4DCF88"), hard.window.statusBarColor)
    }

    @Test
    fun aPlaceholderSlotIsHidden() {
        // Level one's last row fills only its left slot. The empty right slot is INVISIBLE rather
        // than GONE, so it still takes its layout space.
        val last = row(start(level = 1), 4)
        assertEquals(View.VISIBLE, visibility(last, R.id.btnLeft))
        assertEquals(View.INVISIBLE, visibility(last, R.id.btnRight))
        assertEquals(View.INVISIBLE, visibility(last, R.id.txtRight))
    }

    @Test
    fun theExplainerGreetsNamesTheNextLessonOrTellsAllAreDone() {
        assertTrue(explainer(start(level = 1)).contains("Let's learn the first lesson, \"Χρώματα (1)\""))
        // Progress 6 names the next lesson as current. Progress 80 is past the last lesson, so the
        // screen reports all lessons done and hides Start.
        assertTrue(explainer(start(level = 2, progress = 6)).contains("Your current lesson: \"Σώμα\""))
        val done = start(level = 1, progress = 80)
        assertTrue(explainer(done).contains("You have completed all lessons"))
        assertEquals(View.INVISIBLE, done.findViewById<View>(R.id.btnStart).visibility)
    }

    @Test
    fun theExplainersCloseButtonSlidesItAway() {
        val form = start(level = 1)
        form.findViewById<View>(R.id.btnCloseExplainer).performClick()
        // The slide-out runs on the main looper's clock, so the clock is moved two seconds ahead
        // before the panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.relExplainer).visibility)
    }

    @Test
    fun startAndUnlockedLessonsOpenTheReviewOfThatLesson() {
        val form = start(level = 2, progress = 3)
        form.findViewById<View>(R.id.btnStart).performClick()
        // Start opens lesson progress + 1, here 3 + 1 = 4. nextStartedActivity takes the intent
        // off Robolectric's queue, so the second read sees only the row click.
        var intent = shadowOf(form).nextStartedActivity
        assertEquals(ReviewWordsForm::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("level", 0))
        assertEquals(4, intent.getIntExtra("course_id", 0))
        assertEquals("Φρούτα", intent.getStringExtra("course_title"))

        row(form, 0).findViewById<View>(R.id.txtRight).performClick()
        intent = shadowOf(form).nextStartedActivity
        assertEquals(2, intent.getIntExtra("course_id", 0))
        assertEquals("Χρώματα (2)", intent.getStringExtra("course_title"))
    }

    @Test
    fun aLockedLessonNamesTheCurrentLessonAndOpensNothing() {
        val form = start(level = 1, progress = 3)
        // At progress 3 the current lesson is 4, so slot 7 on row 3's left is locked. The toast
        // names lesson 4, and the started-activity queue stays empty.
        row(form, 3).findViewById<View>(R.id.btnLeft).performClick()
        assertEquals("Your current lesson: 'Φρούτα'.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }

    @Test
    fun labelsFollowTheStoredLanguageAndFallBackToEnglish() {
        val greek = start(level = 1, language = "gr")
        assertEquals("Λεξιλόγιο - Προσχολικό", text(greek.window.decorView, R.id.txtTitle))
        assertEquals("ΞΕΚΙΝΑ", text(greek.window.decorView, R.id.btnStart))
        assertEquals(View.GONE, visibility(row(greek, 0), R.id.txtLeftSubtitle))

        val german = start(level = 1, language = "de")
        // Labels fall back one string at a time. German gives the start label and the lesson
        // subtitles, while the title shows the English text.
        assertEquals("Vocab - Preschool", text(german.window.decorView, R.id.txtTitle))
        assertEquals("LOS", text(german.window.decorView, R.id.btnStart))
        assertEquals("Farben (1)", text(row(german, 0), R.id.txtLeftSubtitle))
    }

    @Test
    fun theBannerNeverShowsAndBackLeaves() {
        val form = start(level = 1)
        // The banner is adContainer's first child. Its state is read right after setup with no
        // idling, because AdView.loadAd here reports NO_FILL within the call.
        val banner = form.findViewById<android.view.ViewGroup>(R.id.adContainer).getChildAt(0)
        assertTrue(banner is AdView)
        assertEquals(View.GONE, banner.visibility)
        form.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(form.isFinishing)
    }
}
