/*
 * Samples a call's stats once a second on a background task while recording is active, and after
 * every ten samples wraps them in a Metric and POSTs its JSON to the quality-stats event gateway.
 * A Metric also carries the device, call sid, direction, start time and media server address.
 * startRecording fills the shared fields through init and starts the sampling loop. stopRecording
 * ends the loop, sends any partial batch and resets every field through cleanup. getInstance hands
 * out one lazily created instance, so one recording runs at a time. The sampling task and the push
 * tasks share statsList, which push swaps for a fresh list before posting.
 */
package com.twilio.client.impl;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.twilio.client.Device;
import com.twilio.client.impl.net.HttpHelper;
import com.twilio.client.impl.session.NativeWorkerThread;
import com.twilio.client.impl.useragent.Call;
import com.twilio.client.impl.useragent.Metric;
import com.twilio.client.impl.useragent.StatsExtended;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;

/**
 * executeOnExecutor is only reached when SDK_INT is at least 11, as checked before each call.
 */
@SuppressLint("NewApi")
public class MetricsPublisher {
    private final static String TWILIO_PROD_SDKI_EVENTGW = "https://eventgw.twilio.com/v1/ClientQualityStats";
    /**
     * Milliseconds, for Thread.sleep in the sampling loop.
     */
    private final static int ONE_SECOND = 1000; //1 second
    /**
     * A sample count rather than a time: one sample is taken per ONE_SECOND sleep, so ten samples
     * make a batch.
     */
    private final static int TEN_SECOND = 10; //10 seconds
    private static MetricsPublisher instance;
    static final com.twilio.client.impl.logging.Logger logger = com.twilio.client.impl.logging.Logger.getLogger(MetricsPublisher.class);
    static final String TAG = MetricsPublisher.class.getSimpleName();
    /**
     * The latest push task, kept so cleanup can cancel a push still in flight.
     */
    private AsyncTask pushMetrics;
    /**
     * The long-running sampling loop; cancelled with interruption by stopRecording and cleanup.
     */
    private AsyncTask statsRecorder;

    /**
     * Gates startRecording and the final flush in stopRecording; defaults to true.
     */
    private boolean enabled = true;
    Call call;
    /**
     * Volatile because the sampling loop on another thread polls it; clearing it ends the loop at
     * its next check.
     */
    volatile boolean started = false;
    /**
     * Volatile because push replaces the reference on the caller's thread while the sampling loop
     * appends to it.
     */
    volatile List statsList = new ArrayList();
    /**
     * Seconds since the epoch, or -1 while not recording.
     */
    long startTime = -1;
    boolean isIncoming;
    /**
     * Samples taken since the last push; it counts 1 to 10 and is reset to 0 after each push.
     */
    int seconds = 0;
    Device device;
    String callSid;
    String media_server_addr;

    /**
     * Only called from stopRecording, after started has been cleared. statsRecorder is non-null
     * here because stopRecording returns early unless started is true, and startRecording assigns
     * statsRecorder whenever it sets started.
     */
    private void cleanup() {
        started = false;

        call = null;
        device = null;
        // After stopRecording's final push this is the fresh list push swapped in, so the batch
        // being sent is not emptied here.
        statsList.clear();
        startTime = -1;
        isIncoming = false;
        seconds = 0;
        callSid = null;
        media_server_addr = null;

        statsRecorder.cancel(true);
        statsRecorder = null;
        if (pushMetrics != null) {
            pushMetrics.cancel(true);
        }
        pushMetrics = null;
    }

    /**
     * Creates the shared instance on first call and returns the same one afterwards.
     */
    public static MetricsPublisher getInstance() {
        if(instance == null){
            instance = new MetricsPublisher();
        }
        return instance;
    }

    /**
     * Sets started before the sampling task exists, so the loop sees true on its first check. For
     * example, a clock of 123,456 ms gives a startTime of 123.
     */
    private void init(Call call, Device device, String callSid, boolean isIncoming, String media_server_addr) {
        logger.v("Initializing Metrics Publisher");
        started = true;
        this.call = call;
        this.device = device;
        this.isIncoming = isIncoming;
        startTime = System.currentTimeMillis() / 1000L;
        this.callSid = callSid;
        this.media_server_addr = media_server_addr;
    }

