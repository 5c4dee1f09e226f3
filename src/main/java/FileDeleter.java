import java.io.File;
import java.security.PrivilegedAction;

/**
 * A class which deletes a file.
 */
class FileDeleter implements PrivilegedAction {
    /** The file to delete. */
    private File file;

    /** The boolean indicating success or failure of the delete. */
    private boolean deleted;

    /**
     * Instantiate a FileDeleter to delete a file that is passed in.
     * @param file The File to be deleted.
     */
    public FileDeleter(File file) {
        this.file = file;
    }

    /**
     * Delete the file represented by this instance's file variable.
     */
    public Object run() {
        deleted = file.delete();
        return null;
    }

    /**
     * Get whether the delete was done.
     * @return Whether the delete was done.
     */
    public boolean getValue() {
        return deleted;
    }
}
