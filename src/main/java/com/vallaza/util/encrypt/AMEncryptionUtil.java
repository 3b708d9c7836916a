package com.vallaza.util.encrypt;

import com.vallaza.exception.AMException;
import com.vallaza.util.AMStringUtil;

import java.security.SecureRandom;

/** <p>This class handles the actual encryption and decryption.</p> */
public class AMEncryptionUtil {
    /** <p>Restricted access method that encodes the input twice.</p>
     *  @param istrInputStr the input buffer to be encoded
     *  @throws AMException in case of an abnormal situation
     *  @return a <code>String</code> as an encoded input buffer */
    public static final String restrictedPassword(String istrInputStr) throws AMException{
        String lstrReturn = "";
        try {
            String lstrTempKey = "DC3F210911ED97873EA75B";
            String  pass= encrypt(lstrTempKey, istrInputStr);
            lstrTempKey = "DC212F1902E1918130BB";
            pass= encrypt(lstrTempKey, pass);

            lstrReturn =  pass;
        } catch(Exception iex) {
            throw new AMException(iex.fillInStackTrace(),
                    "AMEncryption.restrictedPassword Failed!" + iex.getMessage());
        }
        return lstrReturn;
    }


    public static final String generateKey() throws AMException {
        byte lbytKey[] = null;
        String lstrKeyStr = null;
        try {
            SecureRandom lobjSr = null;
            //Create a SecureRandom instance
            try {
              lobjSr = new SecureRandom();
            } catch(Exception iexcGetSHA1PRNG) {
               throw new AMException (iexcGetSHA1PRNG.fillInStackTrace(),
      "AMEncryptionUtil.generateKey Failed! No SHA1PRNG, you need the Sun implementation." +
                                iexcGetSHA1PRNG.getMessage());
            }
            //Create a AMKeyGenerationParameters object
            AMKeyGenerationParameters lobjKgp = new AMKeyGenerationParameters(lobjSr, 124);
            AMCipherKeyGenerator lobjKg = new AMCipherKeyGenerator();
            lobjKg.init(lobjKgp);
            //Get the key value
            lbytKey = lobjKg.generateKey();
            lstrKeyStr = new String(lbytKey, "ISO-8859-1");
        }
        catch (Exception iex) {
            throw new AMException (iex.fillInStackTrace(),
                    "AMEncryptionUtil.generateKey Failed!" + iex.getMessage());
        }
        return lstrKeyStr;
    }

    public static final String encrypt(String istrKeyStr, String istrInputStr) throws AMException {
        //create a RC4 cipher.
        AMRC4Engine lobjCipher = new AMRC4Engine();
        byte[] lbytOutblock = null;
        //Convert the key Value to bytes
        byte lbytKey[] = istrKeyStr.getBytes();
        //START ENCRYPTION
        try {
            //Initialize the cipher for encryption.
            lobjCipher.init(true, new AMKeyParameter(lbytKey));
            // create a byte buffer to hold the input stream data...
            int lintInBlockSize = istrInputStr.getBytes().length;
            //Get the input buffer
            byte[] lbytInblock = istrInputStr.getBytes();
            //Allocate the output buffer
            lbytOutblock = new byte[lintInBlockSize];
            //Run the encrypt process over the whole input block
            lobjCipher.processBytes(lbytInblock, 0, lintInBlockSize, lbytOutblock, 0);
        }

        catch (Exception iex) {
            throw new AMException (iex.fillInStackTrace(),
                    "AMEncryptionUtil.encrypt Failed! " + iex.getMessage());
        }
        return AMStringUtil.byteArray2Hex(lbytOutblock);
    }

