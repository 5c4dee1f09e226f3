import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class LicenceTest {
    @Test
    public void aLicenceFileIsRefusedAndAMissingOneReported() throws Exception {
        Page.write("7", Page.sample(40));
        Page.start("=7");
        assertTrue(Page.waitForLine("-5"));
        assertTrue(AudioConfig.connectFailed);
        assertEquals(0, AudioConfig.timeLimit);

        new File("7").delete();
        Page.start("=7");
        assertTrue(Page.waitForLine("-8"));
        assertTrue(AudioConfig.networkFailed);
    }
}
