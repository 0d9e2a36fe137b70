/*
 * Lists a lesson's cards as image-and-word rows under its title; Play then starts the
 * picture-memory game for the same level, lesson and title. These three come from the starting
 * intent and are kept in fields so that the click can forward them.
 */
package com.ixtebex.greekforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixtebex.greekforkid.R
import common.FontLoader
import common.GameHelper

/** A lesson's words, each with its image, before its picture-memory game. */
class ReviewWordsForm : AppCompatActivity(), View.OnClickListener {
    private var level = 0
    private var courseId = 0
    private lateinit var courseTitle: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.review_words_form)
        // The intent must carry extras and a course_title; without them these lines throw.
        val extras = intent.extras!!
        level = extras.getInt("level")
        courseId = extras.getInt("course_id")
        courseTitle = extras.getString("course_title")!!

        val typeFace = FontLoader.load("fonts/Dosis-Bold.ttf", this)
        val title = findViewById<TextView>(R.id.txtTitle)
        title.typeface = typeFace
        title.text = courseTitle

        val layoutWords = findViewById<LinearLayout>(R.id.layoutWords)
        // 64 dp in pixels, for example 128 at density 2, used for both sides of each image.
        val size = GameHelper.dpToPx(this, 64)
        // An unknown lesson or missing data gives null, which orEmpty turns into no rows.
        for (card in GameHelper.loadCourseCards(this, courseId).orEmpty()) {
            val row = LinearLayout(this)
            val image = ImageView(this)
            row.addView(image, size, size)
            GameHelper.loadImageFile(this, image, card.imagePath, size, size)
            val word = TextView(this)
            word.typeface = typeFace
            word.textSize = 24f
            word.text = card.word
            // The word is the row's second child, after the image; the tests read it at that
            // index.
            row.addView(word)
            layoutWords.addView(row)
        }
        findViewById<Button>(R.id.btnPlay).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        val intent = Intent(this, PictureMemoryForm::class.java)
        intent.putExtra("level", level)
        intent.putExtra("called_from_course", true)
        intent.putExtra("course_id", courseId)
        intent.putExtra("course_title", courseTitle)
        intent.putExtra("words_count", 6)
        startActivity(intent)
    }
}
