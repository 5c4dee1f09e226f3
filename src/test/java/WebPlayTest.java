import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

public class WebPlayTest {
    @Test
    public void webPlayStreamsTheServedFileToTheSpeakerAndEnds() throws Exception {
        final byte[] clip = Page.sample(10500);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                ex.sendResponseHeaders(200, clip.length);
                OutputStream out = ex.getResponseBody();
                out.write(clip);
                out.close();
            }
        });
        server.start();

        final RPApplet applet = Page.behindGate(new byte[0]);
        AudioConfig.playBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        assertTrue(applet.WEBPLAY("clip"));
        assertTrue(applet.audio.isStreamplay());
        assertFalse(applet.RECORD());
        Page.waitWhile(new Callable<Boolean>() {
            public Boolean call() { return applet.webPlayer != null || applet.audio.isStreamplay(); }
        });
        assertNull(applet.webPlayer);
        assertFalse(applet.audio.isStreamplay());
        assertArrayEquals(clip, Files.readAllBytes(Paths.get(System.getenv("AUDIO_SPEAKER_FILE"))));
        server.stop(0);
    }
}
