import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;

public class PlaybackTest {
    @Test
    public void playbackSendsTheRecordingToTheSpeakerAndEnds() throws Exception {
        final RPApplet applet = Page.behindGate(Page.sample(30000));
        assertEquals(AudioConfig.dllVersion, applet.getDllVer());
        assertFalse(applet.PLAYBACK());

        byte[] recorded = Page.recordASecond(applet);
        assertTrue(recorded.length > 0);

        assertTrue(applet.PLAYBACK());
        assertTrue(applet.audio.isPlay());
        assertFalse(applet.RECORD());
        Page.waitWhile(new Callable<Boolean>() {
            public Boolean call() { return applet.audio.isPlay(); }
        });
        assertFalse(applet.audio.isPlay());
        assertArrayEquals(recorded, Files.readAllBytes(Paths.get(System.getenv("AUDIO_SPEAKER_FILE"))));
    }
}
