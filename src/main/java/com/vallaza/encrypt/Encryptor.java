package com.vallaza.encrypt;

/**
 * This interface defines the operations available to implemetnations in order to encrypt and decrypt strings
 **/
public interface Encryptor {
	/**
	 * Shared bean name for the encryptor. Keeping it here lets lookups and definitions use one
	 * literal, and renaming it changes the name that every lookup through this constant asks for.
	 */
	public static final String BEAN_NAME="encryptor";

	/**
	 * This method encrypts an input string using the implemented private key.
	 *
	 * @param value - string to encrypt
	 * @return encrypted string
	 * @exception Throws Exception if method encountered an error.
	 */
	public String encrypt(String value) throws Exception;



	/**
	 * This method decrypts an input string encrypted using the implemented private key.
	 *
	 * @param value - string to decrypt
	 * @return decrypted string
	 * @exception Throws Exception if method encountered an error.
	 */
	public String decrypt(String value) throws Exception;
	
	
	/**
	 * This method decrypts an input string encrypted using the passed in key.
	 *
	 * @param value - string to decrypt
	 * @param encryptedKey - encrypted key to decrypt with
	 * @return decrypted string
	 */
	public String decrypt(String value, byte[] encryptedKey) throws Exception;
}
