import java.io.File;
import java.io.FileNotFoundException;
import java.security.PrivilegedExceptionAction;

class DeleteFileAction implements PrivilegedExceptionAction {

  private final String path;
  private final RotatingFileStream owner;

  /**
   * Constructor.
   * @param parent The RotatingFileStream which instantiated this class
   * @param sPath What file to delete
   */
  DeleteFileAction(RotatingFileStream parent, String sPath) {
     owner=parent;
     path=sPath;
  }
  public Object run()  throws FileNotFoundException {
     return new Boolean( (new File(path)).delete());
  }
}
