import java.io.File;
import java.security.PrivilegedAction;

//
// privileged action that checks whether a file exists
//
class FileExistsAction implements PrivilegedAction
{
    private File file;
    private boolean exists;
    
    public FileExistsAction(File file)
    {
        this.file = file;
    }

    public Object run()
    {
        exists = file.exists();
        return null;
    }

    public boolean getValue()
    {
        return exists;
    }
};
