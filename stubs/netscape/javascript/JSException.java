// Stand-in for the browser's JavaScript bridge (netscape.javascript), a host part.
package netscape.javascript;

public class JSException extends RuntimeException {
}
