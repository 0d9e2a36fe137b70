/*
 * Runs a timed memory game in which each dealt picture card appears twice in a shuffled grid and
 * the player turns two cards at a time to find pairs. onCreate reads the intent extras to choose
 * one of three modes: free play on one topic, a random pool drawn from several topics, or a course
 * step. It loads a card pool, and startGame deals from it into a CardGridAdapter. Each tap goes
 * from onGridItemClick to flipCard, which tracks open, firstHit and secondHit, marks matches and
 * turns mismatches back after a second while canFlip blocks input. When all pairs are found or the
 * countdown ends, finishGame shows the result overlay. In course mode, Play Again then leads to
 * showResult and a Continue button, which may show an interstitial ad before openNextLevel starts
 * the next activity.
 */
package com.ixtebex.greekforkid.funnyui

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import common.FontLoader
import common.GameHelper
import common.PictureCard
import common.PictureTopic
import common.ProgressStore
import common.R
import nl.dionsegijn.konfetti.KonfettiView
import kotlin.random.Random

class PictureMemoryForm : AppCompatActivity(), View.OnClickListener {
    /**
     * Rebuilt on every deal in startGame and null before the first one, which is why every use
     * goes through the safe-call operator.
     */
    private var adapter: CardGridAdapter? = null
    /**
     * Pool that pairs are dealt from; it is filled by loadPictures, GameHelper.loadCards or
     * GameHelper.loadCourseCards depending on the mode, and startGame shuffles it in place on each
     * deal.
     */
    private var availableCards: ArrayList<PictureCard>? = null
    /**
     * Grid contents in display order, holding two copies of each dealt card; the index matches the
     * grid position passed to flipCard.
     */
    private lateinit var cards: ArrayList<PictureCard>
    /**
     * Pixel edge length of each card image: 100dp when wordsCount is 6 or 8, otherwise 0dp,
     * converted in onCreate.
     */
    private var cardSize = 0
    /**
     * Pairs found in the current round; a round is complete once this reaches wordsCount.
     */
    private var matched = 0
    private var misses = 0
    /**
     * The two cards turned in the current attempt; both are cleared once the attempt resolves as a
     * match or a mismatch.
     */
    private var firstHit: PictureCard? = null
    private var secondHit: PictureCard? = null
    /**
     * Grid cell views of the current attempt, kept so that both cells of a found pair can be
     * animated together.
     */
    private var firstCardView: View? = null
    private var secondCardView: View? = null
    private var fullMatch = false
    /**
     * Cards turned in the current attempt, from 0 to 2; it goes back to 0 as soon as a second card
     * decides the attempt.
     */
    private var open = 0
    /**
     * Set only on the delayed completion path in flipCard; finishGame reads it to choose between
     * the completed and time-over screens.
     */
    private var completed = false
    private lateinit var overlayScreen: RelativeLayout
    private lateinit var relCourseResult: RelativeLayout
    private lateinit var gridView: GridView
    private lateinit var textInfo: TextView
    private lateinit var star1: ImageView
    private lateinit var topicStr: String
    private lateinit var textScore: TextView
    private lateinit var countdownTimer: CountDownProgressTimer
    private lateinit var progressbar: ProgressBar
    private lateinit var btnCourseNext: Button
    private lateinit var player: MediaPlayer
    private var interstitialAd: InterstitialAd? = null
    /**
     * Countdown length in milliseconds, 120000 by default and 100000 in course mode; it must be
     * set before the timer is built in onCreate, because the timer's init copies it into the
     * progress bar.
     */
    private var timerMillis: Long = 120000
    /**
     * Tick period in milliseconds, so the progress bar updates about ten times a second.
     */
    private val interval: Long = 100
    /**
     * False during the one-second reveal after a mismatch, so that taps cannot turn a third card
     * while two wrong cards are still showing.
     */
    private var canFlip = false
    /**
     * Number of pairs to deal; it is overwritten from the "words_count" extra and can only be
     * lowered afterwards, when startGame clamps it to the pool size.
     */
    private var wordsCount = 6
    private var isFromCourse = false
    /**
     * Course level from the intent; it selects the next activity in openNextLevel and which
     * ProgressStore counter showResult updates.
     */
    private var level = 0
    private var cid = 0
    private lateinit var courseTitle: String
    private var isUnlimitedMatch = false
    /**
     * Starts the next game of a course with the course extras; level 1 goes to PuzzleGameForm and
     * also passes the level, level 2 goes to MatchTheHalvesForm, and any other level returns
     * without navigating. With NO_HISTORY, the started activity is dropped from the back stack
     * once the user leaves it.
     */
    private fun openNextLevel() {
        val nextGame: Intent
        when (level) {
            1 -> {
                // level 1 continues with the puzzle game
                nextGame = Intent(this, PuzzleGameForm::class.java)
                nextGame.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                nextGame.putExtra("level", level)
                nextGame.putExtra("called_from_course", true)
                nextGame.putExtra("course_id", cid)
            }

            2 -> {
                // level 2 continues with matching the halves
                nextGame = Intent(this, MatchTheHalvesForm::class.java)
                nextGame.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                nextGame.putExtra("called_from_course", true)
                nextGame.putExtra("course_id", cid)
            }

            else -> return
        }

        // Shared by both branches, which is why the else branch returns before this line instead
        // of leaving nextGame unassigned.
        nextGame.putExtra("course_title", courseTitle)
        startActivity(nextGame)
    }

