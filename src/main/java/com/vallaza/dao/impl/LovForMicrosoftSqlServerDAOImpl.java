/*
 * Builds a SQL Server SELECT for a list-of-values definition, rewrites its schema prefixes and
 * function names for the target repository, runs it and loads the results into the LovBean.
 * fetchLov calls setPlatformSpecificLov and then generateLovSQL, which fills the bean through
 * fetchLovDetails, fetchLovColumns and fetchLovTables before it assembles the columns, tables and
 * where clause. Each column and the where clause pass through getDbStatement. fetchLov then
 * resolves argument and parameter placeholders and runs the query on the home or the apps
 * JdbcTemplate, chosen by product family version id. It copies every value into the matching
 * display and return column beans. The LovBean is the shared state throughout, so the columns and
 * tables must be loaded before the SQL is built.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.AMHomeDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.domain.impl.LovBean;
import com.vallaza.domain.impl.LovColumnBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.JdbcTemplateFactory;
import com.vallaza.util.DateUtil;
import com.vallaza.util.SQLTextUtil;
import com.vallaza.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import java.util.Map;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.StringUtils;

public class LovForMicrosoftSqlServerDAOImpl extends LovDAOImpl{

	private static final String SECURITY_TYPES_SELECT="AM#SECURITYPERMISSION#GET";
	private static final String COL_SECURITY_ELEMENT_VALUE="SECURITY_ELEMENT_VALUE";
	public static final String SID="SID";
	public static final String STAGING_SCHEMA_NAME="STAGING_USERNAME";
	public static final String ADMIN_SCHEMA_NAME="ADMIN_USERNAME";
	protected static final String SYSADM_DOT = "SYSADM.";
	public static final String DOT = ".";
	public static final String APPS_SCHEMA_NAME = "APPS_USERNAME";
	
	/**
	 * Timestamp variant: aliases become RETURN_DATE and positional ColumnN names, and with a null
	 * repository id getDbStatement skips all schema rewriting.
	 */
	@Override
	public void generateLovSQLForTimestamp(LovBean bean){
		generateLovSQL(bean,true, null);
	}
	
    /**
     * Assembles "SELECT DISTINCT cols FROM tables [WHERE ...]" into bean.lovSQL, with display
     * columns first and then return columns, so column positions follow that order.
     */
    private void generateLovSQL(LovBean bean, boolean isTimestampQuery, Integer targetRepId){
    	//Loading Apps UserName from context as it is
    	DataRepositoryDAO repDAO= (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		String username = "";
		String appsDbOwner = "";
    	// If reading either attribute throws, the error is only logged, and the table
    	// qualification below works with the initial empty strings.
    	try{
    		username=repDAO.getRepositoryAttributeValue("APPS_USERNAME",targetRepId).getAttributeValue();
    		appsDbOwner=repDAO.getRepositoryAttributeValue("APPS_DATABASE_OWNER",targetRepId).getAttributeValue();
	   }catch(Exception e){
    		log.info("username not able to fetch.");
    		e.printStackTrace();
    	} 
    	
    	// generate SQL using LovBean
		fetchLovDetails(bean);//fetches and fills LOV Query
	  	fetchLovColumns(bean);
	  	fetchLovTables(bean);
	  	String sql="SELECT DISTINCT ";
	  	List<LovColumnBean> list=new ArrayList<LovColumnBean>(bean.getDisplayColumns());
	  	list.addAll(bean.getReturnColumns());	  	
	  	boolean addedReturnDate = false;
	  	// Example: column "DISTINCT A.NAME" is cut 8 characters past the keyword to " A.NAME",
	  	// then prefixed with a space so the function patterns in replaceDBOwner can match at the
	  	// start.
	  	for (int i= 0; i<list.size();i++){
	  		if(i!=0){
	  			sql += ", ";
	  		}
	  		// drop any leading DISTINCT keyword from the column expression
	  		sql+=getDbStatement(" "+(list.get(i).getColumnName().toUpperCase().contains("DISTINCT")? 
	  				list.get(i).getColumnName().substring(list.get(i).getColumnName().toUpperCase().indexOf("DISTINCT")+8, list.get(i).getColumnName().length()):list.get(i).getColumnName()),
	  				targetRepId);
	  		System.out.println("sql : "+sql);
	  		// Trace of the aliasing with display D at i=0, return R1 at i=1 and return R2 at i=2:
	  		// Column0, then RETURN_DATE, then R2's quoted name, because once RETURN_DATE is set
	  		// every later column falls to the else branch.
	  		if(isTimestampQuery && !addedReturnDate){
	  			if ("R".equalsIgnoreCase(list.get(i).getColumnType())){
	  				sql+=" RETURN_DATE";
	  				addedReturnDate = true;
	  			}else{
	  				sql+=" Column"+(i);
	  			}
	  		}else{
	  			// The alias is the raw column name, including any DISTINCT text, quoted so that
	  			// the result keys carry that exact name.
	  			sql+=" \""+list.get(i).getColumnName()+"\"";
	  		}
	  	}
	  	sql+=" FROM ";	  	
	  	// The FROM order follows the key order of the alias map, not the order of the rows read.
	  	ArrayList<String> tableAliasList= new ArrayList<String>(bean.getLovTables().keySet());
	  	for (int i= 0; i<tableAliasList.size(); i++){
	  		if(i!=0){
	  			sql += ", ";
	  		}
	  		
	  		String tablename="";
	  		
	  		tablename = (String)bean.getLovTables().get(tableAliasList.get(i));
	  		
	  		// Tables already prefixed with one of these source schemas stay as they are, and
	  		// fetchLov later swaps those prefixes for the apps schema.
	  		if(tablename.contains(SYSADM_DOT) || tablename.contains("SIEBEL.")
	  				|| tablename.contains("DELTEK.") || tablename.contains("DX_SCHEMA.")){
	  			log.info("inside the chnage selse bloc ");
	  		}else{
	  			// A two-part name whose schema differs from the apps username becomes
	  			// username.owner.table, for example "HR.EMP" with "CLIENT" and "dbo" becomes
	  			// "CLIENT.dbo.EMP". One-part and three-part names stay unchanged.
	  			String[] schemaTable=tablename.split("\\.");	  		
	  			if(schemaTable.length==2 && !schemaTable[0].equalsIgnoreCase(username)){
	  				tablename=username+"."+appsDbOwner+"."+schemaTable[1];
	  			}
	  		}	
	  		
	  		sql = sql+tablename+" "+tableAliasList.get(i);
	  	}
	  	
	  	// Text from ORDER BY onward is cut and written back into the bean, so later reads of the
	  	// where clause see the trimmed version.
	  	if(bean.getWhereClause()!=null && bean.getWhereClause().trim().length()!=0){
		  	//Strip any ORDER BY from the where clause
			if(bean.getWhereClause().toUpperCase().indexOf("ORDER BY")>-1){
				bean.setWhereClause(bean.getWhereClause().substring(0, bean.getWhereClause().toUpperCase().indexOf("ORDER BY")));
			}
	  		sql=sql+" WHERE "+ getDbStatement(" "+bean.getWhereClause(), targetRepId);
	  	}
	  	list=bean.getSortColumns();
	  	
	  	bean.setLovSQL(sql);
    }
    
    /**
     * Used by fetchLov: each column is aliased by its quoted name, and the repository id enables
     * schema rewriting.
     */
    private void generateLovSQL(LovBean bean, Integer targetRepId){
    	generateLovSQL(bean, false, targetRepId);
    }
	
	/**
	 * Replaces the three column lists and sorts each row of AM#LovColumns#Select by COLUMN_TYPE: R
	 * goes to return, D goes to display, and any other value (including null) goes to sort. Fresh
	 * values and filterValues lists are filled later by fetchLov.
	 */
	private void fetchLovColumns(LovBean bean) {
		bean.setDisplayColumns(new ArrayList<LovColumnBean>());
		bean.setReturnColumns(new ArrayList<LovColumnBean>());
		bean.setSortColumns(new ArrayList<LovColumnBean>());
		List<? extends Object> list = getHomeJdbcTemplate().queryForList("AM#LovColumns#Select",1, new Object[]{new Integer(bean.getLovId())});
		String columnName = "" ;
		for (Object obj : list) {
			@SuppressWarnings("unchecked")
			Map lom = (Map) obj;
			LovColumnBean columnBean = new LovColumnBean();
			columnName = (String)lom.get("COLUMN_NAME");
			// Both branches set the same value, so null or blank names pass through unchanged.
			if(columnName!=null && columnName.trim().length()>0)
				columnBean.setColumnName(columnName);
			else 
				columnBean.setColumnName(columnName);
			columnBean.setColumnTitle((String)lom.get("COLUMN_TITLE"));
			columnBean.setColumnType((String)lom.get("COLUMN_TYPE"));
			columnBean.setValues(new ArrayList());
			columnBean.setFilterValues(new ArrayList());
			
			if("R".equals(lom.get("COLUMN_TYPE"))) {
				bean.getReturnColumns().add(columnBean);
			} else if("D".equals(lom.get("COLUMN_TYPE"))){
				bean.getDisplayColumns().add(columnBean);
			} else {
				bean.getSortColumns().add(columnBean);
			}
		}
	}
	
	/**
	 * Maps TABLE_ALIAS to its table name, prefixing META_SCHEMA_NAME unless it is null or, after
	 * trimming, equals AM in any case. A repeated alias overwrites the earlier entry.
	 */
	private void fetchLovTables(LovBean bean){
		bean.setLovTables(new HashMap<String, String>());
		List<? extends Object> list = getHomeJdbcTemplate().queryForList("AM#LovTables#Select",1, new Object[]{new Integer(bean.getLovId())});
		String tableName = null;
		for (Object obj : list) {
			Map lom = (Map) obj;
			tableName = null;
			if(lom.get("META_SCHEMA_NAME")!=null && !"AM".equalsIgnoreCase(lom.get("META_SCHEMA_NAME").toString().trim())){
				tableName = lom.get("META_SCHEMA_NAME")+"."+lom.get("META_TABLE_NAME");
			}else{
				tableName = (String)lom.get("META_TABLE_NAME");
			}
			bean.getLovTables().put((String) lom.get("TABLE_ALIAS"), tableName);
		}
	}

	@Override
	public void fetchLov(LovBean bean, int targetRepId) throws Exception {
		
		String username=null;
		String appsDbOwner=null;
		setPlatformSpecificLov(bean, targetRepId);
		generateLovSQL(bean, targetRepId);
		
		// <ARGS markers are resolved by getLovFilterStatement before the named parameters are
		// substituted.
		if (bean.getLovSQL().indexOf("<ARGS") != -1)
		{
			String strSql = getLovFilterStatement(
					bean.getLovSQL(), bean.getLovParamsMap(), bean.getLoginUserId(),targetRepId);
			bean.setLovSQL(strSql);
		}

		if (bean.getLovParams() !=null && bean.getLovParams().size() !=0){
			String lovSQL = replaceParamsMap(bean.getLovSQL(), bean.getLovParamsMap(), false);
			lovSQL=lovSQL.replace(":GLOBAL.AMUID", String.valueOf(bean.getLoginUserId()));
			bean.setLovSQL(lovSQL);
		}
		// :GLOBAL.AMUID is replaced with the login user id even when the LOV has no parameters.
		bean.setLovSQL(bean.getLovSQL().replace(":GLOBAL.AMUID", String.valueOf(bean.getLoginUserId())));
                System.err.println("LOV QUERY :"+bean.getLovSQL());
		List<? extends Object> list=null;
		
		//replace schema name
		if (bean.getProductFamilyVersionId() == 0)
		{
			AMHomeDAO homeDAO=(AMHomeDAO)AMBeanFactory.get("amhomeDao");
			username=homeDAO.getAMHome().getSid()+".dbo";
			if(username!=null)
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.", username+"."));
			else
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), "AM.", ""));
			
			// Each :GLOBAL.SYSDATE and :GLOBAL.GETDATE() becomes a ? bound to the current date.
			// For example, one of each gives count 2 and two date arguments, and since all
			// arguments hold the same value, their order does not matter.
			int sysdateCount = StringUtils.countOccurrencesOf(bean.getLovSQL(),":GLOBAL.SYSDATE");
			int getDateCount = StringUtils.countOccurrencesOf(bean.getLovSQL(),":GLOBAL.GETDATE()");
			int count=sysdateCount+getDateCount;
			
			if(count>0){
				bean.setLovSQL(bean.getLovSQL().replace(":GLOBAL.SYSDATE","?"));
				bean.setLovSQL(bean.getLovSQL().replace(":GLOBAL.GETDATE()","?"));
				Object[] args = new Object[count] ;
				for (int i=0; i< count; i++)
					args[i] = DateUtil.getCurrentDate() ;
				list= getHomeJdbcTemplate().queryForList(bean.getLovSQL(),args);
			}else{
				list= getHomeJdbcTemplate().queryForList(bean.getLovSQL());
			}
		
		}
		else
		{
			// Any other version runs on the apps template of the target repository. The username
			// is qualified with the owner unless it already contains ".owner", so "CLIENT" with
			// "dbo" becomes "CLIENT.dbo".
			JdbcTemplate appsJdbcTemplate = JdbcTemplateFactory.getJdbcTemplateForApps(targetRepId);
			//Loading Apps UserName from context as it is
	    	DataRepositoryDAO repDAO= (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
	    	username=repDAO.getRepositoryAttributeValue("APPS_USERNAME",targetRepId).getAttributeValue();
			String actualUsername = username;
	    	appsDbOwner=repDAO.getRepositoryAttributeValue("APPS_DATABASE_OWNER",targetRepId).getAttributeValue();
	    	if(!username.contains("."+appsDbOwner)){
	    		username=username+"."+appsDbOwner;
	    	}	    	
			if(username!=null){
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "AM.", username+"."));
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), SYSADM_DOT, username+"."));
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "SIEBEL.", username+"."));
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "DELTEK.", username+"."));
				bean.setLovSQL(replaceSchemaPrefix(bean.getLovSQL(), "DX_SCHEMA.", username+"."));
				// If the SQL still holds the bare username but not the qualified one, those bare
				// prefixes are qualified.
				if(bean.getLovSQL().contains(actualUsername) && !bean.getLovSQL().contains(username)){
					bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), actualUsername+".", username+"."));
				}
			}else{
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), SYSADM_DOT, ""));
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), "SIEBEL.", ""));
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), "DELTEK.", ""));
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), "AM.", ""));
				bean.setLovSQL(StringUtil.replaceAll(bean.getLovSQL(), "DX_SCHEMA.", ""));
			}
			//replace schema name End
	    	list= appsJdbcTemplate.queryForList(bean.getLovSQL());
		}
		
		// Each row is copied into a HashMap keyed by result label, and each value is also appended
		// to the display and return column beans found by that label, so their value lists follow
		// row order.
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (Object obj : list) {
			Map lom =(Map) obj;
			Iterator<? extends Object> iter = lom.keySet().iterator();
			HashMap<String, Object> row = new HashMap<String, Object>();
			while (iter.hasNext()) {
				String colName = (String) iter.next();
				row.put(colName, lom.get(colName));
				LovColumnBean colBean = bean.getDisplayColumnByNameForSqlServer(colName);
				if (colBean != null){
					colBean.getValues().add(lom.get(colName));
					colBean.getFilterValues().add(lom.get(colName));
				}
				colBean = bean.getReturnColumnByNameForSqlServer(colName);
				if (colBean != null){
					colBean.getValues().add(lom.get(colName));
					colBean.getFilterValues().add(lom.get(colName));
				}
			}
			rows.add(row);
		}
		bean.setRows(rows);
		// With exactly one row, the first display and return values are preselected, which needs
		// at least one column of each kind.
		if(list.size()==1) {
			bean.setSelectedDisplayValue(bean.getDisplayColumns().get(0).getValues().get(0));
			bean.setSelectedReturnValue(bean.getReturnColumns().get(0).getValues().get(0));
		}
	
	}

	
    /**
     * Passes TO_CHAR and TO_DATE to SQLTextUtil.replaceSpecialFunction with their variant names.
     * With a non-zero repository id, it prefixes the listed functions with staging schema.owner
     * and maps source prefixes to apps schema.owner. Finally it turns whole-word SYSDATE into
     * GETDATE(). An attribute lookup failure becomes a RuntimeException.
     */
    private String getDbStatement(String stmt, Integer targetRepId) 
    {
    	String newStmt = stmt;
    	newStmt = SQLTextUtil.replaceSpecialFunction(newStmt, "TO_CHAR", "TO_CHAR_INT", "TO_CHAR_DATE");
		newStmt = SQLTextUtil.replaceSpecialFunction(newStmt, "TO_DATE", "TO_DATE_INT", "TO_DATE_CHAR");

		DataRepositoryDAO repDAO= (DataRepositoryDAO)AMBeanFactory.get("dataRepositoryDAO");
		String schemaName="";
		String appsSchemaName="";
		String STAGING_DATABASE_OWNER="";
		String APPS_DATABASE_OWNER="";
		try{
			if (targetRepId != null && targetRepId != 0)
			{
				schemaName = repDAO.getRepositoryAttributeValue(STAGING_SCHEMA_NAME,targetRepId).getAttributeValue();
				STAGING_DATABASE_OWNER=repDAO.getRepositoryAttributeValue("STAGING_DATABASE_OWNER",targetRepId).getAttributeValue();
				if(STAGING_DATABASE_OWNER!=null && STAGING_DATABASE_OWNER.trim().length()>0)
					schemaName=schemaName+"."+STAGING_DATABASE_OWNER; 
				
				appsSchemaName = repDAO.getRepositoryAttributeValue("APPS_USERNAME",targetRepId).getAttributeValue();
				APPS_DATABASE_OWNER=repDAO.getRepositoryAttributeValue("APPS_DATABASE_OWNER",targetRepId).getAttributeValue();	
				if(APPS_DATABASE_OWNER!=null && APPS_DATABASE_OWNER.trim().length()>0){
					appsSchemaName=appsSchemaName+"."+APPS_DATABASE_OWNER;
				}
				newStmt = replaceDBOwner(newStmt, schemaName);
				newStmt = fixSourceSchemaNameInStatement(newStmt, appsSchemaName);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException("Error retrieving the schema name from: "+ e) ;
		}
		newStmt = replaceVariable(newStmt, "SYSDATE", "GETDATE()");
		System.out.println("statement is "+newStmt);
		return newStmt ;
    }

    /**
     * For each name in gFunctionList, the pattern needs a preceding character that is neither a
     * dot nor a word character, so calls that are already qualified are skipped. The name must be
     * followed by a space or "(" and run to a ")"; StringUtil then inserts "dbOwner." at each
     * match.
     */
    private static String replaceDBOwner(String stmt, String dbOwner)
    {
    	String newStmt = stmt ;
    	new StringBuffer();
    	for (String function : gFunctionList)
    	{
			String functionPattern = "((([^\\.\\w]))"+function+"((\\s|\\(){1}([^\\)])*\\)))";
			newStmt = StringUtil.insertMatchingStringBeforeRegex(newStmt, functionPattern, dbOwner + ".", function);
    	}
    	
    	return newStmt;
    }
    
    
	/**
	 * Function names that replaceDBOwner qualifies with the staging schema, tried in this order.
	 */
	private static List<String> gFunctionList = new ArrayList<String>();
	
	static
	{
		gFunctionList.add("TO_DATE_INT");
		gFunctionList.add("TO_DATE_CHAR");
		gFunctionList.add("ADD_MONTHS");
		gFunctionList.add("TO_CHAR_INT");
		gFunctionList.add("TO_CHAR_DATE");
		gFunctionList.add("TRUNC");
		gFunctionList.add("TO_NUMBER");
		gFunctionList.add("CEIL");
		gFunctionList.add("MOD");
		gFunctionList.add("SUBSTR");
		gFunctionList.add("RPAD");
		gFunctionList.add("LPAD");
		gFunctionList.add("INITCAP");
		gFunctionList.add("INSTR");
		gFunctionList.add("CONCAT");
		gFunctionList.add("NEXT_DAY");
		gFunctionList.add("TO_YEAR");
	}
	
	private static List<String> specialFunctionList = new ArrayList<String>();
	
	static
	{
		specialFunctionList.add("TO_CHAR");
		specialFunctionList.add("TO_DATE");
	}
	
	
    /**
     * Matches on word boundaries: "SYSDATE" becomes "GETDATE()", but "MY_SYSDATE" is left alone
     * because the underscore counts as a word character.
     */
    private static String replaceVariable(String stmt, String originalVariableName, String newVariableName)
    {
    	String pattern ="\\b"+originalVariableName+"\\b";
		String newStmt = StringUtil.replaceRegexIgnoreCase(stmt, pattern, originalVariableName, newVariableName);
		return newStmt;
    }
    
    /**
     * Example with "CLIENT.dbo": "SYSADM.EMP" becomes "CLIENT.dbo.EMP". schemaNameTwice is
     * "CLIENT.CLIENT.dbo", which collapses text that already carried the client prefix. With no
     * dot in the name, the prefix is empty and that replace changes nothing.
     */
    private String fixSourceSchemaNameInStatement(String statement, String sourceSchemaName)
    {
    	//To replace syscom.emp -> clientname.sysdbaname.emp
    	String stmt = statement ;
    	stmt = StringUtil.replaceAllIgnoreCase(statement.toString(), SYSADM_DOT, sourceSchemaName+".");
    	stmt = StringUtil.replaceAllIgnoreCase(stmt, "SIEBEL.", sourceSchemaName+".");
    	stmt = StringUtil.replaceAllIgnoreCase(stmt, "DELTEK.", sourceSchemaName+".");
    	String schemaNameTwice = sourceSchemaName.substring(0 , sourceSchemaName.indexOf(".")+1)+sourceSchemaName ;
    	stmt = StringUtil.replaceAll(stmt, schemaNameTwice, sourceSchemaName);
    	return stmt;
    }
   
    /**
     * Prints a sample string after the DBO. case replacement and after the same DISTINCT cut used
     * in generateLovSQL, with no database access.
     */
    public static void main(String[] args) throws Exception
    {

    	String test="distinct DBO  DBO.TO_char(A.OPEN_PERIOD)";
    	test=StringUtil.replaceAllIgnoreCase(test, "DBO.", "dbo.");
    	System.out.println(test);
		test=test.toUpperCase().contains("DISTINCT")?
				test.substring(test.toUpperCase().indexOf("DISTINCT")+8, test.length()):
					test;
		System.out.println(test);
    }
    
}
