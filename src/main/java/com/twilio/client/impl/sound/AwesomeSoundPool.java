/*
 * A small sound pool. It loads raw WAV resources on a background load thread and mixes the playing
 * streams in software into one AudioTrack on a play thread. load queues a LoadRequest and returns
 * a sound id at once; the load thread fills that Sound's samples and reports through the Listener.
 * play adds a Stream to the shared streams map, starts the play thread if none is alive and wakes
 * it. pause, resume and stop change or remove that Stream, and the play thread removes streams
 * that have finished. Sound and stream ids start at 1, and 0 is skipped when the counters wrap.
 */
package com.twilio.client.impl.sound;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioTrack;

import com.twilio.client.impl.logging.Logger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AwesomeSoundPool {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPool.class);

    private final int maxStreams;
    private final int streamType;

    /**
     * Returned by play when a sound cannot be played, and skipped as a sound or stream id.
     */
    public static final int INVALID_STREAM_ID = 0;
    
    public interface Listener {
        public void onLoadComplete(int sampleID);
        public void onLoadFailed(int sampleID);
        public void onPlayComplete(int streamID);
    }

    private final Listener listener;
    
    public AwesomeSoundPool(int maxStreams, int streamType, Listener listener) {
        this.maxStreams = maxStreams;
        this.streamType = streamType;
        this.listener = listener;
    }
    
    /**
     * samples stays null until the load thread fills it; play refuses a Sound with null samples or
     * in FAILED.
     */
    static class Sound {
        enum State {
            UNINITIALIZED,
            READY,
            FAILED;
        }
        int soundId; // setting this field simplifies removal
        State state;
        byte[] samples;
        
        Sound (int soundId) {
            this.soundId = soundId;
            this.state = Sound.State.UNINITIALIZED;
            this.samples = null;
        }
    }
    
    /**
     * Sound id to Sound; guarded by its own monitor, separate from the pool's lock.
     */
    private final Map sounds = new HashMap();

    /**
     * curSample is a byte offset into samples. finishedPosition is the AudioTrack frame where the
     * last pass ends, or -1 until that pass begins. loopsLeft of -1 repeats forever, and n plays
     * n+1 times: loop 2 goes 2→1, 1→0, 0→-1, so it plays three times.
     */
    static class Stream {
        enum State {
            PLAYING,
            PAUSED,
            FINISHED;
        }
        
        Sound sound;
        State state;
        int streamId;
        int curSample;
        int finishedPosition;
        int loopsLeft;
        
        public Stream(int streamId, Sound sound, int loop) {
            this.streamId = streamId;
            this.sound = sound;
            this.curSample = 0;
            this.finishedPosition = -1;
            this.state = Stream.State.PLAYING;
            this.loopsLeft = loop;
        }
    }
    
    /**
     * Stream id to Stream, shared with the play thread, which locks it, waits on it while it is
     * empty, and removes finished entries.
     */
    private final Map streams = new HashMap();
    private int lastSoundId;
    private int lastStreamId;
    
    static class LoadRequest {
        Resources resources;
        Sound sound;
        int resId;

        LoadRequest(Sound sound, Resources resources, int resId) {
            this.sound = sound;
            this.resources = resources;
            this.resId = resId;
        }
    }
    
    /**
     * Pending loads, shared with the load thread and guarded by its own monitor.
     */
    private final Queue loadQueue = new LinkedList();
    private AudioTrack audioTrack;
    private Thread playThread;
    private AwesomeSoundPoolLoadThread loadThread;
    
    @Override
    protected void finalize() {
        release();
    }
    
    public int load(Context context, String soundName) {
        // getIdentifier returns 0 for an unknown name; the load thread treats resource id 0 as a
        // failure and calls onLoadFailed.
        return load(context, context.getResources().getIdentifier(soundName, "raw", context.getPackageName()));
    }
    
    public int load(Context context, int rawResourceId) {
        int soundId;
        
        soundId = loadByResId(context.getResources(), rawResourceId);
        synchronized(this) {
            // The load thread exits once the queue is empty, so it is restarted whenever it is not
            // alive or has already found the queue empty.
            if(soundId != INVALID_STREAM_ID && (loadThread == null || !loadThread.isAlive() || loadThread.drained)) {
                loadThread = new AwesomeSoundPoolLoadThread(loadQueue, listener);
                loadThread.start();
            }
        }
        
        return soundId;
    }
    
    private int loadByResId(Resources resources, int resId) {
        int id;
        
        synchronized(this) {
            // After overflow the ids run through negative values; when the increment reaches 0 it
            // is bumped to 1.
            id = ++lastSoundId;
            // skip the reserved invalid id on wrap-around
            if (id == INVALID_STREAM_ID) {
                id = ++lastSoundId;
            }
        }
        
        Sound sound = new Sound(id);
        LoadRequest req = new LoadRequest(sound, resources, resId);
        
        // add to map of sounds we're keeping track of before queueing the sample load
        synchronized(sounds) {
            sounds.put(id, sound);
        }
        
        // finally, queue the load request
        synchronized(loadQueue) {
            loadQueue.offer(req);
        }
        
        return id;
    }
    
    /**
     * Drops a still-queued request and forgets the sound. A load already taken by the load thread
     * still finishes and still calls the listener. Streams already playing keep their own
     * reference to the Sound.
     */
    public void unload(int soundId) {
        synchronized(loadQueue) {
            for (LoadRequest req : (Queue<LoadRequest>) loadQueue) {
                if (req.sound.soundId == soundId) {
                    loadQueue.remove(req);
                    break;
                }
            }
        }
        
        synchronized(sounds) {
            sounds.remove(soundId);
        }
    }
    
    public int play(int soundId, int loop) {
        logger.v("play called");
        Sound sound;
        synchronized(sounds) {
            sound = (Sound) sounds.get(soundId);
        }
        
        // A sound whose load has not finished yet also returns 0, so play is only useful after
        // onLoadComplete.
        if (sound == null || 
                sound.samples == null || 
                sound.state == Sound.State.FAILED)
            return INVALID_STREAM_ID;
        
        int streamId;
        synchronized(this) {
            streamId = ++lastStreamId;
            // skip the reserved invalid id on wrap-around
            if (streamId == INVALID_STREAM_ID) {
                streamId = ++lastStreamId;
            }
        }
        
        Stream stream = new Stream(streamId, sound, loop);
        synchronized(streams) {
            streams.put(streamId, stream);
        }

        synchronized(this) {
            if (streamId != INVALID_STREAM_ID && (playThread == null || !playThread.isAlive())) {
                playThread = new AwesomeSoundPoolPlayThread(maxStreams, streamType, streams, listener);
                playThread.start();
            }
        }

        // Wakes a play thread waiting on an empty map.
        synchronized (streams) {
            streams.notifyAll();
        }
        
        return streamId;
    }
    
    /**
     * Waits up to 3 s for each thread to end, then empties all shared collections. Later load or
     * play calls start fresh threads because the thread fields are null.
     */
    public void release() {
        if (playThread != null && playThread.isAlive()) {
            playThread.interrupt();
            try {
                playThread.join(3 * 1000);
            } catch (InterruptedException e) {
                // ah well.  it would have been nice but you can't win 'em all
            }
            playThread = null;
        }
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
            try {
                loadThread.join(3 * 1000);
            } catch (InterruptedException e) {
                // ah well.  it would have been nice but you can't win 'em all
            }
            loadThread = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        streams.clear();
        sounds.clear();
        loadQueue.clear();
    }
    
    /**
     * The play thread mixes only PLAYING streams, so a paused stream keeps its position.
     */
    public void pause(int streamId) {
        Stream stream;
        synchronized(streams) {
            stream = (Stream) streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PAUSED;
        }
    }
    
    public void resume(int streamId) {
        Stream stream;
        synchronized(streams) {
            stream = (Stream) streams.get(streamId);
        }
        if (stream != null) {
            stream.state = Stream.State.PLAYING;
        }
    }
    
    /**
     * Removed at once, so onPlayComplete is never called for a stopped stream.
     */
    public void stop(int streamId) {
        synchronized(streams) {
            streams.remove(streamId);
        }
    }
}
