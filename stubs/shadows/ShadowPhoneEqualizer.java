// Stand-in for the phone's equalizer engine (a device): answers the parameters that Robolectric's
// ShadowEqualizer leaves unset as a phone reports them. What the app sets is kept and read back by
// ShadowAudioEffect's own parameter map, which asks here only for what was never set.
package shadows;

import android.media.audiofx.Equalizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

@Implements(Equalizer.class)
public class ShadowPhoneEqualizer extends ShadowEqualizer {
    /** Centre frequencies of the 5 bands, in milliHz. */
    private static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    /** How many bands the phone has, 5 unless a test sets it (and sets it back). */
    public static short numberOfBands = 5;
    /** Band level range, in millibels. */
    private static final short MIN_LEVEL = -1500, MAX_LEVEL = 1500;

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer param = parameter.duplicate().order(ByteOrder.nativeOrder());
        switch (param.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return Optional.of(value(2).putShort(numberOfBands).rewind());
            case Equalizer.PARAM_LEVEL_RANGE:
                return Optional.of(value(4).putShort(MIN_LEVEL).putShort(MAX_LEVEL).rewind());
            case Equalizer.PARAM_BAND_LEVEL:
                return Optional.of(value(2).putShort((short) 0).rewind());
            case Equalizer.PARAM_CENTER_FREQ:
                return Optional.of(value(4).putInt(CENTER_FREQS[param.getInt(4)]).rewind());
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    static ByteBuffer value(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }
}
