import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class UploadTest {
    // The archive server: it reads each request itself (its header with a hidden, so
    // empty, name is refused by the JDK's HttpServer), keeps the body, and answers.
    static volatile String answer;
    static final List<byte[]> bodies = new ArrayList<byte[]>();

    static String serve() throws Exception {
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread() {
            public void run() {
                try {
                    while (true) {
                        Socket s = server.accept();
                        InputStream in = s.getInputStream();
                        String head = "";
                        while (!head.endsWith("\r\n\r\n"))
                            head += (char) in.read();
                        int length = 0;
                        for (String line : head.split("\r\n"))
                            if (line.toLowerCase().startsWith("content-length:"))
                                length = Integer.parseInt(line.substring(15).trim());
                        byte[] body = new byte[length];
                        for (int n = 0; n < length; )
                            n += in.read(body, n, length - n);
                        synchronized (bodies) { bodies.add(body); }
                        OutputStream out = s.getOutputStream();
                        out.write(("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: "
                            + (answer.length() + 1) + "\r\n\r\n" + answer + "\n").getBytes());
                        s.close();
                    }
                } catch (Exception e) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    static void upload(final RPApplet applet) throws Exception {
        applet.uploader = new DataUploader(applet, applet.audio.getRecBuffer());
        Page.waitWhile(new Callable<Boolean>() {
            public Boolean call() { return applet.uploader != null; }
        });
        assertNull(applet.uploader);
    }

    @Test
    public void chunksArriveInOrderAndOnlyTheExpectedAnswerClearsTheRecording() throws Exception {
        RPApplet applet = Page.behindGate(Page.sample(30000));
        byte[] recorded = Page.recordASecond(applet);
        // the file extension that UPLOAD checks for is hidden: every name is refused
        assertFalse(applet.UPLOAD("take"));
        assertNull(applet.uploader);

        AudioConfig.uploadUrl = serve();
        AudioConfig.chunkSize = 3000;
        AudioConfig.uploadName = "take";
        answer = "";
        upload(applet);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        for (int offset = 0; offset < recorded.length; offset += 3000) {
            sent.write("take".getBytes());
            sent.write(recorded, offset, Math.min(3000, recorded.length - offset));
        }
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (byte[] body : bodies)
            received.write(body);
        assertEquals((recorded.length + 2999) / 3000, bodies.size());
        assertArrayEquals(sent.toByteArray(), received.toByteArray());
        assertEquals(0, applet.audio.getRecBuffer().size());

        recorded = Page.recordASecond(applet);
        bodies.clear();
        answer = "NG";
        upload(applet);
        assertEquals(1, bodies.size());
        assertArrayEquals(recorded, Page.recording(applet));
    }
}
