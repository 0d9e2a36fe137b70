package com.ixtebex.greekforkid.funnyui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The next step of a lesson after its picture-memory game: the puzzle game of a lesson (level 1) is not in this code; the screen shows the lesson's title. */
class PuzzleGameForm : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        title.text = intent.getStringExtra("course_title")
        setContentView(title)
    }
}
