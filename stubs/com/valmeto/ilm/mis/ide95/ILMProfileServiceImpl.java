/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: does the
 * external profiling server's work locally. It reads the keys and foreign keys the source database declares
 * (JDBC metadata over the connection stored by ILMConnectionManagerServiceImpl) for the named tables, records
 * them with a status row through ILMExecuteManager and returns the profile id. The import copies the latest
 * completed profile of that type of the version (CLIENT_COMPONENT_ID) for its tables.
 */
package com.valmeto.ilm.mis.ide95;

import com.valmeto.ilm.mis.ide95.bean.ILMConnectInfo;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;
import com.valmeto.ilm.mis.ide95.manager.ILMExecuteManager;
import com.valmeto.ilm.mis.ide95.manager.ILMSingletonManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.RandomStringUtils;

public class ILMProfileServiceImpl implements IProfileService {

	public String processForPK(ILMAdapterVariants variant, Map<String, Map<String, String>> params,
			Map<String, Map<String, List<String>>> connectionAndTables) throws Exception {
		return profile(variant, ILMProfilingType.PRIMARYKEY_DISCOVERY, params, connectionAndTables);
	}

	public String processRelationShipDiscovery(ILMAdapterVariants variant, Map<String, Map<String, String>> params,
			Map<String, Map<String, List<String>>> connectionAndTables) throws Exception {
		return profile(variant, ILMProfilingType.RELATIONSHIP_DISCOVERY, params, connectionAndTables);
	}

	public String getProfileStatus(ILMAdapterVariants variant, String profileId) throws Exception {
		PreparedStatement statement = ILMSingletonManager.getInstance().getExecuteManager().getHomeConnection()
				.prepareStatement("SELECT STATUS FROM AM_PROFILING_STATUS WHERE PROFILE_ID = ?");
		try {
			statement.setString(1, profileId);
			ResultSet rs = statement.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			statement.close();
		}
	}

	public String fetchResultsFromIDE(Map<String, Map<String, String>> params, ILMProfilingType type,
			ILMAdapterVariants variant) throws Exception {
		ILMExecuteManager manager = ILMSingletonManager.getInstance().getExecuteManager();
		String pfvId = params.get(ILMStringConstants.MISC_PARAMS).get(ILMStringConstants.CLIENT_COMPONENT_ID);
		PreparedStatement statement = manager.getHomeConnection().prepareStatement("SELECT PROFILE_ID FROM"
				+ " AM_PROFILING_STATUS WHERE ADAPTER_NAME = ? AND PROFILING_TYPE = ? AND STATUS = ?"
				+ " AND PRODUCT_FAMILY_VERSION_ID = ? ORDER BY CREATION_DATE DESC");
		String earlier;
		try {
			statement.setString(1, ILMAdapterVariants.INFORMATICA.name());
			statement.setString(2, type.name());
			statement.setString(3, ILMStringConstants.COMPLETED);
			statement.setLong(4, Long.parseLong(pfvId)); // the results of the version handed in
			ResultSet rs = statement.executeQuery();
			if (!rs.next()) {
				throw new Exception("There are no " + type.name() + " results to import.");
			}
			earlier = rs.getString(1);
		} finally {
			statement.close();
		}
		String profileId = RandomStringUtils.random(24, ILMStringConstants.VALID_CHARS);
		manager.startProfile(profileId, pfvId, variant.name(), type.name(), null);
		String versionTables = " IN (SELECT META_TABLE_NAME FROM AM_META_TABLES WHERE PRODUCT_FAMILY_VERSION_ID = ?)";
		manager.update("INSERT INTO AM_PROFILED_KEYS (PROFILE_ID, PRODUCT_FAMILY_VERSION_ID, SCHEMA_NAME, TABLE_NAME,"
				+ " KEY_NAME, KEY_TYPE, COLUMN_NAMES) SELECT ?, ?, SCHEMA_NAME, TABLE_NAME, KEY_NAME, KEY_TYPE,"
				+ " COLUMN_NAMES FROM AM_PROFILED_KEYS WHERE PROFILE_ID = ? AND TABLE_NAME" + versionTables,
				profileId, Long.valueOf(pfvId), earlier, Long.valueOf(pfvId));
		manager.update("INSERT INTO AM_PROFILED_RELATIONSHIPS (PROFILE_ID, PRODUCT_FAMILY_VERSION_ID,"
				+ " RELATIONSHIP_NAME, PARENT_SCHEMA_NAME, PARENT_TABLE_NAME, PARENT_COLUMN_NAMES, CHILD_SCHEMA_NAME,"
				+ " CHILD_TABLE_NAME, CHILD_COLUMN_NAMES) SELECT ?, ?, RELATIONSHIP_NAME, PARENT_SCHEMA_NAME,"
				+ " PARENT_TABLE_NAME, PARENT_COLUMN_NAMES, CHILD_SCHEMA_NAME, CHILD_TABLE_NAME, CHILD_COLUMN_NAMES"
				+ " FROM AM_PROFILED_RELATIONSHIPS WHERE PROFILE_ID = ? AND PARENT_TABLE_NAME" + versionTables
				+ " AND CHILD_TABLE_NAME" + versionTables,
				profileId, Long.valueOf(pfvId), earlier, Long.valueOf(pfvId), Long.valueOf(pfvId));
		manager.endProfile(profileId, ILMStringConstants.COMPLETED);
		return profileId;
	}

