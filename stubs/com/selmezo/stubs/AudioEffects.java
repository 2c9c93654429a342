package com.selmezo.stubs;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a device's audio effects (Robolectric's own misses SDK 35's native_setup and gives
 * the equalizer a level range of 0..0). As on a device, every effect object of one type on one
 * audio session controls the same effect, so a new Equalizer(0, session) reads what the app set
 * on that session. The equalizer has 5 bands, -15..+15 dB and no presets of its own; the bass
 * boost has a strength. Use with @Config(shadows = {AudioEffects.class, AudioEffects.Eq.class,
 * AudioEffects.Bass.class})
 * and clear {@link #engines} before each test.
 */
@Implements(AudioEffect.class)
public class AudioEffects {

    /** Per "type@session": each parameter set, and the enabled flag under key null. */
    public static final Map<String, Map<ByteBuffer, ByteBuffer>> engines = new HashMap<>();

    @RealObject
    AudioEffect real;
    private Map<ByteBuffer, ByteBuffer> engine;

    @Implementation
    protected int native_setup(Object self, String type, String uuid, int priority, int session, int deviceType,
                               String deviceAddress, int[] id, Object[] desc, Parcel attribution, boolean probe) {
        engine = engines.computeIfAbsent(real.getClass().getSimpleName() + "@" + session, k -> new HashMap<>());
        return 0;
    }

    @Implementation
    protected int native_setEnabled(boolean enabled) {
        engine.put(null, shorts(enabled ? 1 : 0));
        return 0;
    }

    @Implementation
    protected boolean native_getEnabled() {
        return engine.containsKey(null) && engine.get(null).getShort(0) == 1;
    }

    @Implementation
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        engine.put(ByteBuffer.wrap(Arrays.copyOf(param, psize)), ByteBuffer.wrap(Arrays.copyOf(value, vsize)));
        return 0;
    }

    @Implementation
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer v = engine.get(ByteBuffer.wrap(Arrays.copyOf(param, psize)));
        if (v == null) v = fixed(psize == 4 ? ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) : -1);
        int n = Math.min(v.capacity(), vsize);
        System.arraycopy(v.array(), 0, value, 0, n);
        return n;
    }

    @Implementation
    protected void native_release() {
    }

    /** What the device reports for a parameter the app never set. */
    private ByteBuffer fixed(int name) {
        if (real instanceof BassBoost && name == BassBoost.PARAM_STRENGTH_SUPPORTED) return shorts(1, 0);
        if (real instanceof Equalizer && name == Equalizer.PARAM_NUM_BANDS) return shorts(5);
        if (real instanceof Equalizer && name == Equalizer.PARAM_LEVEL_RANGE) return shorts(-1500, 1500);
        return shorts(0, 0);
    }

    private static ByteBuffer shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
        for (int s : values) b.putShort((short) s);
        return b;
    }

    @Implements(Equalizer.class)
    public static class Eq extends AudioEffects {
    }

    @Implements(BassBoost.class)
    public static class Bass extends AudioEffects {
    }
}
