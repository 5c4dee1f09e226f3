import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

// Test helper: the page's view of the applet. It keeps what is printed on standard
// output, where the window stand-in prints each script, and opens the gate.
class Page {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                synchronized (printed) { printed.write(b); }
                out.write(b);
            }
        }, true));
    }

    // through Page, so that what is printed is kept from the start
    static RPApplet start(String... params) throws Exception {
        return PluginHost.start(params);
    }

    static boolean printedLine(String line) {
        synchronized (printed) {
            return Arrays.asList(printed.toString().split("\\r?\\n")).contains(line);
        }
    }

    static boolean waitForLine(String line) throws InterruptedException {
        for (int i = 0; i < 50 && !printedLine(line); i++)
            Thread.sleep(100);
        return printedLine(line);
    }

    static void waitWhile(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && cond.call(); i++)
            Thread.sleep(50);
    }

    // What init and DllLoader would do next, had the page's parameters passed the gate;
    // the microphone stand-in is given the bytes mic, the speaker file is emptied.
    static RPApplet behindGate(byte[] mic) throws Exception {
        write(System.getenv("AUDIO_MIC_FILE"), mic);
        write(System.getenv("AUDIO_SPEAKER_FILE"), new byte[0]);
        RPApplet applet = start();
        assertTrue(waitForLine("-6"));
        AudioConfig.dllReady = true;
        applet.audio = new NativeAudio(applet);
        System.load(new File("libnativeaudio.so").getAbsolutePath());
        assertTrue(applet.create16k());
        return applet;
    }

    static void write(String path, byte[] data) throws Exception {
        FileOutputStream f = new FileOutputStream(path);
        f.write(data);
        f.close();
    }

    static byte[] sample(int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++)
            b[i] = (byte) (i * 7 + i / 251);
        return b;
    }

    // records a little over a second, and returns what was recorded
    static byte[] recordASecond(RPApplet applet) throws InterruptedException {
        applet.RECORD();
        Thread.sleep(1200);
        applet.STOP_RP();
        return recording(applet);
    }

    static byte[] recording(RPApplet applet) {
        BufferStream buf = applet.audio.getRecBuffer();
        return Arrays.copyOf(buf.getBuffer(), buf.size());
    }
}