    /**
     * Every close-type control finishes the activity; the remaining buttons either restart play
     * through the intro animation or move on to the next course step.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack -> finish()
            R.id.btnClose -> finish()
            R.id.btnPlayAgain -> {
                // Pulses the result text first, then after the 300 ms the pulse lasts, plays the
                // intro animation; that animation deals a new round in free play and shows the
                // course result in course mode. Exceptions here are swallowed, so a failed
                // animation simply leaves the overlay in place.
                try {
                    YoYo.with(GameHelper.pulseTechnique())
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(0)
                            .duration(300)
                            .repeat(0)
                            .playOn(findViewById(R.id.textResult))
                    Handler().postDelayed({
                        playIntroAnimation()
                    }, 300)
                } catch (e: Exception) {
                }
            }
            R.id.btnCourseNext -> {
                // Continue
                if (interstitialAd!=null) {
                    showAdThenContinue()
                } else {
                    openNextLevel()
                }
            }
            R.id.relBack -> finish()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_memory)
        val extras = intent.extras
        // Extras are required: a missing bundle throws here, while a missing "level" key reads as
        // 0, which later makes openNextLevel do nothing.
        level = extras!!.getInt("level")

        progressbar = findViewById(R.id.progressBar)
        topicStr = ""
        // CALL FROM COURSE
        if (extras.containsKey("called_from_course")) {
            isFromCourse = extras.getBoolean("called_from_course")
        }

        // UNLIMITED MATCH
        if (extras.containsKey("is_unlimited_match")) {
            isUnlimitedMatch = extras.getBoolean("is_unlimited_match")
        }

        // Course mode needs "course_id" and "course_title" and hides the progress bar and close
        // button; free play instead needs a "Topic" string, and a missing one throws at the
        // not-null assertion.
        if (isFromCourse) {
            cid = extras.getInt("course_id")
            courseTitle = extras.getString("course_title")!!
            timerMillis = 100000
            progressbar.visibility = View.INVISIBLE
            findViewById<Button>(R.id.btnClose).visibility = View.INVISIBLE
        } else {
            topicStr = extras.getString("Topic")!!
        }
        wordsCount = extras.getInt("words_count")
        // For example, words_count 8 gives 100dp converted to pixels, while words_count 10 gives
        // 0dp and therefore zero-sized card images.
        cardSize = if (wordsCount == 6 || wordsCount == 8) 100 else 0
        cardSize = GameHelper.dpToPx(this, cardSize)


        // init views
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnPlayAgain).setOnClickListener(this)
        findViewById<Button>(R.id.btnClose).setOnClickListener(this)
        textInfo = findViewById(R.id.textInfo)
        textScore = findViewById(R.id.textScore)

        // split font
        textInfo.typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        textScore.typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)

        gridView = findViewById(R.id.gridView)
        // Column width equals the card size, so the grid fits as many columns as its width allows
        // for cards of this size.
        gridView.columnWidth = cardSize
        overlayScreen = findViewById(R.id.overlayScreen)
        overlayScreen.visibility = View.INVISIBLE


        // STAR ANIMATIONS
        star1 = findViewById(R.id.star1)
        val titleView = findViewById<TextView>(R.id.textTitle)
        titleView.typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)

        val title: String?

        if (!isFromCourse) {
            // Topic "-" is titled "Picture Match" and "-u-" is titled "Random Match"; any other
            // value must be a PictureTopic constant name, otherwise valueOf throws
            // IllegalArgumentException.
            title = if (topicStr.equals("-", ignoreCase = true)) "Picture Match" else if (topicStr.equals("-u-", ignoreCase = true)) "Random Match" else PictureTopic.valueOf(topicStr).displayName
        } else {
            title = extras.getString("course_title")
        }

        titleView.text = title

        setupStarImage()
        // INIT
        countdownTimer = CountDownProgressTimer(timerMillis, interval)
        updateScore()
        // Must run before any call to showResult, which uses relCourseResult and btnCourseNext
        // assigned here.
        setupButtons()
        // Picks the card source for the mode; startGame asserts the pool is non-null, so this has
        // to come before it.
        if (!isFromCourse) {
            if (isUnlimitedMatch) {
                loadPictures()
            } else {
                availableCards = GameHelper.loadCards(this, topicStr)
            }
        } else {
            availableCards = GameHelper.loadCourseCards(this, cid)
        }

        // GRID
        gridView.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long -> onGridItemClick(parent, view, position, id) }
        startGame(this)

        // IMAGES
        GameHelper.loadImageResource(this, findViewById(R.id.imgMascotLeft), R.drawable.mascot_left, 160, 160)
        GameHelper.loadImageResource(this, findViewById(R.id.imgMascotRight), R.drawable.mascot_right, 160, 160)

        // MASCOT ANIMATIONS
        YoYo.with(Techniques.Shake)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(3000)
                .duration(3000)
                .repeat(YoYo.INFINITE)
                .playOn(findViewById(R.id.imgMascotLeft))
        YoYo.with(Techniques.Wobble)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(15000)
                .repeat(YoYo.INFINITE)
                .playOn(findViewById(R.id.imgMascotRight))


        // LOAD FULL ADS
        if (ProgressStore.getAdCounter(this) == 0) {
            loadInterstitialAd() // initial first load
        }
    }

    /**
     * Loads an interstitial ad asynchronously; the callback stores the ad or clears the reference,
     * and the Continue button later checks it. NoClassDefFoundError is caught separately, because
     * it is an Error and not an Exception.
     */
    private fun loadInterstitialAd() {
        try {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000",
                    adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    interstitialAd = null
                }
            })
        } catch (ex: NoClassDefFoundError) {
            // library not imported
        } catch (ex: Exception) {
        }
    }

    private fun showAdThenContinue() {
        if (interstitialAd != null) {
            // The callback is attached before show so that dismissal can trigger navigation.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    interstitialAd = null
                    // continue
                    openNextLevel()
                }

                // Clears the reference without navigating; the next Continue tap then finds no ad
                // and calls openNextLevel directly.
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // Called when ad fails to show.
                    interstitialAd = null
                }

                // Dropped once shown, so the same ad object is never shown twice; dismissal still
                // arrives through the callback above.
                override fun onAdShowedFullScreenContent() {
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        }
    }

    /**
     * Animates the result panel out before the next step; when the animation ends, free play deals
     * a new round, reloading a random pool first in unlimited mode, while course mode shows the
     * course result panel.
     */
    private fun playIntroAnimation() {
        YoYo.with(GameHelper.introTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(300)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        // animation starting event
                        // Posted to the main looper because the visibility change is made from an
                        // animation callback.
                        Handler(mainLooper).post {
                            findViewById<View>(R.id.resultPanel).visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        Handler(mainLooper).post {
                            if (!isFromCourse) {
                                if (isUnlimitedMatch) {
                                    loadPictures()
                                }
                                startGame(applicationContext)
                            } else {
                                showResult(true)
                            }
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {}
                })
                .playOn(findViewById(R.id.resultPanel))
    }

    /**
     * Builds a pool of at most six cards: it shuffles all topics except PairOfPictures, takes six
     * of them and picks one random card from each. A topic that returns null is skipped, and an
     * empty list makes Random.nextInt(0) throw; that exception is swallowed and leaves only the
     * cards gathered so far.
     */
    private fun loadPictures() {
        try {
            availableCards = ArrayList()
            val excluded = setOf(PictureTopic.PairOfPictures)

            val topics = PictureTopic.values()
                    .toList()
                    .filter { it !in excluded }

            val selected = topics.shuffled().take(6)

            for (topic in selected) {
                val cards = GameHelper.loadCards(this, topic.name)
                if (cards != null) {
                    val randomCard = cards[Random.nextInt(cards.size)]
                    availableCards?.add(randomCard)
                }
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * Every tap shakes the cell, even when flipCard ignores it. The result code of flipCard
     * decides what follows: -1 for an ignored tap, 0 for a mismatch or reset, 1 for the first card
     * of an attempt and 2 for a found pair.
     */
    private fun onGridItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        YoYo.with(Techniques.Shake)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(800)
                .repeat(0)
                .playOn(view)
        val flipped: Int = flipCard(position)
        when (flipped) {
            // A mismatch falls through to the reset below, so the stored views do not carry over
            // into the next attempt.
            0 -> {}
            1 -> {
                firstCardView = view
                // Returns early so that firstCardView survives until the second tap.
                return
            }
            2 -> {
                secondCardView = view
                // Both cells of the matched pair bounce and emit confetti, with a 500 ms delay
                // matching the confetti timing.
                if (firstCardView != null) {
                    YoYo.with(Techniques.RubberBand)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(500)
                            .duration(2000)
                            .repeat(0)
                            .playOn(firstCardView)
                    val konfettiView = findViewById<KonfettiView>(R.id.konfettiView)
                    GameHelper.showConfetti(this, konfettiView, firstCardView!!, 3f, 4f, 500L, 8, 50)
                }
                if (secondCardView != null) {
                    YoYo.with(Techniques.RubberBand)
                            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                            .interpolate(AccelerateDecelerateInterpolator())
                            .delay(500)
                            .duration(2000)
                            .repeat(0)
                            .playOn(secondCardView)
                    val konfettiView = findViewById<KonfettiView>(R.id.konfettiView)
                    GameHelper.showConfetti(this, konfettiView, secondCardView!!, 3f, 4f, 500L, 8, 50)
                }
            }
            else -> return
        }
        firstCardView = null
        secondCardView = null
    }

    /**
     * Plays the card's sound and clears the info text on every tap before the guard, so even taps
     * on matched or face-up cards make a sound. A new MediaPlayer is created for each tap.
     */
    private fun flipCard(position: Int): Int {
        val card = cards[position]
        var action = 0
        player = MediaPlayer()
        GameHelper.playCardSound(this, card, null, player)
        textInfo.text = ""
        // Rejects cards that are already matched or face up, and any tap during the mismatch
        // delay.
        if (card.isMatched || card.isFaceUp || !canFlip) {
            return -1
        }
        if (open < 2) {
            open++
            when (open) {
                1 -> {
                    firstHit = card
                    card.isFaceUp = true
                    textInfo.text = firstHit?.word
                    action = 1
                }

                else -> {
                    secondHit = card
                    card.isFaceUp = true
                    adapter?.notifyDataSetChanged()
                    action = 2
                }
            }
            if (open == 2) {
                // Cards pair up by case-insensitive word equality and not by identity, so any two
                // cards with the same word count as a match.
                if (firstHit?.word.equals(secondHit?.word, ignoreCase = true)) {
                    player = MediaPlayer()
                    GameHelper.playCardSound(this, firstHit!!, null, player)
                    matched++
                    hideCards(false)
                    open = 0
                    textInfo.text = firstHit?.word
                    firstHit?.isMatched = true
                    secondHit?.isMatched = true
                    firstHit = null
                    secondHit = null
                    // The 3 second delay leaves time for the match animations before the result
                    // overlay replaces the grid.
                    if (matched >= wordsCount) {
                        Handler().postDelayed({
                            // Actions to do after 3 seconds
                            try {
                                completed = true
                                finishGame()
                            } catch (ignored: Exception) {
                            }
                        }, 3000)
                    }
                } else {
                    // On a mismatch, open is reset at once but canFlip stays false for 1000 ms;
                    // after that both cards turn back and input is allowed again. The try ensures
                    // canFlip is restored even if the reset throws.
                    open = 0
                    canFlip = false
                    Handler().postDelayed({
                        try {
                            firstHit?.isFaceUp = false
                            secondHit?.isFaceUp = false
                            adapter?.notifyDataSetChanged()
                            firstHit = null
                            secondHit = null
                        } catch (ignored: Exception) {
                        }
                        canFlip = true
                    }, 1000)
                    action = 0
                }
            }
        } else {
            // Reached only if open was already 2 or more; it turns down every unmatched card and
            // starts a fresh attempt.
            hideCards(false)
            open = 0
            firstHit = null
            secondHit = null
        }
        adapter?.notifyDataSetChanged()
        return action
    }

    /**
     * With isNew true, every card is turned down and unmatched for a new deal; with false, only
     * the cards that are not yet matched are turned down.
     */
    private fun hideCards(isNew: Boolean) {
        if (isNew) {
            for (i in cards.indices) {
                cards[i].isFaceUp = false
                cards[i].isMatched = false
            }
        } else {
            for (i in cards.indices) {
                if (!cards[i].isMatched) {
                    cards[i].isFaceUp = false
                }
            }
        }
    }

    /**
     * The course result panel starts hidden and is shown only by showResult.
     */
    private fun setupButtons() {
        relCourseResult = findViewById(R.id.relCourseResult)
        relCourseResult.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textCourseResultTitle).typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textCourseResultMessage).typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        btnCourseNext = findViewById(R.id.btnCourseNext)
        btnCourseNext.typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        btnCourseNext.setOnClickListener(this)
    }

    /**
     * Only the single star image is used: the extra-stars layout is removed from the layout, and
     * star1 is loaded from the app's assets through Glide.
     */
    private fun setupStarImage() {
        findViewById<TextView>(R.id.textResult).typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        findViewById<TextView>(R.id.textStarsEarned).typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        findViewById<View>(R.id.extraStarsLayout).visibility = View.GONE
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/images/star1.png"))
                .into(star1)
    }

    /**
     * The star blinks only on a completed round, since finishGame hides it on time over. Bringing
     * the result panel to the front keeps it above the overlay.
     */
    private fun showStarAnimation() {
        if (star1.visibility == View.VISIBLE) {
            star1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink))
        }
        // Bring the view to the front
        findViewById<View>(R.id.resultPanel).bringToFront()
    }

    /**
     * Shows the course outcome. On a pass, the stored course progress for levels 1 and 2 is raised
     * to cid only when cid is higher than the stored value, so replaying an earlier course never
     * lowers it; other levels save nothing.
     */
    private fun showResult(passed: Boolean) {
        relCourseResult.visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        findViewById<View>(R.id.gameLayout).visibility = View.VISIBLE
        if (passed) {
            GameHelper.loadImageResource(this, findViewById(R.id.imgCourseResult), R.drawable.course_passed, 200, 200)
            // Hidden first, then after 3000 ms it bounces in and becomes visible at the start of
            // that animation, so it cannot be tapped before it appears.
            btnCourseNext.visibility = View.INVISIBLE
            btnCourseNext.setBackgroundResource(R.drawable.btn_continue_bg)
            btnCourseNext.text = "CONTINUE"
            // the continue button drops in after a short pause
            Handler().postDelayed({
                YoYo.with(Techniques.BounceInDown)
                        .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                        .interpolate(AccelerateDecelerateInterpolator())
                        .delay(0)
                        .duration(1000)
                        .repeat(0)
                        .onStart { btnCourseNext.visibility = View.VISIBLE }
                        .playOn(btnCourseNext)
            }, 3000)
            findViewById<TextView>(R.id.textCourseResultTitle).text = "WELL-DONE"
            findViewById<TextView>(R.id.textCourseResultMessage).text = ""
            findViewById<TextView>(R.id.textCourseResultTitle).setTextColor(Color.rgb(46, 198, 70))
            if (level == 1) {
                if (cid > ProgressStore.getLevelOneCourse(this)) {
                    ProgressStore.setLevelOneCourse(this, cid)
                }
            } else if (level == 2 && cid > ProgressStore.getLevelTwoCourse(this)) {
                ProgressStore.setLevelTwoCourse(this, cid)
            }
            GameHelper.burstConfetti(findViewById<KonfettiView>(R.id.konfettiView))
        } else {
            GameHelper.loadImageResource(this, findViewById(R.id.imgCourseResult), R.drawable.course_failed, 200, 200)
            btnCourseNext.setBackgroundResource(R.drawable.btn_try_again_bg)
            btnCourseNext.text = "Try again"
            findViewById<TextView>(R.id.textCourseResultTitle).text = "FAIL"
            findViewById<TextView>(R.id.textCourseResultMessage).text = "You have to pass all words"
            findViewById<TextView>(R.id.textCourseResultTitle).setTextColor(Color.rgb(215, 20, 27))
        }
        YoYo.with(Techniques.BounceIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(700)
                .repeat(0)
                .playOn(findViewById(R.id.imgCourseResult))
    }

    /**
     * Draws each grid cell with the ViewHolder pattern; the card size is applied only when a cell
     * is first inflated.
     */
    inner class CardGridAdapter(context: Context, private val layoutResource: Int, cs: ArrayList<PictureCard>) : ArrayAdapter<PictureCard?>(context, layoutResource, cs) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                val inflater = (context as Activity).layoutInflater
                convertView = inflater.inflate(layoutResource, parent, false)
                holder = ViewHolder()
                holder.image = convertView.findViewById(R.id.imgCard)
                holder.image!!.layoutParams.width = cardSize
                holder.image!!.layoutParams.height = cardSize
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val card = getItem(position)

            // Set image based on faceUp
            GameHelper.loadImageResource(this@PictureMemoryForm, holder.image!!, R.drawable.card_back, 150, 150)
            if (card!!.isMatched || card.isFaceUp) {
                GameHelper.loadImageFile(this@PictureMemoryForm, holder.image!!, card.imagePath, 200, 200)
            }
            return convertView
        }

    }

    /**
     * Attached to a cell as its tag so that the image view is looked up only once per inflated
     * cell.
     */
    class ViewHolder {
        var image: ImageView? = null
    }

    /**
     * Stops the countdown and fills the result panel. A completed round always adds a fixed 6 to
     * the score and stars, whatever wordsCount was, and persists it; time over awards nothing. The
     * grid is then hidden and the overlay fades in, and after 500 ms playFadeOutAnimation reveals
     * the result panel.
     */
    private fun finishGame() {
        countdownTimer.cancel()
        if (completed) {
            // Completed
            val textResult = findViewById<TextView>(R.id.textResult)
            textResult.text = "COMPLETED"
            textResult.setTextColor(Color.rgb(58, 173, 73))
            star1.visibility = View.VISIBLE
            val textStarsEarned = findViewById<TextView>(R.id.textStarsEarned)
            textStarsEarned.text = "+6"
            ProgressStore.addScore(this, 6)
            GameHelper.setStars(GameHelper.getStars() + 6)
            GameHelper.persistProgress(this)
            updateScore()
            textInfo.text = "COMPLETED"
        } else {
            // Time is over
            val textResult = findViewById<TextView>(R.id.textResult)
            textResult.text = "TIME OVER"
            textResult.setTextColor(Color.rgb(221, 61, 55))
            star1.visibility = View.INVISIBLE
            val textStarsEarned = findViewById<TextView>(R.id.textStarsEarned)
            textStarsEarned.text = "+0"
        }
        showStarAnimation()
        // *******************
        // Hide grid
        // *******************
        findViewById<View>(R.id.gameLayout).visibility = View.INVISIBLE

        // ******************* FADE IN THE OVERLAY SCREEN
        YoYo.with(Techniques.FadeIn)
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        Handler().post { overlayScreen.visibility = View.VISIBLE }
                    }

                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                .playOn(overlayScreen)
        try {
            // Kept invisible until playFadeOutAnimation makes it visible at its own start, so the
            // panel does not appear before its animation.
            findViewById<View>(R.id.resultPanel).visibility = View.INVISIBLE
            YoYo.with(GameHelper.resultTechnique())
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(700)
                    .repeat(0)
                    .playOn(findViewById(R.id.textResult))

            Handler().postDelayed({
                playFadeOutAnimation()
            }, 500)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Plays the fade technique on the result panel and makes it visible at the animation's start;
     * until then it stays invisible, as finishGame left it.
     */
    private fun playFadeOutAnimation() {
        YoYo.with(GameHelper.fadeOutTechnique())
                .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                .interpolate(AccelerateDecelerateInterpolator())
                .delay(0)
                .duration(500)
                .repeat(0)
                .withListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        // animation starting event
                        Handler().post {
                            val resultPanel = findViewById<View>(R.id.resultPanel)
                            resultPanel.visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {}

                    override fun onAnimationCancel(animator: Animator) {}
                })
                .playOn(findViewById(R.id.resultPanel))
    }

    /**
     * Called from the timer; it clears completed so that finishGame shows the time-over screen.
     */
    private fun timeUp() {
        completed = false
        finishGame()
    }

    private fun updateScore() {
        // Shows the persisted total from ProgressStore, so it must be called after addScore to
        // show the new value.
        textScore.text = ProgressStore.getScore(this).toString()
    }

    /**
     * Resets the round state and deals: it clamps wordsCount to the pool size, shuffles the pool,
     * copies each of the first wordsCount cards twice and shuffles the result. For example, a pool
     * of 10 with wordsCount 6 gives 12 cells; a pool of 4 lowers wordsCount to 4 for this and
     * every later round.
     */
    private fun startGame(context: Context) {
        findViewById<View>(R.id.gameLayout).visibility = View.VISIBLE
        overlayScreen.visibility = View.INVISIBLE
        open = 0
        matched = 0
        misses = 0
        completed = false
        canFlip = true
        if (wordsCount > availableCards!!.size) {
            wordsCount = availableCards!!.size
        }
        availableCards!!.shuffle()
        cards = ArrayList()
        for (i in 0 until wordsCount) {
            // Separate copies mean that turning or matching one cell never changes its twin or the
            // pool entry.
            val pair1 = availableCards!![i].copy()
            pair1.setLocked(false)
            cards.add(pair1)
            val pair2 = availableCards!![i].copy()
            pair2.setLocked(false)
            cards.add(pair2)
        }
        cards.shuffle()
        hideCards(true)
        adapter = CardGridAdapter(this, R.layout.item_picture_card, cards)
        gridView.adapter = adapter
        // CountDownTimer.start restarts the same timer from its full duration, so each new
        // free-play round gets the whole time again; course mode never starts it, so time-up
        // cannot occur there.
        if (!isFromCourse) {
            // STARTING NEW COUNTDOWN IF TIMING ENABLED
            countdownTimer.start()
        }
    }

    /**
     * Inner class so that it can drive the activity's progress bar: its maximum is the full
     * duration in milliseconds and each tick sets the remaining milliseconds. For example, 120000
     * ms with 100 ms ticks gives about 1200 updates.
     */
    private inner class CountDownProgressTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        init {
            progressbar.max = millisInFuture.toInt()
            progressbar.progress = millisInFuture.toInt()
        }

        override fun onTick(millisUntilFinished: Long) {
            progressbar.progress = millisUntilFinished.toInt()
        }

        override fun onFinish() {
            try {
                // Does nothing when the activity is already finishing; otherwise it empties the
                // bar and calls timeUp unless fullMatch is set.
                if (!this@PictureMemoryForm.isFinishing) {
                    progressbar.progress = 0
                    if (!fullMatch) {
                        timeUp()
                    }
                }
            } catch (ignored: Exception) {
                // Ignore
            }
        }
    }

    /**
     * Cancelling prevents onFinish from touching views after destruction; the try also covers the
     * case where onCreate failed before the timer was assigned, when reading the lateinit property
     * throws.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            countdownTimer.cancel()
        } catch (ignored: Exception) {
            // Ignore
        }
    }
}
