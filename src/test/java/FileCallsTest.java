import static org.junit.Assert.*;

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
        assertEquals("", applet.ReadFile("missing.txt"));
        assertEquals(0, applet.getFileSize("missing.txt"));
        assertFalse(applet.isExistFile(null));

        int size = AudioConfig.paramTable.size();
        assertEquals(size + 1, applet.SETPARAMETER(" key ", " value "));
        assertEquals("value", AudioConfig.paramTable.get("key"));
        assertEquals(size + 1, applet.SETPARAMETER("key", "other"));
    }
}
