import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordTest {
    static final byte[] mic = Page.sample(20000);
    static RPApplet applet;

    @BeforeClass
    public static void openGate() throws Exception {
        applet = Page.behindGate(mic);
    }

    @Test
    public void recordPausesResumesAndStops() throws Exception {
        assertTrue(applet.RECORD());
        assertTrue(applet.audio.isRec());
        Thread.sleep(1200);
        applet.PAUSE();
        assertTrue(applet.audio.isPause());
        Thread.sleep(900);
        int held = applet.audio.getRecBuffer().size();
        Thread.sleep(1100);
        assertEquals(held, applet.audio.getRecBuffer().size());
        applet.PAUSE();
        assertFalse(applet.audio.isPause());
        Thread.sleep(1200);
        assertTrue(applet.audio.getRecBuffer().size() > held);
        assertTrue(applet.STOP_RP());
        assertFalse(applet.audio.isRec());

        byte[] recorded = Page.recording(applet);
        assertArrayEquals(Arrays.copyOf(mic, recorded.length), recorded);
        // the timer at one second of the demo's twenty
        assertTrue(Page.printedLine("01020"));
    }

    @Test
    public void secondRecordAsksFirstThenStopsAtTheLimit() throws Exception {
        AudioConfig.maxSeconds = 2;
        assertTrue(applet.RECORD());
        assertFalse(applet.audio.isRec());
        assertTrue(applet.RECORD());
        assertTrue(applet.audio.isRec());
        Page.waitWhile(new Callable<Boolean>() {
            public Boolean call() { return applet.audio.isRec(); }
        });
        assertFalse(applet.audio.isRec());
        assertEquals(2 * AudioConfig.bitrate * 125, applet.audio.getRecBuffer().size());
    }
}
