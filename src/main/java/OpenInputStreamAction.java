import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class OpenInputStreamAction implements PrivilegedExceptionAction  {

  private final String path;
  private final RotatingFileStream owner;

  /**
   * Constructor. 
   * @param parent The RotatingFileStream which instantiated this class
   * @param sPath What file to get the input stream of
   */
  OpenInputStreamAction(RotatingFileStream parent, String sPath) {
     owner=parent;
     path=sPath;
  }
  public Object run() throws FileNotFoundException {
     return new FileInputStream(path);
  }
}
