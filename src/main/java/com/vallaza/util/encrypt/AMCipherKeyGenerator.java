package com.vallaza.util.encrypt;

import java.security.SecureRandom;

/** <p>This class generates bit sequences that can be uses for
 *  encryption keys</p> */
public class AMCipherKeyGenerator {
  protected SecureRandom  gobjRandom;
  protected int           gintStrength;
  /** <p> Initialize <code>AMCipherKeyGenerator</code>.</p>
   *  @param iobjParam a pointer to <code>AMKeyGenerationParameters</code>.  */
  public void init(AMKeyGenerationParameters iobjParam) {
    this.gobjRandom     = iobjParam.getRandom();
    this.gintStrength   = (iobjParam.getStrength() + 7) / 8;
  }
  /** <p>This method will return a generated Key.</p>
   *  @return the generated Key that was built.  */
  public byte[] generateKey() {
    byte[] lbytKey = new byte[this.gintStrength];
    this.gobjRandom.nextBytes(lbytKey);
    return lbytKey;
  }
  /** <p> Returns the name of current class</p>
   *  @return Class name  */
  private String getClassName () {
    return (this.getClass().getName());
  }
  /** <p>getVersion() method will return current class version</p>
   *  @return Class version
   *  @exception Exception in case of an abnormal situation in current method  */
  public static String getVersion () throws Exception {
    String lstrVer = "$Revision: 1 $";
    lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
    return lstrVer;
  }
}
