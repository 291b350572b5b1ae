package testsupport

import android.os.Looper
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.calbeza.feature.startup.ui.FirebaseForTests
import com.calbeza.feature.startup.ui.SettingsActivity
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PrivateStreamDataProcessor
import com.calbeza.gen6.data.PullDataProcessor
import com.calbeza.gen6.data.SessionDataProcessor
import com.calbeza.gen6.data.StreamDataProcessor
import com.calbeza.gen6.data.TopicSubscriptionManager
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.UserBalanceStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.junit.rules.TemporaryFolder
import stubserver.StubServer
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** A copy of the stand-in data in [folder] (a test's temporary folder), for a test that changes some of it. */
fun standInDataCopy(folder: TemporaryFolder): File =
    folder.newFolder().also { File("stubs/data").copyRecursively(it, overwrite = true) }

/** Stops [server] and starts the stand-in again on a copy of its data in [folder] whose [file] [change] rewrites (and whose files named in [texts] hold those texts). */
fun restartStandInServerWith(server: StubServer, folder: TemporaryFolder, file: String, texts: Map<String, String> = emptyMap(), change: (String) -> String): StubServer {
    val data = standInDataCopy(folder)
    File(data, file).apply { writeText(change(readText())) }
    texts.forEach { (name, text) -> File(data, name).writeText(text) }
    server.stop()
    return startStandInServer(data.toPath())
}

/** Starts the stand-in server on free ports (with the data in [data]) and points the program at it through its own setting, typed with the other [settings]. */
fun startStandInServer(data: Path = Paths.get("stubs/data"), vararg settings: Pair<String, String>): StubServer {
    val server = StubServer.start(0, 0, data)
    resolveHere(server.streamHost(), server.host())
    GlobalState.logger = SilentLogger
    // The stand-in's address typed as the startup settings' Domain, as a QA user points the program at a site
    typeInStartupSettings("settings_domain" to server.baseUrl(), *settings)
    // New push-stream processors for each test: the last test's keep their one socket transport, still tied to that test's connection
    GlobalState.messageHandler = TopicSubscriptionManager(StreamDataProcessor(), PullDataProcessor())
    // The user's balance store is made once and registers with the processor of its time, which in the app lives as long as it does: it goes on to the new one
    val balanceStores = GlobalState.dataFactory.getDelegates().filterIsInstance<UserBalanceStore>()
    GlobalState.dataFactory = SessionDataProcessor(PrivateStreamDataProcessor(), PullDataProcessor())
    balanceStores.forEach(GlobalState.dataFactory::addDelegate)
    return server
}

/** Types each text into the startup settings screen's field of that key, then taps Continue Startup, as a QA user does; answers the screen. */
fun typeInStartupSettings(vararg fields: Pair<String, String>): SettingsActivity {
    FirebaseForTests.init()
    val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    val settings = activity.supportFragmentManager.findFragmentById(999) as PreferenceFragmentCompat
    fields.forEach { (key, text) -> settings.findPreference<EditTextPreference>(key)!!.text = text }
    settings.findPreference<Preference>("settings_boot")!!.performClick()
    return activity
}

/**
 * Makes [name] (the stand-in's stream host) resolve to [address] in this JVM, as a hosts entry does on a device;
 * other names resolve as before. JDK 17 keeps its resolver in InetAddress.nameService (java.net is open to the tests).
 */
private fun resolveHere(name: String, address: String) {
    val field = InetAddress::class.java.getDeclaredField("nameService").apply { isAccessible = true }
    val system = field.get(null)
    if (Proxy.isProxyClass(system.javaClass)) return
    val type = Class.forName("java.net.InetAddress\$NameService")
    field.set(null, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
        if (method.name == "lookupAllHostAddr" && args[0] == name) arrayOf(InetAddress.getByAddress(name, InetAddress.getByName(address).address))
        else try { method.apply { isAccessible = true }.invoke(system, *args) } catch (e: InvocationTargetException) { throw e.cause!! }
    })
}

/**
 * Runs the main looper at least once, then until [done] holds (requests pass through other
 * threads), for at most 30 s (a loaded machine is slow). The app's clock moves on as the real one
 * does, so frames and animations run.
 */
fun idleMainUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 30_000
    do {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    } while (!done() && System.currentTimeMillis() < deadline)
}

/** Logs a user of the stand-in server (the demo user unless named; passwords are "<name>-pass-1") in at the members login, so later requests carry its session cookie. */
fun logInAtStandInServer(server: StubServer, user: String = "demo") =
    postAtStandInServer(server, "/loginapi/lp/login", HttpLoader.ContentType.FORM_ENCODED, "txtUNEM=$user&txtPassword=$user-pass-1")

/** Posts [data] to the stand-in server's [path] through the app's loader (with the cookies it keeps), until the reply is in. */
fun postAtStandInServer(server: StubServer, path: String, contentType: HttpLoader.ContentType, data: String) {
    var reply: String? = null
    HttpLoader().apply {
        bytesCallback = { reply = String(it) }
        executeRequest("${server.baseUrl()}$path", HttpLoader.RequestOptions(method = HttpLoader.HttpMethod.POST, contentType = contentType, data = data))
    }
    idleMainUntil { reply != null }
}
