package com.vallaza.util.encrypt;

public interface AMStreamCipher {
/** <p> initialize the cipher
 *  @param ibolForEncryption If true the cipher is initialized
 *                           for encryption, if false for
 *                           decryption.
 *  @param parameters The key and other data required by the cipher.
 *  @throws IllegalArgumentException if the parameters are inappropriate  */
public void init(boolean ibolForEncryption, AMCipherParameters parameters) throws IllegalArgumentException;
public String getAlgorithmName();

/** <p> encrypt/decrypt a single byte returning  the result.
 *
 *  @param in       the byte to be processed.
 *  @return the result of processing the input byte.   */
public byte returnByte(byte in);

/** <p> process a block of bytes from in putting the result
    into out.
 *
 *  @param in       the input byte array.
 *  @param inOff    the offset into the in  array where the data to be
 *                  processed starts.
 *  @param len      the number of bytes to be processed.
 *  @param out      the output buffer the processed bytes go into.
 *  @param outOff   the offset into the output byte array the processed
 *                  data starts at.
 *  @exception AMDataLengthException if the output buffer is too small.  */
public void processBytes(byte[]  in, int inOff, int len, byte[]  out, int outOff) throws AMDataLengthException;
/** <p>reset the cipher. This leaves it in the same state
 *   that it was after the last init (if there was one
 *   or if it was just created). */
public void reset();
}
