/*
 * Shows the vocabulary lesson map for one level as a list of rows, each holding two lessons, and
 * lets the user open a lesson in ReviewWordsForm. The saved progress for the level (Prefs easy or
 * hard) is read again on every bind and every tap. It decides which lessons look unlocked, which
 * one gets the arrow, and which taps are refused with a message. onCreate must set the level, the
 * language and the localized strings, then load `data`, before the explainer, adapter and scroll
 * code use them. onResume refreshes the counter, explainer and rows after the user comes back from
 * a lesson. A banner ad is added only when the ad counter pref is zero.
 */
package com.ixtebex.greekforkid.funnyui

import common.FontLoader
import N0.Prefs
import N0.Utils

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ixtebex.greekforkid.R

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

/**
 * onClick handles only the screen-level buttons (back, start, close explainer). Lesson taps inside
 * list rows go through leftClickListener and rightClickListener instead.
 */
class VocabMapForm : AppCompatActivity(), View.OnClickListener {

    /**
     * Language code from Prefs. getView treats "en" and "gr" specially, and any other code is used
     * to build translation keys such as "l_" plus the code.
     */
    private var currentLanguage = ""
    /**
     * Comes from the "level" intent extra. 1 uses the easy progress pref and 2 the hard one. Most
     * progress reads treat any other value as progress 1, but scrollToCurrentLesson falls back to
     * the hard pref instead.
     */
    private var currentLevel = 1

    private lateinit var lstList: ListView
    private lateinit var adapter: VocabAdapter
    /**
     * Filled by loadVocabItems in onCreate and shared by the adapter, getCourseTitle and
     * scrollToCurrentLesson, so it must be loaded before any of them runs.
     */
    private lateinit var data: ArrayList<VocabItem>
    /**
     * Stays null unless initAd runs, which is why the lifecycle methods reach it with safe calls
     * or a null check.
     */
    private var adView: AdView? = null

    // Explainer views
    private lateinit var relExplainer: RelativeLayout
    private lateinit var txtExplain: TextView

    // Typefaces
    private val boldTypeface: Typeface by lazy { FontLoader.load("fonts/Dosis-Bold.ttf", this) }

    // Localized label strings
    private var labelVocab: String = ""
    private var labelEasy: String = ""
    private var labelHard: String = ""
    private var labelPreschool: String = ""
    /**
     * These texts are joined with titles and punctuation in showExplainer and in the locked-lesson
     * message.
     */
    private var textHello: String = ""
    private var textLetsLearnFirst: String = ""
    private var textDoingWell: String = ""
    private var textCurrentLesson: String = ""
    private var textAmazing: String = ""
    private var textAllCompleted: String = ""

    /**
     * One list row holding two lessons. Each side has its own lesson index, text, image and
     * subtitle. `translation` is keyed by "l_" or "r_" plus a language code, and the "gr" entries
     * supply the main titles. `progress` (0 to 4) picks the row background.
     */
    class VocabItem(
        val leftIndex: Int,
        val rightIndex: Int,
        val leftText: String,
        val rightText: String,
        val leftImage: String,
        val rightImage: String,
        var progress: Int,
        val leftSubtitle: String,
        val rightSubtitle: String,
        val translation: HashMap<String, String>
    )

    // View holder class
    private class ViewHolder {
        /**
         * Holds the row's child views so findViewById runs only when a row is first inflated. The
         * holder is kept in the row's tag and read back when the row is recycled.
         */
        lateinit var leftBtn: ImageButton
        lateinit var rightBtn: ImageButton
        lateinit var leftText: TextView
        lateinit var rightText: TextView
        lateinit var leftArrow: ImageView
        lateinit var rightArrow: ImageView
        lateinit var leftSubtitle: TextView
        lateinit var rightSubtitle: TextView
        lateinit var relLeftText: RelativeLayout
        lateinit var relRightText: LinearLayout
    }

