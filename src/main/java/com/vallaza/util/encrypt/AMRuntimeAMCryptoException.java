package com.vallaza.util.encrypt;

/** <p>This exception will thrown also when high level encryption 
 *  libraries throws abnormal situations , as this will be a 
 *  RuntimeException type base class for encryption exceptions.</p> */
public class AMRuntimeAMCryptoException extends RuntimeException {
  /** <p>This will return an instance of class with no reason</p>  */
  public AMRuntimeAMCryptoException() {
      super();
  }
  /**  <p>This will return an instance of class with given reason</p>
   *   @param istrMessage the reason of the exception to be returned    */
  public AMRuntimeAMCryptoException(String istrMessage) {
      super(istrMessage);
  }

  private String getClassName () {
    return (this.getClass().getName());
  }
  
  /**  <p>getVersion() method will return current class version</p>
   *   @return Class version
   *   @exception Exception This class could throw any type of exception    */
  public static String getVersion () throws Exception {
    String lstrVer = "$Revision: 1 $";
    lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
    return lstrVer;
  }
}
