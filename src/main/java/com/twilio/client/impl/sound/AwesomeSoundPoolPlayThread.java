package com.twilio.client.impl.sound;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mixes the PLAYING streams into a buffer of 16-bit stereo PCM at 44.1 kHz and writes it to a
 * streaming AudioTrack, waiting on the map while it is empty. Sound bytes are copied without
 * conversion, so they are treated as already in that format. Periodic position callbacks, one per
 * buffer of frames, remove streams whose last frame the playback head has passed and report them
 * with onPlayComplete. When nothing is left to mix, the callback stops the track; the next write
 * restarts it.
 */
class AwesomeSoundPoolPlayThread extends Thread implements AudioTrack.OnPlaybackPositionUpdateListener {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolPlayThread.class);

    private static final int PLAY_BUF_SAMPRATE = 44100;
    private static final int PLAY_BUF_BYTESPERSAMP = 2;
    /**
     * One frame is 2 channels × 2 bytes = 4 bytes, used to turn byte counts into AudioTrack
     * frames.
     */
    private static final int PLAY_BUF_CHANNELS = 2;
    private static final short SILENCE = 0;

    private final int maxStreams;
    private final int streamType;
    /**
     * The pool's own streams map, not a copy; run and onPeriodicNotification lock it while they
     * iterate or remove.
     */
    private final Map streams;

    private final AwesomeSoundPool.Listener listener;

    private AudioTrack audioTrack;
    /**
     * True from play() until a notification finds no active stream and stops the track.
     */
    private boolean playing;
    
    AwesomeSoundPoolPlayThread(int maxStreams, int streamType, Map streams, AwesomeSoundPool.Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.streams = streams;
        this.listener = listener;
    }

    @Override
    protected void finalize() {
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onMarkerReached(AudioTrack t) {
        // do nothing
    }

    @Override
    public void onPeriodicNotification(AudioTrack t) {
        logger.v("got periodic notification, playback head at " + audioTrack.getPlaybackHeadPosition());
        int nstreams = 0;
        List finishedStreams = new ArrayList(streams.size());
        int head = audioTrack.getPlaybackHeadPosition();
        synchronized(streams) {
            for (Map.Entry e : (Set <Map.Entry>)streams.entrySet()) {
                AwesomeSoundPool.Stream s = (AwesomeSoundPool.Stream) e.getValue();
                
                switch (s.state) {
                case FINISHED:
                    if (s.finishedPosition <= head) {
                        finishedStreams.add(s.streamId);
                        break;
                    }
                    // not yet played out by the AudioTrack, so it still counts as active
                case PLAYING:
                    nstreams++;
                default:
                    // paused stream... just ignore it
                }
            }
            
            // Removal happens after the loop because removing during entrySet iteration would
            // throw ConcurrentModificationException.
            for (Integer streamId : (List<Integer>) finishedStreams)
                streams.remove(streamId);
            
            if (nstreams == 0) {
                // if there are no more streams to mix, there's no reason to keep the
                // AudioTrack running
                audioTrack.stop();
                playing = false;
            }
        }
        
        // The listener is called after the lock is released.
        if (listener != null) {
            for (Integer streamId : (List<Integer>) finishedStreams)
                listener.onPlayComplete(streamId);
        }
    }
    
    public void run() {
        logger.d("play thread starting");
        
        int minBufSize = AudioTrack.getMinBufferSize(PLAY_BUF_SAMPRATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // Returning ends this thread; the next play() sees it is not alive and starts another.
        if (minBufSize == AudioTrack.ERROR || minBufSize == AudioTrack.ERROR_BAD_VALUE) {
            // no sounds for you!
            logger.e("Failed to find AudioTrack buffer size; sounds disabled");
            return;
        }
        
        audioTrack = new AudioTrack(streamType, PLAY_BUF_SAMPRATE, AudioFormat.CHANNEL_OUT_STEREO, 
                AudioFormat.ENCODING_PCM_16BIT, minBufSize, AudioTrack.MODE_STREAM);

        // One buffer is minBufSize bytes and is reused for every write.
        byte[] buf = new byte[minBufSize];
        
        while (!isInterrupted()) {
            int nsamples = 0;
            
            synchronized(streams) {
                if (streams.size() == 0) {
                    try {
                        streams.wait();
                    } catch (InterruptedException e) {
                        // wait() cleared the flag; set it again so release() ends the loop
                        interrupt();
                    }
                }
                if (isInterrupted())
                    break;
                
                for (AwesomeSoundPool.Stream stream : (Collection <AwesomeSoundPool.Stream>)streams.values()) {
                    if (stream.state == AwesomeSoundPool.Stream.State.PLAYING && stream.sound != null && stream.sound.samples != null) {
                        // Bytes left in this pass, capped at the buffer size. A 10,000-byte sound
                        // with a 4,096-byte buffer mixes 4,096, 4,096, then 1,808 bytes.
                        int toMix = stream.sound.samples.length - stream.curSample;
                        if (toMix > buf.length)
                            toMix = buf.length;
                        logger.v("mixing " + toMix + " bytes");
                        // Set at the start of the last pass to the current head plus the sound's
                        // frame count. With 10,000 bytes (2,500 frames) and the head at 8,000, it
                        // is 10,500.
                        if (stream.curSample == 0 && stream.loopsLeft == 0 && stream.finishedPosition == -1) {
                            stream.finishedPosition = audioTrack.getPlaybackHeadPosition() + 
                                (stream.sound.samples.length / (PLAY_BUF_CHANNELS * PLAY_BUF_BYTESPERSAMP));
                            logger.v("set finished position to " + stream.finishedPosition);
                        }
                        
                        // The first stream is copied and the rest of the buffer is zeroed; later
                        // streams are added on top.
                        if (nsamples++ == 0) {
                            System.arraycopy(stream.sound.samples, stream.curSample, buf, 0, toMix);
                            // lazily zero out the part of the buffer that we're not going to use
                            for (int i = toMix; i < buf.length; i++) {
                                buf[i] = SILENCE;
                            }
                        } else {
                            // Later streams are added in, one 16-bit little-endian sample at a
                            // time, clipped to the short range.
                            for (int i = 0; i < toMix; i += 2) {
                                int mixed = (short) ((buf[i] & 0xff) | (buf[i + 1] << 8))
                                        + (short) ((stream.sound.samples[stream.curSample + i] & 0xff) | (stream.sound.samples[stream.curSample + i + 1] << 8));
                                // For example, 30,000 + 10,000 = 40,000 is clipped to 32,767.
                                mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                                buf[i] = (byte) mixed;
                                buf[i + 1] = (byte) (mixed >> 8);
                            }
                        }
                        logger.v("mixing " + toMix + " samples from stream " + stream.streamId);
                        stream.curSample += toMix;
                        if (stream.curSample == stream.sound.samples.length) {
                            if (stream.loopsLeft != -1) { // -1 == inf loop
                                stream.loopsLeft--;
                                if (stream.loopsLeft < 0) {
                                    stream.state = AwesomeSoundPool.Stream.State.FINISHED;
                                    // Skips the rewind; the stream stays FINISHED in the map until
                                    // a notification removes it.
                                    continue;
                                }
                            }
                            stream.curSample = 0;
                        }
                    }
                }
            }
            if (nsamples > 0) {
                // The whole buffer is written even when less was mixed, so the zeroed tail plays
                // as silence.
                int wrote = audioTrack.write(buf, 0, buf.length);
                logger.v("wrote " + wrote + " bytes to audiotrack");

                if (!playing) {
                    logger.d("starting playback");
                    audioTrack.setPlaybackPositionUpdateListener(this);
                    // One notification per buffer of frames: 4,096 bytes gives a period of 1,024
                    // frames.
                    audioTrack.setPositionNotificationPeriod(buf.length / (PLAY_BUF_CHANNELS * PLAY_BUF_BYTESPERSAMP));
                    audioTrack.play();
                    playing = true;
                }
            }
        }
        
        // Release here runs only when the loop ends; the early return above leaves no track to
        // release.
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        
        logger.d("play thread exiting");
    }
}
