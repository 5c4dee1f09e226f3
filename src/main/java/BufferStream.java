import java.io.InputStream;

/*
    Base class for the buffering streams (RingBuffer and RotatingFileStream).
*/

abstract class BufferStream extends InputStream
{
    int readPos = 0;           // next read position
    int writePos;              // next write position
    int writeLimit = 0;        // logical buffer size
    int count;
    int available = 0;         // number of unread data items remaining in buffer
    int mark = 0;
    boolean eof = false;       // true if EOF seen
    boolean closed;
    AbortCheck owner;
    byte[] buffer;             // base buffer, if any
    boolean open;

    static final int POLL_MS = 50;

    public abstract int write(byte[] b, int len);
    public abstract int read();
    public abstract void reset();
    public abstract void setEOF();
    public abstract void restart();
    public abstract byte[] getBuffer();
    public abstract int size();
}
