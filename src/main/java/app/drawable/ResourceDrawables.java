/*
 * Loads a drawable by resource id through AppCompat's shared ResourceManagerInternal instance,
 * resolving it with the given context.
 */
package app.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ResourceManagerInternal;

public final class ResourceDrawables {

    public static Drawable loadDrawable(@NonNull Context context, int drawableId) {
        return ResourceManagerInternal.get().getDrawable(context, drawableId);
    }

}
