/*
 * Shared game support: reads card and lesson data from text assets, loads images with Glide, plays
 * card sounds, picks animations and emits Konfetti particles. A lesson's cards are the card-data
 * entries that its lesson line names. One star count for the whole process is kept here and saved
 * to ProgressStore by persistProgress.
 */
package common

import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import java.io.IOException
import kotlin.math.roundToInt

object GameHelper {
    /** Card data: one card a line, "topic|Greek word|image path". */
    private const val CARDS_FILE = "cards.txt"
    /** Lesson data: one lesson a line; its last column names the lesson's words. */
    const val LESSONS_FILE = "lessons.txt"
    private val confettiColors = intArrayOf(Color.YELLOW, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.RED)
    /**
     * Shared by every caller and held only in memory until persistProgress saves it.
     */
    private var stars = 0

    /** The data lines of an asset text file (blank lines and # comments left out); none if it is missing. */
    fun readAssetLines(context: Context, path: String): List<String> = try {
        // Lines are trimmed before the checks, so indented comments and whitespace-only lines are
        // dropped as well.
        context.assets.open(path).bufferedReader().use { reader ->
            reader.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        }
    } catch (e: IOException) {
        emptyList()
    }

    /** The cards of a PictureTopic by name, or of every topic for "-"; null when there are none. */
    fun loadCards(context: Context, topic: String): ArrayList<PictureCard>? {
        val cards = ArrayList<PictureCard>()
        for (line in readAssetLines(context, CARDS_FILE)) {
            val fields = line.split("|")
            // The topic must equal the first field exactly, so it has to be a PictureTopic
            // constant name; each line needs at least three fields.
            if (topic == "-" || fields[0] == topic) {
                cards.add(PictureCard(fields[1], fields[2]))
            }
        }
        // No matches, a missing file included, come back as null.
        return if (cards.isEmpty()) null else cards
    }

    /** The cards of one lesson: the words its line in the lesson data names. */
    fun loadCourseCards(context: Context, courseId: Int): ArrayList<PictureCard>? {
        // drop(1) skips the header; the lesson number is the text before the first bar, compared
        // as a string, so "3" matches course 3 but "03" does not.
        val line = readAssetLines(context, LESSONS_FILE).drop(1).firstOrNull { it.substringBefore("|") == courseId.toString() }
                ?: return null
        val allCards = loadCards(context, "-") ?: return null
        // The last column is a comma list: " a, b" gives a and b after trimming.
        val words = line.substringAfterLast("|").split(",").map { it.trim() }
        // Words keep the lesson's order; a word with no card in the card data is dropped, and for
        // a repeated word the first card wins.
        return ArrayList(words.mapNotNull { word -> allCards.firstOrNull { it.word == word } })
    }

    fun loadImageResource(context: Context, imageView: ImageView, resId: Int, width: Int, height: Int) {
        Glide.with(context).load(resId).override(width, height).into(imageView)
    }

    fun loadImageFile(context: Context, imageView: ImageView, assetPath: String, width: Int, height: Int) {
        Glide.with(context).load(Uri.parse("file:///android_asset/$assetPath")).override(width, height).into(imageView)
    }

    /** The card's sound: sounds/ and the name of its image, as a .wav file. */
    fun soundPath(card: PictureCard) = "sounds/" + card.imagePath.substringAfterLast("/").substringBeforeLast(".") + ".wav"

    /** Plays the card's sound through the player, then releases it; a sound that can't play is skipped. */
    fun playCardSound(context: Context, card: PictureCard, listener: MediaPlayer.OnCompletionListener?, player: MediaPlayer) {
        // Opens the asset that soundPath derives, so images/animals/dog.png gives sounds/dog.wav;
        // openFd needs that asset stored uncompressed.
        try {
            context.assets.openFd(soundPath(card)).use { player.setDataSource(it) }
            // The player is released after completion, or on any failure below, so each call needs
            // a fresh player that the caller leaves alone afterwards.
            player.setOnCompletionListener { mp ->
                listener?.onCompletion(mp)
                mp.release()
            }
            player.prepare()
            player.start()
        } catch (e: Exception) {
            player.release()
        }
    }

    /**
     * Rounds to the nearest pixel: 64 dp at density 1.5 gives 96.
     */
    fun dpToPx(context: Context, dp: Int) = (dp * context.resources.displayMetrics.density).roundToInt()

    fun pulseTechnique() = Techniques.Pulse

    fun introTechnique() = Techniques.ZoomOut

    fun resultTechnique() = Techniques.Tada

    /** Ends with the panel shown, since Play again is on it. */
    fun fadeOutTechnique() = Techniques.ZoomIn

    /** Confetti falling from the top edge of the view. */
    fun burstConfetti(konfettiView: KonfettiView) {
        // x spans 50 px past each side and y sits 50 px above the top, so particles enter from
        // above, streamed at 300 a second for 3 seconds.
        confetti(konfettiView, 1f, 5f, 2000L, 12)
                .setPosition(-50f, konfettiView.width + 50f, -50f, -50f)
                .streamFor(300, 3000L)
    }

    /** A burst of confetti from the centre of the view, with the given speeds, life, size and count. */
    fun showConfetti(context: Context, konfettiView: KonfettiView, view: View, minSpeed: Float, maxSpeed: Float,
                     timeToLive: Long, size: Int, count: Int) {
        val viewAt = IntArray(2)
        val konfettiAt = IntArray(2)
        view.getLocationOnScreen(viewAt)
        konfettiView.getLocationOnScreen(konfettiAt)
        // Both locations are on-screen, so their difference puts the view's centre in the confetti
        // view's coordinates: an 80 px view at (100, 400) over a confetti view at (0, 100) emits
        // at (140, 340).
        confetti(konfettiView, minSpeed, maxSpeed, timeToLive, size)
                .setPosition(viewAt[0] - konfettiAt[0] + view.width / 2f, viewAt[1] - konfettiAt[1] + view.height / 2f)
                .burst(count)
    }

    /** Fading squares and circles in the confetti colours, in every direction. */
    private fun confetti(konfettiView: KonfettiView, minSpeed: Float, maxSpeed: Float, timeToLive: Long, size: Int) =
            konfettiView.build()
                    .addColors(*confettiColors)
                    .setDirection(0.0, 359.0)
                    .setSpeed(minSpeed, maxSpeed)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(timeToLive)
                    .addShapes(Shape.Square, Shape.Circle)
                    .addSizes(Size(size, 5f))

    fun getStars() = stars

    fun setStars(count: Int) {
        stars = count
    }

    /** Saves the star count with the progress. */
    fun persistProgress(context: Context) {
        ProgressStore.prefs(context).edit().putInt(ProgressStore.KEY_STARS, stars).apply()
    }
}
