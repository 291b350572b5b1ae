/*
 * Plays two raw call sounds through a one-stream SoundPool: a ringback tone that loops until
 * stopped, and a disconnect tone played once. init must run before any playback, because it reads
 * the volume, builds the pool and starts loading both samples. Playback stays disabled until the
 * load listener sets loaded. looping and loopStreamId track the single active loop, so stopLoop
 * and playOnce can end it. One shared instance is kept in the companion.
 */
package app.twilio

import android.media.AudioManager
import android.media.SoundPool
import com.calbeza.sportsbook.App
import com.calbeza.sportsbook.R

class SoundManager(private val audioManager: AudioManager) {

    private var soundPool: SoundPool? = null
    /**
     * This is a fraction of the maximum music-stream volume, used for both the left and right
     * channels.
     */
    private var volume: Float = 0.5f
    private var loopSoundId = 0
    private var loopStreamId = 0
    private var onceSoundId = 0
    private var loaded = false
    private var ready = false
    private var looping = false

    /**
     * Unloads both samples and frees the pool; the pool reference and the flags are left
     * unchanged.
     */
    fun release() {
        val def = soundPool ?: return
        def.unload(loopSoundId)
        def.unload(onceSoundId)
        def.release()
    }

    fun isReady(): Boolean {
        return ready
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * Any completion sets loaded, whichever sample finished and whatever its status.
     */
    private fun onSoundLoaded(soundPool: SoundPool, sampleId: Int, status: Int) {
        loaded = true
    }

    fun init() {
        val actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat()
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).toFloat()

        // For example, a music volume of 6 out of 15 gives 0.4.
        volume = actualVolume / maxVolume

        soundPool = SoundPool.Builder().setMaxStreams(1).build()
        soundPool?.setOnLoadCompleteListener(this::onSoundLoaded)
        // Without an app context no samples load and loaded stays false, yet ready is still set
        // true below.
        App.appContext?.let { ctx ->
            val pool = soundPool ?: return
            loopSoundId = pool.load(ctx, R.raw.call_ringback, 1)
            onceSoundId = pool.load(ctx, R.raw.call_disconnect, 1)
        }

        ready = true
    }

    fun playOnce() {
        // The pool holds one stream, so a running loop is stopped before the one-shot plays.
        if (looping) {
            stopLoop()
        }

        if (loaded && !looping) {
            soundPool?.play(onceSoundId, volume, volume, 1, 0, 1.0f)
        }
    }

    fun startLoop() {
        if (!loaded || looping) {
            return
        }

        val def = soundPool ?: return
        // A loop count of -1 repeats until stopped; the returned stream ID is kept for stopLoop.
        loopStreamId = def.play(loopSoundId, volume, volume, 1, -1, 1.0f)
        looping = true
    }

    fun stopLoop() {
        if (!looping) {
            return
        }
        soundPool?.stop(loopStreamId)
        looping = false
    }

    companion object {
        private var instance: SoundManager? = null

        fun getInstance(): SoundManager? {
            return instance
        }

        /**
         * An existing instance is returned as it is, and the audioManager passed here is ignored.
         */
        fun getOrCreate(audioManager: AudioManager): SoundManager {
            val instance = getInstance()

            if (instance != null) {
                return instance
            }

            setInstance(SoundManager(audioManager))
            return getInstance() as SoundManager
        }

        fun setInstance(manager: SoundManager?) {
            instance = manager
        }
    }
}
