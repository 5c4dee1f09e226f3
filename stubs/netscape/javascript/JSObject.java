// Stand-in for the browser's JavaScript bridge (netscape.javascript), a host part:
// the page's window, which prints each script it is given as one line on
// standard output, where the page stand-in's user reads it.
package netscape.javascript;

import java.applet.Applet;

public class JSObject {
    public static JSObject getWindow(Applet applet) throws JSException {
        return new JSObject();
    }

    public Object eval(String script) throws JSException {
        System.out.println(script);
        return null;
    }
}
