package com.vallaza.util.encrypt;

import java.security.SecureRandom;

/**
 * The KeyGenerationParameters class contains the secure random used for being
 * able to generate random keys, and the strength (in bits) of the keys to be
 * generated
 */
public class AMKeyGenerationParameters {
  private SecureRandom gobjRandom;
  private int gintStrength;
  /**
   * initialise the generator with a source of randomness
   * and a strength (in bits).
   *
   * @param iobjRandom
   *            the random byte source.
   * @param iintStrength
   *            the size, in bits, of the keys we want to produce.
   */
  public AMKeyGenerationParameters(SecureRandom iobjRandom, int iintStrength) {
      gobjRandom = iobjRandom;
      gintStrength = iintStrength;
  }
  /**
   * @return the random byte source.
   */
  public SecureRandom getRandom() {
      return gobjRandom;
  }

  /**
   * @return the key size, in bits.
   */
  public int getStrength() {
      return gintStrength;
  }
  /** <p> Returns the name of current class</p>
   * @return Class name
   */
  private String getClassName () {
    return (this.getClass().getName());
  }
  /** <p>getVersion() method will return current class version</p>
   * @return Class version
   * @exception Exception
   */
  public static String getVersion () throws Exception {
    String lstrVer = "$Revision: 1 $";
    lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
    return lstrVer;
  }
}
