/*
 * Shows only the course title it was sent, in a plain TextView; MatchTheHalvesForm inherits this
 * screen unchanged, hence open.
 */
package com.ixtebex.greekforkid.funnyui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The next step of a level-1 lesson after its picture-memory game: the puzzle game is not in this
 * code, so the screen only shows the lesson's title; back leaves it.
 */
open class PuzzleGameForm : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this)
        title.text = intent.getStringExtra("course_title")
        setContentView(title)
    }
}
