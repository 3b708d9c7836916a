/*
 * Runs one profiling job step: it parses the job's bracketed adapter-parameter string into a map,
 * splits it into home-repository, source-connection and miscellaneous groups, and passes them to a
 * profiling service chosen by adapter variant. For INFORMATICA it registers the source connection,
 * builds a schema-to-tables map, runs primary-key and/or relationship discovery, checks each run's
 * status through ProfilingDAO, then rewrites schema names in the stored results. IDE_IMPORT
 * fetches existing results. ERWIN and CSV build table models from the PFV's stored tables and
 * columns, then call the adapter once per freshly generated profile ID. State reaches the profiler
 * through the ILMSingletonManager singleton, whose execute manager is released and cleared once
 * the adapter work ends, whether it succeeds or fails.
 */
package com.vallaza.services.impl;

import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.JobDAO;
import com.vallaza.dao.ProfilingDAO;
import com.vallaza.dao.impl.PlatformDAOImpl;
import com.vallaza.domain.impl.ColumnBean;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.domain.impl.DomainImpl;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.TableBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMBasicDataSource;
import com.vallaza.services.Service;
import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMProfilingFactory;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.IProfileService;
import com.valmeto.ilm.mis.ide95.adapters.ICsvAdapter;
import com.valmeto.ilm.mis.ide95.adapters.IErwinAdapter;
import com.valmeto.ilm.mis.ide95.adapters.IProfileAdapter;
import com.valmeto.ilm.mis.ide95.bean.ILMConnectInfo;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;
import com.valmeto.ilm.mis.ide95.manager.ILMConnectionManagerService;
import com.valmeto.ilm.mis.ide95.manager.ILMConnectionManagerServiceImpl;
import com.valmeto.ilm.mis.ide95.manager.ILMSingletonManager;
import com.valmeto.ilm.mis.ide95.model.ColumnModel;
import com.valmeto.ilm.mis.ide95.model.TableModel;
import com.valmeto.ilm.mis.ide95.util.ILMConnectionType;
import com.valmeto.ilm.mis.ide95.util.PropertiesReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProfileDataServiceImpl implements Service {

	private static final transient Log logger = LogFactory
			.getLog(ProfileDataServiceImpl.class);

	private static final String PFV_ID = "PFV_ID";

	private static final String ADAPTER_NAME = "ADAPTER_NAME";

	private static final String ADAPTER_PARAMS = "ADAPTER_PARAMS";

	private static final String INCLUDE_TABLES = "INCLUDE_TABLES";

	private static final String PING_INTERVAL = "ide.thread.sleeptime";

	/**
	 * Default of 3000, replaced when the class loads if the ide.thread.sleeptime system property
	 * parses as an int; "5000" gives 5000, while "5s" logs a warning and keeps 3000.
	 */
	private static int pingInterval = 3000;

	static {
		if (System.getProperties().containsKey(PING_INTERVAL)
				&& System.getProperty(PING_INTERVAL) != null) {
			try {
				pingInterval = Integer.parseInt(System.getProperty(
						PING_INTERVAL));
			} catch (NumberFormatException e) {
				logger.warn(
						"Invalid value for " + PING_INTERVAL
								+ ". Using default value " + pingInterval, e);
			}
		}
	}

	@Override
	public void execute(Integer jobId, final Integer jobStepId,
			Map<String, Object> args) throws Exception {
		logger.info("Beginning of execute in ProfileDataServiceImpl");

		// PFV_ID, ADAPTER_NAME and ADAPTER_PARAMS must be present, since toString on a missing
		// value throws NullPointerException; only INCLUDE_TABLES may be absent.
		String pfvId = args.get(PFV_ID).toString();
		String adapterName = args.get(ADAPTER_NAME).toString();
		String adapterParams = args.get(ADAPTER_PARAMS).toString();
		String tablesToInclude = null;
		if (args.get(INCLUDE_TABLES) != null) {
			tablesToInclude = args.get(INCLUDE_TABLES).toString();
		}

		logger.info("Begin Import Metadata");

		Map<String, String> paramMap = getParameters(adapterParams);
		// The PFV id is stored under CLIENT_COMPONENT_ID; it is not a source key, so it also ends
		// up in the miscellaneous parameters.
		paramMap.put(ILMStringConstants.CLIENT_COMPONENT_ID, pfvId);

		// jobStepId is unboxed to int here, so a null step id fails with NullPointerException.
		runProfile(paramMap, adapterName, pfvId, tablesToInclude, jobStepId);

		logger.info("Finished running Import Metadata");

	}

	private void runProfile(Map<String, String> paramMap, String adapterName,
			final String pfvId, final String tablesToInclude, int jobStepId)
			throws Exception {
		ILMAdapterVariants adapterVariant = ILMAdapterVariants
				.getAdapterByName(adapterName);
		IProfileService service = null;
		Properties props = null;
		ILMSingletonManager ism = ILMSingletonManager.getInstance();

		// Home parameters come from the application's own data source beans, source parameters are
		// the recognised IDE_SOURCE keys with the password decrypted, and misc parameters are all
		// remaining keys.
		Map<String, String> homeParams = getHomeParameters();
		Map<String, String> sourceParams = getSourceParameters(paramMap);
		Map<String, String> miscParams = getMiscParams(paramMap, adapterVariant);

		logger.debug("Param Map: " + DomainImpl.getMapString(paramMap));
		// Masking works on copies, so the maps handed to the profiler keep the real passwords.
		logger.debug("Home Params: " + DomainImpl.getMapString(
				maskPassword(homeParams, ILMStringConstants.ILM_HOME_PWD)));
		logger.debug("Source Params: " + DomainImpl.getMapString(
				maskPassword(sourceParams, ILMStringConstants.IDE_SOURCE_PWD)));
		logger.debug("Misc Params: " + DomainImpl.getMapString(miscParams));

		// Home and source groups are added only when non-empty, while MISC_PARAMS is always added,
		// even when empty.
		Map<String, Map<String, String>> finalParams = new HashMap<String, Map<String, String>>();
		if (homeParams != null && !homeParams.isEmpty()) {
			finalParams.put(ILMStringConstants.HOME_CONNECTION, homeParams);
		}

		if (sourceParams != null && !sourceParams.isEmpty()) {
			finalParams.put(ILMStringConstants.SRC_CONNECTION, sourceParams);
		}
		finalParams.put(ILMStringConstants.MISC_PARAMS, miscParams);

		String profileId = null;
		String status = null;
		service = ILMProfilingFactory.getService();
		props = this.getIDEConnectionProperties();

		// The properties reader and home connection go onto the singleton before any adapter call,
		// because the profiling service works from that shared state.
		ism.setPropertiesReader(new PropertiesReader(props));
		ism.setHomeConnection(finalParams);

		try {
			if (ILMAdapterVariants.INFORMATICA.equals(adapterVariant)) {
				/* Create the source connection in IDE */
				String connName = this
						.persistSourceConnectionToIDE(sourceParams);

				Map<String, List<String>> tables = null;
				// When the source parameters hold a non-empty IDE_SOURCE_OWNER, every included
				// table is filed under that owner instead of its own schema; for example "[HR.EMP,
				// SALES.ORD]" with owner APP gives {APP=[EMP, ORD]}.
				if (sourceParams.containsKey("IDE_SOURCE_OWNER")) {
					String adminSchema = sourceParams
							.get("IDE_SOURCE_OWNER");
					boolean useAdminSchema = false;
					if (adminSchema != null && !adminSchema.isEmpty()) {
						useAdminSchema = true;
					}
					tables = getTablesToInclude(tablesToInclude, useAdminSchema,
							adminSchema);
				} else {
					tables = getTablesToInclude(tablesToInclude);
				}

				// With several schemas, the owner written back is the first key of a HashMap,
				// which has no defined order. The map fetched here is the same object as
				// sourceParams, so that map changes too.
				if (tables != null && tables.keySet() != null && !tables.keySet().isEmpty()) {
					String ownerSchemaName = String.valueOf(tables.keySet()
							.toArray()[0]);
					finalParams.get(ILMStringConstants.SRC_CONNECTION).put(
							"IDE_SOURCE_OWNER",
							ownerSchemaName);
				}

				Map<String, Map<String, List<String>>> connectionAndTables = new HashMap<String, Map<String, List<String>>>();
				// The key joins the configured domain name and the sanitised connection name, e.g.
				// "Dom1" and "ora_src" give "Dom1.ora_src".
				connectionAndTables.put(
						props.getProperty("DomainName") + "." + connName,
						tables);

				// Both discovery types can be selected in one run; primary keys are processed
				// before relationships, and an empty selection runs neither.
				List<String> profilingTypes = this
						.getSelectedProfilingTypes(paramMap);
				if (profilingTypes.contains(ILMProfilingType.PRIMARYKEY_DISCOVERY
						.name())) {
					this.logToDB(jobStepId, "Profiling for Primary Keys");
					profileId = service.processForPK(adapterVariant,
							finalParams, connectionAndTables);

					if (profileId == null) {
						throw new Exception(
								"The profiler returned a null profile ID when importing key columns.");
					}

					/* Now check the results table for this profileid */
					status = this.getProfileStatus(profileId);

					// Any status other than COMPLETED aborts the step, and the outer catch logs
					// the failure to the job step log.
					if (!ILMStringConstants.COMPLETED.equals(status)) {
						throw new Exception(
								"The profiling job could not complete.");
					}

					// Re-parsed without the owner override, so the stored results are updated
					// using the schema names exactly as written in INCLUDE_TABLES.
					Map<String, List<String>> tablesToUpdate = this
							.getTablesToInclude(tablesToInclude);
					updateSchemaNameInResults(profileId, tablesToUpdate);
				}

				if (profilingTypes
						.contains(ILMProfilingType.RELATIONSHIP_DISCOVERY
								.name())) {
					this.logToDB(jobStepId, "Profiling for Relationships");
					logger.info("Tables: "
							+ DomainImpl.getMapString(connectionAndTables));
					
					profileId = service.processRelationShipDiscovery(
							adapterVariant, finalParams, connectionAndTables);
					if (profileId == null) {
						throw new Exception(
								"The profiler returned a null profile ID while importing relationships.");
					}

					/* Now check the results table for this profileid */
					status = service.getProfileStatus(adapterVariant, profileId);
					status = this.getProfileStatus(profileId);

					if (!ILMStringConstants.COMPLETED.equals(status)) {
						throw new Exception(
								"The profiling job could not complete.");
					}

					Map<String, List<String>> tablesToUpdate = this
							.getTablesToInclude(tablesToInclude);
					updateSchemaNameInResults(profileId, tablesToUpdate);
				}

			} else if (adapterVariant.equals(ILMAdapterVariants.IDE_IMPORT)) {
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when ILM_PROFILING_TYPE is missing.
				ILMProfilingType profilingType = ILMProfilingType
						.valueOf(paramMap.get("ILM_PROFILING_TYPE"));
				service.fetchResultsFromIDE(finalParams, profilingType, adapterVariant);

			} else if (adapterVariant.equals(ILMAdapterVariants.ERWIN)
					|| adapterVariant.equals(ILMAdapterVariants.CSV)) {

				IProfileAdapter adapter = ILMProfilingFactory
						.getProfilerFor(adapterVariant);
				// Models are keyed by table name alone, as built by getTableModelsForAllPFVTables.
				Map<String, TableModel> tables = getTableModelsForAllPFVTables(pfvId);

				try {
					String profileID;
					if (adapterVariant.equals(ILMAdapterVariants.ERWIN)) {

						// Each adapter call gets its own 24-character ID from VALID_CHARS. The ID
						// and the PFV id go into miscParams, which is pushed to the singleton
						// before the call so that the adapter's results are stored under that ID.
						profileID = RandomStringUtils.random(24,
								ILMStringConstants.VALID_CHARS);
						miscParams.put(ILMStringConstants.PROFILE_ID, profileID);
						miscParams.put(ILMStringConstants.CLIENT_COMPONENT_ID,
								pfvId);
						ism.setMiscParams(miscParams);
						((IErwinAdapter) adapter).profileForUniqueness(
								miscParams, tables);
						// The table models are regrouped as schema to table names so that the DAO
						// can apply schema names to the results of this profile ID.
						updateSchemaNameInResults(profileID, tables.entrySet());

						profileID = RandomStringUtils.random(24,
								ILMStringConstants.VALID_CHARS);
						miscParams.put(ILMStringConstants.PROFILE_ID, profileID);
						miscParams.put(ILMStringConstants.CLIENT_COMPONENT_ID,
								pfvId);
						ism.setMiscParams(miscParams);
						((IErwinAdapter) adapter).profileForRelationships(
								miscParams, tables);
						updateSchemaNameInResults(profileID, tables.entrySet());
					}
					if (adapterVariant.equals(ILMAdapterVariants.CSV)) {
						profileID = RandomStringUtils.random(24,
								ILMStringConstants.VALID_CHARS);
						miscParams.put(ILMStringConstants.PROFILE_ID, profileID);
						miscParams.put(ILMStringConstants.CLIENT_COMPONENT_ID,
								pfvId);
						ism.setMiscParams(miscParams);
						((ICsvAdapter) adapter).importRelationships(miscParams,
								tables);
						updateSchemaNameInResults(profileID, tables.entrySet());

					}

				} catch (Exception e) {
					// After logging, the exception is rethrown to the outer catch, which logs it
					// again, so one adapter failure writes two step-log entries.
					logger.error("Error importing results from "
							+ adapterVariant.name() + ": ", e);
					this.logToDB(jobStepId, "Error importing results from "
							+ adapterVariant.name());
					throw e;
				}
			}
		} catch (Exception e) {
			this.logToDB(jobStepId, "Error importing results from "
					+ adapterVariant.name());
			logger.error(
					"Error importing results from " + adapterVariant.name(), e);
			throw e;
		} finally {
			// Runs after both success and failure, so the shared execute manager is released and
			// cleared before the next job uses the singleton.
			ism.getExecuteManager().releaseResources();
			ism.setExecuteManager(null);
		}
	}

	/**
	 * Returns a copy of the given parameters with the password value hidden,
	 * for logging.
	 */
	private static Map<String, String> maskPassword(Map<String, String> params,
			String passwordKey) {
		// When the key is absent the copy is returned unchanged; when the key is present with a
		// null value it is still masked.
		Map<String, String> masked = new HashMap<String, String>(params);
		if (masked.containsKey(passwordKey)) {
			masked.put(passwordKey, "********");
		}
		return masked;
	}

	/**
	 * Status is read from the profiling results through the profilingDAO bean, which is looked up
	 * on each call.
	 */
	public String getProfileStatus(String profileId) {
		ProfilingDAO dao = (ProfilingDAO) AMBeanFactory
				.get("profilingDAO");
		return dao.getProfilingStatus(profileId);
	}

	private void updateSchemaNameInResults(String profileId,
			Map<String, List<String>> tables) {
		ProfilingDAO dao = (ProfilingDAO) AMBeanFactory
				.get("profilingDAO");
		dao.updateSchemaNameInProfilingResults(profileId, tables);
	}

	private void updateSchemaNameInResults(String profileId,
			Set<Map.Entry<String, TableModel>> tables) {
		ProfilingDAO dao = (ProfilingDAO) AMBeanFactory
				.get("profilingDAO");
		dao.updateSchemaNameInProfilingResults(profileId,
				this.getTablesToInclude(tables));
	}

	/**
	 * Groups table models by owner and ignores the map keys; models with the same owner share one
	 * list, e.g. HR.EMP and HR.DEPT give {HR=[EMP, DEPT]}.
	 */
	private Map<String, List<String>> getTablesToInclude(
			Set<Map.Entry<String, TableModel>> tableModels) {
		Map<String, List<String>> tables = new HashMap<String, List<String>>();
		for (Map.Entry<String, TableModel> entry : tableModels) {
			TableModel model = entry.getValue();
			String schemaName = model.getOwnerName();
			String tableName = model.getTableName();
			if (!tables.containsKey(schemaName)) {
				tables.put(schemaName, new ArrayList<String>());
			}
			tables.get(schemaName).add(tableName);
		}
		return tables;
	}

	private Map<String, List<String>> getTablesToInclude(String tablesToInclude) {
		return getTablesToInclude(tablesToInclude, false, null);
	}

	private Map<String, List<String>> getTablesToInclude(
			String tablesToInclude, boolean useAdminSchema, String adminSchema) {
		Map<String, List<String>> tables = new HashMap<String, List<String>>();
		// Null or empty input yields an empty map, which the callers treat as no tables.
		if (tablesToInclude == null || tablesToInclude.isEmpty())
			return tables;

		/**
		 * drop the enclosing first and last characters
		 */
		tablesToInclude = tablesToInclude.substring(1,
				tablesToInclude.length() - 1);
		logger.debug("Tables To Include: " + tablesToInclude);

		// Expects "[SCHEMA.TABLE, SCHEMA.TABLE]" once the brackets are stripped; "[HR.EMP,
		// HR.DEPT]" gives {HR=[EMP, DEPT]}. An entry without a dot makes the second nextToken
		// throw NoSuchElementException, and an entry like DB.HR.EMP keeps only DB and HR.
		StringTokenizer tokenizer1 = new StringTokenizer(tablesToInclude, ",");
		while (tokenizer1.hasMoreTokens()) {
			String tableNameString = tokenizer1.nextToken();
			logger.debug("TableNameString: " + tableNameString);
			StringTokenizer tkz2 = new StringTokenizer(tableNameString, ".");
			String schemaName = tkz2.nextToken().trim();
			String tableName = tkz2.nextToken().trim();
			// Only the schema is overridden; each table name still comes from its own entry.
			if (useAdminSchema) {
				schemaName = adminSchema;
			}
			if (!tables.containsKey(schemaName)) {
				tables.put(schemaName, new ArrayList<String>());
			}
			tables.get(schemaName).add(tableName);
		}

		return tables;
	}

	private Map<String, TableModel> getTableModelsForAllPFVTables(String pfvId) {
		Map<String, TableModel> tableBeans = new HashMap<String, TableModel>();
		ProfilingDAO dao = (ProfilingDAO) AMBeanFactory
				.get("profilingDAO");
		// The PFV id must be numeric, because it is parsed both as int and as long here.
		List<TableBean> tables = dao.getTableNames(Integer.parseInt(pfvId),
				null, null);
		for (TableBean bean : tables) {
			TableModel model = new TableModel();
			model.setTableName(bean.getMetaTableName());
			model.setOwnerName(bean.getMetaSchemaName());
			List<ColumnBean> columnBeans = dao.getColumnNames(
					bean.getMetaTableName(), bean.getMetaSchemaName(),
					Long.parseLong(pfvId), true);
			Set<ColumnModel> columns = new HashSet<ColumnModel>();
			for (ColumnBean columnBean : columnBeans) {
				ColumnModel column = new ColumnModel();
				column.setColumnName(columnBean.getColumnName());
				column.setDataType(columnBean.getColumnType());
				columns.add(column);
			}
			model.setColumns(columns);
			// Keyed by table name, so a table of the same name in a later schema replaces the
			// earlier one.
			tableBeans.put(bean.getMetaTableName(), model);
		}

		return tableBeans;
	}

	private Map<String, String> getParameters(String adapterParams) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		// remove the enclosing first and last characters
		adapterParams = adapterParams.substring(1, adapterParams.length() - 1);
		StringTokenizer tokenizer1 = new StringTokenizer(adapterParams, ",");
		while (tokenizer1.hasMoreTokens()) {
			String paramString = tokenizer1.nextToken();

			if (paramString == null || paramString.isEmpty())
				continue;

			String[] paramValue = new String[2];
			int index = paramString.indexOf("=");
			paramValue[0] = paramString.substring(0, index);
			paramValue[1] = paramString.substring(index + 1);
			paramsMap.put(paramValue[0].trim(), paramValue[1]);
		}
		return paramsMap;
	}

	private Map<String, String> getHomeParameters() throws Exception {

		Map<String, String> homeParams = new HashMap<String, String>();

		AMBasicDataSource dataSource = (AMBasicDataSource) AMBeanFactory
				.get("amhomeDataSource");

		PlatformDAOImpl platformDAO = (PlatformDAOImpl) AMBeanFactory
				.get("platformDAO");
		PlatformBean homePlatformBean = platformDAO.getPlatformDetails(
				platformDAO.getHomePlatformId());

		homeParams.put(ILMStringConstants.ILM_HOME_DBTYPE,
				homePlatformBean.getPlatformName());
		homeParams.put(ILMStringConstants.ILM_HOME_URL,
				dataSource.getUrl());
		homeParams.put(ILMStringConstants.ILM_HOME_USER,
				dataSource.getUsername());
		homeParams.put(ILMStringConstants.ILM_HOME_PWD,
				dataSource.getPassword());

		// SQL Server platforms always get the dbo default schema; every other platform uses the
		// schema name configured on the home data source.
		if (homePlatformBean.getPlatformName().toUpperCase()
				.contains("SQL_SERVER")) {
			homeParams.put("DEFAULT_SCHEMA", "dbo");
		} else {
			homeParams.put("DEFAULT_SCHEMA",
					dataSource.getSchemaname());
		}
		return homeParams;
	}

	private Map<String, String> getSourceParameters(Map<String, String> params)
			throws Exception {
		Map<String, String> sourceParams = new HashMap<String, String>();
		// Keys are matched and stored trimmed, and any key outside this list is left for
		// getMiscParams.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (ILMStringConstants.IDE_SOURCE_CONNECT_STRING.equals(entry
					.getKey().trim())
					|| ILMStringConstants.IDE_SOURCE_DB_TYPE.equals(entry
							.getKey().trim())
					|| ILMStringConstants.IDE_SOURCE_URL.equals(entry.getKey()
							.trim())
					|| ILMStringConstants.IDE_SOURCE_USER.equals(entry.getKey()
							.trim())
					|| ILMStringConstants.IDE_SOURCE_PWD.equals(entry.getKey()
							.trim())
					|| "IDE_SOURCE_OWNER".equals(entry
							.getKey().trim())
					|| "IDE_PC_CON_NAME".equals(entry
							.getKey().trim())) {

				String value = entry.getValue();
				// Only the password value is decrypted, through the encryptor bean, before it goes
				// into the source map.
				if (ILMStringConstants.IDE_SOURCE_PWD.equals(entry.getKey()
						.trim())) {
					Encryptor encryptor = (Encryptor) AMBeanFactory
							.get("encryptor");
					value = encryptor.decrypt(value);
				}
				sourceParams.put(entry.getKey().trim(), value);
			}
		}
		return sourceParams;
	}

	private Map<String, String> getMiscParams(Map<String, String> params,
			ILMAdapterVariants adapter) throws Exception {
		Map<String, String> miscParams = new HashMap<String, String>();
		// Recomputes the source map, decrypting again, and keeps every key that the source map
		// lacks.
		Map<String, String> sourceParams = getSourceParameters(params);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!sourceParams.containsKey(entry.getKey())) {
				miscParams.put(entry.getKey(), entry.getValue());
			}
		}
		return miscParams;
	}

	private List<String> getSelectedProfilingTypes(Map<String, String> params) {
		List<String> selectedProfilingTypes = new ArrayList<String>();
		// A value like "{PRIMARYKEY_DISCOVERY:RELATIONSHIP_DISCOVERY}" loses its braces and is
		// split on ':' into two entries; a missing value gives an empty list.
		String profilingTypeParamValue = params
				.get("IDE_PROFILE_TYPE");
		if (profilingTypeParamValue != null) {
			profilingTypeParamValue = profilingTypeParamValue.replace("{", "");
			profilingTypeParamValue = profilingTypeParamValue.replace("}", "");
			StringTokenizer tkz = new StringTokenizer(profilingTypeParamValue,
					":");
			while (tkz.hasMoreTokens()) {
				selectedProfilingTypes.add(tkz.nextToken());
			}
		}
		return selectedProfilingTypes;
	}

	/**
	 * Does nothing, because home repository details are read from beans in getHomeParameters.
	 */
	@Override
	public void setAMHome(DbDataRepositoryBean home) {
	}

	/**
	 * Each message goes both to the application log and, through the jobDao bean, to the log rows
	 * of the given job step.
	 */
	protected void logToDB(int jobStepId, String message) {
		logger.info(message);
		JobDAO jobDAO = (JobDAO) AMBeanFactory.get("jobDao");
		jobDAO.insertJobStepLog(jobStepId, message);
	}

	private Properties getIDEConnectionProperties() throws Exception {
		Properties props = new Properties();
		try {
			DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory
					.get("dataRepositoryDAO");

			// Reads the repository attributes stored under id 0.
			Map<String, String> attrs = repDAO.getRepositoryAttributeNameValue(0);

			props.setProperty("DomainName", attrs
					.get("IDE_DOMAIN_NAME"));
			props.setProperty("DomainHost", attrs
					.get("IDE_HOST"));
			props.setProperty("DomainPort", attrs
					.get("IDE_PORT"));
			props.setProperty("mrsServiceName", attrs
					.get("IDE_MRS_NAME"));
			props.setProperty("DisName", attrs
					.get("IDE_DIS_NAME"));

			props.setProperty("UserName", attrs
					.get("IDE_USERNAME"));

			String password = attrs
					.get("IDE_PASSWORD");

			Encryptor enc = (Encryptor) AMBeanFactory
					.get("encryptor");

			password = enc.decrypt(password);

			props.setProperty("Password", password);
			props.setProperty("UserNameSpace",
					attrs.get("IDE_USER_NAMESPACE")
							.trim());
		} catch (NullPointerException e) {
			throw new Exception(
					"Could not retrieve the Informatica Data Explorer configuration. "
							+ "Check if Informatica Data Explorer is configured on the System Profile page. ",
					e);
		}
		return props;
	}

	private String persistSourceConnectionToIDE(Map<String, String> sourceParams)
			throws Exception {

		String connectionName = sourceParams
				.get("IDE_PC_CON_NAME");
		// Hyphens, '@' and spaces become underscores, e.g. "ora-src@host 1" becomes
		// "ora_src_host_1". A missing IDE_PC_CON_NAME fails here with NullPointerException.
		connectionName = connectionName.replace("-", "_");
		connectionName = connectionName.replace("@", "_");
		connectionName = connectionName.replace(" ", "_");
		
		ILMConnectInfo newConnection = new ILMConnectInfo();
		newConnection.setConnectionName(connectionName);
		String dbType = sourceParams.get(ILMStringConstants.IDE_SOURCE_DB_TYPE);
		ILMConnectionType connType = ILMConnectionType
				.getConnectionTypeByName(dbType);
		// An unknown database type stops the step before any connection is created.
		if (connType == null) {
			throw new Exception("The " + dbType
					+ " connection type is not supported.");
		}
		newConnection.setConnectiontype(connType.getConnType());
		newConnection.setConnectionString(sourceParams
				.get(ILMStringConstants.IDE_SOURCE_CONNECT_STRING));
		newConnection.setJdbCUrl(sourceParams
				.get(ILMStringConstants.IDE_SOURCE_URL));
		newConnection.setUserName(sourceParams
				.get(ILMStringConstants.IDE_SOURCE_USER));
		newConnection.setUserPassword(sourceParams
				.get(ILMStringConstants.IDE_SOURCE_PWD));
		newConnection.setPassThru(Boolean.TRUE);

		ILMConnectionManagerService connManager = new ILMConnectionManagerServiceImpl();
		// Creates the connection through a new connection manager; the sanitised name is returned
		// and used by the caller to build the domain-qualified key for the table map.
		connManager.createConnection(newConnection);
		return connectionName;
	}
}
