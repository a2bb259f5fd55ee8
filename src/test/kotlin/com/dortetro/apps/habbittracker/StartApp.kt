package com.dortetro.apps.habbittracker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dortetro.apps.habbittracker.main.MainActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as a user would (not part of `mvn test`): `mvn -q test -Dtest=StartApp`.
 * Prints the views the main screen shows and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @After
    fun stop() {
        // Koin is global; stopping it lets a later test start it again.
        stopKoin()
    }

    @Test
    fun start() {
        // visible() attaches and lays out the window. Without it the decor view has zero size and
        // createBitmap throws.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        print(root, 0)
        // Prints the class of any activity the main screen started.
        shadowOf(activity).nextStartedActivity?.let { println("Started: " + it.component?.className) }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, which is the project root under Maven.
        File("target/main-screen.png").let { file ->
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: " + file.absolutePath)
        }
    }

    private fun print(view: View, depth: Int) {
        // Hidden and gone views are skipped together with their whole subtree.
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resources. runCatching turns that into
        // no name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