    public static final String decrypt(String istrKeyStr, byte[] ibytInputStr) throws AMException{
        //create a RC4 cipher.
        AMRC4Engine lobjCipher = new AMRC4Engine();
        String lstrDecyptedData = null;
        byte lbytKey[] = istrKeyStr.getBytes();
        byte[] lbytOutblock = null;
        //START DECRYPTION
        try {
            //Initialize the cipher (RC4 is symmetric).
            lobjCipher.init(true, new AMKeyParameter(lbytKey));
            //Get the input buffer size
            int lintInBlockSize = ibytInputStr.length;
            //Allocate the output buffer
            lbytOutblock = new byte[lintInBlockSize];
            //Run the decrypt process over the whole input block
            lobjCipher.processBytes(ibytInputStr, 0, lintInBlockSize, lbytOutblock, 0);
            lstrDecyptedData = new String(lbytOutblock);
        }
        
        catch (Exception iex) {
            throw new AMException (iex.fillInStackTrace(),
                    "AMEncryptionUtil.decrypt Failed! " + iex.getMessage());
        }
        return lstrDecyptedData;
    }

    /**
     * <p>This function will return an unencrypted access
     * code.
     * Given a specific encrypted access code an unencrypted
     * access code is generated.</p>
     */
    public static final String unrestrictedAccess (String istrAccessString) throws AMException{
        String lstrPriPivot = "DC212F1902E1918130BB";
        String lstrPubPivot = "DC3F210911ED97873EA75B";
        int lintPos = 0;
        String lstrString1 = "";
        String lstrReturn = "";
        String lstr = "";

        // Convert length of encoded password to float.
        int lintLength1 = istrAccessString.length();

        // Create access string by adding PriPivot string from center of istrAccessString.
        lintPos = Math.round(((Float)new Float(lintLength1)).floatValue()/2);
        lstrString1 = istrAccessString.substring(0,lintPos) + lstrPriPivot;
        lstrString1 = lstrString1.concat(istrAccessString.substring(lintPos));

        // Convert length of encoded unrestricted access code to float.
        lstr = "";
        lintLength1 = lstrString1.length();
        int lintLength2 = lstrPriPivot.length();
        int lintLength3 = lintLength1 - lintLength2;
        // Grab PriPivot string from center of access string.

        lintPos = Math.round(((Float)new Float(lintLength3)).floatValue()/2);
        lstr = lstrString1.substring(lintPos, lintPos + lintLength2);

        // Test that sub string is PriPivot; if not, return without converting.
        if(!lstr.equals(lstrPriPivot)) {
            return istrAccessString;
        }
        try {
            lstr = lstrString1.substring(0,lintPos) + lstrString1.substring(lintPos + lintLength2);

            lstrReturn = decrypt(lstrPriPivot,AMStringUtil.hexToByteArray(lstr));
            lstrReturn = decrypt(lstrPubPivot,AMStringUtil.hexToByteArray(lstrReturn));
        } catch(Exception iex) {
            throw new AMException(iex.fillInStackTrace(),
                    "AMEncryptionUtil.unrestrictedAccess Failed! " + iex.getMessage());
        }
        return lstrReturn;
    }

    public static final String restrictedAccess(String istrInputStr) throws AMException{
        if(istrInputStr ==null)
            return null;
        return restrictedPassword(istrInputStr).replaceAll(" ","").replaceAll("\n","");
    }

    private String getClassName () {
        return (this.getClass().getName());
    }

    /**
     * <p>getVersion() method will return current class version</p>
     * @return Class version
     * @exception Exception This class could throw any type of exception
     */
    public static String getVersion () throws Exception {
        String lstrVer = "$Revision: 17 $";
        lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
        return lstrVer;
    }

    public static void main(String[] args){
        try {
        	String p = "User123";
            System.out.println(restrictedAccess(p));
                System.out.println(unrestrictedAccess("480e56f56ac456b0e9428d11d9776143d1737be31746") + "\tuser");
                
                System.out.println("restricted password is===\t"+ restrictedPassword("amadmin"));
                System.out.println("restricted access pwd===\t"+ restrictedAccess("amadmin"));
                
                System.out.println("------------------------");                
                
            
                System.out.println("unrestricted code"+unrestrictedAccess("480e53f16ac303b0e91f8d16df773b14d12f70e31010"));
                System.out.println("dif code value"+unrestrictedAccess("01187482739E25A4E9149547A912"));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
