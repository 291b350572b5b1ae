package GalmeRio;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import diagnostics.AppLog;
import diagnostics.CrashReporter;
import diagnostics.LogTags;

/**
 * Adapter for several callback interfaces used by the application
 */
public final class MultiTaskAdapter
        implements ShapeAppearanceModel.CornerSizeUnaryOperator,
        Transformer,
        Continuation {
    /**
     * For example, (1 + 2 + 3) * 4 = 24.
     */
    public static int sumMul(int first, int second, int third, int fourth) {
        return (first + second + third) * fourth;
    }

    /**
     * Attaches the protobuf tag as a property, then builds the descriptor.
     */
    public static FieldDescriptor withProtobufTag(int tag, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    /**
     * Logs an error and reports an exception
     * @param tag The error tag
     * @param message The error message
     * @param error The logged exception
     * @param reported The reported exception
     */
    public static void handleError(String tag, String message, Throwable error, Throwable reported) {
        // The message is logged with the first throwable before the second one is reported. The
        // two throwables may differ, so pass the one that should appear in crash reports as
        // reported.
        AppLog.error(message, LogTags.forName(tag), error);
        CrashReporter.getInstance().recordException(reported);
    }

    /**
     * Gets the size of the corner
     * @return The size of the corner
     */
    @Override
    public final CornerSize apply(CornerSize size) {
        return MaskableFrameLayout.a(size);
    }

    /**
     * Continues the given task through FcmBroadcastProcessor
     * @param task The completed task
     * @return The continuation result
     */
    @Override
    public final Object then(Task task) {
        return FcmBroadcastProcessor.d(task);
    }

    /**
     * Transforms a crash report for transport
     * @param report The crash report
     * @return The transformed report
     */
    @Override
    public final Object apply(Object report) {
        return DataTransportCrashlyticsReportSender.a((CrashlyticsReport)report);
    }
}
