import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.PrivilegedAction;

class FileWriteAction implements PrivilegedAction
{
    private File file;
    private String content;
    
    
    public FileWriteAction(File file, String content)
    {
        this.file = file;
        this.content = content;
    }
    
    public Object run() 
    {
    	PrintWriter writer = null;
    	
    	try{
    		writer = new PrintWriter(new FileOutputStream(this.file));
    		writer.write(this.content);
    		writer.flush();
    		writer.close();
    	}catch(FileNotFoundException e){
    		System.out.println(xorDecode("")+e);
    	}catch(IOException e){
    		System.out.println(xorDecode("")+e);
    	}
    	return null;
    
	}

	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		int key;
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
			case 0:
				key = 0x48;
				break;
			case 1:
				key = 0x76;
				break;
			case 2:
				key = 0x0c;
				break;
			case 3:
				key = 0x1b;
				break;
			default:
				key = 0x0a;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
