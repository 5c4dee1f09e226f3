import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void withoutParametersInitStopsAtMissingUploadAddress() throws Exception {
        RPApplet applet = Page.start();
        assertTrue(Page.waitForLine("-6"));
        assertTrue(AudioConfig.loadFailed);
        assertNull(applet.audio);
        assertFalse(applet.RECORD());
        assertFalse(applet.PLAYBACK());
        assertFalse(applet.STOP_RP());
        assertFalse(applet.UPLOAD("x"));
        assertFalse(applet.WEBPLAY("x"));
        assertEquals(0, applet.getDllVer());
        applet.stop();
        applet.destroy();
        assertNull(applet.mainThread);
    }
}
