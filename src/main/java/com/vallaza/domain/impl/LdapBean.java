package com.vallaza.domain.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to hold the information related to LDAP Login.
 * 
 */
public class LdapBean extends DomainImpl {

	/**
	 * The logger is not a get method, so DomainImpl.toString leaves it out.
	 */
	private final Log logger = LogFactory.getLog(LdapBean.class);

	/**
	 * ldapHost and ldapDN start null and ldapPort and ldapSystem start 0, and nothing here checks
	 * the port range.
	 */
	private String ldapHost = null;
	private int ldapPort;
	private int ldapSystem;
	private String ldapDN = null;

	/**
	 * 
	 * @return ldapPort
	 */
	public int getLdapPort() {
		return ldapPort;
	}

	/**
	 * 
	 * @param ldapPort
	 */
	public void setLdapPort(int ldapPort) {
		this.ldapPort = ldapPort;
	}

	/**
	 * 
	 * @return ldapSystem
	 */
	public int getLdapSystem() {
		return ldapSystem;
	}

	/**
	 * 
	 * @param ldapSystem
	 */
	public void setLdapSystem(int ldapSystem) {
		this.ldapSystem = ldapSystem;
	}

	/**
	 * 
	 * @param ldapHost
	 */
	public void setLdapHost(String ldapHost) {
		this.ldapHost = ldapHost;
	}

	/**
	 * 
	 * @return ldapHost
	 */
	public String getLdapHost() {
		return ldapHost;
	}

	/**
	 * 
	 * @return ldapDN
	 */
	public String getLdapDN() {
		return ldapDN;
	}

	/**
	 * 
	 * @param ldapDN
	 */
	public void setLdapDN(String ldapDN) {
		this.ldapDN = ldapDN;
	}

}
