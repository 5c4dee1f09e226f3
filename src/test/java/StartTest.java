import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void withoutParametersInitStopsAtMissingUploadAddress() throws Exception {
        RPApplet applet = Page.start();
        assertTrue(Page.waitForLine("-6"));
        assertTrue(AudioConfig.noUploadUrl);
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

    @Test
    public void aCallbackMadeWhileTheBridgeRunsIsNotLost() throws Exception {
        RPApplet applet = Page.start();
        for (int round = 0; round < 10; round++) {
            // the next callback comes a little after the bridge wakes to run this one
            applet.report(0, "b");
            while (applet.bridge.getState() != Thread.State.RUNNABLE)
                ;
            for (long end = System.nanoTime() + round * 10000; System.nanoTime() < end; )
                ;
            applet.report(round, "m");
            assertTrue(Page.waitForLine("m" + round));
        }
    }
}
