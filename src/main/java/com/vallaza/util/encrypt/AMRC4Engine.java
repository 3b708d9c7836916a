/*
 * Implements the RC4 stream cipher over signed Java bytes. init stores the key and calls reset,
 * which runs the key schedule to fill the 256-entry state permutation. returnByte then advances
 * the two indexes, swaps two state entries, and XORs the input with a state byte, so the same
 * calls both encrypt and decrypt. processBytes applies returnByte across a buffer range, so a
 * stream must be read in the same byte order in which it was written.
 */
package com.vallaza.util.encrypt;

/**
 * The RC4 stream cipher keyed by the bytes of an AMKeyParameter. The same operation encrypts and decrypts.
 */
public class AMRC4Engine implements AMStreamCipher {

    /**
     * Kept after init so that reset can run the key schedule again and restart the same keystream.
     */
    private byte[] gbytKey;
    /**
     * Always holds a permutation of 0..255, stored as signed bytes, so the values 128..255 read as
     * negative.
     */
    private byte[] gbytState = new byte[256];
    /**
     * gintX and gintY are the two state indexes, kept in 0..255 by masking with 0xff.
     */
    private int gintX;
    private int gintY;

    public void init(boolean ibolForEncryption, AMCipherParameters parameters) throws IllegalArgumentException {
        // Rejects any other parameter type and any empty key; an empty key would divide by zero in
        // reset's i % gbytKey.length.
        if (!(parameters instanceof AMKeyParameter) || ((AMKeyParameter) parameters).getKey().length == 0) {
            throw new IllegalArgumentException("AMRC4Engine needs a key of at least one byte.");
        }
        gbytKey = ((AMKeyParameter) parameters).getKey();
        reset();
    }

    public String getAlgorithmName() {
        return "RC4";
    }

    public byte returnByte(byte in) {
        // Any negative state byte is folded back into 0..255 by the & 0xff mask. For example, with
        // gintY 0 and state byte -3, the result is (-3 + 0) & 0xff = 253.
        gintX = (gintX + 1) & 0xff;
        gintY = (gbytState[gintX] + gintY) & 0xff;
        byte lbytTmp = gbytState[gintX];
        gbytState[gintX] = gbytState[gintY];
        gbytState[gintY] = lbytTmp;
        // Decrypting a byte XORs the same keystream byte again, so the same method serves both
        // directions.
        return (byte) (in ^ gbytState[(gbytState[gintX] + gbytState[gintY]) & 0xff]);
    }

    public void processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws AMDataLengthException {
        // Both bounds are checked before any byte is written, so a short buffer throws and leaves
        // out untouched.
        if (inOff + len > in.length) {
            throw new AMDataLengthException("input buffer too short");
        }
        if (outOff + len > out.length) {
            throw new AMDataLengthException("output buffer too short");
        }
        for (int i = 0; i < len; i++) {
            out[outOff + i] = returnByte(in[inOff + i]);
        }
    }

    /**
     * Needs init to have run first, because gbytKey must be set.
     */
    public void reset() {
        gintX = 0;
        gintY = 0;
        for (int i = 0; i < 256; i++) {
            gbytState[i] = (byte) i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            // Adding signed bytes and masking with 0xff gives the same result as unsigned
            // addition. For example, key byte 0x80 (read as -128) with j 0 and state 0 gives
            // (-128) & 0xff = 128, which is also 0 + 0 + 128.
            j = (j + gbytState[i] + gbytKey[i % gbytKey.length]) & 0xff;
            byte lbytTmp = gbytState[i];
            gbytState[i] = gbytState[j];
            gbytState[j] = lbytTmp;
        }
    }
}
