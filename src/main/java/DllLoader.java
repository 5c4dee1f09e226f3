import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Handles downloading, verifying, and loading of the native audio DLL.
 *
 * This class automatically:
 * - Checks if the DLL exists, has the expected size and version is current
 * - Downloads the DLL from codebase if needed
 * - Loads the library via System.load()
 */
class DllLoader implements Runnable {
	RPApplet applet;
	Thread loaderThread;
	String baseDir;
	String pathHint;
	private boolean downloadDone = false;
	private String versionFile = new String("");


	public DllLoader(RPApplet applet) {
		this.applet = applet;
		this.baseDir = resolveBaseDir();

		AudioConfig.baseDir = baseDir;
		AudioConfig.dllPath = baseDir + AudioConfig.dllName;
		versionFile = baseDir + AudioConfig.versionFileName;

		loaderThread = new Thread(this);
		loaderThread.start();
	}

	public void run() {
		boolean exists = applet.isExistFile(AudioConfig.dllPath);

		if (!exists) {
			try {
				applet.setStatus(AudioConfig.statusDownload, AudioConfig.statusDownloadText);
			} catch (Exception ex) {
			}
			downloadDll();
			loadDll();
			return;
		}

		exists = applet.isExistFile(AudioConfig.dllPath);
		// A present file of the wrong size is downloaded again without checking the version
		boolean sizeMatch = !exists || (AudioConfig.dllSize == applet.getFileSize(AudioConfig.dllPath));
		boolean versionMatch = sizeMatch && isVersionCurrent();

		if (versionMatch) {
			loadDll();
			return;
		}

		System.out.println(xorDecode(""));
		try {
			applet.setStatus(AudioConfig.statusDownload, AudioConfig.statusDownloadText);
		} catch (Exception ex) {
		}
		downloadDll();
		loadDll();
	}

	private boolean isVersionCurrent() {
		boolean fileExists = applet.isExistFile(versionFile);
		if (!fileExists)
			return false;

		String verStr = applet.ReadFile(versionFile);
		int storedVersion = 0;
		try {
			storedVersion = Integer.parseInt(verStr);
		} catch (NumberFormatException ex) {
		}
		return AudioConfig.dllVersion == storedVersion;
	}

	private void downloadDll() {
		System.out.println(xorDecode("") + AudioConfig.dllUrl + xorDecode("") + AudioConfig.dllPath + xorDecode(""));
		downloadFile(AudioConfig.dllUrl, AudioConfig.dllPath);
		downloadDone = true;
	}

	private String resolveBaseDir() {
		String sep = System.getProperty(xorDecode(""));
		String fullPath = System.getProperty(xorDecode(""));
		return fullPath.substring(0, fullPath.lastIndexOf(sep) + 1);
	}

	private void downloadFile(String urlStr, String destPath) {
		int chunkSize = 0x1000;
		byte temp[] = new byte[chunkSize];
		byte buffer[] = new byte[AudioConfig.dllSize];
		int totalRead = 0;

		try {
			URL url = new URL(urlStr);
			System.out.println(xorDecode("") + urlStr + xorDecode(""));
			URLConnection conn = url.openConnection();
			System.out.println(xorDecode(""));
			InputStream raw = conn.getInputStream();
			DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
			FileOutputStream fos = new FileOutputStream(new File(destPath));

			while (totalRead != AudioConfig.dllSize) {
				int read = in.read(temp, 0, chunkSize);
				if (read == -1) {
					System.out.println(xorDecode(""));
					break;
				}
				System.arraycopy(temp, 0, buffer, totalRead, read);
				totalRead += read;
				applet.setJsDll(totalRead * 100 / AudioConfig.dllSize);
			}

			fos.write(buffer);
			in.close();
			raw.close();
			fos.close();
			System.out.println(totalRead + xorDecode(""));
		} catch (MalformedURLException ex) {
			System.err.println(ex.toString());
		} catch (IOException ex) {
			System.err.println(ex.toString());
			ex.printStackTrace();
		}
	}

	private void loadDll() {
		try {
			System.out.println(xorDecode("") + AudioConfig.dllPath + xorDecode(""));
			System.load(AudioConfig.dllPath);
			System.out.println(xorDecode(""));
			applet.setJsDll(100);

			if (!applet.create16k())
				return;
			boolean ready = downloadDone;
			if (ready) {
				applet.WriteFile(versionFile, String.valueOf(applet.getDllVer()));
				ready = isVersionCurrent();
				if (!ready) {
					System.out.println(xorDecode(""));
				}
			} else {
				ready = true;
			}
			AudioConfig.dllReady = ready;
		} catch (Exception ex) {
			System.out.println(xorDecode(""));
			ex.printStackTrace();
			applet.setStatus(AudioConfig.codeMinusThree, AudioConfig.codeMinusThreeName);
		} catch (Error err) {
			System.out.println(xorDecode(""));
			err.printStackTrace();
			applet.setStatus(AudioConfig.codeMinusThree, AudioConfig.codeMinusThreeName);
		}
	}

	private static String xorDecode(String s) {
		char[] chars = s.toCharArray();
		int key;
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0:
					key = 0x68;
					break;
				case 1:
					key = 0x20;
					break;
				case 2:
					key = 0x7a;
					break;
				case 3:
					key = 0x6a;
					break;
				default:
					key = 0x54;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
