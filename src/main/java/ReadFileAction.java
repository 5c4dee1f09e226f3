import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PrivilegedAction;

/**
 * A class which reads a file.
 */
class ReadFileAction implements PrivilegedAction {
    /** The file to read. */
    private File file;

    /** The contents of the file. */
    private String content;

    /**
     * Instantiate a ReadFileAction to read a file that is passed in.
     * @param file The File to be read.
     */
    public ReadFileAction(File file) {
        this.file = file;
    }

    /**
     * Read the file represented by this instance's file variable.
     */
    public Object run() {
        boolean altMode = NativeAudio.altMode;
        content = new String("");
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String str;
            while ((str = in.readLine()) != null) {
                content += str;
                if (altMode) {
                    break;
                }
            }
        } catch (FileNotFoundException e) {
            System.out.println(decodeString("") + e);
        } catch (IOException e) {
            System.out.println(decodeString("") + e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return content;
    }

    /**
     * Get the contents of the file.
     * @return contents of the file.
     */
    public String getContent() {
        return content;
    } // getContent()

    private static String decodeString(String value){
        char[] chars = value.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i<len) {
            chars[i] = (char)(chars[i]^(i%5==0?5:i%5==1?10:i%5==2?127:i%5==3?52:120));
            i++;
        }
        return new String(chars);
    }
}
