/*
 * Encrypts and decrypts strings with AMRC4Engine, carrying the ciphertext as hexadecimal text. The
 * one-argument encrypt and decrypt use a home key from getKey. getKey reads repository attributes
 * through a DataRepositoryDAOImpl called with 0 and decrypts HOME_ENC_KEY with the APPS_USERNAME
 * and HOST values joined together. The jdbc template and home platform id must be set before
 * getKey runs, because it passes them on to that DAO. generateKey returns a new random key as hex.
 */
package com.vallaza.dao.impl;

import com.vallaza.encrypt.Encryptor;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.AMStringUtil;
import com.vallaza.util.encrypt.AMCipherKeyGenerator;
import com.vallaza.util.encrypt.AMKeyGenerationParameters;
import com.vallaza.util.encrypt.AMKeyParameter;
import com.vallaza.util.encrypt.AMRC4Engine;

import java.security.SecureRandom;
import java.util.HashMap;

public class EncryptorDAOImpl implements Encryptor{
	
	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId;
	/**
	 * Both fields stay null until the first getKey call fills them.
	 */
	String encryptedHomeKey;
	String decryptKey;
	
	/*
	 * This method is used to return the decrypted string
	 * @param key , inputString
	 */
	
	public String decrypt(String key, String inputString)
	 throws Exception{
		return decrypt(key, AMStringUtil.hexToByteArray(inputString));
	}
	
	/*
	 * This method is used to decrypt string
	 * @params key,inputBytes
	 */

	@Override
	public String decrypt(String key, byte[] inputBytes) throws Exception {
		int lintInBlockSize;
		AMRC4Engine lobjCipher = new AMRC4Engine();
		String lstrDecyptedData = null;
		// Key bytes, and the String built from the output, use the platform default charset, so
		// encrypt and decrypt must run under the same charset.
		byte [] lbytKey = key.getBytes();
		byte [] lbytOutblock = null;
		lobjCipher.init(true, new AMKeyParameter(lbytKey));
		lintInBlockSize = inputBytes.length;
		lbytOutblock = new byte[lintInBlockSize];
		// The output is exactly as long as the input, one output byte per input byte.
		lobjCipher.processBytes(inputBytes, 0, lintInBlockSize, lbytOutblock, 0);
		lstrDecyptedData = new String(lbytOutblock);
		return lstrDecyptedData;
	}
	
	/*
	 * This method is used to ecnrypt string
	 * @params key,inputStr
	 */
	
	public String encrypt(String key, String inpurStr)
			throws Exception {
		AMRC4Engine lobjCipher = new AMRC4Engine();
		byte [] lbytOutblock = null;
		int lintInBlockSize;
		byte [] lbytInblock;
		byte [] lbytKey = key.getBytes();
		lobjCipher.init(true, new AMKeyParameter(lbytKey));
		// Both getBytes calls use the same default charset, so this length matches lbytInblock.
		lintInBlockSize = inpurStr.getBytes().length;
		lbytInblock = inpurStr.getBytes();
		lbytOutblock = new byte[lintInBlockSize];
		lobjCipher.processBytes(lbytInblock, 0, lintInBlockSize, lbytOutblock, 0);
		return AMStringUtil.byteArray2Hex(lbytOutblock);
	}	
	
	/*
	 * This method is used to encrypt String
	 * @params inputString
	 */
	
	@Override
	public String encrypt(String inputString) throws Exception {
		// Null and blank inputs are returned unchanged and never trigger the key lookup.
		if (inputString == null || inputString.trim().length() == 0)
			return inputString;
		String key = getKey();
		return encrypt(key,inputString);		
	}
	
	/*
	 * This method is used to decrypt String
	 * @params encryptedString
	 */
	
	@Override
	public String decrypt(String encryptedString) throws Exception {
		if (encryptedString == null || encryptedString.trim().length() == 0)
			return encryptedString;
		String key = getKey();
		return decrypt(key,encryptedString);		
	}
	
	/*
	 * This method returns Encryption key
	 */
	public String getKey() throws Exception{
		// The attributes are read once, when either cached value is missing; later calls reuse
		// them but still decrypt the home key each time.
		if ((encryptedHomeKey == null)||(decryptKey == null)) {
			DataRepositoryDAOImpl daoImpl = new DataRepositoryDAOImpl();
			daoImpl.setAmJdbcTemplate(getAmJdbcTemplate());
			daoImpl.setHomePlatformId(getHomePlatformId());
	        HashMap<String,String> keyvalues = daoImpl.getRepositoryAttributeNameValue(0);
	        encryptedHomeKey = (String)keyvalues.get("HOME_ENC_KEY");
	        // If either attribute is absent, string concatenation inserts the text "null" rather
	        // than throwing.
	        decryptKey = (String)keyvalues.get("APPS_USERNAME")+ (String)keyvalues.get("HOST");
	        
		}
		return this.decrypt(decryptKey, encryptedHomeKey);
	}
	
	/*
	 * This method is used to generate encryption key
	 */
	public String generateKey() throws Exception {
		byte [] lbytKey = null;
		String lstrKeyStr = null;
		SecureRandom lobjSr = null;
		lobjSr = new SecureRandom();
		AMKeyGenerationParameters lobjKgp = new AMKeyGenerationParameters(lobjSr, 124);
		AMCipherKeyGenerator lobjKg = new AMCipherKeyGenerator();
		lobjKg.init(lobjKgp);
		lbytKey = lobjKg.generateKey();
		// The generated key bytes are returned as hexadecimal text.
		lstrKeyStr = AMStringUtil.byteArray2Hex(lbytKey);		
		return lstrKeyStr;
		
	}
	
	public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }

}
