/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: keeps
 * what the caller gives it (server settings, home connection and parameters, misc params, source
 * connections) for the whole process, and the execute manager of the current run.
 */
package com.valmeto.ilm.mis.ide95.manager;

import com.valmeto.ilm.mis.ide95.bean.ILMConnectInfo;
import com.valmeto.ilm.mis.ide95.util.PropertiesReader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ILMSingletonManager {

	private static final ILMSingletonManager INSTANCE = new ILMSingletonManager();

	private PropertiesReader propertiesReader;
	private Map<String, Map<String, String>> homeConnection;
	private Map<String, String> miscParams;
	private ILMExecuteManager executeManager;
	private final Map<String, ILMConnectInfo> connections = new ConcurrentHashMap<String, ILMConnectInfo>();

	public static ILMSingletonManager getInstance() {
		return INSTANCE;
	}

	public void setPropertiesReader(PropertiesReader propertiesReader) {
		this.propertiesReader = propertiesReader;
	}

	/** {HOME_CONNECTION: {...}, SRC_CONNECTION: {...}, MISC_PARAMS: {...}} */
	public Map<String, Map<String, String>> getHomeConnection() {
		return homeConnection;
	}

	public void setHomeConnection(Map<String, Map<String, String>> homeConnection) {
		this.homeConnection = homeConnection;
	}

	public void setMiscParams(Map<String, String> miscParams) {
		this.miscParams = miscParams;
	}

	public Map<String, ILMConnectInfo> getConnections() {
		return connections;
	}

	/** Never null: a run that has none gets a new one. */
	public synchronized ILMExecuteManager getExecuteManager() {
		if (executeManager == null) {
			executeManager = new ILMExecuteManager();
		}
		return executeManager;
	}

	public synchronized void setExecuteManager(ILMExecuteManager executeManager) {
		this.executeManager = executeManager;
	}
}
