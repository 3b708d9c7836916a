package com.vallaza.util.encrypt;

/* <p>All parameters that can
 * be passed to key managent block to grab keys,
 * initialization vectors, etc. MUST implement
 * this interface.<p> */
public interface AMCipherParameters { }