    // Inner adapter class
    private inner class VocabAdapter(
        context: Context,
        resource: Int,
        private val items: ArrayList<VocabItem>
    ) : ArrayAdapter<VocabItem>(context, resource, items) {

        /**
         * Binds one row. Because recycled rows keep whatever state the previous item left, every
         * visibility and background that can change is reset first and then set again from the
         * current item and the saved progress.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val row: View

            // A new row is inflated and its views are looked up only when the ListView has no
            // recycled view to offer.
            if (convertView == null) {
                val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.vocab_map_row, null)
                holder = ViewHolder()

                holder.leftBtn = row.findViewById(R.id.btnLeft)
                holder.rightBtn = row.findViewById(R.id.btnRight)
                // Listeners are attached once per inflated row. They read the view's tag when
                // clicked, so they stay correct after recycling because the tags are refreshed on
                // every bind.
                holder.leftBtn.setOnClickListener(leftClickListener)
                holder.rightBtn.setOnClickListener(rightClickListener)

                holder.leftText = row.findViewById(R.id.txtLeft)
                holder.rightText = row.findViewById(R.id.txtRight)
                holder.leftText.setOnClickListener(leftClickListener)
                holder.rightText.setOnClickListener(rightClickListener)

                holder.leftArrow = row.findViewById(R.id.imgLeftArrow)
                holder.rightArrow = row.findViewById(R.id.imgRightArrow)
                holder.leftSubtitle = row.findViewById(R.id.txtLeftSubtitle)
                holder.rightSubtitle = row.findViewById(R.id.txtRightSubtitle)
                holder.relLeftText = row.findViewById(R.id.relLeftText)
                holder.relRightText = row.findViewById(R.id.relRightText)

                row.tag = holder
            } else {
                // A recycled row already carries its holder in its tag, from the inflation branch.
                row = convertView
                holder = convertView.tag as ViewHolder
            }

            val item = items[position]

            // Update progress background
            val relMain: RelativeLayout? = row.findViewById(R.id.relRow)
            // Progress values 0 to 4 each pick a background. Any other value sets nothing in this
            // pass.
            when (item.progress) {
                0 -> relMain?.setBackgroundResource(R.drawable.row_background_0)
                1 -> relMain?.setBackgroundResource(R.drawable.row_background_1)
                2 -> relMain?.setBackgroundResource(R.drawable.row_background_2)
                3 -> relMain?.setBackgroundResource(R.drawable.row_background_3)
                4 -> relMain?.setBackgroundResource(R.drawable.row_background_4)
            }
            val bg = relMain?.background
            // Alpha runs from 0 to 255, so 70 leaves the progress background faint.
            bg?.setAlpha(70)

            // Set values
            if (currentLanguage == "en") {
                // For English the item's own texts serve as subtitles. Other languages read the
                // "l_" or "r_" translation entry, which is null when that language is missing.
                holder.leftSubtitle.text = item.leftText
                holder.rightSubtitle.text = item.rightText
            } else {
                holder.leftSubtitle.text = item.translation["l_" + currentLanguage]
                holder.rightSubtitle.text = item.translation["r_" + currentLanguage]
            }

            // The main button titles always come from the Greek entries, whatever the UI language.
            holder.leftText.text = item.translation["l_gr"]
            holder.rightText.text = item.translation["r_gr"]

            // Buttons and titles carry the lesson index as their tag. The click listeners parse it
            // back with toString().toInt().
            holder.leftBtn.tag = item.leftIndex
            holder.rightBtn.tag = item.rightIndex
            holder.leftText.tag = item.leftIndex
            holder.rightText.tag = item.rightIndex

            // Custom bold font
            holder.leftText.typeface = boldTypeface
            holder.rightText.typeface = boldTypeface
            holder.leftSubtitle.typeface = boldTypeface
            holder.rightSubtitle.typeface = boldTypeface

            // Set images
            Utils.loadImage(this@VocabMapForm, holder.leftBtn, item.leftImage, 120, 120)
            Utils.loadImage(this@VocabMapForm, holder.rightBtn, item.rightImage, 120, 120)

            // Highlight background
            holder.relLeftText.setBackgroundResource(R.drawable.lesson_text_bg)
            // The locked background is set first so a recycled row never keeps an unlocked look
            // from an earlier item.
            holder.relRightText.setBackgroundResource(R.drawable.lesson_text_bg)

            // Get current course and unlock previous courses
            val currentCourse: Int
            // The saved progress is the number of the last completed lesson for this level.
            when (currentLevel) {
                1 -> currentCourse = Prefs.getProgressEasy(this@VocabMapForm)
                2 -> currentCourse = Prefs.getProgressHard(this@VocabMapForm)
                else -> currentCourse = 1
            }

            // Example: with progress 5, lessons 1 to 5 get the unlocked background and lesson 6
            // keeps the locked one.
            if (item.leftIndex <= currentCourse) {
                holder.relLeftText.setBackgroundResource(R.drawable.lesson_text_bg_unlocked)
            }
            if (item.rightIndex <= currentCourse) {
                holder.relRightText.setBackgroundResource(R.drawable.lesson_text_bg_unlocked)
            }

            // Hide placeholder entries
            holder.leftBtn.setVisibility(View.VISIBLE)
            // Visibility is restored before the check, because a recycled row may have been hidden
            // for an earlier item.
            holder.leftText.setVisibility(View.VISIBLE)
            // A text containing "_" marks a filler slot. INVISIBLE rather than GONE keeps its
            // space, so the other side of the row stays in place.
            if (item.leftText.contains("_", ignoreCase = true)) {
                holder.leftBtn.setVisibility(View.INVISIBLE)
                holder.leftText.setVisibility(View.INVISIBLE)
            }

            holder.rightBtn.setVisibility(View.VISIBLE)
            holder.rightText.setVisibility(View.VISIBLE)
            if (item.rightText.contains("_", ignoreCase = true)) {
                holder.rightBtn.setVisibility(View.INVISIBLE)
                holder.rightText.setVisibility(View.INVISIBLE)
            }

            // Set arrows for progress
            holder.leftArrow.setVisibility(View.INVISIBLE)

            // Only the next lesson gets the arrow. With progress 5 that is lesson 6; with progress
            // 79 it is lesson 80, which is not below 80, so no arrow appears.
            if (item.leftIndex == currentCourse + 1 && item.leftIndex < 80) {
                holder.leftArrow.setVisibility(View.VISIBLE)
                Utils.loadDrawable(this@VocabMapForm, holder.leftArrow, R.drawable.current_lesson_arrow, 100, 100)
            }

            holder.rightArrow.setVisibility(View.INVISIBLE)
            if (item.rightIndex == currentCourse + 1 && item.rightIndex < 80) {
                holder.rightArrow.setVisibility(View.VISIBLE)
                Utils.loadDrawable(this@VocabMapForm, holder.rightArrow, R.drawable.current_lesson_arrow, 100, 100)
            }

            // Subtitles are hidden for Greek
            holder.leftSubtitle.setVisibility(View.VISIBLE)
            // For Greek the subtitle would repeat the main title, so it is removed from the layout
            // with GONE.
            if (currentLanguage == "gr") {
                holder.leftSubtitle.setVisibility(View.GONE)
            }

            holder.rightSubtitle.setVisibility(View.VISIBLE)
            if (currentLanguage == "gr") {
                holder.rightSubtitle.setVisibility(View.GONE)
            }

            return row
        }
    }

    /**
     * Runs setup in dependency order: level and language first, then localized strings (used by
     * the title and explainer), then data, explainer, list, counter and scroll position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vocab_map_form)
        // The !! throws if the activity is started without extras. A missing "level" key reads as
        // 0, which matches neither level branch below.
        currentLevel = intent.extras!!.getInt("level")

        Utils.setupScreen(this)
        currentLanguage = Prefs.getLanguage(this)

        // Initialize explainer views
        relExplainer = findViewById(R.id.relExplainer)
        txtExplain = findViewById(R.id.txtExplain)
        txtExplain.setTypeface(boldTypeface)

        // Load localization
        loadLocalization()

        // Load explainer image
        Glide.with(this)
            .load(Uri.parse("file:///android_asset/images/explainer.png"))
            .apply(
                RequestOptions()
                    .placeholder(R.drawable.explainer_placeholder)
                    .error(R.drawable.explainer_placeholder)
                    .override(160, 160)
            )
            .into(findViewById<ImageView>(R.id.imgExplainer))

        // Set status bar color
        when (currentLevel) {
            // Each level gets its own status bar colour. Other level values keep the default.
            1 -> window.setStatusBarColor(Color.parseColor("#9FC33E"))
            2 -> window.setStatusBarColor(Color.parseColor("#4DCF88"))
        }

        findViewById<TextView>(R.id.txtTitle).typeface = FontLoader.load("fonts/Dosis-Bold.ttf", this)

        // Set header title
        when (currentLevel) {
            // Level 1 uses the Preschool label for its title, and level 2 uses the Hard label,
            // each with its own header and content backgrounds.
            1 -> {
                findViewById<TextView>(R.id.txtTitle).text = labelVocab + " - " + labelPreschool

                // Apply custom background image
                val header = findViewById<RelativeLayout>(R.id.relHeader)
                header.setBackgroundResource(R.drawable.header_level1)

                // Content background
                val bottom = findViewById<LinearLayout>(R.id.layoutContent)
                bottom.setBackgroundResource(R.drawable.content_level1)
            }
            2 -> {
                findViewById<TextView>(R.id.txtTitle).text = labelVocab + " - " + labelHard

                // Apply custom background image
                val header = findViewById<RelativeLayout>(R.id.relHeader)
                header.setBackgroundResource(R.drawable.header_level2)

                // Content background
                val bottom = findViewById<LinearLayout>(R.id.layoutContent)
                bottom.setBackgroundResource(R.drawable.content_level2)
            }
        }

        // Setup counter text
        val counter = findViewById<View>(R.id.txtCounter)
        if (counter is TextView) {
            counter.typeface = boldTypeface
        }

        // Setup buttons
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.relBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnStart).setOnClickListener(this)
        findViewById<Button>(R.id.btnCloseExplainer).setOnClickListener(this)

        // Set start button label
        findViewById<Button>(R.id.btnStart).text = Utils.getStartLabel(currentLanguage)

        lstList = findViewById(R.id.lstList)

        // Load content
        loadVocabItems()
        // showExplainer tags the start button and reads `data` through getCourseTitle, so it must
        // run after loadVocabItems.
        showExplainer()
        initList()
        updateCounter()
        scrollToCurrentLesson()

        // Init ads
        if (Prefs.getAdCounter(this) == 0) {
            // The ad view is created only when the counter pref reads zero. Otherwise adView stays
            // null for the life of the activity.
            initAd()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnBack, R.id.relBack -> {
                closeForm()
            }
            R.id.btnStart -> {
                // The tag is the next lesson number set by showExplainer. Example: progress 79
                // gives tag 80, which opens lesson 80; progress 80 gives tag 81, which opens
                // nothing.
                if (v.tag.toString().toInt() <= 80) {
                    val intent = Intent(this, ReviewWordsForm::class.java)
                    // With NO_HISTORY the lesson screen leaves the back stack once the user
                    // navigates away, and control returns here, where onResume refreshes the map.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                    intent.putExtra("level", currentLevel)
                    intent.putExtra("course_id", v.tag.toString().toInt())
                    intent.putExtra("course_title", getCourseTitle(v.tag.toString().toInt()))
                    startActivity(intent)
                }
            }
            R.id.btnCloseExplainer -> {
                // Slides the panel down over 300 ms. Only when the animation ends does
                // hideExplainer make it invisible, so the panel stays visible while it moves.
                YoYo.with(Techniques.SlideOutDown)
                    .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
                    .interpolate(AccelerateDecelerateInterpolator())
                    .delay(0)
                    .duration(300)
                    .repeat(0)
                    .onEnd { hideExplainer(it) }
                    .playOn(relExplainer)
            }
        }
    }

    /**
     * `keys`, `defaults` and the assignments below are matched by position. A new string must be
     * added at the same index in both lists and read from that index.
     */
    private fun loadLocalization() {
        val keys = listOf("vocab", "easy", "hard", "preschool", "hello", "first_lesson",
                         "doing_well", "current_lesson", "amazing", "completed_all")
        val defaults = listOf("Vocab", "Easy", "Hard", "Preschool", "Hello!",
                             "Let's learn the first lesson", "You're doing well",
                             "Your current lesson", "Amazing", "You have completed all lessons")
        val strings = Utils.loadLocalizedStrings(this, "localization/vocab_map_form.txt", currentLanguage, keys, defaults)

        labelVocab = strings[0]
        labelEasy = strings[1]
        labelHard = strings[2]
        labelPreschool = strings[3]
        textHello = strings[4]
        textLetsLearnFirst = strings[5]
        textDoingWell = strings[6]
        textCurrentLesson = strings[7]
        textAmazing = strings[8]
        textAllCompleted = strings[9]
    }

    /**
     * Scans rows in order, checking the left lesson before the right one, and returns the Greek
     * title of the first match. It returns an empty string when no row has that index, and the !!
     * throws when the matching side has no Greek entry.
     */
    private fun getCourseTitle(courseId: Int): String {
        for (item in data) {
            if (item.leftIndex == courseId) return item.translation["l_gr"]!!
            if (item.rightIndex == courseId) return item.translation["r_gr"]!!
        }
        return ""
    }

    private fun closeForm() {
        finish()
    }

    private fun loadVocabItems() {
        data = Utils.loadVocabItems(this)
        // first() throws on an empty list. Otherwise the first row's background is forced to
        // row_background_0.
        data.first().progress = 0
    }

    private fun updateCounter() {
        // Shows the completed count from Prefs, and is called again from onResume so it updates
        // after a lesson.
        findViewById<TextView>(R.id.txtCounter).text = Prefs.getCompletedCount(this).toString()
    }

    private fun initList() {
        try {
            // If this throws, `adapter` stays uninitialized, and onResume's try block absorbs the
            // resulting error.
            adapter = VocabAdapter(this, R.layout.vocab_map_row, data)
            lstList.setAdapter(adapter)
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Creates the banner, adds it to the container and starts loading. The listener hides the
     * banner on failure and shows it once an ad loads.
     */
    private fun initAd() {
        try {
            val adLayout = findViewById<LinearLayout>(R.id.adContainer)
            adView = AdView(this)
            adView!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
            adView!!.setAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    adView!!.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    adView!!.visibility = View.VISIBLE
                }
            })
            adView!!.setVisibility(View.VISIBLE)
            adLayout.addView(adView)
            val adRequest = AdRequest.Builder().build()
            adView!!.adSize = Utils.getAdSize(this)
            adView!!.loadAd(adRequest)
        } catch (ex: NoClassDefFoundError) {
            adView?.visibility = View.GONE
        } catch (e: Exception) {
            adView?.visibility = View.GONE
        }
    }

