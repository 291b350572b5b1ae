/*
 * Renders a floating action button as a composable. FabContent works out which arguments changed
 * and may skip its whole body when none did, remembers an interaction tracker when none is given,
 * and picks content and background colors from FourColors by the enabled flag. It then resolves an
 * optional animated elevation and draws through ActiveItem.draw with a content lambda. Once the
 * restart group ends it registers a lambda that reruns it with the same arguments.
 */
package ui.material;

import animation.AnimatedState;

import composable.ContentLambda;
import composable.LambdaFactory;

import density.DpValue;

import interaction.InteractionTracker;
import interaction.InteractionTrackerImpl;

import kotlin.jvm.functions.Function0;

import layer.ColorValue;
import layer.OutlineShape;

import layout.ContentPadding;

import org.jetbrains.annotations.NotNull;

import runtime.EmptySlot;
import runtime.RestartScope;
import runtime.ScreenState;
import runtime.ScreenStateImpl;
import runtime.StateFactory;
import runtime.ValueState;

import semantics.SemanticsModifiers;

import ui.ViewModifier;

public final class FabComposableKt {
    public static final void FabContent(@NotNull Function0 onClick, ViewModifier modifier, boolean enabled, InteractionTracker interactionTracker, FabElevation elevation, OutlineShape shape, FourColors colors,
            ContentPadding padding, @NotNull ContentLambda content, ScreenState screenState, int changed) {
        InteractionTracker tracker = interactionTracker;
        ScreenStateImpl composer = screenState.startRestartGroup(-2116133464);
        int dirty;
        // Each parameter owns a three-bit slot in changed and dirty, starting at bit 1; when the
        // caller's bits for a slot are zero the composer is asked, and the slot gets its low bit
        // for unchanged or its next bit for changed, e.g. onClick gives 2 or 4 and modifier 16 or
        // 32.
        if ((changed & 6) == 0) {
            dirty = (composer.changedInstance(onClick) ? 4 : 2) | changed;
        } else {
            dirty = changed;
        }
        if ((changed & 0x30) == 0) {
            dirty |= composer.changed(modifier) ? 32 : 16;
        }
        if ((changed & 0x180) == 0) {
            dirty |= composer.changedFlag(enabled) ? 256 : 128;
        }
        if ((changed & 0xc00) == 0) {
            dirty |= composer.changed(interactionTracker) ? 2048 : 1024;
        }
        if ((changed & 0x6000) == 0) {
            dirty |= composer.changed(elevation) ? 16384 : 8192;
        }
        if ((0x30000 & changed) == 0) {
            dirty |= composer.changed(shape) ? 131072 : 65536;
        }
        if ((0x180000 & changed) == 0) {
            dirty |= composer.changed(null) ? 1048576 : 524288;
        }
        if ((0xc00000 & changed) == 0) {
            dirty |= composer.changed(colors) ? 8388608 : 4194304;
        }
        if ((0x6000000 & changed) == 0) {
            dirty |= composer.changed(padding) ? 67108864 : 33554432;
        }
        if ((changed & 0x30000000) == 0) {
            dirty |= composer.changedInstance(content) ? 536870912 : 268435456;
        }
        // The mask picks bit 0 plus the unchanged bit of each of the ten slots, and the target has
        // all of those set except bit 0, so the body is skipped only when every slot reads
        // unchanged and the composer allows skipping.
        if ((0x12492493 & dirty) == 306783378 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            composer.startDefaults();
            EmptySlot empty = ScreenState.Companion.empty;
            // With bit 0 of changed set and defaults still valid, the default-evaluation group is
            // skipped.
            if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
                composer.skipToGroupEnd();
            }
            composer.endDefaults();
            // When no tracker is passed, an InteractionTrackerImpl is created once and remembered,
            // so the same instance survives recomposition; distinct replace-group keys keep the
            // two branches' slot tables apart.
            if (interactionTracker == null) {
                composer.startReplaceGroup(1050577827);
                Object remembered = composer.rememberedValue();
                if (remembered == empty) {
                    remembered = new InteractionTrackerImpl();
                    composer.updateRememberedValue(remembered);
                }
                tracker = (InteractionTracker) remembered;
                composer.endReplaceGroup(false);
            } else {
                composer.startReplaceGroup(-243205708);
                composer.endReplaceGroup(false);
            }
            // Shifting by six moves the enabled slot (0x380) down to 0xE and the elevation slot
            // (0xE000) to 0x380, which the 0x38e mask later forwards to elevation().
            int shifted = dirty >> 6;
            composer.startReplaceGroup(-2133647540);
            // Enabled picks second for content and first for background; disabled picks fourth and
            // third.
            long contentColor = enabled ? colors.second : colors.fourth;
            // rememberUpdated keeps one state whose value is refreshed on every composition, so
            // the content lambda always reads the latest color.
            ValueState contentColorState = StateFactory.rememberUpdated(new ColorValue(contentColor), composer);
            composer.endGroup();
            ViewModifier semanticsModifier = SemanticsModifiers.with(modifier, FabSemantics.properties);
            composer.startReplaceGroup(-655254499);
            long backgroundColor = enabled ? colors.first : colors.third;
            ValueState backgroundColorState = StateFactory.rememberUpdated(new ColorValue(backgroundColor), composer);
            composer.endGroup();
            long background = ((ColorValue) backgroundColorState.getValue()).value;
            // The content color is forced to full alpha before it is handed to the drawing call.
            long opaqueContent = ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 1.0F);
            AnimatedState elevationState;
            if (elevation == null) {
                composer.startReplaceGroup(1050984484);
                composer.endReplaceGroup(false);
                elevationState = null;
            } else {
                composer.startReplaceGroup(-243191939);
                elevationState = elevation.elevation(enabled, tracker, composer, shifted & 0x38e);
                composer.endReplaceGroup(false);
            }
            // Elevation falls back to 0 when no FabElevation was given; the flags reuse this
            // call's bits for onClick, enabled and shape, and 0x30000000 fills the content-lambda
            // slot.
            ActiveItem.draw(onClick, semanticsModifier, enabled, shape, background, opaqueContent,
                    elevationState != null ? ((DpValue) elevationState.state.getValue()).value : 0, tracker,
                    LambdaFactory.create(7524271, new FabContentLambda(contentColorState, padding, content), composer), composer,
                    dirty & 0xe | 0x30000000 | dirty & 0x380 | shifted & 0x1c00 | dirty & 0x380000, 0);
        }
        // A non-null scope gets a restart lambda holding the original arguments, including the
        // caller's interactionTracker, which may be null, rather than the remembered one, together
        // with the caller's changed flags rather than dirty.
        RestartScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateBlock = new FabRestartLambda(onClick, modifier, enabled, interactionTracker, elevation, shape, colors, padding, content, changed);
        }
    }
}
