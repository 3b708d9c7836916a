/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: stores
 * source connections on the profiling server.
 */
package com.valmeto.ilm.mis.ide95.manager;

import com.valmeto.ilm.mis.ide95.bean.ILMConnectInfo;

public interface ILMConnectionManagerService {

	void createConnection(ILMConnectInfo connection) throws Exception;
}
