/*
 * Connects Android audio effects to one audio session for the JavaScript side: an equalizer, bass
 * boost, virtualizer, loudness enhancer and preset reverb. init releases any earlier effects,
 * builds each new one on its own so that one failure leaves the rest, and starts them all
 * disabled. setEnabled is a master switch kept in mEnabled; the mode and strength setters check it
 * before they turn an effect on. getEqInfo and getDebugInfo report state through promises, and
 * release frees every effect and clears its field, so later calls do nothing until init runs
 * again.
 */
package com.obnerio;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class AudioEffectModule extends ReactContextBaseJavaModule {
    private static final String TAG = "AudioEffectModule";

    /**
     * Stays 0 until init runs. Any value of 0 or below leaves every effect field null.
     */
    private int mAudioSessionId = 0;
    private Equalizer mEqualizer;
    private BassBoost mBassBoost;
    private Virtualizer mVirtualizer;
    private LoudnessEnhancer mLoudnessEnhancer;
    private PresetReverb mPresetReverb;
    /**
     * applyMode and the bass, virtualizer and loudness setters combine their own condition with
     * this flag, so those effects stay off after setEnabled(false).
     */
    private boolean mEnabled = false;

    public AudioEffectModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "AudioEffectModule";
    }

    @ReactMethod
    public void init(int audioSessionId) {
        try {
            // 先清理旧的效果器
            release();
            // The id is stored before the check below, so getDebugInfo also shows an id that was
            // rejected.
            mAudioSessionId = audioSessionId;
            Log.i(TAG, "init audioSessionId=" + audioSessionId);
            // The early return comes after release, so all five fields are null and every other
            // method returns early or reports null.
            if (mAudioSessionId <= 0) {
                return;
            }

            // A failed constructor leaves its field null, because release has just cleared it. The
            // other four effects are still built, and getDebugInfo shows which ones exist.
            try { mEqualizer = new Equalizer(0, mAudioSessionId); } catch (Exception e) { Log.e(TAG, "Equalizer init failed: " + e.getMessage()); }
            try { mBassBoost = new BassBoost(0, mAudioSessionId); } catch (Exception e) { Log.e(TAG, "BassBoost init failed: " + e.getMessage()); }
            try { mVirtualizer = new Virtualizer(0, mAudioSessionId); } catch (Exception e) { Log.e(TAG, "Virtualizer init failed: " + e.getMessage()); }
            try { mLoudnessEnhancer = new LoudnessEnhancer(mAudioSessionId); } catch (Exception e) { Log.e(TAG, "LoudnessEnhancer init failed: " + e.getMessage()); }
            try { mPresetReverb = new PresetReverb(0, mAudioSessionId); } catch (Exception e) { Log.e(TAG, "PresetReverb init failed: " + e.getMessage()); }

            // 初始化后先全部禁用，等待 setEnabled 打开
            try { if (mEqualizer != null) mEqualizer.setEnabled(false); } catch (Exception ignored) {}
            try { if (mBassBoost != null) mBassBoost.setEnabled(false); } catch (Exception ignored) {}
            try { if (mVirtualizer != null) mVirtualizer.setEnabled(false); } catch (Exception ignored) {}
            try { if (mLoudnessEnhancer != null) mLoudnessEnhancer.setEnabled(false); } catch (Exception ignored) {}
            try { if (mPresetReverb != null) mPresetReverb.setEnabled(false); } catch (Exception ignored) {}
        } catch (Exception e) {
            Log.e(TAG, "init failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setEnabled(boolean enabled) {
        // The flag is stored before the try block, so it updates even if an effect throws. One try
        // block covers all five effects, so an exception stops the effects after it from being
        // switched.
        mEnabled = enabled;
        try {
            if (mEqualizer != null) mEqualizer.setEnabled(enabled);
            if (mBassBoost != null) mBassBoost.setEnabled(enabled);
            if (mVirtualizer != null) mVirtualizer.setEnabled(enabled);
            if (mLoudnessEnhancer != null) mLoudnessEnhancer.setEnabled(enabled);
            if (mPresetReverb != null) mPresetReverb.setEnabled(enabled);
        } catch (Exception e) {
            Log.e(TAG, "setEnabled failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void applyMode(String mode) {
        try {
            // The reverb and loudness effects are not in this null guard; if either failed to build,
            // the modes apply without it.
            if (mEqualizer == null || mBassBoost == null || mVirtualizer == null) return;

            // 先重置到 0，避免叠加
            setEqFlat();
            // The reset zeroes the strengths but keeps the enabled state of bass boost and the
            // virtualizer. A mode that does not use one of them leaves it running at strength 0.
            mBassBoost.setStrength((short) 0);
            mVirtualizer.setStrength((short) 0);
            if (mPresetReverb != null) mPresetReverb.setEnabled(false);
            // Every mode change switches off reverb and loudness. A gain set earlier through
            // setLoudnessGain stays off until that method is called again.
            if (mLoudnessEnhancer != null) mLoudnessEnhancer.setEnabled(false);

            // A null mode throws inside the switch and is caught below, after the reset above has
            // already run.
            switch (mode) {
                case MODE_3D:
                    // 3D环绕：以虚拟化为主，加宽屏EQ
                    mVirtualizer.setStrength((short) 700);
                    // This sets only the band levels. The equalizer's enabled state does not
                    // change here, so the curve is heard only if the equalizer is already on.
                    applyEqPreset(0);
                    mVirtualizer.setEnabled(mEnabled);
                    break;
                case MODE_LIVE:
                    // 现场：大厅混响 + 虚拟化
                    mVirtualizer.setStrength((short) 600);
                    if (mPresetReverb != null) {
                        mPresetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                        mPresetReverb.setEnabled(mEnabled);
                    }
                    mVirtualizer.setEnabled(mEnabled);
                    break;
                case MODE_BASS:
                    // 重低音：增强低频（以重低音EQ为底）
                    mBassBoost.setStrength((short) 900);
                    applyEqPreset(3);
                    mBassBoost.setEnabled(mEnabled);
                    break;
                case MODE_VOICE:
                    // 人声增强：突出人声带（以人声EQ为底）
                    applyEqPreset(4);
                    mEqualizer.setEnabled(mEnabled);
                    break;
                // An unknown mode string leaves the flat, zero-strength state from the reset, so
                // it acts as "no mode".
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "applyMode failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setEqBand(int band, int levelMb) {
        try {
            if (mEqualizer == null) return;
            // A band number outside the device's band count is ignored without a log message.
            if (band < 0 || band >= mEqualizer.getNumberOfBands()) return;
            short[] range = mEqualizer.getBandLevelRange();
            // For example, with a range of -1500..1500 mB, an input of 2000 becomes 1500 and -3000
            // becomes -1500.
            int clamped = Math.max(range[0], Math.min(range[1], levelMb));
            mEqualizer.setBandLevel((short) band, (short) clamped);
            // This call ignores mEnabled, so changing a band turns the equalizer on even while the
            // master switch is off.
            mEqualizer.setEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "setEqBand failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setEqPreset(int presetIndex) {
        try {
            if (mEqualizer == null) return;
            // An index outside the preset table flattens the bands but leaves the equalizer's
            // enabled state as it was.
            if (presetIndex < 0 || presetIndex >= EQ_PRESETS.length) {
                // 非法索引：回到平直
                setEqFlat();
                return;
            }
            applyEqPreset(presetIndex);
            mEqualizer.setEnabled(true);
        } catch (Exception e) {
            Log.e(TAG, "setEqPreset failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void resetEq() {
        try {
            setEqFlat();
            mEqualizer.setEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "resetEq failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setBassStrength(int strength) {
        try {
            if (mBassBoost == null) return;
            // Values outside 0..1000 become 0 instead of being clamped. For example, 1200 gives 0,
            // which disables bass boost.
            int s = strength >= 0 && strength <= 1000 ? strength : 0;
            mBassBoost.setStrength((short) s);
            // The effect runs only when the master switch is on and the strength is above zero.
            mBassBoost.setEnabled(mEnabled && s > 0);
        } catch (Exception e) {
            Log.e(TAG, "setBassStrength failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setVirtualStrength(int strength) {
        try {
            if (mVirtualizer == null) return;
            // The rule is the same as for bass: values outside 0..1000 become 0, which turns the
            // virtualizer off.
            int s = strength >= 0 && strength <= 1000 ? strength : 0;
            mVirtualizer.setStrength((short) s);
            mVirtualizer.setEnabled(mEnabled && s > 0);
        } catch (Exception e) {
            Log.e(TAG, "setVirtualStrength failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void setLoudnessGain(int gainMb) {
        try {
            if (mLoudnessEnhancer == null) return;
            // The gain is in millibels and accepted from 0 to 2000. For example, 2500 becomes 0,
            // which disables the enhancer.
            int g = gainMb >= 0 && gainMb <= 2000 ? gainMb : 0;
            mLoudnessEnhancer.setTargetGain(g);
            mLoudnessEnhancer.setEnabled(mEnabled && g > 0);
        } catch (Exception e) {
            Log.e(TAG, "setLoudnessGain failed: " + e.getMessage());
        }
    }

    @ReactMethod
    public void getEqInfo(Promise promise) {
        try {
            if (mEqualizer == null) {
                promise.resolve(null);
                return;
            }
            WritableMap map = Arguments.createMap();
            short bands = mEqualizer.getNumberOfBands();
            short[] range = mEqualizer.getBandLevelRange();
            WritableArray freqs = Arguments.createArray();
            for (short i = 0; i < bands; i++) {
                freqs.pushInt(mEqualizer.getCenterFreq(i));
            }
            map.putInt("bands", bands);
            map.putInt("minLevel", range[0]);
            map.putInt("maxLevel", range[1]);
            map.putArray("freqs", freqs);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject("EQ_INFO_ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void getDebugInfo(Promise promise) {
        try {
            WritableMap map = Arguments.createMap();
            map.putInt("audioSessionId", mAudioSessionId);
            map.putBoolean("enabled", mEnabled);
            map.putBoolean("eq", mEqualizer != null);
            map.putBoolean("bass", mBassBoost != null);
            map.putBoolean("virtual", mVirtualizer != null);
            map.putBoolean("loud", mLoudnessEnhancer != null);
            map.putBoolean("reverb", mPresetReverb != null);
            promise.resolve(map);
        } catch (Exception e) {
            promise.reject("DEBUG_ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void release() {
        try {
            if (mEqualizer != null) { mEqualizer.release(); mEqualizer = null; }
            if (mBassBoost != null) { mBassBoost.release(); mBassBoost = null; }
            if (mVirtualizer != null) { mVirtualizer.release(); mVirtualizer = null; }
            if (mLoudnessEnhancer != null) { mLoudnessEnhancer.release(); mLoudnessEnhancer = null; }
            if (mPresetReverb != null) { mPresetReverb.release(); mPresetReverb = null; }
        } catch (Exception e) {
            Log.e(TAG, "release failed: " + e.getMessage());
        }
    }

    // EQ presets in dB (10 bands); converted to mB and clamped to Equalizer.getBandLevelRange().
    private static final float[][] EQ_PRESETS = new float[][]{
        // 宽屏
        new float[]{5.5f, 5.5f, 3.5f, 0.0f, 0.0f, 0.0f, 0.0f, -1.75f, 1.5f, 2.5f},
        // 摇滚
        new float[]{4.5f, 4.5f, 2.75f, 0.0f, 0.0f, 0.0f, 0.0f, -0.5f, 2.75f, 4.0f},
        // 流行
        new float[]{4.0f, 4.0f, 3.25f, 1.0f, 0.0f, 0.0f, -1.0f, -0.5f, 2.0f, 3.5f},
        // 重低音
        new float[]{10.0f, 6.5f, 4.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f},
        // 人声
        new float[]{-2.5f, -2.5f, 0.0f, 0.0f, 0.0f, 0.0f, 0.6f, 3.5f, 1.5f, -2.0f},
        // 爵士
        new float[]{4.0f, 4.0f, 0.5f, 0.0f, 0.0f, 0.0f, 0.0f, 1.5f, -4.0f, -4.5f},
    };

    /**
     * These strings are the mode values applyMode accepts from JavaScript. Any other string only
     * resets the effects.
     */
    private static final String MODE_3D = "3d";
    private static final String MODE_LIVE = "live";
    private static final String MODE_BASS = "bass";
    private static final String MODE_VOICE = "voice";

    /**
     * Sets every band to 0 mB. Failures are ignored without logging, so callers go on as if it
     * worked.
     */
    private void setEqFlat() {
        if (mEqualizer == null) return;
        try {
            short bands = mEqualizer.getNumberOfBands();
            for (short i = 0; i < bands; i++) {
                mEqualizer.setBandLevel(i, (short) 0);
            }
        } catch (Exception ignored) {}
    }

    private void applyEqPreset(int presetIndex) {
        if (mEqualizer == null) return;
        try {
            short bands = mEqualizer.getNumberOfBands();
            float[] preset = EQ_PRESETS[presetIndex];
            // Each device band takes the preset band at the same place across the spectrum, so a
            // five-band device takes preset bands 1, 3, 5, 7 and 9; device bands past the tenth
            // keep their levels.
            for (short i = 0; i < bands && i < preset.length; i++) {
                // For example, a three-band device reads preset bands 10/6=1, 30/6=5 and 50/6=8
                // (integer division). A ten-band device reads each band in order. For preset 3,
                // band 1 is 6.5 dB, which becomes 650 mB.
                int levelMb = Math.round(preset[(2 * i + 1) * preset.length / (2 * bands)] * 100f); // dB -> mB
                // The range is read again for each band, and each level is clamped into it just as
                // in setEqBand.
                short[] range = mEqualizer.getBandLevelRange();
                int clamped = Math.max(range[0], Math.min(range[1], levelMb));
                mEqualizer.setBandLevel(i, (short) clamped);
            }
        } catch (Exception e) {
            Log.e(TAG, "applyEqPreset failed: " + e.getMessage());
        }
    }
}
