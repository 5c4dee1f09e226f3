/*
 * Holds the recorder's settings as static fields that the rest of the program shares, and fills
 * them from built-in defaults and from the applet's HTML parameters. The static initializer sets
 * the status codes and creates the tables. The constructor stores the defaults, the bitrate table
 * and the applet. setHTMLParameters then reads the parameters, loads a license over the network,
 * works out the recording time limit and checks the audio settings against the table. The
 * constructor must run before setHTMLParameters, because that method reads the applet field and
 * the table the constructor fills.
 */
import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class AudioConfig {
	static final boolean active = true;
	
	/**
	 * Because active is true, levelLimit is 3, levelMin is 2 and defaultDelay is 20. The other
	 * operand of each conditional is used only if active is changed.
	 */
	static final int levelLimit = (active? 3: 11);
	static final int levelMin = (active? 2: 10);
	static final int defaultDelay = (active? 20: 30);

	/**
	 * Set when the license parameter matches a fixed value or is absent. In both cases the time
	 * limit becomes defaultDelay seconds.
	 */
	static boolean demoMode = false;
	/**
	 * Starts at 1 from the static block, and a parameter can set it to 1 or 2.
	 */
	static byte callbackMode;
	static boolean levelToHost;
	static boolean noUploadUrl;
	static boolean noPlayUrl;
	/**
	 * connectFailed, networkFailed and dateInvalid are cleared at the start of each loadLicense
	 * call. One of them is set depending on how that call fails.
	 */
	static boolean connectFailed;
	static boolean noBorderColor;
	static boolean networkFailed;
	static boolean dateInvalid;
	/**
	 * Set only at the end of setHTMLParameters, when isConfigSupported rejects the sample rate,
	 * bitrate or time.
	 */
	static boolean audioDisabled;

	//Parameters
	static String fullUrl;
	static String fileName;
	private static String keyMaterial;
	/**
	 * Taken from the loaded license, and used as the upper bound for any requested recording time.
	 */
	static int timeLimit;
	static String uploadUrl;
	static String appName;
	static String dllUrl;
	static String dllPath;
	static String baseDir;
	static String dllName;
	static int dllSize;
	static boolean dllReady;
	static String playBaseUrl;
	static String uploadName;
	static int streamLength;
	static String uploadExtension;
	static String playBasePath;
	static Object chunkSink;
	static String requestHead;

	static int frameSize;
	static int frameHeight;
	static int frameOffset;
	static double gainFactor;

	static int blockSize;
	static int decodeCount;
	static String fileSuffix;
	static int indexO;
	static String commandLine;
	static String commandTail;
	static String defaultText;
	static String spacer;

	//Additional parameters
	static String lineEnd;
	static String boundary;
	static int chunkSize;
	static String streamName;
	static String titleText;
	static String htmlParam;
	static Hashtable paramTable;
	static int maxHours;
	static int maxMinutes;
	static int maxSeconds;
	static int lengthHours;
	static int lengthMinutes;
	static int lengthSeconds;

	static int parsedSeconds;
	static int totalSeconds;

	static int playIndex;
	static double streamSeconds;
	static boolean debugFlag;
	static Color borderColor;
	static boolean recordConfirmed;
	static boolean noRecordConfirm;
	static String userAgent;

	static final boolean enabledConst = true;
	static final boolean disabledConst = false;

	static String notes;
	static int counterBs;

	static String optionName1;
	static int statusDownload;
	static String statusDownloadText;
	static int statusRecording;
	static String statusRecordingText;
	static int statusPaused;
	static String statusPausedText;
	static int statusStopped;
	static String statusStoppedText;
	static int statusPlaying;
	static String statusPlayingText;
	static int statusUploading;
	static String statusUploadingText;
	static int statusUploaded;
	static String statusUploadedText;
	static int statusWebPlaying;
	static String statusWebPlayingText;
	static int optionId9;
	static String optionName10;
	static int optionId10;
	static String optionName11;
	static int statusNothingToPlay;
	static String statusNothingToPlayText;
	static int statusNothingToUpload;
	static String statusNothingToUploadText;
	static int statusNoName;
	static String statusNoNameText;
	static int statusBadName;
	static String statusBadNameText;
	static int statusNoUrl;
	static String statusNoUrlText;
	static int statusConfirmRecord;
	static String statusConfirmRecordText;
	static int optionId17;
	static String optionName18;
	
	static int codeMinusOne;
	static String codeMinusOneName;
	static int codeMinusTwo;
	static String codeMinusTwoName;
	static int codeMinusThree;
	static String codeMinusThreeName;
	static int codeMinusFour;
	static String codeMinusFourName;
	static int codeMinusFive;
	static String codeMinusFiveName;
	static int codeMinusSix;
	static String codeMinusSixName;
	static int codeMinusEight;
	static String codeMinusEightName;
	static int codeMinusNine;
	static String codeMinusNineName;
	static String spaceSeparator;


	public static int maxBytes;

	public static int bitrate;
	public static int sampleRate;
	public static int channelCount;
	public static int pcmBufferSize;
	public static int dllVersion;
	public static String versionFileName;
	public static Hashtable fileCache;
	/**
	 * The order matters: a rate's index in this array is compared with an entry's getFreqNum, so a
	 * later rate is allowed by fewer bitrates.
	 */
	public static final int[] supportedRates = {44100, 48000, 32000, 22050, 24000, 16000, 11025, 12000, 8000};
	/**
	 * Keyed by an Integer bitrate, and filled by the constructor.
	 */
	public static Hashtable frequencyTable;
	
	static RPApplet applet;
	static LicenseInfo licenseVerifier;

	
	//Set up defaults and the bitrate table
	AudioConfig(RPApplet applet) {
		dllName = decodeString("");
		dllVersion = 475;
		versionFileName = decodeString("");
		dllSize = 274432;
		frameSize = 1024;
		frameHeight = 576;
		maxBytes = 0;
		frameOffset = 66;
		gainFactor = 0.03;
		// With frameSize 1024 this gives 2048.
		blockSize = 2 * frameSize;
		pcmBufferSize = 1024;
		uploadExtension = decodeString("");
		bitrate = 56;
		sampleRate = 22050;
		channelCount = 1;
		keyMaterial = decodeString("");
		// Each entry is keyed by its first number. A put with an existing key replaces the entry,
		// so constructing another instance rewrites the shared static table with the same values.
		frequencyTable.put(new Integer(16), new FrequencyEntry(this, 16, 8, 4200));
		frequencyTable.put(new Integer(24), new FrequencyEntry(this, 24, 8, 2800));
		frequencyTable.put(new Integer(32), new FrequencyEntry(this, 32, 8, 2100));
		frequencyTable.put(new Integer(40), new FrequencyEntry(this, 40, 8, 1680));
		frequencyTable.put(new Integer(48), new FrequencyEntry(this, 48, 8, 1400));
		frequencyTable.put(new Integer(56), new FrequencyEntry(this, 56, 8, 1200));
		frequencyTable.put(new Integer(64), new FrequencyEntry(this, 64, 7, 1050));
		frequencyTable.put(new Integer(80), new FrequencyEntry(this, 80, 7, 840));
		frequencyTable.put(new Integer(96), new FrequencyEntry(this, 96, 5, 700));
		frequencyTable.put(new Integer(112), new FrequencyEntry(this, 112, 5, 600));
		frequencyTable.put(new Integer(128), new FrequencyEntry(this, 128, 4, 525));
		frequencyTable.put(new Integer(160), new FrequencyEntry(this, 160, 4, 420));
		frequencyTable.put(new Integer(192), new FrequencyEntry(this, 192, 2, 350));
		frequencyTable.put(new Integer(224), new FrequencyEntry(this, 224, 2, 300));
		frequencyTable.put(new Integer(256), new FrequencyEntry(this, 256, 1, 250));
		frequencyTable.put(new Integer(320), new FrequencyEntry(this, 320, 1, 210));
		// Stored statically, so setHTMLParameters and loadLicense can call getParameter and
		// getCodeBase without an instance.
		AudioConfig.applet = applet;
	}
	static {
		callbackMode = 1;
		levelToHost = false;
		fileSuffix = decodeString("");
		defaultText = "";
		spacer = decodeString("");
		lineEnd = decodeString("");
		boundary = decodeString("");
		paramTable = new Hashtable();
		
		totalSeconds = 0;
		userAgent = "";
		notes = "";
		counterBs = 0;

		optionName1 = decodeString("");
		statusDownload = 1;
		statusDownloadText = decodeString("");
		statusRecording = 2;
		statusRecordingText = decodeString("");
		statusPaused = 3;
		statusPausedText = decodeString("");
		statusStopped = 4;
		statusStoppedText = decodeString("");
		statusPlaying = 5;
		statusPlayingText = decodeString("");
		statusUploading = 6;
		statusUploadingText = decodeString("");
		statusUploaded = 7;
		statusUploadedText = decodeString("");
		statusWebPlaying = 8;
		statusWebPlayingText = decodeString("");
		optionId9 = 9;
		optionName10 = decodeString("");
		optionId10 = 10;
		optionName11 = decodeString("");
		statusNothingToPlay = 11;
		statusNothingToPlayText = decodeString("");
		statusNothingToUpload = 12;
		statusNothingToUploadText = decodeString("");
		statusNoName = 13;
		statusNoNameText = decodeString("");
		statusBadName = 14;
		statusBadNameText = decodeString("");
		statusNoUrl = 15;
		statusNoUrlText = decodeString("");
		statusConfirmRecord = 16;
		statusConfirmRecordText = decodeString("");
		optionId17 = 17;
		optionName18 = decodeString("");
		codeMinusOne = -1;
		codeMinusOneName = decodeString("");
		codeMinusTwo = -2;
		codeMinusTwoName = decodeString("");
		codeMinusThree = -3;
		codeMinusThreeName = decodeString("");
		codeMinusFour = -4;
		codeMinusFourName = decodeString("");
		codeMinusFive = -5;
		codeMinusFiveName = decodeString("");
		codeMinusSix = -6;
		codeMinusSixName = decodeString("");
		codeMinusEight = -8;
		codeMinusEightName = decodeString("");
		codeMinusNine = -9;
		codeMinusNineName = decodeString("");
		spaceSeparator = " ";

		// The constructor later resets this to 0, and setHTMLParameters recomputes it from the
		// bitrate.
		maxBytes = 71680;
		fileCache = new Hashtable();
		// Created at class load so that the constructor's puts have a table to go into.
		frequencyTable = new Hashtable();
	}
	
	//Read the applet's HTML parameters
	public static void setHTMLParameters() {
		// If the value is not a number, the exception is printed and dllSize keeps the
		// constructor's 274432.
		String paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			try {
				dllSize = Integer.parseInt(paramVal);
			} catch(NumberFormatException e) {
				System.out.println(e);
			}
			System.out.println(decodeString("") + dllSize);
		}

		paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			// If neither value matches, levelToHost keeps its default of false.
			if (paramVal.equalsIgnoreCase(decodeString("")))
				levelToHost = true;

			if (paramVal.equalsIgnoreCase(decodeString("")))
				levelToHost = false;
		}

		paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			if (paramVal.equalsIgnoreCase(decodeString("")))
				debugFlag = true;

			if (paramVal.equalsIgnoreCase(decodeString("")))
				debugFlag = false;
		}

		// Both parses share one try. If the sample rate fails to parse, the bitrate is not read
		// and maxBytes is not recomputed.
		try {
			if ((paramVal = applet.getParameter(decodeString(""))) != null)
				sampleRate = Integer.parseInt(paramVal);

			if ((paramVal = applet.getParameter(decodeString("")))!= null)
				bitrate = Integer.parseInt(paramVal);
			
			// This equals 1000 times the bitrate. For example, the default bitrate of 56 gives
			// 125*56 = 7000, shifted left by 3 to 56000.
			maxBytes = (125 * bitrate) << 3;
		} catch(Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}	

		paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			int ind = paramVal.equalsIgnoreCase(decodeString(""))? 1: 0;
			if (ind != 0)
				callbackMode = 1;
			ind = paramVal.equalsIgnoreCase(decodeString(""))? 1: 0;
			
			if (ind != 0)
				callbackMode = 2;
		}

		String paramStr = applet.getParameter(decodeString(""));
		if (paramStr != null)
			htmlParam = paramStr;
		else
			htmlParam = (decodeString(""));

		// Names a list of further parameters. Each listed parameter is looked up and copied into
		// paramTable under its own name.
		paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			StringTokenizer st = new StringTokenizer(paramVal, "");
			String paramName;
			while (st.hasMoreTokens()) {
				paramName = st.nextToken();
				paramStr = applet.getParameter(paramName);
				// Hashtable rejects null values, so a missing parameter is stored as an empty
				// string.
				if (paramStr == null)
					paramStr = "";
				paramTable.put(paramName, paramStr);
			}
		}

		paramVal = applet.getParameter(decodeString(""));
		if (paramVal != null) {
			// One fixed value selects demo mode directly. Any other value is treated as a list of
			// license file names.
			boolean flag = paramVal.equalsIgnoreCase(decodeString(""));
			if (flag) {
				demoMode = true;
				totalSeconds = defaultDelay;
				System.out.println(decodeString(""));
			}
			else {
				StringTokenizer t = new StringTokenizer(paramVal, "");
				String licName = new String();
				// Names are tried in order, and the loop stops at the first license that loads. If
				// none loads, demoMode stays false and timeLimit keeps its existing value.
				while (t.hasMoreTokens()) {
					licName = t.nextToken();
					if (loadLicense(licName)) {
						System.out.println(decodeString("") + licName + decodeString(""));						
						break;
					}
				}
			}
		}
		else {
			demoMode = true;
			totalSeconds = defaultDelay;
			System.out.println(decodeString(""));
		}

		paramStr = applet.getParameter(decodeString(""));
		// Demo mode caps recording at defaultDelay seconds. Otherwise the license limit is used,
		// or the requested time if it is smaller.
		if (demoMode) {
			maxMinutes = 0;
			maxSeconds = defaultDelay;
		}
		else if (paramStr == null) {
			totalSeconds = timeLimit;
			if (totalSeconds > 3599)
				maxHours = totalSeconds / 3600;
			maxMinutes = totalSeconds / 60 % 60;
			maxSeconds = totalSeconds % 60;
		}
		else {
			// A value that is not a number throws NumberFormatException, which leaves this method.
			parsedSeconds = Integer.valueOf(paramStr).intValue();
			// For example, a request of 5000 seconds with timeLimit 3600 gives totalSeconds 3600,
			// which is split into 1 hour, 0 minutes and 0 seconds. maxHours is assigned only when
			// the total is at least an hour, so below that it keeps its previous value.
			if (parsedSeconds <= timeLimit) {
				totalSeconds = parsedSeconds;
			}
			else {
				totalSeconds = timeLimit;
			}

			//Hours
			if (totalSeconds > 3599)
				maxHours = totalSeconds / 3600;

			maxMinutes = totalSeconds / 60 % 60;
			maxSeconds = totalSeconds % 60;
		}
		System.out.println(decodeString("") + maxHours + "" + maxMinutes + "" + maxSeconds);

		paramStr = applet.getParameter(decodeString(""));
		if (paramStr != null) {
			uploadUrl = paramStr;
			int k = paramStr.length();
			// 47 is the character code of '/', so the substring printed in debug mode is the last
			// path segment.
			int g = paramStr.lastIndexOf(47);
			if (debugFlag) {
				System.out.println(uploadUrl);
				System.out.println(paramStr.substring(g + 1, k));
			}
		
			String str = applet.getParameter(decodeString(""));
			String str1 = applet.getParameter(decodeString(""));
			// A full play URL takes precedence, and the play path is cleared. Without a URL the
			// path is required and is also copied into paramTable.
			if (str != null) {
				playBaseUrl = str;
				playBasePath = null;
			}
			else {
				playBaseUrl = null;
				if (str1 == null) {
					noPlayUrl = true;
					// Both early returns skip everything below: the border color, record
					// confirmation, chunk size, the command strings and the settings check, so
					// audioDisabled is not set.
					return;
				}

				playBasePath = str1;
				paramTable.put(decodeString(""), str1);
			}
		}
		else {
			noUploadUrl = true;
			return;
		}

		paramStr = applet.getParameter(decodeString(""));
		if (paramStr != null) {
			// The parameter is read as a hexadecimal RGB value by parseColor.
			borderColor = parseColor(paramStr);
		}
		else {
			noBorderColor = true;
		}

		String str2 = applet.getParameter(decodeString(""));
		if (str2 != null) {
			// One value sets both recordConfirmed and noRecordConfirm. Another value clears only
			// recordConfirmed. Any other value leaves both unchanged.
			boolean flag1 = str2.equalsIgnoreCase(decodeString(""));
			if (flag1) {
				recordConfirmed = true;
				noRecordConfirm = true;
			}
			flag1 = str2.equalsIgnoreCase(decodeString(""));
			if (flag1) {
				recordConfirmed = false;
			}
		}
		else {
			recordConfirmed = false;
		}

		String s3 = applet.getParameter(decodeString(""));
		if (s3 != null) {
			// Defaults to 10240 when the parameter is absent. A value that is not a number throws
			// out of this method.
			chunkSize = Integer.valueOf(s3).intValue();
		}
		else {
			chunkSize = 10240;
		}
		
		// The file is located relative to the applet's code base.
		dllUrl			= applet.getCodeBase() + dllName;
		commandLine		= decodeString("")
						+ appName 
						+ decodeString("")
						+ spacer 
						+ decodeString("")
						+ fileSuffix 
						+ spacer 
						+ decodeString("");
		commandTail		= decodeString("")
						+ spacer 
						+ decodeString("")
						+ spacer;
		//Set when the sample rate and bitrate are not supported
		if (!isConfigSupported())
			audioDisabled = true;
	}

	/**
	 * Parses the string as base-16 and masks out the red, green and blue bytes. For example,
	 * "FF8000" gives 255, 128 and 0. Input that is not hex, or too large for an int, throws
	 * NumberFormatException.
	 */
	static Color parseColor(String str)  {
		int i = (Integer.valueOf(str, 16).intValue() & 0xff0000) >> 16;
		int j = (Integer.valueOf(str, 16).intValue() & 0xff00) >> 8;
		int k = Integer.valueOf(str, 16).intValue() & 0xff;

		return new Color(i, j, k);
	}
	
	//Load license document
	private static boolean loadLicense(String licName) {
		// Returns true only when the file downloads, parses into a LicenseInfo, matches the page's
		// host and passes the date check. On success it stores the license's time limit in
		// timeLimit.
		String host;
		fileName = licName;
		// The license file is fetched from the applet's code base, but the host it is checked
		// against comes from the document base.
		fullUrl = new StringBuffer().append(applet.getCodeBase()).append(fileName).toString();
		connectFailed = false;
		dateInvalid = false; 
		networkFailed = false;
	    
		try {
			host = applet.getDocumentBase().getHost();	
			System.out.println(decodeString("") + fileName + decodeString("") + host);

			URL licFile = new URL(fullUrl);
			DataInputStream dis = new DataInputStream(licFile.openStream());		
			try {
				// A failure while parsing the license counts as connectFailed, the same flag a
				// host mismatch sets.
				licenseVerifier = new LicenseInfo(keyMaterial, dis);
			}
			catch (Exception ex) {
				connectFailed = true;
				System.out.println(decodeString(""));
				return false;
			}
			finally {
				// Closes the stream whether or not parsing succeeded, before the checks below run.
				dis.close();
			}

			if (!(licenseVerifier.checkURL(host) )) {
				connectFailed = true;
				System.out.println(decodeString(""));
				return false;
			}
			if (!(licenseVerifier.checkDate())) {
				dateInvalid = true;
				System.out.println(decodeString(""));
				return false;
			}
			timeLimit = licenseVerifier.getTimeLimit();
			return true;
		}
		catch (MalformedURLException ex) {
		    // MalformedURLException is a subclass of IOException, so it must be caught first. Both
		    // cases set networkFailed.
		    System.out.println(decodeString("") + ex);
		    networkFailed = true;
		    return false;
		}
		catch (IOException ex) {
			System.out.println(decodeString("") + ex);
		    networkFailed = true;
		    return false;
		}
		catch (Exception e) {
			// Any other exception returns false without setting any of the three flags.
			System.out.println(decodeString("")	+ e);
			return false;
		}
	}


	//Check the sample rate, bitrate and play time against the bitrate table
	private static boolean isConfigSupported() {
		// The sample rate must appear in supportedRates, the bitrate must be a key in
		// frequencyTable, and that entry must allow both the rate's index and totalSeconds.
		boolean flag = false;
		// Starting at the array length means an index still equal to the length afterwards shows
		// the rate was not found.
		int rateIndex = supportedRates.length;
		for (int i = 0; i < supportedRates.length; ++i) {
			if (supportedRates[i] == sampleRate) {
				rateIndex = i; 
				break;
			}
		}

		if (rateIndex == supportedRates.length) {
			System.out.println(decodeString("") + sampleRate + decodeString(""));
			return flag;
		}
		
		flag = frequencyTable.containsKey(new Integer(bitrate));

		if (flag) {
			int maxRateIndex	= (((FrequencyEntry)frequencyTable.get(new Integer(bitrate))).getFreqNum());
			int maxTime		= (((FrequencyEntry)frequencyTable.get(new Integer(bitrate))).getTime());

			// For example, 22050 is index 3 in supportedRates, so it passes only when the
			// bitrate's entry has getFreqNum of at least 3.
			if (rateIndex > maxRateIndex) {
				System.out.println(decodeString("") + sampleRate + decodeString("") + findMaxBitrate(sampleRate));
				flag = false;
			}
			else {
				// Compared after the time limit has been set, so in demo mode this checks
				// defaultDelay.
				if (totalSeconds > maxTime) {
					System.out.println(decodeString("") + bitrate + decodeString("") + maxTime + decodeString(""));
					flag = false;
				}
			}
		}
		else {
			System.out.println(decodeString("") + bitrate + decodeString(""));
		}

		return flag;
	}

	//Highest bitrate in the table that allows the given sample rate
	private static int findMaxBitrate(int rate)  {
		// If the rate is not in supportedRates, m stays 0, which every entry allows.
		int m = 0;
		for (int i = 0; i < supportedRates.length; ++i) {
			if (supportedRates[i] == rate) {
				m = i;
				break;
			}
		}

		int key = 0;
		int max = 0;
		int btr = 0;
		// Hashtable enumeration has no fixed order, so keeping a running maximum makes the result
		// independent of that order.
		Enumeration e = frequencyTable.elements();
		while (e.hasMoreElements()) {
			FrequencyEntry entry = (FrequencyEntry)e.nextElement();
			key = entry.getFreqNum();

			if (m <= key) {
				btr = entry.getBtr();
				if (btr > max) {
					max = btr;
				}
			}
		} //while
		// Returns 0 when no entry allows the rate's index.
		return (max);
	}

	//Decode an XOR-encoded string literal
	private static String decodeString(String s)
	{
		// XORs each character with a key that repeats every five positions. Applying the same XOR
		// to the result restores the input.
		int i = 0;
	    char ac[] = s.toCharArray();
	    int j = ac.length;
	    int k = 1;
	    do
	    {
	        if(k != 0)
	        {
	            // The bound is checked before each character, so an empty string is returned at
	            // once without entering the XOR step.
	            if(i >= j)
	                return new String(ac);
	            k = 0;
	        }
	        ac[i] = (char)(ac[i] ^ (char)(i % 5 == 0 ? 103 : i % 5 == 1 ? 103 : i % 5 == 2 ? 101 : i % 5 == 3 ? 42 : 112));
	        i++;
	        k = 1;
	    } while(true);
	}

}
