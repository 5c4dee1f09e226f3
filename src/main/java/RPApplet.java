/*
 * An applet that records and plays audio through a native layer, uploads recordings, plays audio
 * from the network and reads or writes files in one folder. init reads page parameters into the
 * static AudioConfig, builds the AppletBridge and, when no flag disables audio, creates
 * NativeAudio and DllLoader. The public command methods then act only when AudioConfig.dllReady
 * holds and nothing else is busy. A non-null uploader or webPlayer counts as busy. Every outcome
 * is reported back through the bridge as a status code and text or as a timer string.
 */
import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Filename    : RPApplet.java
// Description : Class involved with the Recording_Playback java(audio) applet
//
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class RPApplet extends Applet implements Runnable {

  // * * * * * * * * * * *  Main Applet * * * * * * * * * * * * * * * * *//
  Thread mainThread = null;     // RPApplet's main thread

  /**
   * Every status, timer, name and level update goes out through this bridge;
   * getInterfaceAppletAgain replaces it with a fresh one.
   */
  AppletBridge bridge;
  AudioConfig config;
  /**
   * Built only in init, and only when audio is enabled.
   */
  DllLoader dllLoader = null;   // DLL loader
  NativeAudio audio = null;     // NativeAudio class
  /**
   * Set by WEBPLAY and cleared by STOP_RP or stopWebPlay; while set, RECORD, PLAYBACK, UPLOAD and
   * WEBPLAY refuse to start.
   */
  StreamPlayer webPlayer = null;
  /**
   * Set by UPLOAD and cleared only by resetRecording or cancelUpload; while set, every command
   * except WEBPLAY's own checks refuses to run.
   */
  DataUploader uploader = null; // DataUploader class
  
  private Image offscreenImage;
  private Graphics offscreenGraphics;
  
  /**
   * Shared by isExistFile, ReadFile, WriteFile and getFileSize, each of which overwrites it.
   */
  private File file;
  private int fileState;
  
  int levelCache;
  int clipCount;
  int segmentCount;
  int sessionCount;
  double elapsedSeconds;
  /**
   * Written by setJsTimer on every tick and zeroed when the recording limit is reached.
   */
  int hours = 0;
  int minutes = 0;
  int seconds = 0;
  double progress = 0;
  int sampleRate;

  private boolean recording;
  private boolean playing;
  private boolean paused;
  private boolean uploading;
  private boolean streaming;

  /**
   * Starts null, so the first status is always forwarded.
   */
  private String lastStatus;

  /**
   * Counts every RECORD call, including refused ones.
   */
  int recordCount = 0;
  public static boolean testMode;

  /**
   * Real setup happens in init; the constructor only clears references.
   */
  public RPApplet() {
    mainThread = null;
    dllLoader = null;
    audio = null;
    webPlayer = null;
    uploader = null;
  }

  
  // ===========================================================================//
  // +[ getAppletInfo ]
  // Returns info about applet
  // ===========================================================================//
  public String getAppletInfo() {
    return decodeString("");
  }

  // ===========================================================================//
  // +[ init ]
  // Initialize applet
  // ===========================================================================//
  public void init() {
    System.out.println(decodeString(""));
    // The permission assertion runs only when the class lookup succeeds; any Throwable, including
    // a failed lookup, is swallowed so init carries on without it.
    try {
      if ( Class.forName( decodeString("") ) != null ) {
        PolicyEngine.assertPermission( PermissionID.FILEIO );
      }
    } catch ( Throwable e ) {
    }
      
    // * * * * * * * * Get HTML parameters  * * * * * * * * * * * * * * */
    new AudioConfig(this);
    AudioConfig.setHTMLParameters();
    // The bridge must exist before any setStatus call below, because setStatus forwards through
    // it.
    bridge = new AppletBridge(this);

    // A connection failure takes precedence over an invalid date, and in either case audio and
    // dllLoader stay null.
    if (AudioConfig.connectFailed || AudioConfig.dateInvalid) {
      if (AudioConfig.connectFailed) {
        setStatus(AudioConfig.codeMinusFive, AudioConfig.codeMinusFiveName);
      }
      else if(AudioConfig.dateInvalid) {
        setStatus(AudioConfig.codeMinusNine, AudioConfig.codeMinusNineName);
      }
      
    }
    else {
      // The two checks are independent; if both hold, the network status is the last one sent.
      if(AudioConfig.noUploadUrl) {
        AudioConfig.audioDisabled = true;
        setStatus(AudioConfig.codeMinusSix, AudioConfig.codeMinusSixName);
      }
      if(AudioConfig.networkFailed) {
        AudioConfig.audioDisabled = true;
        setStatus(AudioConfig.codeMinusEight, AudioConfig.codeMinusEightName);
        
      }
      // Native audio objects are created only when neither earlier check disabled audio.
      if(!AudioConfig.audioDisabled) { // * * * * * * * * * * * * * * * * * * * *
        setBackground(AudioConfig.borderColor);
        audio = new NativeAudio(this); // Construct audio class
        dllLoader = new DllLoader(this); // Construct loader class
      }
    }
  }

  // ===========================================================================//
  // +[ start ]
  // Start the applet main thread
  // ===========================================================================//
  public void start() {
    // A second start while the thread exists does nothing, so there is at most one idle thread.
    if(mainThread != null)
      return;
    mainThread = new Thread(this);
    mainThread.start();
  }

  // ===========================================================================//
  // +[ stop ]
  // ===========================================================================//
  public void stop() {
    if(mainThread == null)
      return;
    // Only the reference is dropped; run's loop never reads mainThread.
    mainThread = null;
  }

  // ===========================================================================//
  // +[ destroy ]
  // ===========================================================================//
  public void destroy() {
    // Native buffers are released only when audio was created in init.
    if(audio == null)
      return;
    // * * * * * * De-allocating RecPlay buffers  * *//
    audio.delete16k();
    audio = null;
    mainThread = null;
  }

  // ===========================================================================//
  // +[ run ]
  // Main loop, only idles
  // ===========================================================================//
  public void run() {
    // The loop only sleeps in 100 ms steps; all real work runs on the callers' threads.
    while(true) {
      try {
        Thread.sleep(100);
      }
      catch(Exception e) {
      }
    } // * * * * * End main loop * * * * * * * * * * * */
  } // * * * * * run() method * * * * * * * * * * * * * * * * * * * * * * * */

  // ===========================================================================//
  // +[ create16k ]
  // Create buffers using recordplay method
  // ===========================================================================//
  boolean create16k() {
    // Requires audio to be non-null, which holds only after init enabled audio.
    return audio.new16k();
  }

  // ===========================================================================//
  // +[ Printbrigde Modules ]
  // ===========================================================================//
  public void report(int noParm, String MsgParam) {
    bridge.report_RP(noParm, MsgParam);
  }

  public boolean getInterfaceAppletAgain(){
    bridge = new AppletBridge(this);
    // The replacement bridge is kept whatever isInterfaceAlive reports.
    return bridge.isInterfaceAlive();
  }

  public void setStatus(int code, String statusNotes) {
    // only forward a status that differs from the last one
    if(!statusNotes.equals(lastStatus)) {
      bridge.setStatus_RP(code, statusNotes);
      lastStatus = new String(statusNotes);
    }
  }


  public void confirmRecord(int contentId, String contentName) {
    bridge.confirmRecord(contentId, contentName);
  }

  // ==========================================================================
  // Method:
  // Purpose:     Show the progress indicator
  // ==========================================================================
  public void setProgressIndicator(int progress) {
    String progressStr = progress + "";
    // At 100 the configured notes replace the number; any other value, such as 42, is sent as the
    // text "42".
    if(progress == 100) {
      bridge.setTimer_RP(AudioConfig.notes);
      return;
    }
    bridge.setTimer_RP(progressStr);
  }

  // ==========================================================================
  // Method:
  // Purpose:     Show the timer
  // ==========================================================================
  public synchronized void setJsTimer(double[] elapsedTime) {
    // Only the first element is read. For 3725.4 seconds, hours = 1, minutes = 62 % 60 = 2 and
    // seconds = 3725 % 60 = 5.
    double time = elapsedTime[0];
    hours = (int) ((time) / 3600);
    minutes = ((int) (time / 60)) % 60;
    seconds = ((int) time) % 60;

    String hourString;
    // Each part gets one of two prefixes depending on whether it is below 10; the same pattern
    // repeats for the limit and length parts.
    if(hours < 10) {
      hourString = "";
    } else {
      hourString = "";
    }
    String minuteString;
    if(minutes < 10) {
      minuteString = "";
    } else {
      minuteString = "";
    }
    String secondString;
    if(seconds < 10) {
      secondString = "";
    } else {
      secondString = "";
    }

    // The limit display applies only to plain recording, meaning no local playback and no network
    // player.
    if(audio.isRec() && !audio.isPlay() && webPlayer == null) {
      String maxHourString;
      if(AudioConfig.maxHours < 10) {
        maxHourString = "";
      } else {
        maxHourString = "";
      }
      String maxMinuteString;
      if(AudioConfig.maxMinutes < 10) {
        maxMinuteString = "";
      } else {
        maxMinuteString = "";
      }
      String maxSecondString;
      if(AudioConfig.maxSeconds < 10) {
        maxSecondString = "";
      } else {
        maxSecondString = "";
      }

      // stop the recording once it reaches the configured limit
      if(hours == AudioConfig.maxHours && minutes == AudioConfig.maxMinutes && seconds == AudioConfig.maxSeconds) {
        AudioConfig.lengthHours = hours;
        AudioConfig.lengthMinutes = minutes;
        AudioConfig.lengthSeconds = seconds;
        hours = 0;
        minutes = 0;
        seconds = 0;
        STOP_RP();
      } else {
        String timerStr;
        // The hours part appears only when the limit itself has hours; otherwise the string shows
        // minutes and seconds only.
        if(AudioConfig.maxHours != 0) {
          timerStr = hourString + hours + "" + minuteString + minutes + "" + secondString + seconds + "" + maxHourString + AudioConfig.maxHours + "" + maxMinuteString + AudioConfig.maxMinutes + "" + maxSecondString + AudioConfig.maxSeconds;
        } else {
          timerStr = minuteString + minutes + "" + secondString + seconds + "" + maxMinuteString + AudioConfig.maxMinutes + "" + maxSecondString + AudioConfig.maxSeconds;
        }
        bridge.setTimer_RP(timerStr);
        // Storing the length on each tick leaves the last displayed time as the clip length, which
        // the playback display below uses.
        AudioConfig.lengthHours = hours;
        AudioConfig.lengthMinutes = minutes;
        AudioConfig.lengthSeconds = seconds;
      }
    }

    // While recording, the playback display is skipped entirely.
    if(audio.isRec()) {
      return;
    }
    // Neither local nor streamed playback is active, so there is nothing to show.
    if(!audio.isPlay() && !audio.isStreamplay()) {
      return;
    }

    String lengthHourString;
    if(AudioConfig.lengthHours < 10) {
      lengthHourString = "";
    } else {
      lengthHourString = "";
    }
    String lengthMinuteString;
    if(AudioConfig.lengthMinutes < 10) {
      lengthMinuteString = "";
    } else {
      lengthMinuteString = "";
    }
    String lengthSecondString;
    if(AudioConfig.lengthSeconds < 10) {
      lengthSecondString = "";
    } else {
      lengthSecondString = "";
    }

    // The format follows the stored clip length, not the recording limit, so hours appear only for
    // clips of an hour or more.
    if(AudioConfig.lengthHours != 0) {
      String timerStr = hourString + hours + "" + minuteString + minutes + "" + secondString + seconds + "" + lengthHourString + AudioConfig.lengthHours + "" + lengthMinuteString + AudioConfig.lengthMinutes + "" + lengthSecondString + AudioConfig.lengthSeconds;
      bridge.setTimer_RP(timerStr);
      return;
    }
    String timerStr = minuteString + minutes + "" + secondString + seconds + "" + lengthMinuteString + AudioConfig.lengthMinutes + "" + lengthSecondString + AudioConfig.lengthSeconds;
    bridge.setTimer_RP(timerStr);
  }

  public void setJsDll(int progress) {
    String progressStr = progress + "";
    // Below 100 the number is shown; at 100 the timer is cleared and status 100 is sent with the
    // separator text.
    if(progress != 100) {
      bridge.setTimer_RP(progressStr);
      return;
    }
    
    bridge.setTimer_RP(AudioConfig.spaceSeparator);
    bridge.setStatus_RP(100, AudioConfig.spaceSeparator);
  }

  /**
   * JS I/Fからパラメータをセットする
   * 
   * @param key
   *          キー
   * @param value
   *          値
   * @return 格納された個数を返す
   */
  public int SETPARAMETER(String key, String value) {
    // Key and value are trimmed before storing, and the table's size after the put is returned; a
    // null key or value throws on trim.
    AudioConfig.paramTable.put(key.trim(), value.trim());
    return AudioConfig.paramTable.size();
  }

  // ===========================================================================//
  // +[ RECORD ]
  // ===========================================================================//
  public boolean RECORD() {
    boolean success = false;
    recordCount++;
    // Refused when the native layer is not ready, audio is missing, or audio is already recording
    // or playing.
    if(!AudioConfig.dllReady || audio == null || audio.isRec() || audio.isPlay())
      return success;

    // * Not while uploading or while the network player is connected
    if(uploader != null || webPlayer != null) {
      return success;
    } else if((audio.getRecBuffer()).size() != 0) {
      // a recording already exists: ask for confirmation first
      if(!AudioConfig.recordConfirmed) {
        AudioConfig.recordConfirmed = true;
        confirmRecord(AudioConfig.statusConfirmRecord, AudioConfig.statusConfirmRecordText);
        return true;
      }

      // * * * * * * * * * call RecordPlayer  * * * * * * * * * * * * * */
      success = audio.jRecord();
    } else {
      success = audio.jRecord();
    }
    // * * * * * * * * * use success flag to set applet state * * * * * */
    if(success) {
      System.out.println(decodeString(""));
      setStatus(AudioConfig.statusRecording, AudioConfig.statusRecordingText);
      // Clearing the flag makes the next re-record ask again; with noRecordConfirm set, the flag
      // stays true once confirmed, so no further confirmation is requested.
      if(!AudioConfig.noRecordConfirm) {
        AudioConfig.recordConfirmed = false;
      }
    }
    return success;
  }

  // ===========================================================================//
  // +[ PLAYBACK ]
  // ===========================================================================//
  public boolean PLAYBACK() {
    boolean success = false;
    if(!AudioConfig.dllReady || audio == null || audio.isRec() || audio.isPlay())
      return success;
    // * * Not while uploading or while the network player is connected *
    if(uploader != null || webPlayer != null) {
      return success;
    } else if((audio.getRecBuffer()).size() != 0) {
      success = audio.jPlay();
    } else {
      setStatus(AudioConfig.statusNothingToPlay, AudioConfig.statusNothingToPlayText);
      return success;
    }
    // * * * * * * * * * use success flag to set status * * * */
    if(success) {
      System.out.println(decodeString(""));
      setStatus(AudioConfig.statusPlaying, AudioConfig.statusPlayingText);
    }
    return success;
  }

  // ===========================================================================//
  // +[ PAUSE ]
  // ===========================================================================//
  public void PAUSE() {
    // A single call toggles: the first branch pauses, and the code after it resumes.
    if(!AudioConfig.dllReady || audio == null || uploader != null)
      return;
    if(!audio.isPause()) {
      audio.jPause();
      setStatus(AudioConfig.statusPaused, AudioConfig.statusPausedText);

      if(audio.isRec()) {
        System.out.println(decodeString(""));
      }

      if(audio.isPlay()) {
        System.out.println(decodeString(""));
      }
      return;
    }
    // Reached only when already paused, so this jPause call resumes and the status follows
    // whichever mode is active.
    if(!audio.isPause()) {
      return;
    } else {
      audio.jPause(); // Un-Pause
    }

    if(audio.isRec()) {
      setStatus(AudioConfig.statusRecording, AudioConfig.statusRecordingText);
      System.out.println(decodeString(""));
    }

    if(audio.isPlay()) {
      setStatus(AudioConfig.statusPlaying, AudioConfig.statusPlayingText);
      System.out.println(decodeString(""));
    }
  }

  // ----------
  protected void stopWebPlay() {
    if(webPlayer == null)
      return;
    // Stops the network player and drops it, so the busy check on webPlayer passes again.
    webPlayer.stopPlay();
    webPlayer = null;
  }

  // ===========================================================================//
  // +[ STOP ]
  // ===========================================================================//
  public boolean STOP_RP() {
    boolean success = false;
    // The confirmation flag is cleared before any check, so even a refused stop forces a new
    // confirmation on the next re-record.
    AudioConfig.recordConfirmed = false;
    // Stopping is refused while an upload is running.
    if(!AudioConfig.dllReady || audio == null || uploader != null)
      return success;
    if(webPlayer != null) {
      webPlayer.stopPlay();
      webPlayer = null;
    }

    // Native audio is stopped after any network player, and success is reported whenever the
    // guards pass.
    audio.jStop();
    setStatus(AudioConfig.statusStopped, AudioConfig.statusStoppedText);
    success = true;
    System.out.println(decodeString(""));
    return success;
  }

  // ===========================================================================//
  // +[ UPLOAD ]
  // ===========================================================================//
  public boolean UPLOAD(String fileName) {
    try {
      if(Class.forName(decodeString("")) != null) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
      }
    } catch(Throwable e) {
    }
    // Busy states and unready native audio refuse the upload before any name is examined.
    if(!AudioConfig.dllReady || audio.isRec() || audio.isPlay() || uploader != null || webPlayer != null)
      return false;

    if((audio.getRecBuffer()).size() == 0) {
      setStatus(AudioConfig.statusNothingToUpload, AudioConfig.statusNothingToUploadText);
      return false;
    }
    if(fileName.equals("")) {
      setStatus(AudioConfig.statusNoName, AudioConfig.statusNoNameText);
      return false;
    }
    // Besides validating the name, prepareFileName stores the upload name that resetRecording
    // later adds, so it must succeed before the uploader is created.
    int illegalAt = prepareFileName(fileName);
    if(illegalAt != -1) {
      setStatus(AudioConfig.statusBadName, AudioConfig.statusBadNameText);
      return false;
    }
    // * *  create new uploader
    uploader = new DataUploader(this, audio.getRecBuffer());
    setStatus(AudioConfig.statusUploading, AudioConfig.statusUploadingText);
    return true;
  }

  // ===========================================================================//
  // +[ WEBPLAY ]
  // ===========================================================================//
  public boolean WEBPLAY(String url) {
    try {
      if(Class.forName(decodeString("")) != null) {
        PolicyEngine.assertPermission(PermissionID.NETIO);
      }
    } catch(Throwable e) {
    }
    if(!AudioConfig.dllReady || audio.isRec() || audio.isPlay() || webPlayer != null || uploader != null)
      return false;

    if(url == null) {
      setStatus(AudioConfig.statusNoUrl, AudioConfig.statusNoUrlText);
      return false;
    }
    // The status is set before the player starts.
    setStatus(AudioConfig.statusWebPlaying, AudioConfig.statusWebPlayingText);
    webPlayer = new StreamPlayer(this);
    // A configured base URL takes priority over one derived from the page.
    if(AudioConfig.playBaseUrl != null) {
      webPlayer.startPlay(AudioConfig.playBaseUrl, url);
      
    } else {
      // build the base URL from the document base, without its last path part
      String documentBase = getDocumentBase().toString();
      String documentfile = getDocumentBase().getFile();
      String lastPart = new String();
      StringTokenizer tokens = new StringTokenizer(documentfile, "");
      while(tokens.hasMoreTokens()) {
        lastPart = tokens.nextToken();
      }

      String baseUrl = new String("");
      baseUrl = documentBase.substring(0, documentBase.length() - lastPart.length() - 1);
      webPlayer.startPlay(baseUrl + AudioConfig.playBasePath, url);        
    }
    return true;
  }

  // ===========================================================================//
  // * * * * * * * * * *          utilities         * * * * * * * * * * * * */
  // Clears the recording after an upload
  // ===========================================================================//
  void resetRecording() {
    // Clearing uploader first unblocks the other commands, and resetting the buffer makes PLAYBACK
    // and UPLOAD report that there is nothing to use.
    uploader = null;
    audio.getRecBuffer().reset();
    AudioConfig.userAgent = "";
    setStatus(AudioConfig.statusUploaded, AudioConfig.statusUploadedText);
    bridge.setTimer_RP(AudioConfig.spaceSeparator);
    bridge.addName(AudioConfig.uploadName);
  }

  // ----------------------------------------------------------
  void cancelUpload() {
    // Unlike resetRecording, the recording buffer is kept, so the same recording can be uploaded
    // again.
    uploader = null;
    AudioConfig.userAgent = "";
    setStatus(AudioConfig.codeMinusFour, AudioConfig.codeMinusFourName);
    bridge.setTimer_RP(AudioConfig.spaceSeparator);
  }

  // ==========================================================================
  // Check whether a file exists
  // ==========================================================================
  public boolean isExistFile(String filePath) {
    boolean state = false;
    try {
      // Create file handler
      file = new File(filePath);
    } catch (NullPointerException ne) {
      System.out.println(decodeString(""));
      return state;
    }
    // Only existence is tested; this path does not go through the folder check in inFolder.
    state = file.exists();
    return state;
  }

  public String ReadFile(String filePath) {
    String fileContent = new String();
    try {
    // Create file handler
      file = new File(filePath);
    } catch(NullPointerException ne) {
      System.out.println(decodeString(""));
      return fileContent;
    }

    BufferedReader reader = null;
    try {
      // inFolder is checked before the file is opened; a path outside the folder raises
      // FileNotFoundException, which the next catch turns into null.
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(inFolder(file))));
      String tempContent;
      while((tempContent = reader.readLine()) != null) {
        // readLine strips line endings, so the lines are joined with nothing between them: "a",
        // then "b", gives "ab".
        fileContent += tempContent;
      }
    } catch(FileNotFoundException fe) {
      System.out.println(decodeString("") + fe);
      return null;
    } catch(IOException ioe) {
      System.out.println(decodeString("") + ioe);
      return null;
    } finally {
      try {
        if(reader != null)
          reader.close();
      } catch(IOException ioe) {
      }
    }
    return fileContent;
  }

  public int getDllVer() {
    if(audio != null) {
      // The version call is static; 0 is returned whenever audio was never created.
      return NativeAudio.GetVersion();
    } else {
      return 0;
    }
  }

  public String WriteFile(String fileName, String fileContent) {
    try {
    // Create file handler
      file = new File(fileName);
    } catch(NullPointerException ne) {
      System.out.println(decodeString(""));
      return fileContent;
    }
    try {
      // Any existing file is overwritten after the folder check; the content is returned on
      // success and null on any failure.
      PrintWriter writer = new PrintWriter(new FileOutputStream(inFolder(file)));
      writer.write(fileContent);
      writer.flush();
      writer.close();
    } catch(FileNotFoundException fe) {
      System.out.println(decodeString("") + fe);
      return null;
    } catch(IOException ioe) {
      System.out.println(decodeString("") + ioe);
      return null;
    }
    return fileContent;
  }

  public long getFileSize(String fileName) {
    long size = 0;
    try {
      // Create file handler
      file = new File(fileName);
    } catch (NullPointerException ne) {
      System.out.println(decodeString(""));
    }
    // For a missing file, File.length gives 0.
    size = file.length();
    return size;
  }

  // ==========================================================================
  // A file that the page reads or writes stays inside the applet's folder:
  // DllLoader's, else the working folder
  // ==========================================================================
  private static File inFolder(File file) throws IOException {
    File folder = new File(AudioConfig.baseDir == null ? "" : AudioConfig.baseDir).getCanonicalFile();
    // The file is accepted when any ancestor of its canonical path equals the folder, so
    // subfolders count. For folder /a, /a/b/c.txt passes through its ancestor /a, while
    // /a/../x.txt canonicalises to /x.txt and is rejected.
    for(File parent = file.getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile()) {
      if(parent.equals(folder))
        return file;
    }
    // Throwing FileNotFoundException lets the callers' existing catch blocks handle a rejected
    // path.
    throw new FileNotFoundException(file.getPath());
  }

  /**
   * Checks a file name for prohibited characters and stores the name to upload.
   * 
   * @param fileName
   *          the string which contains a file name.
   * @return int -1 : no prohibited character. otherwise the position found (0 if the name starts with the extension).
   */
  private int prepareFileName(String fileName) {
    int ret = -1;
    boolean hasExt = false;
    String tmpParam = "";

    // Only the first occurrence of the extension marks where the checked part of the name ends.
    int extIndex = fileName.indexOf(AudioConfig.uploadExtension);
    if(extIndex != -1)
      hasExt = true;

    // A name that starts with the extension has no usable base, so position 0 is returned as an
    // error.
    if(extIndex == 0) {
      return 0;
    } else if(hasExt) {
      tmpParam = fileName.substring(0, extIndex);
    } else {
      tmpParam = fileName;
    }

    // The extension is removed before checking because '.' counts as illegal.
    ret = indexOfIllegalChar(tmpParam);

    if(ret != -1) {
      return ret;
    }

    if(hasExt) {
      AudioConfig.uploadName = fileName;
    } else {
      // A name without the extension is stored with it appended, so "take1" is uploaded as "take1"
      // followed by the extension.
      tmpParam += AudioConfig.uploadExtension;
      AudioConfig.uploadName = tmpParam;
    }

    return ret;
  }

  /**
   * 概要：ファイル名への不正文字の存在を調べる。
   * 
   * @param tmpParam
   *          the string which contains a file name.
   * @return int 見つかった不正文字の位置、無ければ -1
   */
  private int indexOfIllegalChar(final String tmpParam) {

    int errorCode = -1;

    // Characters are tested in this fixed order, so the result is the position of the first listed
    // character found, not the earliest bad position; in "a/b\c" the backslash is tested first and
    // 3 is returned, not 1.
    if ((errorCode = tmpParam.indexOf('\\')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('.')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf(',')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('/')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf(':')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('?')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('\"')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('<')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('>')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('|')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('@')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('#')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('%')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('^')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('&')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('+')) != -1)
      return errorCode;
    if ((errorCode = tmpParam.indexOf('*')) != -1)
      return errorCode;

    return errorCode;
  }

  protected void setRecordLevel(int level) {
    // Forwards the input level to the bridge unchanged.
    bridge.setRecordLevel(level);
  }

  // XOR-decodes a string with a repeating five-value key
  private static String decodeString(String enc) {
    char[] ca = enc.toCharArray();
    int cl = ca.length;
    // The loop flag is juggled, but the loop still visits every index exactly once: for length 1
    // the first pass runs and then i < 1 stops it, and for length 0 no pass runs.
    boolean b0 = cl != 1;
    for(int i = 0; b0 ? i < cl : true; i++) {
      // Each character is XORed with one of five values chosen by its index modulo 5, so applying
      // the method twice gives back the input.
      ca[i] = (char) (ca[i] ^ (
        (i % 5 == 0) ? 0x78 :
       (i % 5 == 1) ? 0x74 :
       (i % 5 == 2) ? 0x63 :
       (i % 5 == 3) ? 0x06 : 0x33));
      b0 = cl != 0;
    }
    return new String(ca);
  }

}
