import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.PrivilegedExceptionAction;

class OpenOutputStreamAction implements PrivilegedExceptionAction  {

  private final String path;
  private final RotatingFileStream owner;

  /**
   * Constructor. 
   * @param parent The RotatingFileStream which instantiated this class
   * @param sPath What file to get the output stream of
   */
  OpenOutputStreamAction(RotatingFileStream parent, String sPath) {
     owner=parent;
     path=sPath;
  }
  public Object run() throws FileNotFoundException {
     return new FileOutputStream(path);
  }
}
