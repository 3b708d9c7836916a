package com.vallaza.util.encrypt;

/**
 * Parameters for key/byte stream cipher.
 */
public class AMKeyParameter implements AMCipherParameters {
  private byte[] gbytKey;
  /**
   * @param ibytKey the key to be used.
   */
  public AMKeyParameter(byte[] ibytKey)
  {
      this(ibytKey, 0, ibytKey.length);
  }

  /**
   * @param ibytKey the key to be used.
   * @param iintKeyOff key offset
   * @param iintKeyLen key length
   */
  public AMKeyParameter(byte[] ibytKey, int iintKeyOff, int iintKeyLen)
  {
      gbytKey = new byte[iintKeyLen];

      System.arraycopy(ibytKey, iintKeyOff, gbytKey, 0, iintKeyLen);
  }
  /**
   * @return the key.
   */
  public byte[] getKey()
  {
      return gbytKey;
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
