/*
 * A memory-game card; equality and copy use only the word and image path, not the face-up, matched
 * or locked flags.
 */
package common

/** One picture card of the memory game: its Greek word and the asset path of its image. */
data class PictureCard(val word: String, val imagePath: String) {
    var isFaceUp = false
    var isMatched = false
    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}
