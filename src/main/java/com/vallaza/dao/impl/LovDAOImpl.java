/*
 * Builds, fills and runs list-of-values queries whose definitions (details, columns and tables)
 * are read from the home repository through named statements. fetchLov is the main path. It swaps
 * in a platform-specific LOV id and has generateLovSQL assemble a SELECT DISTINCT over the display
 * and return columns. It then expands <ARGS> tags by reflectively calling static filter methods
 * such as getSecurityFilterStatement, substitutes parameters and the user id, rewrites schema
 * prefixes, runs the query on the home or target-repository template, and spreads the result
 * values into the column beans. homeJdbcTemplate and homePlatformId are injected state used by the
 * definition lookups and passed to every reflective call, so both must be set first. The LovBean
 * is changed in place, and each step reads what the step before it stored.
 */
package com.vallaza.dao.impl;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.AMHomeDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.LovDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.DomainImpl;
import com.vallaza.domain.impl.LovBean;
import com.vallaza.domain.impl.LovColumnBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.AMXML;
import com.vallaza.util.DateUtil;
import com.vallaza.util.StringUtil;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.StringUtils;

public class LovDAOImpl implements LovDAO, InformiaConstants {
	
	Logger log = Logger.getLogger(LovDAOImpl.class);
	
	/**
	 * Named statement key handed to the template rather than raw SQL; its result rows must carry a
	 * SECURITY_ELEMENT_VALUE column.
	 */
	private static final String SECURITY_TYPES_SELECT = "AM#SECURITYPERMISSION#GET";
	
	private static final String COL_SECURITY_ELEMENT_VALUE = "SECURITY_ELEMENT_VALUE";
	
	private AMJdbcTemplate homeJdbcTemplate;
	
	/**
	 * Passed as the platform argument of the named home statement in setPlatformSpecificLov, and
	 * appended as the last argument of every <ARGS> method call.
	 */
	private int homePlatformId;
	
