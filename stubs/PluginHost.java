// Stand-in for the web page and the browser's Java plug-in that host RPApplet.
// It is the applet's AppletStub and AppletContext: the page's parameters come
// from the command line as name=value (a name may be empty: =7); the code base
// and the document base are the working folder. It starts the applet, then
// reads lines from standard input, each a call that the page's JavaScript makes:
// a public method's name and its String arguments, the last one taking the rest
// of the line (WriteFile path text). It prints what each call returns. At the end
// of input it waits a second, so the window can run the scripts that the applet
// has handed it, then stops and destroys the applet, as a browser does, and exits.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class PluginHost implements AppletStub, AppletContext {
    private Hashtable params = new Hashtable();
    private URL base;

    public static RPApplet start(String[] args) throws Exception {
        PluginHost host = new PluginHost();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            host.params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
        }
        host.base = new File("").getAbsoluteFile().toURI().toURL();
        RPApplet applet = new RPApplet();
        applet.setStub(host);
        applet.init();
        applet.start();
        return applet;
    }

    public static void main(String[] args) throws Exception {
        RPApplet applet = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 2);
            Method[] methods = RPApplet.class.getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                int n = m.getParameterTypes().length;
                String[] callArgs = words.length > 1 ? words[1].split(" ", n) : new String[0];
                if (m.getName().equals(words[0]) && callArgs.length == n) {
                    Object result = m.invoke(applet, (Object[]) callArgs);
                    if (m.getReturnType() != void.class)
                        System.out.println(result);
                    break;
                }
            }
        }
        Thread.sleep(1000);
        applet.stop();
        applet.destroy();
        System.exit(0);
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return (String) params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return new Hashtable().elements(); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
