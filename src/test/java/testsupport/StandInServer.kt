package testsupport

import android.os.Looper
import app.cardconfig.ConnectionConfig
import com.calbeza.gen6.data.GlobalState
import com.calbeza.gen6.data.PrivateStreamDataProcessor
import com.calbeza.gen6.data.PullDataProcessor
import com.calbeza.gen6.data.SessionDataProcessor
import com.calbeza.gen6.data.StreamDataProcessor
import com.calbeza.gen6.data.TopicSubscriptionManager
import com.calbeza.gen6.data.SilentLogger
import com.calbeza.gen6.net.HttpLoader
import com.calbeza.gen6.util.UserBalanceStore
import org.robolectric.Shadows.shadowOf
import org.junit.rules.TemporaryFolder
import stubserver.StubServer
import java.io.File
import java.net.URL
import java.nio.file.Path
import java.nio.file.Paths
import java.time.Duration

/** A copy of the stand-in data in [folder] (a test's temporary folder), for a test that changes some of it. */
fun standInDataCopy(folder: TemporaryFolder): File =
    folder.newFolder("data").also { File("stubs/data").copyRecursively(it, overwrite = true) }

/** Starts the stand-in server on free ports (with the data in [data]) and points the app's connection config at it. */
fun startStandInServer(data: Path = Paths.get("stubs/data")): StubServer {
    val server = StubServer.start(0, 0, data)
    GlobalState.logger = SilentLogger
    GlobalState.config = ConnectionConfig(null, URL(server.baseUrl()), "/SportsBook.API/Web", arrayListOf(), arrayListOf())
    // New push-stream processors for each test: the last test's keep their one socket transport, still tied to that test's connection
    GlobalState.messageHandler = TopicSubscriptionManager(StreamDataProcessor(), PullDataProcessor())
    // The user's balance store is made once and registers with the processor of its time, which in the app lives as long as it does: it goes on to the new one
    val balanceStores = GlobalState.dataFactory.getDelegates().filterIsInstance<UserBalanceStore>()
    GlobalState.dataFactory = SessionDataProcessor(PrivateStreamDataProcessor(), PullDataProcessor())
    balanceStores.forEach(GlobalState.dataFactory::addDelegate)
    return server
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