    /**
     * Sends one batch off the caller's thread. The batch is cleared after every attempt, so a
     * failed batch is dropped, not retried. Any non-200 reply or exception ends recording.
     */
    final void push(Metric metrics) {
        logger.d("Pushing metrics");
        logger.d(metrics.toJson().toString());
        // The batch is handed off here; the recorder appends to a fresh list from now on.
        final List sent = statsList;
        statsList = new ArrayList();
        // Captured because cleanup nulls the device field right after stopRecording's final push,
        // while this task may not have run yet.
        final Device pushDevice = device;

        pushMetrics = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
               // pushDevice is the device at the time of the push, and isCancelled covers a cancel
               // from cleanup, so a cancelled push posts nothing.
               if(pushDevice != null && !isCancelled()) {
                   if(android.os.Build.VERSION.SDK_INT >= 9){
                       HttpURLConnection conn = null;
                       try {
                           URL url = new URL(TWILIO_PROD_SDKI_EVENTGW);
                           conn = (HttpURLConnection) url.openConnection();
                           conn.setDoOutput(true);
                           conn.setDoInput(true);
                           conn.setRequestProperty("Content-Type", "application/json");
                           conn.setRequestProperty("Accept", "application/json");
                           conn.setRequestProperty("X-Twilio-Token", pushDevice.getCapabilityToken());

                           conn.setRequestMethod("POST");
                           OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                           wr.write(metrics.toJson().toString());
                           wr.flush();
                           wr.close();

                           // Reading the status sends the request. On a non-200 reply,
                           // stopRecording ends recording. If samples have gathered in the fresh
                           // list since the swap, stopRecording sends them in one more push before
                           // resetting.
                           int status = conn.getResponseCode();
                           String reason = conn.getResponseMessage();
                           if(status == 200) {
                               logger.d("Response: " + status + " - " + reason);
                           } else {
                               logger.d("Response: " + status + " - " + reason);
                               stopRecording();
                           }
                       } catch (Exception e) {
                           logger.e(e.toString());
                           stopRecording();
                       } finally {
                           if (conn != null) {
                               conn.disconnect();
                           }
                           // This clears the batch that was sent; the recorder already appends to
                           // a fresh list.
                           sent.clear();
                       }
                   } else {

                       // The HttpClient path for API levels below 9 sends the same body and token
                       // but no Accept header.
                       HttpClient httpClient = HttpHelper.getDefaultHttpClient();
                       HttpPost httpPost = new HttpPost(TWILIO_PROD_SDKI_EVENTGW);
                       httpPost.addHeader("Content-Type", "application/json");
                       httpPost.addHeader("X-Twilio-Token", pushDevice.getCapabilityToken());

                       try {
                           httpPost.setEntity(new StringEntity(metrics.toJson().toString()));
                           HttpResponse res = httpClient.execute(httpPost);
                           BasicResponseHandler responseHandler = new BasicResponseHandler();
                           // BasicResponseHandler throws for any status of 300 or more, so those
                           // replies land in the catch below, which also stops recording. The
                           // non-200 branch then only sees 2xx codes other than 200.
                           String reason = responseHandler.handleResponse(res);

                           if (res.getStatusLine().getStatusCode() == 200) {
                               logger.d("Response: " + res.getStatusLine().getStatusCode() + " - " + reason);
                           } else {
                               logger.d("Response: " + res.getStatusLine().getStatusCode() + " - " + reason);
                               stopRecording();
                           }
                       } catch (Exception e) {
                           stopRecording();
                       } finally {
                           sent.clear();
                       }
                   }
               }
                return null;
            }
        };

        // From API 11 a plain execute runs tasks one at a time, so this push would wait behind the
        // never-ending sampling task. The thread pool lets the two run side by side.
        if(android.os.Build.VERSION.SDK_INT >= 11) pushMetrics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else pushMetrics.execute();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRecording(){
        return started;
    }

    /**
     * Does not stop an active recording; stopRecording then skips its final flush.
     */
    public void setMetrics(boolean enabled) {

        this.enabled = enabled;
    }

    /**
     * Checks run in order: already started, disabled, then null call. A null device is accepted,
     * but then every push posts nothing.
     */
    public void startRecording(Call call, final Device device, String callSid, boolean isIncoming, String media_server_addr) {

        if(started) {
            logger.d("Already publishing stats");
            return;
        } else if(!enabled){
            logger.d("Twilio Metrics publisher has been disabled.");
            return;
        }else if(call == null) {
            logger.e("Call is null");
            return;
        } else {
            logger.v("Starting metrics publishing");
        }
        init(call, device, callSid, isIncoming, media_server_addr);

            statsRecorder = new AsyncTask<Void,Void,Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    NativeWorkerThread workerThread = null;
                    try{
                        // Held for the whole loop and destroyed in finally, even when sampling
                        // throws.
                        workerThread = new NativeWorkerThread();
                        while (started){
                            if(isCancelled()){
                                    logger.d("Stats recording thread has been cancelled.");
                                    break;
                            }

                            // Each pass copies the call's current stats into the shared list.
                            StatsExtended stat = new StatsExtended(MetricsPublisher.this.call.getStats());
                            statsList.add(stat);

                            seconds++;
                            // check if 10 seconds have passed and send the metrics to the twilio service
                            if(seconds == TEN_SECOND){
                                Metric metric = new Metric(statsList, MetricsPublisher.this.device, MetricsPublisher.this.callSid,
                                        MetricsPublisher.this.isIncoming, MetricsPublisher.this.startTime, MetricsPublisher.this.media_server_addr);

                                push(metric);
                                seconds = 0; // reset seconds
                            }

                            // cancel(true) interrupts this sleep; the InterruptedException below
                            // ends the loop.
                            Thread.sleep(ONE_SECOND);
                        }
                    } catch (InterruptedException e) {
                        logger.d(e.toString());
                    } catch (Exception e) {
                        logger.e(e.toString());
                    } finally {
                        if (workerThread != null) {
                            workerThread.destroy();
                        }
                    }
                    return null;
                }
            };

        if(android.os.Build.VERSION.SDK_INT >= 11) statsRecorder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else statsRecorder.execute();
    }


    /**
     * Flushes a partial batch (fewer than ten samples) before resetting. If metrics were disabled
     * after recording started, it resets without flushing.
     */
    public synchronized void stopRecording() {
        if (!started) {
            logger.d("Already stopped publishing");
            return;
        } else if (!enabled) {
            logger.d("Twilio Metrics Publisher is not enabled.");
        } else {
            logger.d("Stopped publishing");
        }
        // Cleared before cancel so the loop exits even if the interrupt lands outside the sleep.
        started = false;
        statsRecorder.cancel(true);

        // After 23 samples, two batches of ten have already been pushed, and the remaining 3 go
        // out here.
        if (enabled && statsList.size() > 0) {
            Metric metric = new Metric(statsList, device, callSid, isIncoming, startTime, media_server_addr);
            push(metric);
            // Kept out of cleanup's cancel so the last batch is still sent.
            pushMetrics = null;
        }

        cleanup();
    }
}
