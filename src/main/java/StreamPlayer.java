import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Streams audio from a URL for playback.
 */
class StreamPlayer implements AbortCheck {
	RPApplet applet;
	StreamPump player;
	private URL url;
	private URLConnection connection;
	InputStream stream;
	boolean abortFlag = false;
	BufferStream dataLine;
	NativeAudio audio;

	public StreamPlayer(RPApplet applet)
	{
		this.applet = applet;
		player = null;	
	}
	
	public BufferStream getDataLine()
	{
		return dataLine;
	}

	public void setDataLine(BufferStream dataLine) {
		this.dataLine = dataLine;
	}
	
	public void aborted()
	{
		abortFlag = true;
	}
	
	public boolean IsAborted()
	{
		return abortFlag;
	}
	
	/**
	 * Opens the stream at the given location and hands it to the native player.
	 *
	 * @param playName
	 *            the first part of the stream URL
	 * @param resName
	 *            the part appended to playName
	 */
	public synchronized void startPlay(String playName, String resName)
	{
		String urlName = playName + resName;
 
        try {
			System.gc();
			url = new URL(urlName);
		} catch (MalformedURLException e) {
			System.out.println(xorDecode(""));
 			 return;
		 }
 		  
 		 try {
 		 	connection = url.openConnection();
 		 	stream = connection.getInputStream();
 		 	AudioConfig.streamLength = connection.getContentLength();
 		 	AudioConfig.streamSeconds = AudioConfig.streamLength * 8.0 / (AudioConfig.bitrate * 1000);
 		 	AudioConfig.lengthSeconds = ((int) AudioConfig.streamSeconds) % 60;
 		 	AudioConfig.lengthMinutes = ((int) (AudioConfig.streamSeconds / 60)) % 60;
			System.out.println(xorDecode(""));
			dataLine = new RingBuffer(this, 0, AudioConfig.streamLength);
			dataLine.reset();
			player = new StreamPump(this, stream, dataLine);
			applet.audio.jStreamPlay(dataLine);
		} catch (IOException e) {
			System.out.print(xorDecode(""));
			 }
	 
	} // startPlay
 
	public void stopPlay() {
		if (player == null) {
            return;
        }
        try {
            if (player.in != null) {
                player.in.close();
                player.in = null;
            }
        } catch (Exception e) {
        }
        player = null;
    }
 
	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		int key;
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					key = 0x43;
					break;
				case 1:
					key = 0x0b;
					break;
				case 2:
					key = 0x3d;
					break;
				case 3:
					key = 0x7a;
					break;
				default:
					key = 0x6c;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
