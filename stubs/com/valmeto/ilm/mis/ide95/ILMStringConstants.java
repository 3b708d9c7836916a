/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * parameter keys and values that ProfileDataServiceImpl and the stand-in share.
 */
package com.valmeto.ilm.mis.ide95;

public interface ILMStringConstants {

	String HOME_CONNECTION = "HOME_CONNECTION";
	String SRC_CONNECTION = "SRC_CONNECTION";
	String MISC_PARAMS = "MISC_PARAMS";

	String ILM_HOME_DBTYPE = "ILM_HOME_DBTYPE";
	String ILM_HOME_URL = "ILM_HOME_URL";
	String ILM_HOME_USER = "ILM_HOME_USER";
	String ILM_HOME_PWD = "ILM_HOME_PWD";

	String IDE_SOURCE_CONNECT_STRING = "IDE_SOURCE_CONNECT_STRING";
	String IDE_SOURCE_DB_TYPE = "IDE_SOURCE_DB_TYPE";
	String IDE_SOURCE_URL = "IDE_SOURCE_URL";
	String IDE_SOURCE_USER = "IDE_SOURCE_USER";
	String IDE_SOURCE_PWD = "IDE_SOURCE_PWD";

	/** The product family version the results belong to. */
	String CLIENT_COMPONENT_ID = "CLIENT_COMPONENT_ID";
	String PROFILE_ID = "PROFILE_ID";
	/** The status of a profile that finished. */
	String COMPLETED = "COMPLETED";
	/** The characters of profile ids. */
	String VALID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
}
