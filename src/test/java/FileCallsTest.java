import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class FileCallsTest {
    @Test
    public void filesAreWrittenReadAndMeasured() throws Exception {
        RPApplet applet = Page.start();
        assertEquals("a\nb", applet.WriteFile("calls.txt", "a\nb"));
        assertTrue(applet.isExistFile("calls.txt"));
        assertEquals("ab", applet.ReadFile("calls.txt"));
        assertEquals(3, applet.getFileSize("calls.txt"));

        assertFalse(applet.isExistFile("missing.txt"));
        assertNull(applet.ReadFile("missing.txt"));
        assertEquals(0, applet.getFileSize("missing.txt"));
        assertFalse(applet.isExistFile(null));

        // a file outside the applet's folder is neither read nor written
        File outside = File.createTempFile("calls", ".txt");
        Page.write(outside.getPath(), "c".getBytes());
        assertNull(applet.ReadFile(outside.getPath()));
        outside.delete();
        assertNull(applet.WriteFile(outside.getPath(), "d"));
        assertFalse(outside.exists());

        int size = AudioConfig.paramTable.size();
        assertEquals(size + 1, applet.SETPARAMETER(" key ", " value "));
        assertEquals("value", AudioConfig.paramTable.get("key"));
        assertEquals(size + 1, applet.SETPARAMETER("key", "other"));
    }
}
