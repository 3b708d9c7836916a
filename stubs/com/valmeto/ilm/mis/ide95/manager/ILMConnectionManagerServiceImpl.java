/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: there is
 * no profiling server, so the connection is remembered by name in ILMSingletonManager.
 */
package com.valmeto.ilm.mis.ide95.manager;

import com.valmeto.ilm.mis.ide95.bean.ILMConnectInfo;

public class ILMConnectionManagerServiceImpl implements ILMConnectionManagerService {

	public void createConnection(ILMConnectInfo connection) {
		ILMSingletonManager.getInstance().getConnections().put(connection.getConnectionName(), connection);
	}
}
