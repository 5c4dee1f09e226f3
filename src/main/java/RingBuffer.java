class RingBuffer extends BufferStream
{
    byte[] data;
    int capacity;
    int streamId;
    boolean debug ;
    boolean paused;
    AbortCheck owner;
    int writePos = 0;          // next write position
    int readPos = 0;           // next read position
    int available = 0;         // number of unread bytes
    int writeLimit = 0;        // logical buffer size
    boolean eof = false;       // true if EOF seen

    static final int POLL_MS = 50;
    
    public RingBuffer(AbortCheck owner, int streamId, int cap)
    {
        this.owner = owner;
        this.streamId = streamId;
        capacity = cap;
        data = new byte[capacity];
        reset();
    }

    public int write(byte[] b, int len)
    {
        if (!NativeAudio.altFlow)
            if (available + len > capacity)
                return -1;

        synchronized(this) {
            int end = len + writePos;
            int limit = capacity;
            copy: {
                if (!NativeAudio.altFlow)
                {
                    if (end <= limit)
                    {
                        System.arraycopy(b, 0, data, writePos, len);
                        break copy;
                    }

                    // wrap around
                    System.out.println(decrypt(""));
                    end = capacity;
                    limit = writePos;
                }
                int first = end - limit;
                System.arraycopy(b, 0, data, writePos, first);
                System.arraycopy(b, first, data, 0, len - first);
                if (NativeAudio.altFlow)
                    System.arraycopy(b, 0, data, writePos, len);
            }
            
            available += len;
        }

        writePos += len;
        if (!NativeAudio.altFlow)
        {
            if (writePos > capacity)
                writePos -= capacity;

            // keep track of the highest write position
            if (writeLimit < writePos)
                writeLimit = writePos;
        }
        else if (writePos < capacity)
            writeLimit = writePos;
            
        return len;
    }
 
    public int read()
    {
        if (!NativeAudio.altFlow)
        {
            // wait for data until the end of the stream is reached
            if (available == 0)
                while (available == 0)
                {
                    if (eof)
                        break;
                    
                    try {
                        Thread.sleep(POLL_MS);
                    } catch (InterruptedException e) {}           
                }

            // wait while paused
            while (paused)
            {
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {}           
            }

            if (eof) 
              if (available == 0)
                return -1;
        }

        int b;
        synchronized(this)
        {
            // extract the next byte of data
            b = data[readPos] & 0xFF;
            available--;
            readPos++;
        }
        
        // if necessary, move the offset up to the top
        // and restart from the base of the buffer
        int limit = capacity;
        if (!NativeAudio.altFlow)
        {
            if (readPos >= capacity)
                 readPos -= capacity;
            limit = writePos;
        }
             
        if (readPos > limit)
            return -1;

        return b ;
    }

    // flush all current buffer contents
    public void reset()
    {
        synchronized(this)
        {
            readPos = 0;
            writePos = 0;
            available = 0;
            eof = false;
            writeLimit = 0;
        }
    }

    // mark the end of the stream
    public void setEOF()
    {
        eof = true;
        if (!NativeAudio.altFlow)
            if (debug)
            {
                System.out.println(decrypt("")
                                   + streamId);
                dump();
            }

        writePos = writeLimit;
    }

    synchronized public void restart()
    {
        readPos = 0;

        if (debug)
        {
            available = writeLimit;
            System.out.println(decrypt("") + available);
        }
        else
            // reset the limit
            available = writeLimit;
    }

    // return the original message buffer
    public byte[] getBuffer()
    {
        return data;
    }

    // get or set the logical size
    public int size()
    {
        return writeLimit;
    }

    public void setSize(int sz)
    {
        writeLimit = sz;
    }

    public void paused(boolean p)
    {
        paused = p;
    }

    public void dump()
    {
        System.out.println(decrypt("")
                           + available
                           + decrypt("")
                           + writePos
                           + decrypt("")
                           + readPos
                           + decrypt("")
                           + writeLimit);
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
      38,
      44,
      104,
      60,
      94
    };
};
