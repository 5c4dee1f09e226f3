import static org.junit.Assert.*;

import java.lang.reflect.Method;

import org.junit.Test;

public class ConfigTest {
    static boolean supported(int sampleRate, int bitrate, int seconds) throws Exception {
        AudioConfig.sampleRate = sampleRate;
        AudioConfig.bitrate = bitrate;
        AudioConfig.totalSeconds = seconds;
        Method m = AudioConfig.class.getDeclaredMethod("isConfigSupported");
        m.setAccessible(true);
        return ((Boolean) m.invoke(null)).booleanValue();
    }

    @Test
    public void sampleRateBitrateAndTimeAreCheckedAgainstTheTable() throws Exception {
        Page.start();
        assertTrue(supported(22050, 56, 20));
        assertTrue(supported(8000, 56, 1200));
        assertFalse(supported(12345, 56, 20));
        assertFalse(supported(8000, 64, 20));
        assertFalse(supported(22050, 57, 20));
        assertFalse(supported(22050, 56, 1201));
    }
}
