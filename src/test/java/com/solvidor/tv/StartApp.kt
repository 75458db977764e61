package com.solvidor.tv

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.solvidor.tv.stubs.backend.BackendStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start command (README, "Start the app"), not a test: it starts the backend stand-in on
 * 127.0.0.1, points the app at it through solvidor.backend.url, and launches MainActivity through
 * SolviDorTvApplication the way the host does. Once the first screen has loaded (texts on screen, no
 * busy indicator, nothing changing for three seconds) it prints the texts on screen, in every window,
 * and writes the windows drawn as target/start-screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val backend = BackendStandIn.fromSeed()
        System.setProperty("solvidor.backend.url", backend.start())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var texts = emptyList<String>()
        var stableSince = System.currentTimeMillis()
        val deadline = stableSince + 90_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
            val nodes = windows().flatMap(::composeRoots).flatMap(::visibleNodes)
            val now = nodes.flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } }
            if (now != texts) stableSince = System.currentTimeMillis().also { texts = now }
            val busy = nodes.any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) == ProgressBarRangeInfo.Indeterminate }
            if (texts.isNotEmpty() && !busy && System.currentTimeMillis() - stableSince > 3_000) break
        }
        texts.forEach(::println)
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Dialog windows are drawn centred over the activity, as the window manager places them.
        windows().forEach { view ->
            canvas.save()
            canvas.translate((screen.width - view.width) / 2f, (screen.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
        backend.stop()
    }

    private fun windows(): List<View> = WindowManagerGlobal.getInstance().windowViews

    private fun composeRoots(view: View): List<View> = when (view) {
        is RootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The semantics nodes of a Compose view that lie inside it (a closed drawer lies outside). */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun visibleNodes(view: View): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        // Lazy lists compose their items while measuring, so the layout is brought up to date first.
        (view as RootForTest).measureAndLayoutForTest()
        return all(view.semanticsOwner.unmergedRootSemanticsNode).filter {
            val (x, y) = it.positionInRoot
            x + it.size.width > 0 && y + it.size.height > 0 && x < view.width && y < view.height
        }
    }
}
