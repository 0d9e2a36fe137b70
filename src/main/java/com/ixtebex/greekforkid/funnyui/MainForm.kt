/*
 * Builds the launcher list, where each entry pairs a shown title with the intent it starts. The
 * two lesson-map levels come first, then the two mixed picture modes, then one game per
 * PictureTopic.
 */
package com.ixtebex.greekforkid.funnyui

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import common.PictureTopic

/** The launcher: opens each mode of the lesson map and the picture-memory game with the extras it reads. */
class MainForm : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entries = arrayListOf(
                "Vocab - Preschool" to Intent(this, VocabMapForm::class.java).putExtra("level", 1),
                "Vocab - Hard" to Intent(this, VocabMapForm::class.java).putExtra("level", 2),
                "Picture Match" to gameIntent("-"),
                "Random Match" to gameIntent("-u-").putExtra("is_unlimited_match", true))
        // Topics follow enum order, and each sends its constant's name, since that name is what
        // the card data lines carry.
        for (topic in PictureTopic.values()) {
            entries.add(topic.displayName to gameIntent(topic.name))
        }
        val list = ListView(this)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, entries.map { it.first })
        // The position indexes entries directly; this holds because the adapter was built from the
        // same list in the same order.
        list.setOnItemClickListener { _, _, position, _ -> startActivity(entries[position].second) }
        setContentView(list)
    }

    private fun gameIntent(topic: String) = Intent(this, PictureMemoryForm::class.java)
            .putExtra("level", 1)
            .putExtra("words_count", 6)
            .putExtra("Topic", topic)
}
