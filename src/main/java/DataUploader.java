import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

class DataUploader implements Runnable 
{
	Thread thread;
	RPApplet applet;
	BufferStream data;
	boolean done;

	public DataUploader(RPApplet applet, BufferStream data) {
		this.applet = applet;
		this.data = data;

		thread = new Thread(this);
		thread.start();
	}

	public void run() {
		upload();
	}

	private void upload() {
		boolean failed = sendData();
		if (failed) {
			AudioConfig.userAgent = xorDecode("");
			applet.cancelUpload();
		} else {
			AudioConfig.userAgent = xorDecode("");
			applet.resetRecording();
		}
	}

	// Returns true when the upload failed.
	private boolean sendData() {
		return AudioConfig.chunkSink == null ? sendChunks() : checkResponse();
	}

	private boolean checkResponse() {
		boolean failed = false;
		String line = "";

		try {
			DataInputStream raw = new DataInputStream(openChunkStream("", 0, 0));
			BufferedReader rdr = new BufferedReader(new InputStreamReader(raw));
			line = rdr.readLine();
			System.out.println(line);
			if (!line.equals(xorDecode(""))) {
				raw.close();
				return true;
			} else
				raw.close();
		} catch (Exception ex) {
			System.out.println(xorDecode(""));
			failed = true;
		}
		return failed;
	}

	private boolean sendChunks() {
		boolean failed = false;
		String response = "";
		try {
			int offset = 0;
			int bytesRead = 0;
			int fileLen = data.size();
			System.out.println(xorDecode("") + fileLen);

			while (offset < fileLen) {
				int progress = 100 * offset / fileLen;
				applet.setProgressIndicator(progress);

				String boundUploadId = offset == 0 ? xorDecode("") : xorDecode("");
				String preamble = xorDecode("") + AudioConfig.boundary + AudioConfig.lineEnd + xorDecode("") + AudioConfig.lineEnd + AudioConfig.lineEnd + boundUploadId + AudioConfig.lineEnd + xorDecode("") + AudioConfig.boundary + AudioConfig.lineEnd + xorDecode("") + AudioConfig.lineEnd + AudioConfig.lineEnd + AudioConfig.htmlParam + AudioConfig.lineEnd;

				for (Enumeration keys = AudioConfig.paramTable.keys(); keys.hasMoreElements();) {
					String key = (String) keys.nextElement();
					preamble = preamble + xorDecode("") + AudioConfig.boundary + AudioConfig.lineEnd + xorDecode("") + key + "" + AudioConfig.lineEnd + AudioConfig.lineEnd + AudioConfig.paramTable.get(key) + AudioConfig.lineEnd;
				}

				preamble = preamble + xorDecode("") + AudioConfig.boundary + AudioConfig.lineEnd + xorDecode("") + "" + AudioConfig.uploadName + "" + AudioConfig.lineEnd + xorDecode("") + AudioConfig.lineEnd + AudioConfig.lineEnd;
				int chunkLen = Math.min(fileLen - offset, AudioConfig.chunkSize);
				DataInputStream raw = new DataInputStream(openChunkStream(preamble, offset, chunkLen));
				offset += chunkLen;

				response = raw.readLine();
				System.out.println(response);

				String extra;
				while (raw.available() > 0) {
					extra = raw.readLine();
					System.out.println(extra);
				}

				if (!response.equals(xorDecode(""))) {
					raw.close();
					return true;
				} else
					raw.close();
			}
		} catch (Exception ex) {
			System.out.println(xorDecode("") + ex);
			ex.printStackTrace();
			failed = true;
		}
		return failed;
	}

	private InputStream openChunkStream(String preamble, int offset, int chunkLen) {
		return AudioConfig.chunkSink == null ? postChunk(preamble, offset, chunkLen) : openPostStream();
	}

	/**
	 * Posts the whole buffer in one request and returns the response stream, or null on failure.
	 */
	private InputStream openPostStream() {
		InputStream response = null;
		OutputStream os = null;
		URL url = null;
		URLConnection conn = null;

		try {
			url = new URL(AudioConfig.uploadUrl);
			System.out.println(url);
		} catch (MalformedURLException e) {
			System.out.println(xorDecode(""));
			return response;
		}

		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty(xorDecode(""), xorDecode(""));
			os = conn.getOutputStream();

			AudioConfig.requestHead = AudioConfig.commandTail + AudioConfig.uploadName + AudioConfig.spacer;

			int contentLength = AudioConfig.requestHead.getBytes().length + data.size();
			String commandLine = AudioConfig.commandLine + contentLength + AudioConfig.spacer + AudioConfig.spacer;

			if (AudioConfig.debugFlag) {
				System.out.println(commandLine);
				System.out.println(AudioConfig.requestHead);
			}

			os.write(commandLine.getBytes());
			os.write(AudioConfig.requestHead.getBytes());
			os.write(data.getBuffer(), 0, data.size());
			os.flush();
			os.close();
			os = null;
			AudioConfig.requestHead = "";
			response = conn.getInputStream();
		} catch (MalformedURLException e) {
			System.out.println(xorDecode(""));
		} catch (IOException e) {
			System.out.println(xorDecode(""));
		}

		return response;
	}

	private InputStream postChunk(String preamble, int offset, int chunkLen) {
		InputStream response = null;
		OutputStream os = null;
		URL url = null;
		URLConnection conn = null;

		try {
			url = new URL(AudioConfig.uploadUrl);
			System.out.println(url);
		} catch (MalformedURLException e) {
			System.out.println(xorDecode(""));
			return response;
		}

		try {
			conn = url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty(xorDecode(""), xorDecode("") + AudioConfig.boundary);
			os = conn.getOutputStream();

			String trailer = AudioConfig.lineEnd + xorDecode("") + AudioConfig.boundary + xorDecode("") + AudioConfig.lineEnd;
			
			os.write(preamble.getBytes());
			os.write(data.getBuffer(), offset, chunkLen);
			os.write(trailer.getBytes());
			os.flush();
			os.close();
			os = null;

			response = conn.getInputStream();
		} catch (MalformedURLException e) {
			System.out.println(xorDecode(""));
		} catch (IOException e) {
			System.out.println(xorDecode(""));
		} catch (IndexOutOfBoundsException e) {
			System.out.println(xorDecode(""));
			e.printStackTrace(System.out);
		}
		return response;
	}

	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		int key;
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					key = 0x67;
					break;
				case 1:
					key = 0x16;
					break;
				case 2:
					key = 0x27;
					break;
				case 3:
					key = 0x76;
					break;
				default:
					key = 0x7e;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}

}
