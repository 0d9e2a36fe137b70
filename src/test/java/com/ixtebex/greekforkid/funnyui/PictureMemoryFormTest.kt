/*
 * Robolectric checks of the picture-memory game: dealing, taps, matching, the countdown, results,
 * scoring and the lesson path onward. The main looper is paused, so timed work, such as turning a
 * wrong pair down or ending a round, runs only when idle advances the clock. Each test gets a
 * fresh application, so ProgressStore starts empty and every score or lesson seen here comes from
 * that test.
 */
package com.ixtebex.greekforkid.funnyui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.ProgressBar
import android.widget.TextView
import common.GameHelper
import common.PictureCard
import common.PictureTopic
import common.ProgressStore
import common.R
import nl.dionsegijn.konfetti.KonfettiView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PictureMemoryFormTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun start(vararg extras: Pair<String, Any>): PictureMemoryForm {
        // Level 1 and six words go in first, so a later extra with the same key replaces them, as
        // the eight-word and level-2 starts do.
        val intent = Intent(context, PictureMemoryForm::class.java).putExtra("level", 1).putExtra("words_count", 6)
        for ((key, value) in extras) {
            // Ints and booleans keep their type, so typed extra reads find them; anything else is
            // sent as its string.
            when (value) {
                is Int -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        return Robolectric.buildActivity(PictureMemoryForm::class.java, intent).setup().get()
    }

    /**
     * Runs every task due within the given time and moves the paused clock forward; 0 runs only
     * what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun grid(form: PictureMemoryForm) = form.findViewById<GridView>(R.id.gridView)

    private fun cards(form: PictureMemoryForm) = (0 until grid(form).adapter.count).map { grid(form).adapter.getItem(it) as PictureCard }

    /** What the grid shows a card's picture for: face up or matched. */
    private fun shown(form: PictureMemoryForm, vararg positions: Int) = positions.all { cards(form)[it].run { isFaceUp || isMatched } }

    private fun text(form: PictureMemoryForm, id: Int) = form.findViewById<TextView>(id).text.toString()

    /** A tap, with no idling: idling the looper runs the card's animations to their end, and the clock with them. */
    private fun tap(form: PictureMemoryForm, position: Int) {
        val gridView = grid(form)
        // A fresh item view from the adapter stands in for the tapped cell, since performItemClick
        // takes one.
        gridView.performItemClick(gridView.adapter.getView(position, null, gridView), position, position.toLong())
    }

    /** The two positions of each word. */
    private fun pairs(form: PictureMemoryForm) = cards(form).indices.groupBy { cards(form)[it].word }.values.toList()

    /**
     * Taps each pair's two cards in turn, so every move matches; the 3500 ms then lets the last
     * match's animations and the result screen finish.
     */
    private fun solve(form: PictureMemoryForm) {
        for (pair in pairs(form)) {
            tap(form, pair[0])
            tap(form, pair[1])
        }
        idle(3500)
    }

    /**
     * The 1000 ms covers the change back to the board, or for a lesson game the change to its
     * lesson result panel.
     */
    private fun playAgain(form: PictureMemoryForm) {
        form.findViewById<View>(R.id.btnPlayAgain).performClick()
        idle(1000)
    }

    @Test
    fun topicGameDealsTwoCardsAWordFaceDownAndRunsTheCountdown() {
        val form = start("Topic" to "Colors")
        assertEquals("Colors", text(form, R.id.textTitle))
        // Six words by default, each dealt twice: 12 cards with 6 distinct words.
        assertEquals(12, cards(form).size)
        assertEquals(6, cards(form).map { it.word }.toSet().size)
        assertTrue(cards(form).none { it.isFaceUp })
        val colorWords = GameHelper.loadCards(context, "Colors")!!.map { it.word }
        assertTrue(colorWords.containsAll(cards(form).map { it.word }))
        val bar = form.findViewById<ProgressBar>(R.id.progressBar)
        // After one second the bar has moved but not reached its end, so the countdown starts with
        // the round.
        idle(1000)
        assertTrue(bar.progress in 1 until bar.max)

        assertEquals(16, cards(start("Topic" to "Colors", "words_count" to 8)).size)
    }

    @Test
    fun aTapTurnsACardUpShowsItsWordAndPlaysItsSoundAndTheTwinKeepsBothUp() {
        val played = ArrayList<DataSource>()
        // Records the data source of every sound prepared and reports a 500 ms length, so playback
        // can complete.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(500, 0) }
        val form = start("Topic" to "Fruits")
        val (first, second) = pairs(form)[0]
        val card = cards(form)[first]
        tap(form, first)
        assertTrue(card.isFaceUp)
        assertEquals(card.word, text(form, R.id.textInfo))
        // The last sound prepared is the tapped card's, found by the same path rule the game uses.
        context.assets.openFd(GameHelper.soundPath(card)).use { assertEquals(DataSource.toDataSource(it), played.last()) }

        tap(form, second)
        assertTrue(cards(form)[first].isMatched && cards(form)[second].isMatched)
        // A match starts a confetti system at once, before any idling.
        assertTrue(form.findViewById<KonfettiView>(R.id.konfettiView).getActiveSystems().isNotEmpty())
        // Two seconds after the match, both cards still show, because matched cards keep their
        // picture.
        idle(2000)
        assertTrue(shown(form, first, second))
    }

    @Test
    fun aWrongPairTurnsDownAfterOneSecondIgnoringTapsMeanwhileAndMatchedCardsStayUp() {
        val form = start("Topic" to "Shapes")
        val pairs = pairs(form)
        // Taps a matching pair, then two cards of different words, then a third card while that
        // wrong pair is still up; the third tap is ignored.
        tap(form, pairs[0][0])
        tap(form, pairs[0][1])
        tap(form, pairs[1][0])
        tap(form, pairs[2][0])
        tap(form, pairs[3][0])
        assertTrue(cards(form)[pairs[1][0]].isFaceUp && cards(form)[pairs[2][0]].isFaceUp)
        assertFalse(cards(form)[pairs[3][0]].isFaceUp)
        // One second later the wrong pair turns down while the matched pair stays shown, and a
        // fresh tap on the ignored card then works.
        idle(1000)
        assertTrue(listOf(pairs[1][0], pairs[2][0], pairs[3][0]).none { cards(form)[it].isFaceUp })
        assertTrue(shown(form, pairs[0][0], pairs[0][1]))
        tap(form, pairs[3][0])
        assertTrue(cards(form)[pairs[3][0]].isFaceUp)
    }

    @Test
    fun aWonRoundShowsCompletedAndAddsSixToTheScore() {
        val form = start("Topic" to "Numbers")
        solve(form)
        // Six matched words give +6, and the saved and shown score starts from 0, so both read 6.
        assertEquals("COMPLETED", text(form, R.id.textResult))
        assertEquals("+6", text(form, R.id.textStarsEarned))
        assertEquals("6", text(form, R.id.textScore))
        assertEquals(6, ProgressStore.getScore(context))
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.overlayScreen).visibility)
    }

    @Test
    fun timeOverShowsTimeOverAndLeavesTheScore() {
        val form = start("Topic" to "Body")
        // 121 s is past the whole countdown, so the round ends unsolved and nothing is added.
        idle(121_000)
        assertEquals("TIME OVER", text(form, R.id.textResult))
        assertEquals("+0", text(form, R.id.textStarsEarned))
        assertEquals("0", text(form, R.id.textScore))
    }

    @Test
    fun playAgainDealsANewRoundFaceDown() {
        val form = start("Topic" to "Animals")
        solve(form)
        playAgain(form)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.gameLayout).visibility)
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.overlayScreen).visibility)
        assertEquals(12, cards(form).size)
        assertTrue(cards(form).none { it.isFaceUp || it.isMatched })
    }

    @Test
    fun mixedModesDealCardsOfSeveralTopics() {
        // "-" deals from every topic, and "-u-" with is_unlimited_match is Random Match; both
        // still deal 12 cards.
        val picture = start("Topic" to "-")
        assertEquals("Picture Match", text(picture, R.id.textTitle))
        assertEquals(12, cards(picture).size)
        val random = start("Topic" to "-u-", "is_unlimited_match" to true)
        assertEquals("Random Match", text(random, R.id.textTitle))
        assertEquals(12, cards(random).size)
    }

    @Test
    fun randomMatchTakesOneCardATopicAndLeavesPairOfPicturesOut() {
        // Maps each word to its topic; toMap keeps the last topic if a word appears under two.
        val topicOf = PictureTopic.values().flatMap { topic -> GameHelper.loadCards(context, topic.name)!!.map { it.word to topic } }.toMap()
        // Repeated because the deal is random: every run needs six different topics, none of them
        // PairOfPictures.
        repeat(8) {
            val topics = cards(start("Topic" to "-u-", "is_unlimited_match" to true)).map { topicOf.getValue(it.word) }.toSet()
            assertEquals(6, topics.size)
            assertFalse(PictureTopic.PairOfPictures in topics)
        }
    }

    @Test
    fun courseGameSavesTheLessonAndContinuesToTheNextGame() {
        val form = start("called_from_course" to true, "course_id" to 2, "course_title" to "Χρώματα (2)")
        assertEquals("Χρώματα (2)", text(form, R.id.textTitle))
        assertEquals(View.INVISIBLE, form.findViewById<View>(R.id.progressBar).visibility)
        assertEquals(GameHelper.loadCourseCards(context, 2)!!.map { it.word }.toSet(), cards(form).map { it.word }.toSet())
        solve(form)
        playAgain(form)
        // After play again, a lesson game shows its lesson result and records lesson 2 as level
        // one's progress; 4 s later the next button shows and starts PuzzleGameForm with the
        // lesson's id, title and flag.
        assertEquals("WELL-DONE", text(form, R.id.textCourseResultTitle))
        assertEquals(2, ProgressStore.getLevelOneCourse(context))
        idle(4000)
        val next = form.findViewById<View>(R.id.btnCourseNext)
        assertEquals(View.VISIBLE, next.visibility)
        next.performClick()
        val intent = shadowOf(form).nextStartedActivity
        assertEquals(PuzzleGameForm::class.java.name, intent.component!!.className)
        assertEquals(2, intent.getIntExtra("course_id", 0))
        assertEquals("Χρώματα (2)", intent.getStringExtra("course_title"))
        assertTrue(intent.getBooleanExtra("called_from_course", false))
    }

    @Test
    fun courseProgressOnlyRisesAndLevelTwoContinuesToMatchTheHalves() {
        // A stored 5 is higher than lesson 3, so finishing lesson 3 leaves it at 5.
        ProgressStore.setLevelOneCourse(context, 5)
        val easy = start("called_from_course" to true, "course_id" to 3, "course_title" to "Ζώα")
        solve(easy)
        playAgain(easy)
        assertEquals(5, ProgressStore.getLevelOneCourse(context))

        val hard = start("level" to 2, "called_from_course" to true, "course_id" to 4, "course_title" to "Φρούτα")
        solve(hard)
        playAgain(hard)
        idle(4000)
        // Level 2 saves into its own key, leaves level one's untouched, and continues to
        // MatchTheHalvesForm.
        assertEquals(4, ProgressStore.getLevelTwoCourse(context))
        assertEquals(5, ProgressStore.getLevelOneCourse(context))
        hard.findViewById<View>(R.id.btnCourseNext).performClick()
        assertEquals(MatchTheHalvesForm::class.java.name, shadowOf(hard).nextStartedActivity.component!!.className)
    }

    @Test
    fun backAndCloseLeaveTheScreen() {
        val back = start("Topic" to "Colors")
        back.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(back.isFinishing)
        val close = start("Topic" to "Colors")
        close.findViewById<View>(R.id.btnClose).performClick()
        assertTrue(close.isFinishing)
    }
}
