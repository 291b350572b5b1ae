package testsupport

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Touches the screen where [view] is drawn, as a finger does: a down and an up at the middle of its place, dispatched
 * through the window's decor view, so the touch reaches whatever stands there (not necessarily [view]).
 */
fun touch(view: View) {
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val time = SystemClock.uptimeMillis()
    for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
        val event = MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0)
        view.rootView.dispatchTouchEvent(event)
        event.recycle()
    }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/** Presses the device's back key, through the window's decor view that holds [view]. */
fun pressBack(view: View) {
    for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) view.rootView.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_BACK))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
