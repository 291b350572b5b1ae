/*
 * Takes load requests from the shared queue one at a time, decodes each raw resource as a WAV file
 * and stores its data bytes in the request's Sound. Success marks the Sound READY and calls
 * onLoadComplete; any exception marks it FAILED and calls onLoadFailed. The thread ends when it
 * finds the queue empty or is interrupted by release.
 */
package com.twilio.client.impl.sound;

import android.content.res.AssetFileDescriptor;

import com.twilio.client.impl.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

class AwesomeSoundPoolLoadThread extends Thread {
    private static final Logger logger = Logger.getLogger(AwesomeSoundPoolLoadThread.class);

    private final AwesomeSoundPool.Listener listener;
    private final Queue loadQueue;
    // Set under the queue's lock by the poll that finds it empty; from then on this thread is
    // exiting, and load() starts a new one for anything queued after.
    boolean drained;

    AwesomeSoundPoolLoadThread(Queue loadQueue, AwesomeSoundPool.Listener listener) {
        this.loadQueue = loadQueue;
        this.listener = listener;
    }

    public void run() {
        logger.d("load thread starting");
        while (!isInterrupted()) {
            InputStream in;
            WaveFile wave;
            
            AwesomeSoundPool.LoadRequest loadRequest;
            
            synchronized(loadQueue) {
                loadRequest = (AwesomeSoundPool.LoadRequest) loadQueue.poll();
                drained = loadRequest == null;
            }
            // Ends the thread; drained, already set under the lock, tells load() to start a new
            // one.
            if (loadRequest == null) {
                break;
            }
            
            in = null;
            
            try {
                AssetFileDescriptor afd;
                // Resource id 0, as from an unknown name, skips opening and fails below.
                if (loadRequest.resId != 0) {
                    afd = loadRequest.resources.openRawResourceFd(loadRequest.resId);
                } else {
                    afd = null;
                }
                if (afd == null || afd.getLength() <= 0) {
                    throw new Exception("AssetFileDescriptor null or length <= 0");
                }
                in = afd.createInputStream();
                
                wave = new WaveFile(in);
                // A bad header throws and takes the failure path.
                wave.validateHeaders();
                                
                // Samples are set before READY; play checks that samples is non-null, so it never
                // sees an empty READY Sound.
                loadRequest.sound.samples = wave.getData();
                loadRequest.sound.state = AwesomeSoundPool.Sound.State.READY;
                
                if (listener != null)
                    listener.onLoadComplete(loadRequest.sound.soundId);
            } catch (Exception e) {
                logger.w("Failed to load sound with ID " + loadRequest.resId, e);
                loadRequest.sound.state = AwesomeSoundPool.Sound.State.FAILED;
                if (listener != null)
                    listener.onLoadFailed(loadRequest.sound.soundId);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        /* intentionally left blank */
                    }
                }
            }
        }
    }
}
