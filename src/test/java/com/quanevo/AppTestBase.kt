package com.quanevo

import android.os.Looper
import com.quanevo.bfg.placeholder.GameActivity
import com.quanevo.stubs.DominiClubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption

/**
 * Starts the app as Android does (App, then the launcher GameActivity) for each test, with the
 * DominiClub stand-in server running, and keeps what the native stand-in prints.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    companion object {
        val configFile: Path = Files.createTempFile("dominiclub-config", ".json")

        // One server for the JVM: ServerHelper reads its address once.
        val club: DominiClubServer by lazy {
            DominiClubServer(configFile).also { System.setProperty("dominiclub.server.url", it.url()) }
        }
    }

    private val out = ByteArrayOutputStream()
    private val realOut = System.out
    lateinit var game: ActivityController<GameActivity>
    val activity: GameActivity get() = game.get()

    @Before
    fun startGame() {
        Files.copy(DominiClubServer.DEFAULT_CONFIG, configFile, StandardCopyOption.REPLACE_EXISTING)
        club.url()
        System.setOut(PrintStream(out, true))
        game = Robolectric.buildActivity(GameActivity::class.java).setup()
    }

    @After
    fun stopGame() {
        game.pause().stop().get().finish()
        game.destroy()
        System.setOut(realOut)
    }

    // The app's own System.out.print calls may stand before a native line.
    fun nativeLines() = out.toString().lines().filter { "native " in it }.map { it.substring(it.indexOf("native ")) }

    fun adjustLog() = ShadowLog.getLogsForTag("AdjustWrapper").map { it.msg }

    fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is com.android.volley.NetworkDispatcher }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun waitFor(done: () -> Boolean) = com.quanevo.example.GameStart.waitFor(done, 10000)
}
