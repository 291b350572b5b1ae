/*
 * Holds a material palette of twelve colors plus a light flag, each in its own snapshot mutable
 * state so that reads can be observed and changes trigger recomposition. The constructor wraps
 * each packed long color in a ColorValue, the getters unwrap the current value, and toString dumps
 * every entry in declaration order. The light flag is not a constructor parameter and starts as
 * true.
 */
package ui.material;

import androidx.compose.runtime.ParcelableSnapshotMutableState;

import format.StringBuilderFactory;

import layer.ColorValue;

import org.jetbrains.annotations.NotNull;

import runtime.EqualityPolicy;
import runtime.StateFactory;

public final class Colors {

    /**
     * Every color delegate holds a ColorValue and isLight$delegate holds a Boolean; the structural
     * policy means writing a value equal to the current one does not count as a change.
     */
    @NotNull
    public final ParcelableSnapshotMutableState background$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState error$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState isLight$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState onBackground$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState onError$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState onPrimary$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState onSecondary$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState onSurface$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState primary$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState primaryVariant$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState secondary$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState secondaryVariant$delegate;

    @NotNull
    public final ParcelableSnapshotMutableState surface$delegate;

    /**
     * Colors arrive as packed longs and are stored wrapped, so every read must go through
     * ColorValue.value, as the getters and toString do.
     */
    public Colors(long primary, long primaryVariant, long secondary, long secondaryVariant, long background, long surface, long error, long onPrimary, long onSecondary, long onBackground, long onSurface, long onError) {
        this.primary$delegate = StateFactory.create(new ColorValue(primary), EqualityPolicy.structural);
        this.primaryVariant$delegate = StateFactory.create(new ColorValue(primaryVariant), EqualityPolicy.structural);
        this.secondary$delegate = StateFactory.create(new ColorValue(secondary), EqualityPolicy.structural);
        this.secondaryVariant$delegate = StateFactory.create(new ColorValue(secondaryVariant), EqualityPolicy.structural);
        this.background$delegate = StateFactory.create(new ColorValue(background), EqualityPolicy.structural);
        this.surface$delegate = StateFactory.create(new ColorValue(surface), EqualityPolicy.structural);
        this.error$delegate = StateFactory.create(new ColorValue(error), EqualityPolicy.structural);
        this.onPrimary$delegate = StateFactory.create(new ColorValue(onPrimary), EqualityPolicy.structural);
        this.onSecondary$delegate = StateFactory.create(new ColorValue(onSecondary), EqualityPolicy.structural);
        this.onBackground$delegate = StateFactory.create(new ColorValue(onBackground), EqualityPolicy.structural);
        this.onSurface$delegate = StateFactory.create(new ColorValue(onSurface), EqualityPolicy.structural);
        this.onError$delegate = StateFactory.create(new ColorValue(onError), EqualityPolicy.structural);
        // Every instance starts as light; ElevatedSurfaceColor skips its overlay while this reads
        // true, so the overlay applies only after the state is set to false.
        this.isLight$delegate = StateFactory.create(Boolean.TRUE, EqualityPolicy.structural);
    }

    /**
     * Reading through the snapshot state registers the caller as a reader, so a composable using
     * this value is recomposed when onSurface changes.
     */
    public final long getOnSurface() {
        return ((ColorValue) this.onSurface$delegate.getValue()).value;
    }

    public final long getSurface() {
        return ((ColorValue) this.surface$delegate.getValue()).value;
    }

    /**
     * Unboxes the Boolean held in the state; a non-Boolean value there would fail the cast.
     */
    public final boolean isLight() {
        return (Boolean) this.isLight$delegate.getValue();
    }

    @Override
    @NotNull
    public final String toString() {
        // Labels and values alternate: each appendColor call is given one color and the label of
        // the entry after it, and the plain describe calls cover entries whose label was just
        // appended by hand.
        StringBuilder sb = new StringBuilder();
        sb.append("Colors(primary=");
        StringBuilderFactory.appendColor(((ColorValue) this.primary$delegate.getValue()).value, ", primaryVariant=", sb);
        StringBuilderFactory.appendColor(((ColorValue) this.primaryVariant$delegate.getValue()).value, ", secondary=", sb);
        StringBuilderFactory.appendColor(((ColorValue) this.secondary$delegate.getValue()).value, ", secondaryVariant=", sb);
        StringBuilderFactory.appendColor(((ColorValue) this.secondaryVariant$delegate.getValue()).value, ", background=", sb);
        sb.append(ColorValue.describe(((ColorValue) this.background$delegate.getValue()).value));
        sb.append(", surface=");
        sb.append(ColorValue.describe(getSurface()));
        sb.append(", error=");
        StringBuilderFactory.appendColor(((ColorValue) this.error$delegate.getValue()).value, ", onPrimary=", sb);
        StringBuilderFactory.appendColor(((ColorValue) this.onPrimary$delegate.getValue()).value, ", onSecondary=", sb);
        StringBuilderFactory.appendColor(((ColorValue) this.onSecondary$delegate.getValue()).value, ", onBackground=", sb);
        sb.append(ColorValue.describe(((ColorValue) this.onBackground$delegate.getValue()).value));
        sb.append(", onSurface=");
        sb.append(ColorValue.describe(getOnSurface()));
        sb.append(", onError=");
        sb.append(ColorValue.describe(((ColorValue) this.onError$delegate.getValue()).value));
        sb.append(", isLight=");
        // The output ends as "..., isLight=true)" or "..., isLight=false)".
        sb.append(isLight());
        sb.append(')');
        return sb.toString();
    }
}
