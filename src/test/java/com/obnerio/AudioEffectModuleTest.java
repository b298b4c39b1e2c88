/*
 * Tests AudioEffectModule under Robolectric as JavaScript reaches it, through the React context
 * created while MainActivity starts. setUp builds the five effects on audio session 1; the tests
 * then check the master switch, the listening modes, equalizer clamping, presets and reset, the
 * strength limits, and devices where reverb and loudness effects cannot be built. Effect objects
 * are read from the module's private fields by reflection, and promise results are taken
 * synchronously through resolved. seedEqualizer must run before any band assertion, since it gives
 * the equalizer its level range and frequencies.
 */
package com.obnerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@RunWith(RobolectricTestRunner.class)
public class AudioEffectModuleTest {
    private AudioEffectModule module;

    /** Reaches the module as JS does: from the React context that MainActivity's start creates. */
    @Before
    public void setUp() {
        // setup() runs create, start and resume, and creating the activity makes the React context
        // and its native modules.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        module = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager()
            .getCurrentReactContext().getNativeModule(AudioEffectModule.class);
        module.init(1);
    }

    @Test
    public void initBuildsDisabledEffectsAndReleaseFreesThem() {
        // Session 1 is expected to give all five effects, each built but disabled, with the master
        // switch off.
        assertEquals(Map.of("audioSessionId", 1, "enabled", false, "eq", true, "bass", true, "virtual", true,
            "loud", true, "reverb", true), resolved(module::getDebugInfo));
        AudioEffect[] effects = {equalizer(), bassBoost(), virtualizer(), loudness(), reverb()};
        for (AudioEffect effect : effects) assertFalse(effect.getEnabled());

        module.release();
        // After release each old effect object is expected to reject use, showing the module
        // released it.
        for (AudioEffect effect : effects) assertThrows(IllegalStateException.class, effect::getEnabled);
        // With session 0 no effect is expected to be built, and getEqInfo resolves null.
        module.init(0);
        assertEquals(Map.of("audioSessionId", 0, "enabled", false, "eq", false, "bass", false, "virtual", false,
            "loud", false, "reverb", false), resolved(module::getDebugInfo));
        assertNull(resolved(module::getEqInfo));
    }

    @Test
    public void masterSwitchTurnsEveryEffectOn() {
        module.setEnabled(true);
        for (AudioEffect effect : new AudioEffect[] {equalizer(), bassBoost(), virtualizer(), loudness(), reverb()}) {
            assertTrue(effect.getEnabled());
        }
    }

    @Test
    public void modesSetTheirEffectsAndUnknownModeLeavesTheReset() {
        seedEqualizer(-600, 600);
        module.setEnabled(true);

        module.applyMode("3d");
        assertEquals(700, virtualizer().getRoundedStrength());
        // Every level lies within the seeded -600 to 600 range.
        assertBands(550, 0, 0, -175, 250);

        module.applyMode("live");
        assertEquals(600, virtualizer().getRoundedStrength());
        // Live adds a large-hall reverb and leaves the equalizer flat.
        assertEquals(PresetReverb.PRESET_LARGEHALL, reverb().getPreset());
        assertTrue(reverb().getEnabled() && virtualizer().getEnabled());
        assertBands(0, 0, 0, 0, 0);

        module.applyMode("bass");
        assertEquals(900, bassBoost().getRoundedStrength());
        assertEquals(0, virtualizer().getRoundedStrength());
        assertFalse(reverb().getEnabled());
        // Band 0 sits at 600, the top of the seeded range.
        assertBands(600, 0, 0, 0, 0);

        module.applyMode("voice");
        assertBands(-250, 0, 0, 350, -200);

        // Loudness is switched on first, so the assertions below show that an unknown mode also
        // turns it off.
        module.setLoudnessGain(1000);
        module.applyMode("unknown");
        assertEquals(0, bassBoost().getRoundedStrength());
        assertEquals(0, virtualizer().getRoundedStrength());
        assertFalse(reverb().getEnabled() || loudness().getEnabled());
        assertBands(0, 0, 0, 0, 0);
    }

    @Test
    @Config(shadows = {NoReverb.class, NoLoudness.class})
    public void modesApplyOnADeviceWithoutReverbOrLoudness() {
        module.setEnabled(true);
        module.applyMode("live");
        assertEquals(600, virtualizer().getRoundedStrength());
        assertTrue(virtualizer().getEnabled());
    }

