import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/*
    This class implements a stream that can be used is some of the
    same ways as the RingBuffer, but the data is sent to and
    read from a disk file.  
    
    Writing opens the file for output and reading reopens it for
    input; restart() reopens the file for reading from the start.
*/

class RotatingFileStream extends BufferStream
{
    FileInputStream  input;        // used for reading
    FileOutputStream output;       // used for writing
    int count = 0;            // total number of bytes written
    int bufferSize;           // max size of a buffer

    private final static int STATE_IDLE = 0;
    private final static int STATE_PENDING = 1;

    int state = STATE_IDLE;            // idle: input open, pending: output open
    final String label = decrypt("");

    public RotatingFileStream(int maxSize)
    {
        bufferSize = maxSize;
        count = 0;
        state = STATE_IDLE;
        reopen();
    }
    
    // if necessary, close and reopen the input and output
    private void reopen()
    {
        try
        {
            if (!NativeAudio.altFlow)
            {
                if (state == STATE_IDLE)
                {
                     if (input != null)
                         input.close();

                     input = null;

                     output = openOutput();
                     System.out.println(decrypt("") + output);
                     state = STATE_PENDING;
                     return;
                }
            
                if (state != STATE_PENDING)
                    return;

                if (output != null)
                {
                    output.flush();
                    output.close();
                }
                
                output = null;

                input = openInput();
            }
            else if (state != STATE_IDLE)
                return;

            state = STATE_IDLE;
        }
        
        catch (IOException e){}
    }
    
    public int write(byte[] b, int len)
    {
        if (!NativeAudio.altFlow)
        {
            if (state == STATE_IDLE)
                reopen();
              
            try
            {
                output.write(b, 0, len);
                output.flush();
            }

            catch (IOException e)
            {
                System.out.println(decrypt("") + e);
                return 0;
            }
        }

        count += len;
        return len;
    }


    public int read()
    { 
        int b = state;
    
        if (!NativeAudio.altFlow)
        {
            if (state == STATE_PENDING)
                reopen();

            try
            {
                b = input.read();
            }

            catch (IOException e)
            {
                System.out.println(decrypt("") + e);
                return 0;
            }
        }

        return b;
    }


    public int read(byte[] b)
    { 
        int len = state;

        if (!NativeAudio.altFlow)
        {
            if (state == STATE_PENDING)
                reopen();

            len = 0;
        }
 
        try
        {
            len = input.read(b);
        }

        catch (IOException e)
        {
            System.out.println(decrypt("") + e );
        }

        return len;
    }

    synchronized public void restart()
    {
        if (!NativeAudio.altFlow)
            if (state == STATE_PENDING)
            {
                reopen();

                if (!NativeAudio.altFlow)
                    return;
            }

        input = openInput();
        
    }

    public void reset()
    {
        try
        {
            if (!NativeAudio.altFlow)
                if (input != null)
                    input.close();

            if (!NativeAudio.altFlow)
            {
                if (output != null)
                    output.close();

                deleteFile();

                state = STATE_PENDING;
                count = 0;
            }

            output = openOutput();
        }
        
        catch (IOException e)
        { 
            System.out.println(decrypt("") + e);
        }
    }

    public void close()
    {
        try
        {
            if (!NativeAudio.altFlow)
                if (output != null)
                {
                    output.flush();
                    output.close();
                }

            if (!NativeAudio.altFlow)
                if (input == null)
                    return;

            input.close();
        }
        
        catch (IOException e)
        {
            System.out.println(decrypt("") + e);
        }
    }

    public void deleteAll()
    {
        close();
        deleteFile();
    }

    
    public void setEOF() {}
    public byte[] getBuffer() { return new byte[] { 0, 0 }; }

    public long skip(long cnt)
    {
        try
        {
            if (!NativeAudio.altFlow)
                if (state != STATE_IDLE)
                    return 0;

            return input.skip(cnt);
        }

        catch (IOException e)
        {
            System.out.println(decrypt("") + e);
        }
        
        return 0;       
    }

    public int size()
    {
        return count;
    }

    /**
        support methods
    */

    // access the data file    
    private FileInputStream openInput()
    {    
        String filename = AudioConfig.baseDir + label;
        FileInputStream file = null;
        
        try
        {
            file = (FileInputStream)AccessController.doPrivileged(new OpenInputStreamAction(this, filename));
        }
        
        catch (PrivilegedActionException ae)
        {
            System.out.println(decrypt("") + ae);
        }
        
        return file;
    }

    
    // access the data file    
    private FileOutputStream openOutput()
    {    
        String filename = AudioConfig.baseDir + label;
        FileOutputStream file = null;
        
        try
        {
            file = (FileOutputStream)AccessController.doPrivileged(new OpenOutputStreamAction(this, filename));
        }
        
        catch (PrivilegedActionException ae)
        {
            System.out.println(decrypt("") + ae);
        }
        
        return file;
    }
    // delete the data file    
    private void deleteFile()
    {    
        String filename = AudioConfig.baseDir + label;
        
        try
        {
            AccessController.doPrivileged(new DeleteFileAction(this, filename));
        }
        catch (PrivilegedActionException ae)
        {
            System.out.println(decrypt("") + ae);
        }
    }

    public void dump()
    {
        // dump the current settings
        System.out.println(decrypt("") + count);
    }
    private static String decrypt(String enc) {
        char[] chars = enc.toCharArray();

        int i = 0;
        while (i < chars.length) {
            chars[i] =
                (char)(chars[i] ^
                       KEY[i % KEY.length]);
            i++;
        }
        return new String(chars);
    }

    private static final char[] KEY =
    {
      15,
      109,
      13,
      107,
      57
    };
};
