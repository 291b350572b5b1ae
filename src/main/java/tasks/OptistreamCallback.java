/*
 * Result callback that ignores the string it receives and submits a kind-0 StreamCommand, built
 * from the captured stream and listener, to stream.e.
 */
package tasks;

import logging.Logger;
import results.Results;

public final class OptistreamCallback implements Results.Callback<String> {
    public final com.optimove.android.optistream.b_2 stream;
    public final com.optimove.android.optistream.c_2.a_2 listener;

    public OptistreamCallback(com.optimove.android.optistream.b_2 stream, com.optimove.android.optistream.c_2.a_2 listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public final void onResult(String str) {
        com.optimove.android.optistream.c_2.a_2 listener = this.listener;
        com.optimove.android.optistream.b_2 stream = this.stream;
        try {
            stream.e.submit(new StreamCommand(0, stream, listener));
        } catch (Throwable th) {
            Logger.log("Error while submitting a command - %s", th.getMessage());
        }
    }
}
