/*
 * Helpers for the lesson map: screen and message setup, start labels by language, image loading
 * through GameHelper, and parsing of the lesson and localized-text assets. loadVocabItems turns
 * the lesson file into rows of two lessons, keyed by the file's header. loadLocalizedStrings picks
 * each text by language, with a default for each key.
 */
package N0

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.ads.AdSize
import com.ixtebex.greekforkid.funnyui.VocabMapForm.VocabItem
import common.GameHelper
import java.io.IOException
import java.util.Properties

object Utils {
    /**
     * Any language code not listed here, "en" included, gets the English label from getStartLabel.
     */
    private val startLabels = mapOf("gr" to "ΞΕΚΙΝΑ", "de" to "LOS")

    /** Lets the window draw the status bar's background, so the colour set next shows. */
    fun setupScreen(activity: Activity) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    }

    fun getStartLabel(language: String) = startLabels[language] ?: "START"

    /** A short message, placed the given number of pixels below the top of the screen. */
    fun showMessage(activity: Activity, text: String, offset: Int) {
        val toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, offset)
        toast.show()
    }

    /**
     * Always the standard banner size; the activity has no effect on it.
     */
    fun getAdSize(activity: Activity): AdSize = AdSize.BANNER

    fun loadImage(context: Context, view: ImageView, assetPath: String, width: Int, height: Int) =
            GameHelper.loadImageFile(context, view, assetPath, width, height)

    fun loadDrawable(context: Context, view: ImageView, resId: Int, width: Int, height: Int) =
            GameHelper.loadImageResource(context, view, resId, width, height)

    /**
     * The lesson rows: the lesson data's first line names its columns (number, band, image, a title
     * column per language code, words), and each two lessons after it make one row.
     */
    fun loadVocabItems(context: Context): ArrayList<VocabItem> {
        val lines = GameHelper.readAssetLines(context, GameHelper.LESSONS_FILE)
        val columns = lines.first().split("|")
        // Each lesson becomes a map from header column to field; zip stops at the shorter list, so
        // a line with fewer fields lacks the later columns and getValue below throws for them.
        val lessons = lines.drop(1).map { columns.zip(it.split("|")).toMap() }
        val items = ArrayList<VocabItem>()
        // Lessons pair in file order: lessons one and two make the first row, three and four the
        // next, and the band is taken from the left lesson only.
        for (pair in lessons.chunked(2)) {
            val left = pair[0]
            val right = pair[1]
            val translation = HashMap<String, String>()
            // The title columns lie between image and the last (words) column; a header
            // number|band|image|en|gr|words yields en and gr, giving keys l_en, r_en, l_gr and
            // r_gr.
            for (language in columns.subList(3, columns.size - 1)) {
                translation["l_$language"] = left.getValue(language)
                translation["r_$language"] = right.getValue(language)
            }
            items.add(VocabItem(left.getValue("number").toInt(), right.getValue("number").toInt(),
                    left.getValue("en"), right.getValue("en"), left.getValue("image"), right.getValue("image"),
                    left.getValue("band").toInt(), left.getValue("en"), right.getValue("en"), translation))
        }
        return items
    }

    /** For each key, its text for the language in the file ("language.key=text"), else its default. */
    fun loadLocalizedStrings(context: Context, assetPath: String, language: String, keys: List<String>,
                             defaults: List<String>): List<String> {
        val texts = Properties()
        try {
            // Kotlin's reader() decodes UTF-8, so non-Latin texts load as written.
            context.assets.open(assetPath).reader().use { texts.load(it) }
        } catch (e: IOException) {
            // no file: the defaults
        }
        // defaults is matched to keys by index, so it must be at least as long as keys.
        return keys.mapIndexed { i, key -> texts.getProperty("$language.$key") ?: defaults[i] }
    }
}