	private String profile(ILMAdapterVariants variant, ILMProfilingType type, Map<String, Map<String, String>> params,
			Map<String, Map<String, List<String>>> connectionAndTables) throws Exception {
		ILMExecuteManager manager = ILMSingletonManager.getInstance().getExecuteManager();
		String pfvId = params.get(ILMStringConstants.MISC_PARAMS).get(ILMStringConstants.CLIENT_COMPONENT_ID);
		String profileId = RandomStringUtils.random(24, ILMStringConstants.VALID_CHARS);
		for (Map.Entry<String, Map<String, List<String>>> entry : connectionAndTables.entrySet()) {
			// the key is "<DomainName>.<connection name>"
			ILMConnectInfo info = null;
			for (ILMConnectInfo stored : ILMSingletonManager.getInstance().getConnections().values()) {
				if (entry.getKey().endsWith("." + stored.getConnectionName())) {
					info = stored;
				}
			}
			if (info == null) {
				throw new Exception("No connection is stored for " + entry.getKey() + ".");
			}
			manager.startProfile(profileId, pfvId, variant.name(), type.name(), info.getConnectionName());
			try {
				Connection source = manager.open(info.getJdbCUrl(), info.getUserName(), info.getUserPassword());
				for (Map.Entry<String, List<String>> schema : entry.getValue().entrySet()) {
					for (String table : schema.getValue()) {
						if (type == ILMProfilingType.PRIMARYKEY_DISCOVERY) {
							recordKeys(manager, source.getMetaData(), profileId, pfvId, schema.getKey(), table);
						} else {
							recordRelationships(manager, source.getMetaData(), profileId, pfvId, schema.getKey(), table,
									schema.getValue());
						}
					}
				}
				manager.endProfile(profileId, ILMStringConstants.COMPLETED);
			} catch (Exception e) {
				manager.endProfile(profileId, "FAILED");
				throw e;
			}
		}
		return profileId;
	}

	/** The primary key, and each unique index on other columns. */
	private void recordKeys(ILMExecuteManager manager, DatabaseMetaData metaData, String profileId, String pfvId,
			String schema, String table) throws Exception {
		Map<String, List<String>> primary = columnsByName(metaData.getPrimaryKeys(null, schema, table), "PK_NAME", "KEY_SEQ");
		List<String> primaryColumns = null;
		for (Map.Entry<String, List<String>> key : primary.entrySet()) {
			manager.recordKey(profileId, pfvId, table, key.getKey(), "P", key.getValue());
			primaryColumns = key.getValue();
		}
		Map<String, List<String>> unique = columnsByName(metaData.getIndexInfo(null, schema, table, true, false),
				"INDEX_NAME", "ORDINAL_POSITION");
		for (Map.Entry<String, List<String>> key : unique.entrySet()) {
			if (!key.getValue().equals(primaryColumns)) {
				manager.recordKey(profileId, pfvId, table, key.getKey(), "U", key.getValue());
			}
		}
	}

	/** Each foreign key of the table whose parent is one of the named tables. */
	private void recordRelationships(ILMExecuteManager manager, DatabaseMetaData metaData, String profileId,
			String pfvId, String schema, String table, List<String> named) throws Exception {
		ResultSet rs = metaData.getImportedKeys(null, schema, table);
		Map<String, String> parents = new LinkedHashMap<String, String>();
		Map<String, List<String>> parentColumns = new LinkedHashMap<String, List<String>>();
		Map<String, List<String>> childColumns = new LinkedHashMap<String, List<String>>();
		try {
			while (rs.next()) {
				String name = rs.getString("FK_NAME");
				if (!parents.containsKey(name)) {
					parents.put(name, rs.getString("PKTABLE_NAME"));
					parentColumns.put(name, new ArrayList<String>());
					childColumns.put(name, new ArrayList<String>());
				}
				parentColumns.get(name).add(rs.getString("PKCOLUMN_NAME"));
				childColumns.get(name).add(rs.getString("FKCOLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		for (Map.Entry<String, String> parent : parents.entrySet()) {
			if (named.contains(parent.getValue())) {
				manager.recordRelationship(profileId, pfvId, parent.getKey(), parent.getValue(),
						parentColumns.get(parent.getKey()), table, childColumns.get(parent.getKey()));
			}
		}
	}

	/** The column names of each key, in the order of the position column. */
	private static Map<String, List<String>> columnsByName(ResultSet rs, String nameColumn, String positionColumn)
			throws Exception {
		Map<String, TreeMap<Integer, String>> keys = new TreeMap<String, TreeMap<Integer, String>>();
		try {
			while (rs.next()) {
				String name = rs.getString(nameColumn);
				if (!keys.containsKey(name)) {
					keys.put(name, new TreeMap<Integer, String>());
				}
				keys.get(name).put(rs.getInt(positionColumn), rs.getString("COLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		Map<String, List<String>> columns = new TreeMap<String, List<String>>();
		for (Map.Entry<String, TreeMap<Integer, String>> key : keys.entrySet()) {
			columns.put(key.getKey(), new ArrayList<String>(key.getValue().values()));
		}
		return columns;
	}
}
