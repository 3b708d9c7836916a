/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: what a
 * profile looks for.
 */
package com.valmeto.ilm.mis.ide95.bean;

public enum ILMProfilingType {
	PRIMARYKEY_DISCOVERY, RELATIONSHIP_DISCOVERY
}
