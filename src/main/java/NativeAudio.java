/*
    Java side of the native record and playback library (RecPlay) that
    DllLoader downloads and loads.  The library is the device: it records
    and plays blocks in real time.  The device work runs on a thread of
    its own, which drives the applet's timer and level.
*/

class NativeAudio implements Runnable
{
    static boolean altMode = false;
    static boolean altFlow = false;

    // half-second blocks, so that the timer sees every second
    static final int BLOCKS_PER_SECOND = 2;

    RPApplet applet;
    RingBuffer recBuffer;      // the recording
    BufferStream playBuffer;   // what is played: the recording or a stream
    boolean rec;
    boolean play;
    boolean pause;
    boolean streamplay;
    int done;                  // bytes recorded or played so far

    public NativeAudio(RPApplet applet)
    {
        this.applet = applet;
        recBuffer = new RingBuffer(null, 0, AudioConfig.totalSeconds * AudioConfig.bitrate * 125);
        new Thread(this).start();
    }

    // the library's version
    public static native int GetVersion();

    // allocate and free the library's buffers
    public native boolean new16k();
    public native void delete16k();

    // record or play one block of len bytes at rate bytes a second; return its level
    private native int record(byte[] block, int len, int rate);
    private native int play(byte[] block, int len, int rate);

    public BufferStream getRecBuffer()
    {
        return recBuffer;
    }

    public boolean isRec()
    {
        return rec;
    }

    public boolean isPlay()
    {
        return play;
    }

    public boolean isPause()
    {
        return pause;
    }

    public boolean isStreamplay()
    {
        return streamplay;
    }

    public synchronized boolean jRecord()
    {
        if (rec || play || streamplay)
            return false;
        recBuffer.reset();
        done = 0;
        rec = true;
        notifyAll();
        return true;
    }

    public synchronized boolean jPlay()
    {
        if (rec || play || streamplay)
            return false;
        recBuffer.restart();
        playBuffer = recBuffer;
        done = 0;
        play = true;
        notifyAll();
        return true;
    }

    public synchronized void jStreamPlay(BufferStream stream)
    {
        if (rec || play || streamplay)
            return;
        playBuffer = stream;
        done = 0;
        streamplay = true;
        notifyAll();
    }

    public synchronized void jPause()
    {
        if (rec || play || streamplay)
            pause = !pause;
        notifyAll();
    }

    public synchronized void jStop()
    {
        // mark the end of the recorded data
        if (rec)
            recBuffer.setEOF();
        rec = false;
        play = false;
        streamplay = false;
        pause = false;
        notifyAll();
    }

    public void run()
    {
        while (true)
        {
            boolean recording;
            synchronized (this)
            {
                while (pause || !(rec || play || streamplay))
                {
                    try {
                        wait();
                    } catch (InterruptedException e) {}
                }
                recording = rec;
            }

            int rate = AudioConfig.bitrate * 125;
            byte[] block = new byte[rate / BLOCKS_PER_SECOND];
            int len = 0;
            int level;
            if (recording)
            {
                len = block.length;
                level = record(block, len, rate);
                synchronized (this)
                {
                    // a block that ends after the stop is not kept
                    if (!rec)
                        continue;
                    recBuffer.write(block, len);
                }
            }
            else
            {
                int b;
                while (len < block.length && (b = playBuffer.read()) != -1)
                    block[len++] = (byte) b;

                // the end of the data ends playing
                if (len == 0)
                {
                    if ((play || streamplay) && !applet.STOP_RP())
                        jStop();
                    continue;
                }
                level = play(block, len, rate);
            }
            done += len;
            applet.setRecordLevel(level);
            applet.setJsTimer(new double[] { (double) done / rate });
        }
    }
}