	public void setHomeJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		homeJdbcTemplate = amJdbcTemplate;
	}
	
	public AMJdbcTemplate getHomeJdbcTemplate() {
		return homeJdbcTemplate;
	}
	
	public void setHomePlatformId(int platformId) {
		homePlatformId = platformId;
	}
	
	public int getHomePlatformId() {
		return homePlatformId;
	}

	/**
	 * Generates SQL for displaying LOV Drop-Down list. It also generates the Timestamp column in addition to
	 * Display and Return columns 
	 * 
	 * @param bean
	 */
	public void generateLovSQLForTimestamp (LovBean bean) {
		// A target of 0 skips platform-specific resolution, so the LOV id already on the bean is
		// used.
		generateLovSQL(bean, true, 0);
	}
	
	/**
	 * Generates SQL for displaying LOV Drop-Down list. It also generates the Timestamp column in addition to
	 * Display and Return columns 
	 * 
	 * @param bean
	 */
	public void generateLovSQLForTimestamp (LovBean bean, int targetRepId) {
		// A nonzero target first replaces the bean's LOV id with the one mapped for that
		// repository's platform, if there is one.
		generateLovSQL(bean, true, targetRepId);
	}
	
	/**
	 * Generates SQL for displaying LOV Drop-Down list
	 * If isTimestampQuery is true, the sql is generated for a Timestamp column
	 * 
	 * @param bean
	 * @param isTimestampQuery
	 */
	private void generateLovSQL (LovBean bean, boolean isTimestampQuery, int targetRepId) {
		try {
		// A target of 0 means resolution is skipped; checked exceptions from the lookup are
		// rethrown unchecked because this method declares none.
		if(targetRepId != 0) {
			setPlatformSpecificLov(bean,targetRepId);
		}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Order matters: details supply the WHERE clause, and columns and tables are loaded only
		// after the LOV id may have changed.
		fetchLovDetails(bean);
		fetchLovColumns(bean);
		fetchLovTables(bean);
		String sql = "SELECT DISTINCT ";
		
		// Show both Display and Return columns in the SQL
		List<LovColumnBean> list = new ArrayList<LovColumnBean>(bean.getDisplayColumns());
		// Display columns come first and return columns after; fetchLov relies on this order to
		// map numeric result keys back to columns.
		list.addAll(bean.getReturnColumns());
		
		boolean addedReturnDate = false;
		for (int i = 0; i < list.size(); i++) {
			if (i != 0) {
				sql = sql + ", ";
			}
			sql = sql + list.get(i).getColumnName();
			
			// This one expression is aliased with its own text in double quotes, so the result key
			// is the configured column name.
			if (list.get(i).getColumnName().equalsIgnoreCase("CAST((COALESCE(B.REP_NAME,B.REP_DESC))||' - '||A.ATTR_VALUE as varchar(4000))")) {
				sql = sql + 
						"AS \"" + list.get(i).getColumnName() + "\"";
			}
			
			// Add Return Date 
			if (isTimestampQuery && !addedReturnDate && "R".equalsIgnoreCase(list.get(i).getColumnType())) {
				sql = sql + " RETURN_DATE";
				addedReturnDate = true;
			}
		}
		
		// Append the table names
		sql = sql + " FROM ";

		// Each table is written as name followed by alias and separated by commas, so join
		// conditions can only come from the stored WHERE clause; table order follows the HashMap
		// keys.
		ArrayList<String> tableAliasList = new ArrayList<String>(bean.getLovTables().keySet()); 
		
		for (int i = 0; i < tableAliasList.size(); i++) {
			if (i != 0) {
				sql = sql + ", ";
			}
			sql = sql + bean.getLovTables().get(tableAliasList.get(i)) + " " + 
			tableAliasList.get(i);
		}
		
		// Append the Where clause
		if (bean.getWhereClause() != null && bean.getWhereClause().trim().length() != 0) {
			sql = sql + " WHERE " + bean.getWhereClause();
		}
		
		// Append Order by
		list = bean.getSortColumns();
		if (list.size() != 0) {
			sql = sql + " ORDER BY ";
			for (int i = 0; i < list.size(); i++) {
				if (i != 0) {
					sql = sql + ", ";
				}

				sql = sql + list.get(i).getColumnName();
			}
		}
		
		bean.setLovSQL(sql);
	}
	
	/**
	 * Generates SQL for displaying LOV Drop-Down list
	 * 
	 * @param bean
	 */
	private void generateLovSQL (LovBean bean) {
		// Target 0 skips platform resolution, which fetchLov has already done before calling this.
		generateLovSQL(bean, false, 0);
	}
	
	/**
	 * Fetch all the columns for the given LOV
	 * 
	 * @param bean
	 */
	private void fetchLovColumns(LovBean bean) {
		// The lists are recreated so that generating again on the same bean does not pile up
		// columns.
		bean.setDisplayColumns(new ArrayList<LovColumnBean>());
		bean.setReturnColumns(new ArrayList<LovColumnBean>());
		bean.setSortColumns(new ArrayList<LovColumnBean>());
		
		// Each returned row is a column-name map turned into a LovColumnBean with empty value and
		// filter lists, which fetchLov fills later.
		List<?> list = homeJdbcTemplate.queryForList("AM#LovColumns#Select", 
				1, new Object[] {new Integer(bean.getLovId()), });
		
		for (Object obj : list) {
			final Map lom = (Map) obj;
			
			LovColumnBean columnBean = new LovColumnBean();
			columnBean.setColumnName((String) lom.get("COLUMN_NAME"));
			columnBean.setColumnTitle((String) lom.get("COLUMN_TITLE"));
			columnBean.setColumnType((String) lom.get("COLUMN_TYPE"));
			
			columnBean.setValues(new ArrayList<Object>());
			columnBean.setFilterValues(new ArrayList<Object>());
			
			// Any type other than R or D, including a null type, goes into the sort list.
			if ("R".equals(lom.get("COLUMN_TYPE"))) {
				bean.getReturnColumns().add(columnBean);
			} else if ("D".equals(lom.get("COLUMN_TYPE"))) {
				bean.getDisplayColumns().add(columnBean);
			} else {
				bean.getSortColumns().add(columnBean);
			}
		}
	}
	
	/**
	 * Fetch all the tables for the given LOV
	 * 
	 * @param bean
	 */
	private void fetchLovTables(LovBean bean) {
		// Keys are table aliases, so a later row with the same alias replaces the earlier one.
		bean.setLovTables(new HashMap<String, String>());
		List<?> list = homeJdbcTemplate.queryForList("AM#LovTables#Select", 
				1, new Object[] {new Integer(bean.getLovId()), });
		
		for (Object obj : list) {
			final Map lom = (Map) obj;
			
			String tableName = null;
			
				tableName = (String) lom.get("META_TABLE_NAME");
			
			bean.getLovTables().put((String) lom.get("TABLE_ALIAS"), tableName);
		}
	}
	
	/**
	 * Fetch LOV Details
	 * 
	 * @param bean
	 */
	public void fetchLovDetails(LovBean bean) {
		
		// Only the title, product, WHERE clause, comments and product family version are copied
		// onto the caller's bean; its LOV id and columns are left as they were.
		LovBean lovBean = (LovBean) homeJdbcTemplate.queryForObject("AM#LovDetails#Select", 
				1, new Object[] {new Integer(bean.getLovId()), }, new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						LovBean bean = new LovBean();
						bean.setLovTitle(rs.getString("LOV_TITLE"));
						bean.setProductId(rs.getInt("PRODUCT_ID"));
						bean.setWhereClause(rs.getString("WHERE_CLAUSE"));
						bean.setComments(rs.getString("COMMENTS"));
						bean.setProductFamilyVersionId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
						
						return bean;
					}

		});

		bean.setWhereClause(lovBean.getWhereClause());
		bean.setLovTitle(lovBean.getLovTitle());
		bean.setProductId(lovBean.getProductId());
		bean.setComments(lovBean.getComments());
		bean.setProductFamilyVersionId(lovBean.getProductFamilyVersionId());
	}
	
	/**
	 * Fetches records for given LOV
	 * 
	 * @param bean
	 */
	public void fetchLov(LovBean bean, int targetRepId) throws Exception {
		
		String username=null;
		
		// Get Platform Specific LovId
		setPlatformSpecificLov(bean,targetRepId);
		
		// Generate SQL for displaying LOV
		generateLovSQL(bean);
		
		//Replace the <ARGS> tags if there are any
		if (bean.getLovSQL().indexOf("<ARGS")!=-1) { 
			// getLovFilterStatement substitutes the bean's parameters, with strings quoted, across
			// the whole statement and not only inside the tags.
			String strSql = getLovFilterStatement(bean.getLovSQL(),bean.getLovParamsMap(),bean.getLoginUserId(), targetRepId);			
			bean.setLovSQL(strSql); // Store the prepared SQL back into the bean
		}
		
		if (bean.getLovParams() != null && bean.getLovParams().size() != 0) {
			
			// Unquoted mode: non-numeric strings become literals unless they already sit inside
			// quotes; see replaceAsLiteral.
			String lovSQL = replaceParamsMap(bean.getLovSQL(), bean.getLovParamsMap(),false);
				
			lovSQL =  lovSQL.replace(":GLOBAL.AMUID",String.valueOf( bean.getLoginUserId()));
			
			bean.setLovSQL(lovSQL);
		}
		// Repeated outside the block so the user id is also filled in when the LOV has no
		// parameters.
		bean.setLovSQL(bean.getLovSQL().replace(":GLOBAL.AMUID", String.valueOf(bean.getLoginUserId())));
		System.err.println("LOV QUERY :"+bean.getLovSQL());
		List<?> list = null;

		// Execute the SQl
		if(bean.getProductFamilyVersionId() == 0){
			
			// Replace the AM schema name with the Apps User Name of the home application
			
			AMHomeDAO homeDAO = (AMHomeDAO) AMBeanFactory.get("amhomeDao");
			// A product family version of 0 sends the query to the home repository, so only the
			// AM. prefix is rewritten, to the home apps user name or to nothing.
			username = homeDAO.getAMHome().getAppsUserName();
			
			if(username != null) {
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.",username+"."));
			}else {
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.", ""));
			 }
			
			// Replace :GLOBAL.SYSDATE with the current date as bind parameters
			int count = StringUtils.countOccurrencesOf(bean.getLovSQL(), ":GLOBAL.SYSDATE");
			
			// Each :GLOBAL.SYSDATE becomes a ? bound to the current date, one argument per
			// occurrence; three occurrences give three identical date arguments.
			if(count > 0){
				bean.setLovSQL(bean.getLovSQL().replaceAll(":GLOBAL.SYSDATE", "?"));
				Object[] args = new Object[count];
				for(int i=0; i<count; i++){
					args[i] = DateUtil.getCurrentDate();
				}
				list = homeJdbcTemplate.queryForList(bean.getLovSQL(),args);
			}else{
				list = homeJdbcTemplate.queryForList(bean.getLovSQL());
			}
			
		} else {
			 // Otherwise the query runs on the target repository's apps template, and the four
			 // schema prefixes are rewritten to its APPS_USERNAME, or stripped when that value is
			 // null.
			 JdbcTemplate appsJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepId);
			 
			 // Replace the schema prefixes with the Apps User Name of the target repository
			 
			 DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			 username = repDAO.getRepositoryAttributeValue("APPS_USERNAME", targetRepId).getAttributeValue();
			 
			 if(username != null) {
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.",username+"."));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "SYSADM.",username+"."));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "SIEBEL.",username+"."));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "DX_SCHEMA.",username+"."));
			 }else {
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "SYSADM.", ""));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "SIEBEL.", ""));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.", ""));
				 bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "DX_SCHEMA.", ""));
			 }

			list = appsJdbcTemplate.queryForList(bean.getLovSQL());			
		}
		
		// Create List of Rows containing the field name and value as key and value of the HashMap
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// Each row keeps every raw column, and each value is also appended, in row order, to the
		// matching display and return column beans, so index k of a column's value list belongs to
		// row k.
		for (Object obj : list) {
			final Map lom = (Map) obj;

			Iterator<?> iter = lom.keySet().iterator();
			HashMap<String, Object> row = new HashMap<String, Object>();
			List<LovColumnBean> list1 = new ArrayList<LovColumnBean>(bean.getDisplayColumns());
			list1.addAll(bean.getReturnColumns());
			
			while(iter.hasNext()){
				String colName = (String)iter.next();
				row.put(colName, lom.get(colName));
				LovColumnBean colBean = null;
				System.out.println("colName = "+colName+"::lom.get(colName)="+lom.get(colName));
				// Numeric column names refer to the position of the column in the select list
				if(NumberUtils.isNumber(colName.trim())) {
					// Positions are 1-based over display then return columns; for example, key 2
					// with display NAME and return ID maps to ID.
					String actualcolName = list1.get(Integer.parseInt(colName)-1).getColumnName();
					
					colBean = bean.getDisplayColumnByName(actualcolName);
					
					if (colBean != null) {
						colBean.getValues().add(lom.get(colName));
						colBean.getFilterValues().add(lom.get(colName));
					}
						
					// Checked separately because one column may be both a display and a return
					// column, and then both beans receive the value.
					colBean = bean.getReturnColumnByName(actualcolName);
					
					if (colBean != null) {
						colBean.getValues().add(lom.get(colName));
						colBean.getFilterValues().add(lom.get(colName));
					}
					
				}else {
					colBean = bean.getDisplayColumnByName(colName);
					if (colBean != null) {
						colBean.getValues().add(lom.get(colName));
						colBean.getFilterValues().add(lom.get(colName));
					}
					
					colBean = bean.getReturnColumnByName(colName);
					if (colBean != null) {
						colBean.getValues().add(lom.get(colName));
						colBean.getFilterValues().add(lom.get(colName));
					}
				}
			}			
			rows.add(row);
		}
		
		
		bean.setRows(rows);
		
		// If only one option is available in drop-down, set the default values.
		if (list.size() == 1) {
			// With exactly one row, the first display value and the first return value become the
			// preselected choice.
			bean.setSelectedDisplayValue(((LovColumnBean)bean.getDisplayColumns().get(0)).getValues().get(0));
			bean.setSelectedReturnValue(((LovColumnBean)bean.getReturnColumns().get(0)).getValues().get(0));
		}
	
	}

	/**
	 * Set values from param map into LovSql
	 * 
	 * @param lovSql
	 * @param paramsMap
	 * @return
	 */
	public String replaceParamsMap(String lovSql, Map<String, ? extends Object> paramsMap, boolean includeQuoteForStrings) {
		// Keys are applied longest first, so :ORG_ID_LIST is replaced before :ORG_ID can consume
		// its prefix.
		log.debug("Params Map: " + DomainImpl.getMapString(paramsMap));
		List<Map.Entry<String, ?>> entries = new ArrayList<Map.Entry<String, ?>>(paramsMap.entrySet());
		Collections.sort(entries, new Comparator<Map.Entry<String, ?>>() {
			public int compare(Map.Entry<String, ?> a, Map.Entry<String, ?> b) {
				return paramKeyLength(b.getKey()) - paramKeyLength(a.getKey());
			}
		});
		for(Map.Entry<String, ?> entry : entries) {
			Object replaceableObject = entry.getValue();

			if(replaceableObject instanceof String) {
				// Single quotes are doubled so the value cannot close a literal: O'Neil becomes
				// O''Neil, or 'O''Neil' in quoting mode.
				replaceableObject = ((String) replaceableObject).replace("'", "''");
				if(includeQuoteForStrings) {
					replaceableObject = "'" + replaceableObject + "'";
				}
			}
			
			String key = entry.getKey();
			// Keys may be stored with or without the leading colon; the placeholder searched for
			// always carries one.
			if(key != null && !key.startsWith(":")) {
				key = ":" + key;
			}
			
			log.debug("Key: " + key);
			log.debug("Value: " + replaceableObject);
			if(replaceableObject == null) {
				// Missing values are replaced with the SQL literal NULL
				lovSql = StringUtil.replaceAllIgnoreCase(lovSql, key, "NULL");
			} else if(!includeQuoteForStrings && replaceableObject instanceof String && !NumberUtils.isNumber((String) replaceableObject)) {
				// Text that stands outside a quoted literal goes in as a literal of its own.
				lovSql = replaceAsLiteral(lovSql, key, (String) replaceableObject);
			} else {
				// Numbers and non-string values go in as their toString text; in quoting mode this
				// branch also receives the strings already wrapped in quotes.
				lovSql = StringUtil.replaceAllIgnoreCase(lovSql, key, replaceableObject.toString());
			}
		}
		return lovSql;
	}
	
	/** Replaces key by value inside a quoted literal, and by the value quoted as a literal elsewhere. */
	private static String replaceAsLiteral(String sql, String key, String value) {
		// An odd count of quotes before a match means it sits inside a literal; with value x, A =
		// :P AND B LIKE '%:P%' becomes A = 'x' AND B LIKE '%x%'. Matching ignores case, and quotes
		// are counted in the original text, so quotes in inserted values do not shift later
		// decisions.
		StringBuilder replaced = new StringBuilder();
		int from = 0, at;
		while ((at = sql.toUpperCase().indexOf(key.toUpperCase(), from)) != -1) {
			boolean inLiteral = StringUtils.countOccurrencesOf(sql.substring(0, at), "'") % 2 == 1;
			replaced.append(sql, from, at).append(inLiteral ? value : "'" + value + "'");
			from = at + key.length();
		}
		return replaced.append(sql.substring(from)).toString();
	}
	
	protected static String replaceSchemaPrefix(String sql, String prefix, String replacement) {
		// The word boundary keeps AM. from matching inside SYSADM.; the prefix and the replacement
		// are quoted so that dots and dollar signs are taken literally.
		return sql.replaceAll("\\b" + Pattern.quote(prefix), Matcher.quoteReplacement(replacement));
	}
	
	private static int paramKeyLength(String key) {
		if (key == null) {
			return 0;
		}
		// Measures the colon form, so ORG and :ORG both count 4; a null key counts 0 and sorts
		// last.
		return key.startsWith(":") ? key.length() : key.length() + 1;
	}
	
	/**
	 * Replace <ARGS> tags with actual permissions
	 * 
	 * @param istrLovStatement
	 * @param iobjParams
	 * @param iintUserId
	 * @param sourceRepId
	 * @return
	 * @throws Exception
	 */
	public String getLovFilterStatement(String istrLovStatement, Map<String, ? extends Object> iobjParams,int iintUserId, int sourceRepId) throws Exception {
		System.out.println("first line "+istrLovStatement);
		System.out.println("iintuserid "+iintUserId);
		System.out.println("sourcerepid  "+sourceRepId);
		// Fragments are parsed from the untouched statement and later paired by index with
		// fragments parsed after substitution, so the CLASS attribute keeps its original case
		// while PARAM values see the substituted parameters.
		ArrayList<String> larrParseXML = AMXML.parseString(istrLovStatement,"<ARGS", "</ARGS>", null);
		String lstrStatementString = istrLovStatement;
		for (String lstrArgs : larrParseXML) {
			// Uppercasing lets tag and attribute names match the uppercase /ARGS/PARAM and TYPE
			// lookups done on the converted copy; PARAM text is uppercased as well.
			lstrStatementString = StringUtil.replaceAll(lstrStatementString, lstrArgs, lstrArgs.toUpperCase());
		}
		// The repository id and user id are placed before the bean parameters are applied.
		lstrStatementString = StringUtil.replaceAllIgnoreCase(lstrStatementString, ":PARAMS.TARGET_ID", "" + sourceRepId);
		lstrStatementString = StringUtil.replaceAllIgnoreCase(lstrStatementString, ":GLOBAL.AMUID", "" + iintUserId);
		
		if(iobjParams != null) {
			lstrStatementString = replaceParamsMap(lstrStatementString, iobjParams,true);
		}

		ArrayList<? extends Object> larrConvertedXML = AMXML.parseString(lstrStatementString,"<ARGS", "</ARGS>", null);
		if (larrParseXML.size() != 0) {
			for (int i=0; i<larrParseXML.size();i++) {
				AMXML lobjClassXml = new AMXML(larrParseXML.get(i));
				AMXML lobjARGxml = new AMXML((String) larrConvertedXML.get(i));
				ArrayList<? extends Object> larrParamNodes = lobjARGxml.selectNodes("/ARGS/PARAM");
				
				ArrayList<Object> larrParams = new ArrayList<Object>();
				String lstrType = null;
				String lstrValue = null;
				ArrayList<String> larrTypeNames = new ArrayList<String>();
				for (int n=0;n<larrParamNodes.size();n++) {
					// TYPE INTEGER gives an Integer argument; any other non-empty TYPE keeps the
					// text and has its name turned into a class by getTypes.
					lstrType = lobjARGxml.getAttributeValue(larrParamNodes.get(n), "TYPE").trim();
					lstrValue =lobjARGxml.getTextNodeValue(larrParamNodes.get(n)).trim();
					
					if (!"".equals(lstrType)){
						larrTypeNames.add(lstrType);
						
						if ("INTEGER".equalsIgnoreCase(lstrType)){
							larrParams.add(new Integer(lstrValue));
						} else {
							larrParams.add(lstrValue);						
						}
					} else {
						larrParams.add(lstrValue);
					}
				}				
				// Adding JdbcTemplate
				larrParams.add(homeJdbcTemplate);
				larrTypeNames.add("AMJDBCTEMPLATE");
				
				// The home template and the home platform id always come last, so each target
				// method must end with (AMJdbcTemplate, Integer), as getSecurityFilterStatement
				// does.
				larrParams.add(homePlatformId);
				larrTypeNames.add("INTEGER");
				
				ArrayList<Class<?>> larrTypes = getTypes(larrTypeNames); 
				// CLASS holds a prefixed, dotted class-and-method path that getJavaClassName and
				// getJavaMethodName split apart; COL names the column used for the IN list.
				String lstrClass = (String) lobjClassXml.getAttributeValueList("/ARGS","CLASS").get(0);
				String lstrCol = lobjClassXml.getAttributeValue("/ARGS","COL");
				String lstrRes =" ";
				Class<?> invClass = getJavaClassName(lstrClass);
				Class<?>[] classes = new Class<?>[larrTypes.size()];
				for(int iter = 0;iter < larrTypes.size();iter++) 
					classes[iter] = larrTypes.get(iter);
				Object[] params = new Object[larrParams.size()];
				for(int iter = 0;iter < larrParams.size();iter++)
					params[iter] = larrParams.get(iter);
				
				Method method = invClass.getMethod(getJavaMethodName(lstrClass), classes);
				// Invoked with a null receiver, so the target must be a static method that returns
				// a String.
				lstrRes = (String) method.invoke(null, params);
				// A result containing 1=0 replaces the whole fragment with 'N'.
				if ( lstrRes.indexOf("1=0") >= 0 ) {
					lstrStatementString = StringUtil.replaceAll(lstrStatementString, (String) larrConvertedXML.get(i), "'N'");
				} else {
					if ( !lstrRes.equals("")) {
						// Otherwise each comma-separated value is quoted: result 10,20 with COL
						// ORG_ID gives ORG_ID in ('10','20') AND 'Y'. An empty result gives ''
						// when COL is empty and 'Y' otherwise.
						lstrRes = lstrRes.replaceAll("'","''");
						StringTokenizer token = new StringTokenizer(lstrRes,",");
						int count = token.countTokens();
						StringBuffer lstrResBuffer = new StringBuffer();
						while (token.hasMoreElements()) {
							count--;
							lstrResBuffer.append("'");
							lstrResBuffer.append(token.nextElement());
							lstrResBuffer.append("'");
						if (count>0){
							lstrResBuffer.append(",");
						 }
						}
						lstrRes = lstrResBuffer.toString();
						lstrRes = " " + lstrCol + " in (" + lstrRes + ") AND 'Y'";
					} else if(lstrCol.equals("")) {
						lstrRes= "''";
					} else if(lstrRes.equals("")) {
						lstrRes= "'Y'";
					}
					lstrStatementString = StringUtil.replaceAll(lstrStatementString, (String) larrConvertedXML.get(i), lstrRes);
				}
			}
		}
		System.out.println(lstrStatementString);
		return lstrStatementString;
	}

	private Class<?> getJavaClassName(String istrJavaMethodName) throws Exception {
		String lstrClassName = istrJavaMethodName.substring(0,istrJavaMethodName.lastIndexOf(".")).trim();
		if (lstrClassName.startsWith("java://")){
			lstrClassName = lstrClassName.substring(7);		
		} else{ 
			lstrClassName = lstrClassName.substring(6);
		}
		return Class.forName(lstrClassName);
	}
	
	private String getJavaMethodName(String istrJavaMethodName) {
		String lstrMethodName="";
		if (istrJavaMethodName.indexOf("(")>=0) {
			lstrMethodName = istrJavaMethodName.substring(istrJavaMethodName.lastIndexOf(".")+1,istrJavaMethodName.indexOf("("));
		} else {
			lstrMethodName = istrJavaMethodName.substring(istrJavaMethodName.lastIndexOf(".")+1);
		}
		return lstrMethodName;
	}

	private ArrayList<Class<?>> getTypes(ArrayList<String> typeNames) throws Exception {
		ArrayList<Class<?>> types = new ArrayList<Class<?>>();
		for(String typeName : typeNames) {
			if("INTEGER".equalsIgnoreCase(typeName)) {
				types.add(java.lang.Integer.class);
			} else if("STRING".equalsIgnoreCase(typeName)) {
				types.add(java.lang.String.class);
			} else if("AMJDBCTEMPLATE".equalsIgnoreCase(typeName)) {
				types.add(com.vallaza.jdbc.AMJdbcTemplate.class);
			} else {
				// Other names map into java.lang with the first letter capitalised; for example,
				// long becomes java.lang.Long.
				typeName = "java.lang." + typeName.substring(0, 1).toUpperCase() + typeName.substring(1);
				types.add(Class.forName(typeName));
			}
		}
		return types;
	}
	
	protected void setPlatformSpecificLov(LovBean bean, int targetRepId) throws Exception {
		log.debug("targetRepId::" + targetRepId);
		
		DataRepositoryDAO repDAO = (DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
		// Tries the target repository's platform first; a missing row raises
		// EmptyResultDataAccessException, which only leaves lovId null.
		int targetPlatformId = repDAO.getPlatformIdOfRepository(targetRepId);
		log.debug("targetPlatformId::" + targetPlatformId);
		Integer lovId = null;
		try {
			lovId = homeJdbcTemplate.queryForInt("AM#Lov#PlatformSpecificLovId", 
				this.homePlatformId, new Object[] { targetPlatformId, new Integer(bean.getLovId())});
		} catch (EmptyResultDataAccessException e) {
			log.debug("No Platform Specific LovId found for platform Id: " + targetPlatformId);
		}
		
		// Fall back to the base platform of the target platform
		if(lovId == null) {
			// Second attempt, this time with the base platform of the target platform.
			PlatformDAO platformDAO = (PlatformDAO)  AMBeanFactory.get("platformDAO");
			int basePlatformId = platformDAO.getBasePlatformId(targetPlatformId);
			
			try {
				lovId = homeJdbcTemplate.queryForInt("AM#Lov#PlatformSpecificLovId", 
					this.homePlatformId, new Object[] { basePlatformId, new Integer(bean.getLovId())});
			} catch (EmptyResultDataAccessException e) {
				log.debug("No Platform Specific LovId found for platform Id: " + basePlatformId);
			}
		}
		log.debug("lovId::" + lovId);
		
		// When neither platform has a mapping, the bean keeps its original LOV id.
		if(lovId != null) {
			bean.setLovId(lovId);
		}
	}
	
	public static String getSecurityFilterStatement(Integer sourceRepId, 
			Integer securityElementTypeId, String metaApplicationId, Integer userId,  
				AMJdbcTemplate amJdbcTemplate, Integer homePlatformId) throws Exception {

		// Binds the element type, the user and the repository, with user and repository given
		// twice in the order the named statement expects.
		Object[] lobjArgs = new Object[] { securityElementTypeId, userId, sourceRepId, 
				userId, sourceRepId };

		List<?> rowList = null;
		
        try {
        	rowList = amJdbcTemplate.queryForList(
        			SECURITY_TYPES_SELECT, 
        			homePlatformId.intValue(), lobjArgs);
        } catch (Exception e) {
        	// A failed query or an empty result yields 1=0, which getLovFilterStatement turns into
        	// 'N'.
        	return " 1=0 ";
        }
        if (rowList.size() == 0) {
        	return " 1=0 ";
        } else {
        	boolean forAll = false;
        	StringBuffer lstrBuffer = new StringBuffer(); 
        	for (Object object : rowList) {
        		final Map lom = (Map) object;
        		// A row with a null value means no restriction: the result becomes empty and any
        		// values gathered so far are discarded.
        		if(lom.get(COL_SECURITY_ELEMENT_VALUE) == null) {
        			// When security is not defined for an element 
        			forAll = true;
        			break;
        		}
        		if (lstrBuffer.length()!=0) {
        	       lstrBuffer.append( ",");
        		}
        		// Values are joined with commas; for example, rows 10 and 20 give 10,20.
        		lstrBuffer.append(lom.get(COL_SECURITY_ELEMENT_VALUE).toString());				
            }
        	if (!forAll) {
        		return lstrBuffer.toString();
        	} else {
        		return "";
        	}
        }		
	}
}
