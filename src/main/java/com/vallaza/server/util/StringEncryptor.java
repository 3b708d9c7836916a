package com.vallaza.server.util;

import com.vallaza.util.encrypt.AMEncryptionUtil;

/**
 * Encrypts and decrypts values that need no key, such as the password in amhome.properties.
 */
public class StringEncryptor {

	public static String encrypt(String value) throws Exception {
		return AMEncryptionUtil.restrictedAccess(value);
	}

	public static String decrypt(String value) throws Exception {
		return AMEncryptionUtil.unrestrictedAccess(value);
	}
}
