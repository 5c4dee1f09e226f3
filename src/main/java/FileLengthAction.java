import java.io.File;
import java.security.PrivilegedAction;

//a privileged action for getting the length of a file

class FileLengthAction implements PrivilegedAction {
       
    /** The file to get the length of */
    private File file;

    /** The length of the file. */
    private long length;

    /**
     * Instantiate a FileLengthAction to get the length of a file.
     * @param file The File to get the length of.
     */
    public FileLengthAction(File file) {
        this.file = file;
    }

    /**
     * Get the length of the file represented by this instance's file variable.
     */
    public Object run() {
        length = file.length();
        return null;
    }

    /**
     * Get the length of the file represented by this instance's file variable.
     * @return Length of the file represented by file.
     */
    public long getValue() {
        return length;
    }

} // class FileLengthAction
