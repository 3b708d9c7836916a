/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * resources of one profiling run. It opens the home connection (from ILMSingletonManager's HOME_CONNECTION)
 * and source connections, records the results in AM_PROFILING_STATUS, AM_PROFILED_KEYS and
 * AM_PROFILED_RELATIONSHIPS (12-profiling.sql; schema names are left for the caller to fill in), and
 * releaseResources closes what it opened.
 */
package com.valmeto.ilm.mis.ide95.manager;

import com.valmeto.ilm.mis.ide95.ILMStringConstants;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ILMExecuteManager {

	private final List<Connection> opened = new ArrayList<Connection>();
	private Connection home;

	public Connection open(String url, String user, String password) throws SQLException {
		Connection connection = DriverManager.getConnection(url, user, password);
		opened.add(connection);
		return connection;
	}

	public Connection getHomeConnection() throws SQLException {
		if (home == null) {
			Map<String, String> params = ILMSingletonManager.getInstance().getHomeConnection()
					.get(ILMStringConstants.HOME_CONNECTION);
			home = open(params.get(ILMStringConstants.ILM_HOME_URL), params.get(ILMStringConstants.ILM_HOME_USER),
					params.get(ILMStringConstants.ILM_HOME_PWD));
			String schema = params.get("DEFAULT_SCHEMA");
			if (schema != null && !schema.isEmpty()) {
				home.setSchema(schema);
			}
		}
		return home;
	}

	public void startProfile(String profileId, String pfvId, String adapter, String type, String connectionName)
			throws SQLException {
		update("INSERT INTO AM_PROFILING_STATUS (PROFILE_ID, PRODUCT_FAMILY_VERSION_ID, ADAPTER_NAME, PROFILING_TYPE,"
				+ " CONNECTION_NAME, STATUS, CREATION_DATE) VALUES (?, ?, ?, ?, ?, 'RUNNING', CURRENT_TIMESTAMP)",
				profileId, Long.valueOf(pfvId), adapter, type, connectionName);
	}

	public void endProfile(String profileId, String status) throws SQLException {
		update("UPDATE AM_PROFILING_STATUS SET STATUS = ?, LAST_UPDATE_DATE = CURRENT_TIMESTAMP WHERE PROFILE_ID = ?",
				status, profileId);
	}

	/** keyType P (primary) or U (unique). */
	public void recordKey(String profileId, String pfvId, String table, String keyName, String keyType,
			List<String> columns) throws SQLException {
		update("INSERT INTO AM_PROFILED_KEYS (PROFILE_ID, PRODUCT_FAMILY_VERSION_ID, TABLE_NAME, KEY_NAME, KEY_TYPE,"
				+ " COLUMN_NAMES) VALUES (?, ?, ?, ?, ?, ?)", profileId, Long.valueOf(pfvId), table, keyName, keyType,
				columnNames(columns));
	}

	public void recordRelationship(String profileId, String pfvId, String name, String parentTable,
			List<String> parentColumns, String childTable, List<String> childColumns) throws SQLException {
		update("INSERT INTO AM_PROFILED_RELATIONSHIPS (PROFILE_ID, PRODUCT_FAMILY_VERSION_ID, RELATIONSHIP_NAME,"
				+ " PARENT_TABLE_NAME, PARENT_COLUMN_NAMES, CHILD_TABLE_NAME, CHILD_COLUMN_NAMES) VALUES (?, ?, ?, ?, ?, ?, ?)",
				profileId, Long.valueOf(pfvId), name, parentTable, columnNames(parentColumns), childTable,
				columnNames(childColumns));
	}

	public int update(String sql, Object... args) throws SQLException {
		PreparedStatement statement = getHomeConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				statement.setObject(i + 1, args[i]);
			}
			return statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/** [A, B] gives "A#1#B#2". */
	private static String columnNames(List<String> columns) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < columns.size(); i++) {
			names.append(i == 0 ? "" : "#").append(columns.get(i)).append('#').append(i + 1);
		}
		return names.toString();
	}

	public void releaseResources() {
		for (Connection connection : opened) {
			try {
				connection.close();
			} catch (SQLException e) {
				// already gone
			}
		}
		opened.clear();
		home = null;
	}
}
