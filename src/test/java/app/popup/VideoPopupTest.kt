package app.popup

import android.content.pm.ActivityInfo
import android.view.ViewGroup
import com.calbeza.cardstack.WebFooterView
import com.calbeza.gen6.ui.JsMessageType
import com.calbeza.gen6.ui.NativeAppCallback
import com.calbeza.gen6.ui.PopupManager
import com.calbeza.gen6.ui.TouchableView
import com.calbeza.mainmodule.WebViewMessageBridge
import com.calbeza.sportsbook.MainActivity
import jalvedor.JalvedorView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.startStandInServer
import testsupport.startMainActivity
import testsupport.idleMainUntil
import testsupport.RecordingWebView

/** The streaming video popup: a video bet launched in a tab page takes it fullscreen under the bet slip, and its removal brings it back; the slip's own page has its video setup answered once. */
@RunWith(RobolectricTestRunner::class)
class VideoPopupTest {

    private lateinit var server: StubServer

    @Before
    fun start() {
        server = startStandInServer()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun aVideoBetLaunchGoesFullscreenAndTheRemovalReturnsToPortrait() {
        val activity = startMainActivity().get()
        // The popup layer, as the main screen attaches it
        val root = object : TouchableView(activity) { override var touchesBegan: () -> Unit = {} }
        activity.addContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        PopupManager.attachRoot(root)
        // The bet slip and a tab page register with the popup manager when they attach
        JalvedorView(activity).onFirstAttach()
        val page = WebFooterView(activity)
        page.onFirstAttach()

        page.dispatchMessage(JsMessageType.MediaPlayerCoreLibVideoBetLaunch, "", ByteArray(0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        assertSame(page, PopupManager.getTopPopup())

        page.dispatchMessage(JsMessageType.MediaPlayerCoreLibVideoJalvedorRemove, "", ByteArray(0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    @Config(shadows = [RecordingWebView::class])
    fun theSlipsOwnVideoSetupIsAnsweredOnce() {
        val activity = startMainActivity().get()
        val slip = JalvedorView(activity)
        activity.addContentView(slip, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        idleMainUntil { slip.webView.initialised }
        val setup = NativeAppCallback.JalvedorWebview_StreamingJalvedorSetup.callbackName
        WebViewMessageBridge(slip.webView).postMessage(setup) // the slip's page offers its setup callback
        RecordingWebView.scripts.clear()

        slip.webView.dispatchMessage(JsMessageType.MediaPlayerCoreLibVideoJalvedorSetup, "{}", ByteArray(0))
        assertEquals(listOf("$setup(`{}`)"), RecordingWebView.scripts.filter { it.startsWith(setup) })
    }
}
