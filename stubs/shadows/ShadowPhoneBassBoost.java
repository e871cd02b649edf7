// Stand-in for the phone's bass boost engine (a device): answers the strength, which Robolectric's
// ShadowAudioEffect leaves unset, as a phone reports it, 0 until set. What the app sets is kept
// and read back by ShadowAudioEffect's own parameter map, which asks here only for what was never set.
package shadows;

import android.media.audiofx.BassBoost;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

@Implements(BassBoost.class)
public class ShadowPhoneBassBoost extends ShadowAudioEffect {
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        if (parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == BassBoost.PARAM_STRENGTH) {
            return Optional.of(ShadowPhoneEqualizer.value(2).putShort((short) 0).rewind());
        }
        return super.getDefaultParameter(parameter);
    }
}
