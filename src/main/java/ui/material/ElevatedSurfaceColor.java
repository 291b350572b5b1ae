package ui.material;

import layer.ColorMath;
import layer.ColorValue;

import org.jetbrains.annotations.NotNull;

import runtime.LocalKey;
import runtime.ScreenState;

/**
 * Blends an elevation-dependent overlay into a surface color when the current colors are dark
 */
public final class ElevatedSurfaceColor implements ElevationOverlay {
    /**
     * The shared instance
     */
    @NotNull
    public static final ElevatedSurfaceColor instance = new ElevatedSurfaceColor();

    /**
     * Returns the surface color with an overlay whose alpha grows with the elevation
     * @param color The initial color of the surface
     * @param elevation The elevation of the surface
     * @param composer The current composer
     * @param changed The change flags of the call
     * @return The overlaid color, or the initial color for light colors or no elevation
     */
    @Override
    public final long apply(long color, float elevation, ScreenState composer, int changed) {
        // Both branches open and close a group with a different key, so the slot structure stays
        // balanced.
        composer.startReplaceGroup(-1687113661);
        Colors colors = (Colors) composer.consume(ButtonPanel.localColors);
        // The color is returned unchanged for light colors or for elevation at or below zero,
        // including -0.0.
        if(Float.compare(elevation, 0) <= 0 || colors.isLight()) {
            composer.startReplaceGroup(1169152471);
            composer.endGroup();
        } else {
            composer.startReplaceGroup(1169013963);
            LocalKey overlayKey = OverlayLocals.localOverlay;
            // The overlay alpha is (ln(elevation + 1) * 4.5 + 2) / 100. Elevation 1 gives about
            // 0.051, and elevation 8 gives about 0.119.
            color = ColorMath.composite(ColorValue.withAlpha(ButtonPanel.contentColor(color, composer), (((float)Math.log(
                    (elevation + 1)) * 4.5f) + 2f) / 100f), color);
            composer.endGroup();
        }

        composer.endGroup();

        return color;
    }
}
