/*
 * Runnable whose work is chosen by an integer kind fixed at construction, with two captured
 * objects as inputs. Kind 0 stores a list of Optistream events: each one is serialised to JSON and
 * inserted as its own row in optistream_events. If a().a() returns true for any event, the future
 * in stream.g is cancelled and stream.b() runs once after the loop. Kinds 1 to 4 each pass the
 * captured objects on to a fixed call, and kind 2 makes two calls on a tab bar in a set order.
 */
package tasks;

import android.app.job.JobParameters;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calbeza.gen6.util.CountdownTimer;
import com.calbeza.mainmodule.DialogueView;
import com.calbeza.tabbarmodule.TabBarItem;
import com.calbeza.tabbarmodule.TabBarModule;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.optimove.android.optimobile.DeferredDeepLinkHelper;
import com.optimove.android.optistream.OptistreamEvent;

import java.util.ArrayList;
import java.util.concurrent.Future;

import logging.Logger;

public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public IndexedRunnable(int kind, Object first, Object second) { this.kind = kind; this.first = first; this.second = second; }
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                com.optimove.android.optistream.b_2 stream = (com.optimove.android.optistream.b_2) first;
                ArrayList arrayList = (ArrayList) second;
                int size = arrayList.size();
                int dispatchNow = 0;
                for (int index = 0; index < size; index++) {
                    OptistreamEvent optistreamEvent = (OptistreamEvent) arrayList.get(index);
                    String jsonString = stream.f.toJson(optistreamEvent);
                    com.optimove.android.optistream.a_2 helper = (com.optimove.android.optistream.a_2) stream.c;
                    // Each insert is tried on its own, and a failure is only logged. The loop then
                    // goes on, so one bad row stops neither later events nor the dispatch check.
                    try {
                        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("data", jsonString);
                        // created_at holds the wall-clock time in milliseconds at the moment of
                        // insertion.
                        contentValues.put("created_at", Long.valueOf(System.currentTimeMillis()));
                        writableDatabase.insert("optistream_events", null, contentValues);
                    } catch (Throwable th) {
                        Logger.log("An error occurred while inserting events - %s", th.getMessage());
                    }
                    // The flag is only ever set, never cleared, so one true result among the
                    // events is enough; it is checked even when that event's insert failed.
                    if (optistreamEvent.a().a()) {
                        dispatchNow = 1;
                    }
                }
                if (dispatchNow != 0) {
                    // A null future is skipped; otherwise it is cancelled with cancel(false),
                    // which does not interrupt a running task, before stream.b() runs.
                    Future future = stream.g;
                    if (future != null) {
                        future.cancel(false);
                    }
                    stream.b();
                    return;
                }
                return;
            }
            // Kinds 1, 3 and 4 each hand both captured objects to one static method and return.
            case 1: DialogueView.finishCountdown((CountdownTimer) first, (DialogueView) second); return;
            case 2: {
                TabBarModule tabBar = (TabBarModule) first;
                int spacing = TabBarItem.TAB_SPACING;
                tabBar.onSelectionStart();
                tabBar.onItemSelected((TabBarItem) second);
                return;
            }
            case 3: JobInfoSchedulerService.a((JobInfoSchedulerService) first, (JobParameters) second); return;
            default: DeferredDeepLinkHelper.a((DeferredDeepLinkHelper) first, (Context) second); return;
        }
    }
}
