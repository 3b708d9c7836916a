package com.vallaza.util.encrypt;

public class AMDataLengthException extends AMRuntimeAMCryptoException {
  /**<p>This will return an instance of class with no reason</p>  */
  public AMDataLengthException() {
      super();
  }
  /**<p>This will return an instance of class with given reason</p>
   *  @param istrMessage the reason of the exception to be returned */
  public AMDataLengthException(String istrMessage) {
      super(istrMessage);
  }
  /** <p> This method will return the class name associated to this class</p>
   *  @return the class name   */
  private String getClassName () {
    return (this.getClass().getName());
  }

  /** <p>getVersion() method will return current class version</p>
   *  @return Class version
   * @exception Exception This class could throw any type of exception  */
  public static String getVersion () throws Exception {
    String lstrVer = "$Revision: 1 $";
    lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
    return lstrVer;
  }

}