    /** A device whose reverb and loudness effects fail to build, as new PresetReverb does without the library. */
    @Implements(PresetReverb.class)
    public static class NoReverb extends ShadowAudioEffect {
        /**
         * Robolectric runs this in place of the constructor with the same parameters, so each
         * attempt to build the effect throws.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no reverb");
        }
    }

    @Implements(LoudnessEnhancer.class)
    public static class NoLoudness extends ShadowAudioEffect {
        @Implementation
        protected void __constructor__(int audioSession) {
            throw new UnsupportedOperationException("no loudness enhancer");
        }
    }

    @Test
    public void equalizerClampsPresetsResetsAndReportsTheDevice() {
        seedEqualizer(-1500, 1500);

        // 2000 and -2000 are expected to be clamped to the seeded ±1500, and band 5, past the five
        // bands, to change nothing.
        module.setEqBand(0, 2000);
        module.setEqBand(1, -2000);
        module.setEqBand(5, 300);
        assertBands(1500, -1500, 0, 0, 0);
        assertTrue(equalizer().getEnabled());

        module.setEqPreset(1);
        assertBands(450, 0, 0, -50, 400);
        // Preset 6 is expected to leave every band flat.
        module.setEqPreset(6);
        assertBands(0, 0, 0, 0, 0);

        module.setEqBand(2, 100);
        // Reset both flattens the bands set above and disables the equalizer.
        module.resetEq();
        assertBands(0, 0, 0, 0, 0);
        assertFalse(equalizer().getEnabled());

        assertEquals(Map.of("bands", 5, "minLevel", -1500, "maxLevel", 1500,
            "freqs", List.of(60000, 230000, 910000, 3600000, 14000000)), resolved(module::getEqInfo));
    }

    @Test
    public void strengthsOutOfRangeFallBackToZeroAndOff() {
        module.setEnabled(true);

        // Values at the top of the accepted ranges are kept and switch their effects on; 1001 for
        // bass, -1 for the virtualizer and 2500 for loudness below are expected to give 0 and off.
        module.setBassStrength(1000);
        module.setVirtualStrength(300);
        module.setLoudnessGain(2000);
        assertEquals(1000, bassBoost().getRoundedStrength());
        assertEquals(300, virtualizer().getRoundedStrength());
        assertEquals(2000f, loudness().getTargetGain(), 0f);
        assertTrue(bassBoost().getEnabled() && virtualizer().getEnabled() && loudness().getEnabled());

        module.setBassStrength(1001);
        module.setVirtualStrength(-1);
        module.setLoudnessGain(2500);
        assertEquals(0, bassBoost().getRoundedStrength());
        assertEquals(0, virtualizer().getRoundedStrength());
        assertEquals(0f, loudness().getTargetGain(), 0f);
        assertFalse(bassBoost().getEnabled() || virtualizer().getEnabled() || loudness().getEnabled());
    }

    /** Gives Robolectric's equalizer a device's level range and centre frequencies. */
    private void seedEqualizer(int min, int max) {
        Equalizer eq = equalizer();
        // The range is two shorts, minimum then maximum; each centre frequency below is set by
        // band index.
        eq.setParameter(new int[] {Equalizer.PARAM_LEVEL_RANGE}, new short[] {(short) min, (short) max});
        int[] freqs = {60000, 230000, 910000, 3600000, 14000000};
        for (int band = 0; band < freqs.length; band++) {
            eq.setParameter(new int[] {Equalizer.PARAM_CENTER_FREQ, band}, new int[] {freqs[band]});
        }
        // The module re-reads the seeded range and starts from flat bands.
        module.resetEq();
    }

    private void assertBands(int... levels) {
        // Band is a short because getBandLevel takes one.
        for (short band = 0; band < levels.length; band++) {
            assertEquals("band " + band, levels[band], equalizer().getBandLevel(band));
        }
    }

    /**
     * Runs a promise-taking method synchronously; a map result becomes a HashMap so it compares
     * equal to Map.of, a rejection fails the test, and a call that neither resolves nor rejects
     * also gives null.
     */
    private static Object resolved(Consumer<Promise> call) {
        Object[] value = new Object[1];
        call.accept(new Promise() {
            @Override
            public void resolve(Object result) {
                value[0] = result == null ? null : ((JavaOnlyMap) result).toHashMap();
            }

            @Override
            public void reject(String code, String message) {
                throw new AssertionError(code + ": " + message);
            }
        });
        return value[0];
    }

    private Equalizer equalizer() { return effect("mEqualizer"); }
    private BassBoost bassBoost() { return effect("mBassBoost"); }
    private Virtualizer virtualizer() { return effect("mVirtualizer"); }
    private LoudnessEnhancer loudness() { return effect("mLoudnessEnhancer"); }
    private PresetReverb reverb() { return effect("mPresetReverb"); }

    @SuppressWarnings("unchecked")
    private <T> T effect(String field) {
        try {
            java.lang.reflect.Field f = AudioEffectModule.class.getDeclaredField(field);
            f.setAccessible(true);
            return (T) f.get(module);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
