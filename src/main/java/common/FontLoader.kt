/*
 * Builds a Typeface from a font file in the app's assets.
 */
package common

import android.content.Context
import android.graphics.Typeface

object FontLoader {
    fun load(path: String, context: Context): Typeface = Typeface.createFromAsset(context.assets, path)
}
