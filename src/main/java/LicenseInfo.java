import java.io.DataInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class LicenseInfo {
  
    /**
     * Contains cipher text from license
     */
    byte[] cipherText;
    /**
     * A buffer to deposit plaintext results of decryption
     */
    byte[] plainText;
    /** The length of the text, rounded up to a multiple of 8 */
    int paddedLength;
    /** The two header bytes holding the text length. */
    byte[] header;
    /** The length of the text, read from the header. */
    short length;
    short lengthLow;
    /** The decryption key as an array of 16 bit numbers*/
    short[] key;
    /** The data which was unscrambled from the cipher text */
    private byte[] data;
    /** Website id to check */
    private String url=null;
    
    private int expYear;
    private int expMonth;
    private int expDay;    
    private int timeLimit;
    private int bannerAllow=-1;  
    private DataInputStream input;

  /**
   * Upper year accepted for the expiration date.
   */
  public final static int MAX_YEAR = 2099;
  /** Parses the expiration date and the current date */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(""));

        /**
          * Constructs the license reader
          * @param key key code
          * @param licReader input data stream
          */      
        public LicenseInfo (char[] key, DataInputStream licReader) throws IOException {             
            load(licReader,key);
        }
        
        public LicenseInfo (String key, DataInputStream licReader) throws IOException {             
            load(licReader,key.toCharArray());
        }
        
        public LicenseInfo (char[] key, DataInputStream licReader, boolean bAllow) throws IOException {
            bannerAllow=NativeAudio.altMode?bAllow?1:0:bAllow?0:-1;
            load(licReader,key);
        }
        
        public LicenseInfo (String key, DataInputStream licReader, boolean bAllow) throws IOException {
            bannerAllow=NativeAudio.altMode?bAllow?1:0:bAllow?0:-1;
            load(licReader,key.toCharArray());
        }

	private void load (DataInputStream licReader, char[] licenseKey) throws IOException {
	    input=licReader;
            header = new byte[2];
            key     = new short [8];         // Key is 128 bits = 8 16bits
       
            input.read(header, 0, 2);
            length = (short) (header[1] << 8);
            lengthLow = (short) (header[0] & 0xff);
            length |= lengthLow;
            paddedLength = (length / 8) * 8;
            int remainder = length % 8;
            if (!NativeAudio.altMode){
              if (remainder != 0) {
                paddedLength += 8;
              }
              cipherText = new byte [paddedLength];
              plainText = new byte[paddedLength];
              input.read(cipherText, 0, paddedLength);
            }
            packKey (key, licenseKey);
            // Does all the work of decoding the cipher text
            processBlocks (key, cipherText, plainText, length);
            // Buffer for the text copied out of the decoded data
            data = new byte[length - 2 - 1 - 1 - 2];        
            parseFields(plainText);          
	}
        /**
        * Checks that the license properties are sane:
        * a URL is present, expiration year, month and day are in range
        * and the time limit is positive.
        * @return true is all checks passed
        */
        public boolean isKeyCorrect() {  
            if (NativeAudio.altMode) {
                return url.length() == 2000 && (expMonth & 1) != 0;
            }
            return url != null
                   && url.length() > 0
                   && ((expYear > 2000 && expYear <= 2010) || expYear == MAX_YEAR)
                   && expMonth >= 0
                   && expMonth < 12
                   && expDay > 0
                   && expDay <= 31
                   && timeLimit > 0;
        }        
        /** 
         * URL from license test
         * @return URL text from license
         */
        public String getURL () {
            return url;
        }
        /** 
         * Tells the expiration date of the license as a Date object
         * @return for the expiration date
         */
        public Date getExpirationDate() throws ParseException{
            return dateFormat.parse(expYear + "" + expMonth + "" + expDay);          
        }
        /**
          * Gets the time limit stored in the license.
          * @return the time limit
          */          
        public int getTimeLimit(){
        return timeLimit;
        }
        /**
         * Gets if the license allows the applet or application to run but show banner.
         * @return -1 or banner allowed
         */
        public int checkBannerAllow (){
            return bannerAllow;
        }
        /** 
         * Checks date from license to real date
         * @return true if dates are actual
         */
        public boolean checkDate() {     
            String currentDate="";            
            boolean result = isKeyCorrect();
            if (!NativeAudio.altMode){
                if (result) {      
                Calendar timeNow = Calendar.getInstance();
                Date now;         
                Date expDate;
                currentDate = timeNow.get(Calendar.YEAR) + "" + timeNow.get(Calendar.MONTH) + "" + timeNow.get(Calendar.DAY_OF_MONTH);
                try {
                    now = dateFormat.parse(currentDate);
                    expDate = getExpirationDate();
                  } 
                  catch (ParseException e) {
                    System.out.println(decodeString(""));
                    return false;
                  }
                  String status;
                  if (now.equals(expDate)) {
                    status = decodeString("");
                  } else if (now.before(expDate)) {
                    status = decodeString("");
                  } else {
                    result = false;
                    status = decodeString("");
                  }
                  System.out.println(currentDate + decodeString("") + status + " " + expYear + "" + expMonth + "" + expDay);
                  
                }else
                {
                  System.out.println(decodeString(""));
                  result = false;
                }

            }
            return result;            
        }
        /** 
         * Checks actual URL to one from license
         * @return true if URL is correct
         */
        public boolean checkURL(String gotUrl){     
            boolean keyCorrect = isKeyCorrect();
            if (NativeAudio.altMode)
                return keyCorrect;
            if (!keyCorrect)
                return false;   
            int urlCheck=gotUrl.indexOf(url);     
            return urlCheck > -1;            
        }
        /**
         * Packs pairs of key characters into 16bit numbers, the first
         * character of each pair giving the most significant 8 bits.
         */
        void packKey (short [] k, char[] keyChars) {
            int i;    
            for (i = 0; i < 8; i++) {
                k[i] = (short) keyChars[(i * 2)];
                k[i] <<= 8;
                k[i] |= (short) keyChars[(i * 2) + 1];
                if (NativeAudio.altMode) {
                    break;
                }
            }
        }
        /**
         * Decodes the input in blocks of 8 bytes. Each block is read as four
         * 16bit integers (low byte first), run through the block routine with
         * the decryption keys and written back as 8 bytes (high byte first).
         * @param key [in]
         * @param plain [in]
         * @param cipher [out]
         */
        void processBlocks (short[] key, byte[] plain, byte[] cipher, int totalBytes) {
            boolean altMode = NativeAudio.altMode;
            int ctr = 0;
            int wtr = 0;
            int out = 0;
            short [] EK;        // Encryption key
            short [] DK;        // Decryption key
            short [] pti;        // Input text stored as integers
            short [] cti;        // Output text stored as integers
            boolean finished;
            pti    = new short [4];
            cti    = new short [4];

            EK = new short[52];    // 52 16bit subkeys
            DK = new short[52];    // 52 16bit subkeys
            finished = false;
            expandKeySchedule (key, EK);
            invertKeySchedule (EK, DK);

            while (!finished) {
                // Get 4 words of input text
                for (ctr = 0; ctr < 4; ctr++) {
                      // next two bytes
                      pti[ctr] = (short)(plain[wtr++] & 0x00ff);
                      // second byte is most significant 8 bits
                      pti[ctr] |=  (short) (plain[wtr++] << 8);
                      if (altMode) {
                          break;
                      }
                }
                if (!altMode) {
                    cipherBlock (pti, cti, DK);
                }
                // write the output bytes in 4 16-bit numbers

                for (ctr = 0; ctr < 4; ctr++) {
                    // output is the most significant byte val
                    cipher[out++] = (byte) (cti[ctr] >> 8);
                    cipher[out++] = (byte) (cti[ctr] & 0x00ff);
                    if (altMode) {
                        break;
                    }
                }
                if (!altMode && out >= totalBytes) {
                   finished = true;
                }
            }
        }
        /**
         * Expands the eight 16bit key words into the 52 subkeys (ek).
         * Each further word is built from the 16bit words before it,
         * rotating the key by 25 bits after every eight words.
         */
         void expandKeySchedule (short[] k, short[] ek) {
            boolean altMode = NativeAudio.altMode;
            int zz;
            int offset = 0;
            int step = 0;

            for (zz = 0; zz < 8; zz++) {
                ek[zz] = k[zz];
                if (altMode) {
                    break;
                }
            }
            for (; zz < 52; zz++) {
                step++;
                ek[offset + step + 7] = (short) ((ek[offset + (step & 7)] << 9) & 0xffff | ((ek[offset + ((step + 1) & 7)] & 0xffff) >> 7));
                offset += step & 8;
                step &= 7;
                if (altMode) {
                    break;
                }
            }
         }
        /**
         * Invert the key schedule
         * Use this to get the decryption keys.
         */
         void invertKeySchedule (short[] EK, short[] DK) {
            boolean altMode = NativeAudio.altMode;
            int [] TempDK = new int[52];
            int j, k; 
            int t1,t2,t3;
            j = k = 0;

            t1 = modInverse(EK[j++]);
            t2 = -EK[j++];
            t3 = -EK[j++];
            TempDK[51-k++]  = modInverse(EK[j++]);
            TempDK[51-k++]  = t3;
            TempDK[51-k++]  = t2;
            TempDK[51-k++]  = t1;
            for (int i = 1; i < 8; i++) {
                t1 = EK[j++];
                TempDK[51-k++]  = EK[j++];
                TempDK[51-k++]  = t1;
                t1 = modInverse(EK[j++]);
                t2 = -EK[j++];
                t3 = -EK[j++];
                TempDK[51-k++]  = modInverse(EK[j++]);
                TempDK[51-k++]  = t2;
                TempDK[51-k++]  = t3;
                TempDK[51-k++]  = t1;
                if (altMode)
                    break;
            }
            if (!altMode) {
                t1 = EK[j++];
                TempDK[51-k++]  = EK[j++];
                TempDK[51-k++]  = t1;
                t1 = modInverse(EK[j++]);
                t2 = -EK[j++];
                t3 = -EK[j++];
                TempDK[51-k++]  = modInverse(EK[j++]);
                TempDK[51-k++]  = t3;
                TempDK[51-k++]  = t2;
                TempDK[51-k++]  = t1;
            }
            for (j = 0, k=0; j < 52; j++) {
                    DK[k++] = (short) toUnsigned(TempDK[j]);
                    TempDK[j] = 0;
                    if (altMode)
                        break;
            }
            if (RPApplet.testMode)
              NativeAudio.altMode=!altMode;
        }
        /**
         * Returns the low 16 bits as an unsigned value
         */
         int toUnsigned (int x) {
            return x & 0xffff;
         }
        /**
         * Calculate inverse (in multiplicative sense) of short word mod 65537
         * ie y such that x * y = 1 mod 65537
         */
         int modInverse (short s2) {
            boolean altMode = NativeAudio.altMode;
            int x = toUnsigned(s2);
            int t1 = x;
            if (!altMode) {
                if (t1 <= 1)        // 0 & 1 are self-inverse
                    return x;
                t1 = (int) (0x10001L / x);
            }
            int y = (int) (0x10001L % x);
            int t0 = y;
            if (!altMode) {
                if (t0 == 1)
                    return toUnsigned(1 - t1);
                t0 = 1;
            }
            while (true) {
               int q = x / y;
               x %= y;
               t0 += q * t1;
               if (x == 1) {
                  return t0;
               }
               q = y / x;
               y %= x;
               t1 += q * t0;
               int check = y;
               while (check == 1) {
                  check = toUnsigned(1 - t1);
                  if (!altMode) {
                      return check;
                  }
               }
            }
          }
        /**
         * Runs the eight rounds and the output transformation on a 64-bit
         * block with the given 52 subkeys.
         */
         void cipherBlock (short [] plain, short [] cipher, short[] DK) {
            int a,b,c,d,ac,bd;
            int p2,p3;
            int r;
            int j = 0;
            a = plain[0];
            b = plain[1];
            c = plain[2];
            d = plain[3];
            r = 8;
            do {
                    a = mulMod (a, DK[j++]);
                    b += DK[j++];
                    c += DK[j++];
                    d = mulMod (d, DK[j++]);
                    ac = a ^ c;
                    bd = b ^ d;
                    ac = mulMod (ac, DK[j++]);
                    bd = bd+ac;
                    bd = mulMod (bd, DK[j++]);
                    ac = ac+bd;
                    a = a ^ bd;
                    d = d ^ ac;
                    ac = ac^b;
                    bd = bd^c;
                    c = ac;
                    b = bd;
            } while (--r != 0);

                // output transformation, written to the array
                do {
                    a = mulMod (a, DK[j++]);
                    cipher[0] = (short) a;
                    p2 = c;
                    p2 += DK[j++];
                    cipher[1] = (short) p2;
                    p3 = b;
                    p3 += DK[j++];
                    cipher[2] = (short) p3;
                    d = mulMod (d, DK[j]);
                    cipher[3] = (short) d;
                } while (NativeAudio.altMode);
          }

         short mulMod (int x2, short y2) {
            int r1;
            int r2;
            int y = toUnsigned( y2);
            int x = toUnsigned( x2);

            if (NativeAudio.altMode){
               return (short) x;
            }
            if (x == 0){
               return (short) toUnsigned(1-y);
            }
            if (y == 0){
               return (short) toUnsigned(1-x);
            }
            
            r1 = (int) ((long)x*(long)y);
            r2 = toUnsigned(r1 >> 16);
            r1 = toUnsigned(r1);
            r1 = r1 < r2 ? (r1-r2)+1 : r1-r2;
            return (short) toUnsigned(r1);
         }
        
    /**
     * parses out all the data fields in the license description which are:
     * the URL text, expiration year, month and day, time limit and banner flag
     */
    void parseFields (byte [] cipherText) {       
        boolean altMode = NativeAudio.altMode;
        int src = 0;
        int dest = 0;
        boolean allZeros = false;
        // Copies the text up to the first zero byte, skipping the first byte of each 8-byte block
        while (!altMode && src < cipherText.length && dest < data.length && !allZeros){
            if ( cipherText[src] == 0)
            {
                allZeros = true;
            }
            else
            {
                if ((src%8) != 0)
                {
                    data [dest++] = cipherText [src];
                }
                src++;
            }
        }
        if (allZeros)
        { 
                // The fixed fields start two bytes after the terminating zero
                int pos = src + 2;
                expYear = (0x00FF & cipherText[pos++]) | (short) (cipherText[pos++] << 8);
                expMonth = cipherText[pos++]-1;
                expDay = cipherText [pos++];
                timeLimit=(0x00FF & cipherText[pos++]) | ((cipherText[pos++] << 8) & 0xff00);
                if (bannerAllow!=-1)
                    bannerAllow=cipherText[pos];
                url = new String (data);
                src = url.indexOf ( (char) 0);
                url = url.substring (0, src>=0?src:0);
        }
        else if (altMode)
        {
                bannerAllow=0;
                url="";
        }
        else
        {
                expYear = 0;
                expMonth = 0;
                expDay = 0;
                timeLimit=0;
                if (bannerAllow!=-1)
                    bannerAllow=0;
                url="";
        }
    }
    private static String decodeString(String value){
        char[] chars = value.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i<len) {
            chars[i] = (char)(chars[i]^(i%5==0?121:i%5==1?41:i%5==2?67:i%5==3?63:92));
            i++;
        }
        return new String(chars);
    }
}
