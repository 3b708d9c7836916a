package com.vallaza.util.encrypt;

public class AMCryptoException extends Exception {
  /*  <p>This constructor will do nothing and return class
   * with no specific message</p>  */
  public AMCryptoException() {
      super();
  }
  /*  <p>This constructor will create exception with given reason</p> */
  public AMCryptoException(String istrMessage) {
      super(istrMessage);
  }
  /** <p> This method will return the class name associated to this class</p>
   *  @return the class name     */
  private String getClassName () {
    return (this.getClass().getName());
  }

  /* <p>getVersion() method will return current class version</p>
   * @return Class version
   * @exception Exception This class could throw any type of exception       */
  public static String getVersion () throws Exception {
    String lstrVer = "$Revision: 1 $";
    lstrVer = lstrVer.substring (lstrVer.indexOf (":")+2, lstrVer.lastIndexOf("$")-1);
    return lstrVer;
  }

}
