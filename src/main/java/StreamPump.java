/*
 * Copies an input stream into a BufferStream in 300-byte reads on its own thread, which the
 * constructor starts. Copying stops when a read returns zero or less or throws, and setEOF then
 * marks the end.
 */
import java.io.FileOutputStream;
import java.io.InputStream;

class StreamPump extends Thread
{
    StreamPlayer owner;
    InputStream in;
    BufferStream out;
    FileOutputStream nfp;

    public StreamPump(StreamPlayer caller, InputStream in, BufferStream out)
	{
		this.owner = caller;
		this.in = in;
		this.out = out;
        start();
	}

	public void run()
	{
		int i;
		byte buf[] = new byte[300];
		out.reset();
		// Raises this copying thread one priority step above the priority it inherited.
		Thread.currentThread().setPriority(Thread.currentThread().getPriority() + 1);
		try
		{
		    i = in.read(buf, 0, 300);

		    // the first read is always passed on before the count is checked
		    do
		    {
			out.write(buf, i);
			i = in.read(buf, 0, 300);

			Thread.yield();
		    }
		    while (i > 0);
		}
		catch (Exception x)
		{
		}
		finally
		{
		    out.setEOF();
		}
	}
}
