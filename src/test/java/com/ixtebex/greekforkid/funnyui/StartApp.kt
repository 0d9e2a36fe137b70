/*
 * Drives the app in Robolectric as a user would. It starts the launcher from the manifest's launch
 * intent, clicks every entry and launches each started intent. For each one it prints the entry,
 * the screen class and that screen's title.
 */
package com.ixtebex.greekforkid.funnyui

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import android.view.ViewGroup
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test (`mvn test -Dtest=StartApp`): Robolectric, as the host,
 * opens the launcher as Android does and prints each entry with the screen and title it opens.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val main = Robolectric.buildActivity(MainForm::class.java, launch).setup().get()
        val list = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        println("Launcher ${launch.component!!.shortClassName} offers:")
        for (position in 0 until list.adapter.count) {
            // Each click records one started intent, which the next line takes off.
            list.performItemClick(null, position, position.toLong())
            val intent = shadowOf(main).nextStartedActivity
            @Suppress("UNCHECKED_CAST")
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            // The title id is looked up by name in the app package, since PictureMemoryForm's
            // title is textTitle and the other screens' is txtTitle.
            val title = screen.findViewById<TextView>(context.resources.getIdentifier(
                    if (screen is PictureMemoryForm) "textTitle" else "txtTitle", "id", context.packageName))
            println("  ${list.adapter.getItem(position)} -> ${screen.javaClass.simpleName}: \"${title.text}\"")
        }
    }
}