    /**
     * Gate for lesson taps on the left side. Example: with progress 5, taps on lessons up to 6
     * open ReviewWordsForm, while a tap on lesson 7 shows a message naming lesson 6.
     */
    private val leftClickListener = View.OnClickListener { view ->
        val currentCourse: Int
        when (currentLevel) {
            1 -> currentCourse = Prefs.getProgressEasy(this)
            2 -> currentCourse = Prefs.getProgressHard(this)
            else -> currentCourse = 1
        }

        // Completed lessons stay open for review; only lessons beyond the next one are refused.
        if (view.tag.toString().toInt() > currentCourse + 1) {
            Utils.showMessage(this, textCurrentLesson + ": '" + getCourseTitle(currentCourse + 1) + "'.", 110)
        } else {
            val intent = Intent(this, ReviewWordsForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", currentLevel)
            intent.putExtra("course_id", view.tag.toString().toInt())
            intent.putExtra("course_title", getCourseTitle(view.tag.toString().toInt()))
            startActivity(intent)
        }
    }

    /**
     * Same gate as leftClickListener, used for the right-hand lesson of each row.
     */
    private val rightClickListener = View.OnClickListener { view ->
        val currentCourse: Int
        when (currentLevel) {
            1 -> currentCourse = Prefs.getProgressEasy(this)
            2 -> currentCourse = Prefs.getProgressHard(this)
            else -> currentCourse = 1
        }

        if (view.tag.toString().toInt() > currentCourse + 1) {
            Utils.showMessage(this, textCurrentLesson + ": '" + getCourseTitle(currentCourse + 1) + "'.", 110)
        } else {
            val intent = Intent(this, ReviewWordsForm::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.putExtra("level", currentLevel)
            intent.putExtra("course_id", view.tag.toString().toInt())
            intent.putExtra("course_title", getCourseTitle(view.tag.toString().toInt()))
            startActivity(intent)
        }
    }

    /**
     * Releases the banner when the activity ends. adView is null when no ad was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses the banner along with the activity, and onResume resumes it.
        adView?.pause()
    }

    /**
     * Runs after onCreate and after each return from a lesson. It refreshes the counter and
     * explainer and rebinds rows so the new progress shows.
     */
    override fun onResume() {
        super.onResume()
        try {
            updateCounter()
            adView?.resume()
            showExplainer()
            // Rebinding makes getView read the saved progress again, updating unlocked backgrounds
            // and the arrow. If initList failed, reading `adapter` throws and the catch swallows
            // it.
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onBackPressed() {
        closeForm()
    }

    /**
     * Finds the first row that holds the last completed lesson, left or right. With progress 0 and
     * no lesson 0, no row matches and the list keeps its top position.
     */
    private fun scrollToCurrentLesson() {
        val currentCourse: Int = if (currentLevel == 1) {
            Prefs.getProgressEasy(this)
        } else {
            Prefs.getProgressHard(this)
        }

        // Selects the first row containing the last completed lesson, once the list is laid out:
        // onResume's notifyDataSetChanged before the first layout would drop an earlier selection.
        for (i in 0 until data.size) {
            if (data[i].leftIndex == currentCourse || data[i].rightIndex == currentCourse) {
                lstList.post { lstList.setSelection(i) }
                break
            }
        }
    }

    /**
     * Writes the message for the current progress, tags the start button with the next lesson
     * number, and slides the panel up over one second. Because onResume calls it too, the panel
     * reappears each time the screen returns.
     */
    private fun showExplainer() {
        val currentCourse: Int
        when (currentLevel) {
            1 -> currentCourse = Prefs.getProgressEasy(this)
            2 -> currentCourse = Prefs.getProgressHard(this)
            else -> currentCourse = 1
        }

        val startButton = findViewById<Button>(R.id.btnStart)
        // Example: progress 0 gives tag 1, and progress 12 gives tag 13. onClick reads this tag
        // for the start button.
        startButton.tag = currentCourse + 1

        // With no completed lesson the message names the first lesson from a fixed string instead
        // of looking it up in `data`.
        if (currentCourse == 0) {
            txtExplain.text = textHello + "!\n" + textLetsLearnFirst + ", \"\u03a7\u03c1\u03ce\u03bc\u03b1\u03c4\u03b1 (1)\"."
        } else if (currentCourse < 80) {
            txtExplain.text = textDoingWell + ".\n" + textCurrentLesson + ": \"" + getCourseTitle(currentCourse + 1) + "\"."
        } else {
            txtExplain.text = textAmazing + "!\n" + textAllCompleted + "."
            // At 80 or more there is no next lesson, so the start button is hidden.
            findViewById<Button>(R.id.btnStart).visibility = View.INVISIBLE
        }

        // The panel must be visible before the slide-in plays, since hideExplainer left it
        // invisible.
        relExplainer.setVisibility(View.VISIBLE)

        YoYo.with(Techniques.SlideInUp)
            .pivot(Float.MAX_VALUE, Float.MAX_VALUE)
            .interpolate(AccelerateDecelerateInterpolator())
            .delay(0)
            .duration(1000)
            .repeat(0)
            .onEnd { onExplainerShown(it) }
            .playOn(relExplainer)
    }

    private fun onExplainerShown(animator: Animator) {
    }

    private fun hideExplainer(animator: Animator) {
        // INVISIBLE keeps the panel's space in the layout while hiding it after the slide-out
        // ends.
        relExplainer.setVisibility(View.INVISIBLE)
    }
}
