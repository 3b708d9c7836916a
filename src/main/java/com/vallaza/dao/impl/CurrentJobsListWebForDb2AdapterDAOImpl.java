/*
 * Builds and runs the job-list queries in the DB2 syntax, overriding the generic job-list data
 * access class. Each buildQuery method returns a map with a "sqlMain" select and a "sqlCount"
 * count. The select ends in ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY, where &top is a
 * placeholder for the row limit. Date filters put their bounds into the same map under named keys.
 * getCurrentJobs and getTotalNoOfJobs then run those statements, binding the non-null timestamps
 * in a fixed order that must match the order in which the builders append their ? placeholders.
 * getCurrentJobStepLogs separately reads a job step's log rows, either all of them or only the
 * last N.
 */
package com.vallaza.dao.impl;

import com.vallaza.domain.impl.JobBean;
import com.vallaza.domain.impl.JobStepLogBean;
import com.vallaza.domain.impl.SearchJobsBean;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Overrides only the statement text, the placeholder handling and the bind order of the parent
 * job-list DAO. The JDBC template and the platform id used below come from the parent class.
 */
public class CurrentJobsListWebForDb2AdapterDAOImpl extends CurrentJobsListWebDAOImpl {

	SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");

	@Override
	public List<JobBean> getCurrentJobs(int from, int to, String sql, Timestamp startDateEndTime, Timestamp startDateStartTime,
									  Timestamp compDateEndTime, Timestamp compDateStartTime,Timestamp yestrdayEndTime,Timestamp yestrdayStartTime){
		
		// Strips the &top row-limit placeholder that the builders leave in the select text, so the
		// placeholder text does not reach the database. The from and to arguments are not used to
		// page the result.
		sql = sql.replace("&top","");
		
		// Counts the non-null timestamps so the argument array has exactly one slot per bound
		// value. A null bound is treated as absent, not as a SQL NULL value.
		int count = 0;
		if(startDateEndTime != null)
			count++;
		if(startDateStartTime != null)
			count++;
		
		if(compDateEndTime != null)
			count++;
		if(compDateStartTime != null)
			count++;
		
		if(yestrdayEndTime != null)
			count++;

		if(yestrdayStartTime != null)
			count++;
			
		Object args[] = new Object[count];
		int i= 0;
		// The bind order is start-date lower/upper, then completion-date lower/upper, then
		// yesterday lower/upper. This mirrors the builders, which append the start-date BETWEEN
		// before the completion-date BETWEEN. Each pair binds its start time before its end time,
		// the reverse of the parameter list. Example: with only a start-date filter, args is
		// [startDateStartTime, startDateEndTime], filling "START_DATE BETWEEN ? AND ?" in that
		// order.
		if(startDateStartTime != null){
			args[i] = startDateStartTime;
			i++;
		}
		if(startDateEndTime != null){
			args[i] = startDateEndTime;
			i++;
		}
		if(compDateStartTime != null){
			args[i] = compDateStartTime;
			i++;
		}
		if(compDateEndTime != null){
			args[i] = compDateEndTime;
			i++;
		}
		if(yestrdayStartTime != null){
			args[i] = yestrdayStartTime;
			i++;
		}
		if(yestrdayEndTime != null){
			args[i] = yestrdayEndTime;
			i++;
		}
		// Runs the select with the positional arguments and maps each row to a JobBean. The
		// statement must expose the JOB_ID, STATUS_CODE, USER_NAME, START_DATE, COMPLETION_DATE
		// and JOB_NAME columns, which the builders' select lists provide.
		List<JobBean> jobBeanList = (ArrayList)getAmJdbcTemplate().query(sql,args,
		  new RowMapper() {
	          public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	        	  JobBean jobBeanObj = new JobBean();
	            	// Under standard JDBC, getInt yields 0 for a SQL NULL, while getTimestamp
	            	// yields null, so a job that has not completed gets a null completion date.
	            	jobBeanObj.setJobId(rs.getInt("JOB_ID"));  
	            	jobBeanObj.setStatusCode(rs.getString("STATUS_CODE"));
	            	jobBeanObj.setUserName(rs.getString("USER_NAME"));
	            	jobBeanObj.setStartDate(rs.getTimestamp("START_DATE"));
	            	jobBeanObj.setCompletionDate(rs.getTimestamp("COMPLETION_DATE"));
	            	jobBeanObj.setName(rs.getString("JOB_NAME"));
	          
	            return jobBeanObj;
	          }
		  });
		
		return jobBeanList;
		  
	  
  }
	
	@Override
	public int getTotalNoOfJobs(String sql, Timestamp startDateEndTime, Timestamp startDateStartTime,
									  Timestamp compDateEndTime, Timestamp compDateStartTime,Timestamp yestrdayEndTime,Timestamp yestrdayStartTime){
		// Uses the same counting and bind order as getCurrentJobs, so a count statement built
		// alongside a select receives identical bounds. The count text carries no &top
		// placeholder, so no replacement is done here.
		int count = 0;
		if(startDateEndTime != null)
			count++;
		if(startDateStartTime != null)
			count++;
		
		if(compDateEndTime != null)
			count++;
		if(compDateStartTime != null)
			count++;
		
		if(yestrdayEndTime != null)
			count++;

		if(yestrdayStartTime != null)
			count++;
			
		Object args[] = new Object[count];
		int i= 0;
		if(startDateStartTime != null){
			args[i] = startDateStartTime;
			i++;
		}
		if(startDateEndTime != null){
			args[i] = startDateEndTime;
			i++;
		}
		if(compDateStartTime != null){
			args[i] = compDateStartTime;
			i++;
		}
		if(compDateEndTime != null){
			args[i] = compDateEndTime;
			i++;
		}
		if(yestrdayStartTime != null){
			args[i] = yestrdayStartTime;
			i++;
		}
		if(yestrdayEndTime != null){
			args[i] = yestrdayEndTime;
			i++;
		}
		
		// Stays 0 when the query yields no row, because the EmptyResultDataAccessException is
		// caught and ignored.
		Integer jobCount = new Integer(0);
		try{
			jobCount = (Integer)getAmJdbcTemplate().queryForObject(sql,args,Integer.class);
		}catch(EmptyResultDataAccessException e){
			
		}
		return jobCount;
		  
	  
  }

	
	
	  /** 
     * This method will build the query to search the 
     * jobs matching the criteria in search jobs bean
     * @param seacrhJobBean
     * @return sql query for search Amjobs table
     */
    @Override
    public HashMap<String, Object> buildQueryForButtonSearch( SearchJobsBean seacrhJobBean){
    	// Collects the finished select under "sqlMain", the count under "sqlCount" and any date
    	// bounds under their own keys. Both SQL keys are put on every path, with a null value when
    	// no search criterion was given.
    	HashMap<String, Object> queriesMap = new HashMap<>();
    	StringBuffer sqlBuffrQuick = null ;
    	StringBuffer sqlMain = null ;
    	StringBuffer countSqlBuffr = null ;
    	StringBuffer sqlBuffrAdvanced =     new StringBuffer();
    	// The quick search is started only when at least one of the five value fields is
    	// non-empty. Otherwise the quick and count buffers stay null, and each later quick-search
    	// block is skipped because it needs a non-empty value as well.
    	if(((seacrhJobBean.getStatusValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getStatusValue()) ))||
    		((seacrhJobBean.getCompletionDateValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue()))) || 
  			((seacrhJobBean.getProgramValue() != null)&& !("".equalsIgnoreCase(seacrhJobBean.getProgramValue()))) || 
  			 ((seacrhJobBean.getStartDateValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getStartDateValue()))) || 
  			((seacrhJobBean.getSubmittedByValue() != null) &&!("".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue()))))
  		{
    	 countSqlBuffr = new StringBuffer("SELECT COUNT(*) FROM AM_JOBS A ,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
    	  sqlMain = new StringBuffer();
    	  sqlBuffrQuick=    new StringBuffer("SELECT JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
  		}
		  // A non-empty value here implies the buffers were created above, so the appends cannot
		  // hit a null buffer. Any operator other than EQ, including unknown ones, produces a
		  // not-equal test.
		  if(!("".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())) && (seacrhJobBean.getSubmittedByValue() != null) &&
		    (seacrhJobBean.getSubmittedBy() != null) && !("".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())))
		  {
			if("EQ".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())) {
				 sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID = "); 
				 countSqlBuffr.append(" AND A.CREATED_BY_AMUID = ");
			  }
			  else {
				  sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID != "); 
				  countSqlBuffr.append(" AND A.CREATED_BY_AMUID != ");
			  }
			  // only numeric user ids go into the query unquoted
			  String submittedByValue = seacrhJobBean.getSubmittedByValue();
			  // An untrimmed value passes the check if its trimmed form is an optional minus sign
			  // and digits. Such a value is appended as is; otherwise the literal NULL is used.
			  // Example: "abc" gives "CREATED_BY_AMUID = NULL", which under SQL comparison rules
			  // matches no row, and "!= NULL" matches none either.
			  if(!submittedByValue.trim().matches("-?\\d+")) {
				  submittedByValue = "NULL";
			  }
		 	  sqlBuffrQuick.append(submittedByValue);
			  countSqlBuffr.append(submittedByValue);
			 }
		 	if(!("".equalsIgnoreCase(seacrhJobBean.getProgramValue())) && (seacrhJobBean.getProgramValue() != null) &&
		 		 (seacrhJobBean.getProgram() != null) && !("".equalsIgnoreCase(seacrhJobBean.getProgram()))){
		 		if("EQ".equalsIgnoreCase(seacrhJobBean.getProgram())) 
		 		{
		 			// DEFN_ID is compared as a quoted string literal. Embedded quotes in the value
		 			// are doubled, so O'Neil is written as 'O''Neil', and the value is trimmed.
		 			sqlBuffrQuick.append(" AND A.DEFN_ID  ='"); 
		 			countSqlBuffr.append(" AND A.DEFN_ID  ='"); 
		 		}
		 		else 
		 		{
		 			sqlBuffrQuick.append(" AND A.DEFN_ID != '");
		 			countSqlBuffr.append(" AND A.DEFN_ID != '");
		 		}
		 		if( seacrhJobBean.getProgramValue() != null ){
		 		sqlBuffrQuick.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
		 		countSqlBuffr.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
		 		}
		 		else {
		 			sqlBuffrQuick.append(seacrhJobBean.getProgramValue());
		 			countSqlBuffr.append(seacrhJobBean.getProgramValue());
		 		}
		 		sqlBuffrQuick.append("'");
		 		countSqlBuffr.append("'");
		 	}
		  // The date text is parsed with the day, abbreviated month and year pattern, and
		  // DateUtil.getFromToDate turns it into the two bounds of a range. Text that does not
		  // parse makes the whole build fail with an IllegalArgumentException. The date is parsed
		  // even if no operator is set, but no condition is added in that case.
		  if(!("".equalsIgnoreCase(seacrhJobBean.getStartDateValue())) && (seacrhJobBean.getStartDateValue() != null) )
		  {  
			  Timestamp[] timeStamps = null;
              Timestamp endTime = null;
              Timestamp startTime = null;
              
              try {                     
                     Date startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getStartDateValue()); // Start Date Value
                     timeStamps = DateUtil.getFromToDate(startDate);                      
                     startTime = timeStamps[0];
                     endTime = timeStamps[1];                      
              }catch(ParseException exception)
              {
                     throw new IllegalArgumentException("Invalid start date value", exception);
              }
              if( (seacrhJobBean.getStartDate() != null) && !("".equalsIgnoreCase(seacrhJobBean.getStartDate())) )
              {
                     // EQ keeps jobs whose start date lies within the range; any other operator
                     // excludes them. The lower bound is stored under "startDateStartTime" and the
                     // upper under "startDateEndTime", for the two ? placeholders in that order.
                     if("EQ".equalsIgnoreCase(seacrhJobBean.getStartDate())) 
                     {
                    	 sqlBuffrQuick.append(" AND A.START_DATE BETWEEN  ?"); 
                    	 countSqlBuffr.append(" AND A.START_DATE  BETWEEN  ?");
                     }
                     else
                   {
                    	 sqlBuffrQuick.append(" AND A.START_DATE NOT BETWEEN ?");
                    	 countSqlBuffr.append(" AND A.START_DATE NOT BETWEEN ?");
                   }
                     if(startTime != null)
                     {
                            queriesMap.put("startDateStartTime",startTime);
                     }
                     if(endTime != null)
                     {
                 sqlBuffrQuick.append(" AND ? ");
                 countSqlBuffr.append(" AND ? ");
                            queriesMap.put("startDateEndTime",endTime);
                     }
              }
			}
		  // Works like the start-date block but on COMPLETION_DATE, storing its bounds under
		  // "endDateStartTime" and "endDateEndTime". Because this block runs after the start-date
		  // block, its placeholders come second in the statement.
		  if(!("".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue())) && (seacrhJobBean.getCompletionDateValue() != null))
		  {
			  Timestamp[] timeStamps = null;
              Timestamp endTime = null;
              Timestamp startTime = null;
              
              try {                     
                     Date startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getCompletionDateValue()); // Completion Date Value
                     timeStamps = DateUtil.getFromToDate(startDate);                      
                     startTime = timeStamps[0];
                     endTime = timeStamps[1];                      
              }catch(ParseException exception)
              {
                     throw new IllegalArgumentException("Invalid completion date value", exception);
              }
              if( (seacrhJobBean.getCompletionDate() != null) && !("".equalsIgnoreCase(seacrhJobBean.getCompletionDate())) )
              {
                     if("EQ".equalsIgnoreCase(seacrhJobBean.getCompletionDate())) 
                     {
                    	 sqlBuffrQuick.append(" AND A.COMPLETION_DATE  BETWEEN ?"); 
                    	 countSqlBuffr.append(" AND A.COMPLETION_DATE  BETWEEN ?"); 
                     }
                     else
                   {
                    	 sqlBuffrQuick.append(" AND A.COMPLETION_DATE NOT BETWEEN ?");
                    	 countSqlBuffr.append(" AND A.COMPLETION_DATE NOT BETWEEN  ?");
                   }
                     if(startTime != null)
                     {
                            queriesMap.put("endDateStartTime",startTime);
                     }
                     if(endTime != null)
                     {
                sqlBuffrQuick.append(" AND ?");
                countSqlBuffr.append(" AND ?");
                            queriesMap.put("endDateEndTime",endTime);
                     }
              }
			}
		  String status = seacrhJobBean.getStatus();
		  String statusValue = seacrhJobBean.getStatusValue();
		  // The status operators are CT (contains), NC (does not contain), EW (ends with), EQ
		  // (equals), NE (not equal) and SW (starts with). Any other code adds no status
		  // condition. Quotes are doubled once before any branch. Example: SW with R gives
		  // "STATUS_CODE LIKE 'R%'", and EW with R gives "LIKE '%R'".
		  if( !("".equalsIgnoreCase(statusValue) )&& (statusValue != null ) && 
		    (status != null ) && !("".equalsIgnoreCase(status) ))
		  {		
			  statusValue = statusValue.replace("'", "''");
			  if("CT".equalsIgnoreCase(status)) {
				  sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
				  sqlBuffrQuick.append(statusValue);
				  sqlBuffrQuick.append("%'");
				  countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
				  countSqlBuffr.append(statusValue);
				  countSqlBuffr.append("%'");
			  }
			  else if("NC".equalsIgnoreCase(status))  
			  {
				  sqlBuffrQuick.append(" AND A.STATUS_CODE NOT LIKE '%");
		          sqlBuffrQuick.append(statusValue);
		          sqlBuffrQuick.append("%'");
		          countSqlBuffr.append(" AND A.STATUS_CODE NOT LIKE '%");
		          countSqlBuffr.append(statusValue);
		          countSqlBuffr.append("%'");
			  }
			  else if ("EW".equalsIgnoreCase(status))  
			 {
				 sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
		         sqlBuffrQuick.append(statusValue);
		         sqlBuffrQuick.append("'");
		         countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
		         countSqlBuffr.append(statusValue);
		         countSqlBuffr.append("'");
			 }
			 else if("EQ".equalsIgnoreCase(status))
			 {
				 sqlBuffrQuick.append(" AND A.STATUS_CODE = '");
		         sqlBuffrQuick.append(statusValue);
		         sqlBuffrQuick.append("'");
		         countSqlBuffr.append(" AND A.STATUS_CODE = '");
		         countSqlBuffr.append(statusValue);
		         countSqlBuffr.append("'");
			 }
			 else  if ("NE".equalsIgnoreCase(status))   
			 {
				 sqlBuffrQuick.append(" AND A.STATUS_CODE != '");
		         sqlBuffrQuick.append(statusValue);
		         sqlBuffrQuick.append("'");
		         countSqlBuffr.append(" AND A.STATUS_CODE != '");
		         countSqlBuffr.append(statusValue);
		         countSqlBuffr.append("'");
			 }
			 else if("SW".equalsIgnoreCase(status)) 
			 {
				 sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '");
				 sqlBuffrQuick.append(statusValue);
				 sqlBuffrQuick.append("%'");
				 countSqlBuffr.append(" AND A.STATUS_CODE LIKE '");
				 countSqlBuffr.append(statusValue);
				 countSqlBuffr.append("%'");
			 }
		}
		  // Repeats the entry test from the top of the method, so sqlMain is non-null exactly when
		  // the quick buffers exist. The quick select then gets its ordering and the &top
		  // placeholder, and the count statement gets neither.
		  if(((seacrhJobBean.getStatusValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getStatusValue()) ))||
		    	((seacrhJobBean.getCompletionDateValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue()))) || 
		  			((seacrhJobBean.getProgramValue() != null)&& !("".equalsIgnoreCase(seacrhJobBean.getProgramValue()))) || 
		  			 ((seacrhJobBean.getStartDateValue() != null) && !("".equalsIgnoreCase(seacrhJobBean.getStartDateValue()))) || 
		  			((seacrhJobBean.getSubmittedByValue() != null) &&!("".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue()))))
		  {
			  sqlBuffrQuick.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
			  sqlMain.append(sqlBuffrQuick.toString());
		  }
		 // A non-empty search-for value replaces the quick search entirely. sqlMain and the count
		 // buffer are rebuilt from scratch, so quick criteria in the same bean are dropped. Date
		 // bounds already put into the map stay there, even though the new statements contain no
		 // placeholders for them.
		 if((seacrhJobBean.getSearchForValue()!= null) && !("".equalsIgnoreCase(seacrhJobBean.searchForValue) ))
			{
			 sqlMain = new StringBuffer();
			 countSqlBuffr =    new StringBuffer("SELECT COUNT(*) FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
				sqlBuffrAdvanced.append("SELECT A.JOB_ID,A.STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			if((seacrhJobBean.getSearchFor() != null)&&!("".equalsIgnoreCase(seacrhJobBean.getSearchFor())) )
			{
	                   // Definition matches jobs whose definition name equals the value, through a
	                   // subquery on AM_DEFN. JobId applies the same digits-only rule as the
	                   // submitted-by filter, and JobName is an exact quoted match. Any other
	                   // search-for kind leaves only the join condition, which selects every job.
	                   if("Definition".equalsIgnoreCase(seacrhJobBean.getSearchFor())) {
	                	   sqlBuffrAdvanced.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
	                	   sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
	                	   sqlBuffrAdvanced.append("')");
	                	   countSqlBuffr.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
	                	   countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
	                	   countSqlBuffr.append("')");
	                   }
	                   if("JobId".equalsIgnoreCase(seacrhJobBean.getSearchFor())){ 
	                	   // only numeric job ids go into the query unquoted
	                	   String jobIdValue = seacrhJobBean.getSearchForValue();
	                	   if(!jobIdValue.trim().matches("-?\\d+")) {
	                		   jobIdValue = "NULL";
	                	   }
	                	   sqlBuffrAdvanced.append(" AND A.JOB_ID = ");
	                	   sqlBuffrAdvanced.append(jobIdValue);
	                	   countSqlBuffr.append("  AND A.JOB_ID = ");
	                	   countSqlBuffr.append(jobIdValue);
	                   }
	                   if("JobName".equalsIgnoreCase(seacrhJobBean.getSearchFor()))
	                   {
	                	   sqlBuffrAdvanced.append(" AND A.JOB_NAME = '");
	                	   sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
	                	   sqlBuffrAdvanced.append("'");
	                	   countSqlBuffr.append("  AND A.JOB_NAME = '");
	                	   countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
	                	   countSqlBuffr.append("'");
	                   }
			}
			
		}
			 // This is the same test as the one that rebuilt sqlMain, so sqlMain is non-null
			 // whenever this append runs.
			 if((seacrhJobBean.getSearchForValue()!= null) && !("".equalsIgnoreCase(seacrhJobBean.searchForValue) ))
			{
				sqlBuffrAdvanced.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
				sqlMain.append(sqlBuffrAdvanced.toString());
	}
	        // When neither the quick nor the advanced search ran, both "sqlMain" and "sqlCount"
	        // are stored with null values, and callers must check for that before running them.
	        if(sqlMain != null)
	        {
	               String ss=sqlMain.toString();
	               queriesMap.put("sqlMain",ss);
	        }else
	        {
	               queriesMap.put("sqlMain",sqlMain);
	        }
	        if(countSqlBuffr != null)
	        {
	               queriesMap.put("sqlCount",countSqlBuffr.toString());
	        }else {
	            queriesMap.put("sqlCount",countSqlBuffr);
	     }
	return queriesMap;
}
    /** 
     * This method will build the query to search the 
     * paused and errored jobs of the given user
     * @param seacrhJobBean
     * @param userId
     * @return sql query for search Amjobs table
     */
    @Override
    public HashMap<String, Object> buildQueryForPreviousPandEJobs( SearchJobsBean seacrhJobBean,int userId){
    	// Lists the given user's jobs with status P or E. The search bean is not read. The user id
    	// is an int, so appending it as text can only insert digits and an optional minus sign.
    	HashMap<String, Object> queriesMap = new HashMap<>();
    
    	StringBuffer sqlBuffr = new StringBuffer("SELECT JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE " +
    	 " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		

    	sqlBuffr.append(" AND A.STATUS_CODE IN ('P','E') AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append((new Integer(userId)).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
		
		

    	StringBuffer sqlMainBuffr = new StringBuffer();
		// The count statement repeats the select's filters without the ordering and the &top
		// placeholder, so it counts every matching row, not just one page.
		StringBuffer countSqlBuffr =    new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " +
				" AND A.STATUS_CODE IN ('P','E') AND A.CREATED_BY_AMUID =  ");
		countSqlBuffr.append((new Integer(userId)).toString());
		
		sqlMainBuffr.append(sqlBuffr.toString());
        if(sqlMainBuffr != null)
        {
               queriesMap.put("sqlMain",sqlMainBuffr.toString());
        }else
        {
               queriesMap.put("sqlMain",sqlMainBuffr);
        }
        
        if(countSqlBuffr != null)
        {
               queriesMap.put("sqlCount",countSqlBuffr.toString());
        }else {
              queriesMap.put("sqlCount",countSqlBuffr);
        }
        
	return queriesMap;
    }
    
    /** 
     * This method will build the query to search the 
     * jobs of the given user which were created yesterday
     * @param seacrhJobBean
     * @param userId
     * @return sql query for search Amjobs table
     */
    @Override
    public HashMap<String, Object> buildQueryForAllYestrDayJobs( SearchJobsBean seacrhJobBean,int userId){
    	// Lists the given user's jobs created during the previous calendar day. Both the select
    	// and the count contain two ? placeholders, whose values are returned in the map next to
    	// the statements.
    	HashMap<String, Object> queriesMap = new HashMap<>();
    
    	StringBuffer sqlBuffr = new StringBuffer("SELECT JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE " +
    	 " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		

    	sqlBuffr.append(" AND A.CREATION_DATE BETWEEN ? AND ? AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append((new Integer(userId)).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
		
		

    	StringBuffer sqlMainBuffr = new StringBuffer();
		StringBuffer countSqlBuffr =    new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " +
				" AND A.CREATION_DATE  BETWEEN ? AND ?   AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append((new Integer(userId)).toString());
		
		Timestamp[] timeStamps = null;
        Timestamp yesterDayEndTime = null;
        Timestamp yesterDayStartTime = null;
        
        // Steps the current time back one day in the default time zone and calendar.
        // DateUtil.getFromToDate then turns that moment into the two bounds of the range. The
        // lower bound must be bound first, to match the "BETWEEN ? AND ?" order; getCurrentJobs
        // does this for its yesterday pair.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE,-1);
        Date today = cal.getTime();
        
        timeStamps = DateUtil.getFromToDate(today);                      
        yesterDayStartTime = timeStamps[0];
        yesterDayEndTime = timeStamps[1]; 
        
		sqlMainBuffr.append(sqlBuffr.toString());
        if(sqlMainBuffr != null)
        {
               queriesMap.put("sqlMain",sqlMainBuffr.toString());
        }else
        {
               queriesMap.put("sqlMain",sqlMainBuffr);
        }
        
        if(countSqlBuffr != null)
        {
               queriesMap.put("sqlCount",countSqlBuffr.toString());
        }else {
              queriesMap.put("sqlCount",countSqlBuffr);
        }
        queriesMap.put("yesterDayStartTime",yesterDayStartTime);
        queriesMap.put("yesterDayEndTime",yesterDayEndTime);
        
	return queriesMap;
    }
    
    /** 
     * This method will build the query to search the 
     * errored jobs of the given user
     * @param seacrhJobBean
     * @param userId
     * @return sql query for search Amjobs table
     */
    @Override
    public HashMap<String, Object> buildQueryForAllErrored( SearchJobsBean seacrhJobBean,int userId){
    	// Lists the given user's jobs with status E, with a matching count that has no ordering or
    	// row limit.
    	HashMap<String, Object> queriesMap = new HashMap<>();
    
    	StringBuffer sqlBuffr = new StringBuffer("SELECT JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE " +
    	 " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		

    	sqlBuffr.append(" AND  A.STATUS_CODE = 'E' AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append((new Integer(userId)).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
		
		

    	StringBuffer sqlMainBuffr = new StringBuffer();
		StringBuffer countSqlBuffr =    new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " +
				" AND  A.STATUS_CODE = 'E' AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append((new Integer(userId)).toString());
		
		sqlMainBuffr.append(sqlBuffr.toString());
        if(sqlMainBuffr != null)
        {
               queriesMap.put("sqlMain",sqlMainBuffr.toString());
        }else
        {
               queriesMap.put("sqlMain",sqlMainBuffr);
        }
        
        if(countSqlBuffr != null)
        {
               queriesMap.put("sqlCount",countSqlBuffr.toString());
        }else {
              queriesMap.put("sqlCount",countSqlBuffr);
        }
        
	return queriesMap;
    }
    
    /** 
     * This method will build the query to search the 
     * paused jobs of the given user
     * @param seacrhJobBean
     * @param userId
     * @return sql query for search Amjobs table
     */
    @Override
    public HashMap<String, Object> buildQueryForAllPaused( SearchJobsBean seacrhJobBean,int userId){
    	// Lists the given user's jobs with status P, with a matching count that has no ordering or
    	// row limit.
    	HashMap<String, Object> queriesMap = new HashMap<>();
    
    	StringBuffer sqlBuffr = new StringBuffer("SELECT JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE " +
    	 " FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		

    	sqlBuffr.append(" AND  A.STATUS_CODE = 'P' AND A.CREATED_BY_AMUID = ");
		sqlBuffr.append((new Integer(userId)).toString());
		sqlBuffr.append(" ORDER BY JOB_ID DESC FETCH FIRST &top ROWS ONLY");
		
		

    	StringBuffer sqlMainBuffr = new StringBuffer();
		StringBuffer countSqlBuffr =    new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID " +
				" AND  A.STATUS_CODE = 'P' AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append((new Integer(userId)).toString());
		
		sqlMainBuffr.append(sqlBuffr.toString());
        if(sqlMainBuffr != null)
        {
               queriesMap.put("sqlMain",sqlMainBuffr.toString());
        }else
        {
               queriesMap.put("sqlMain",sqlMainBuffr);
        }
        
        if(countSqlBuffr != null)
        {
               queriesMap.put("sqlCount",countSqlBuffr.toString());
        }else {
              queriesMap.put("sqlCount",countSqlBuffr);
        }
        
	return queriesMap;
    }
    /** 
     * This method will return the log entries of the given job step,
     * all of them or the last lineNo entries
     * @param jobStepId
     * @param lineNo
     * @return List of Amlog entry objects 
     */
    @Override
    public List<JobStepLogBean> getCurrentJobStepLogs(int jobStepId,int lineNo){
        List<JobStepLogBean> lstJobStepLogBean = null;

        // One formatter is created per call and shared by the row mappers below, producing
        // day-month-year and 24-hour time followed by the time zone.
        SimpleDateFormat sdfObjDateTime = new SimpleDateFormat();
    	sdfObjDateTime.applyPattern("dd-MMM-yyyy HH:mm:ssz");
        
        try {
        	// A lineNo of 0 runs the named statement that returns every log entry of the step. Any
        	// other value, negative ones included, fetches the line-limited statement text and
        	// puts lineNo in place of &top.
        	if(lineNo == 0){
        lstJobStepLogBean = (ArrayList)amJdbcTemplate.query("AM#CURRENT_JOB_STEP_LOG#SELECT",homePlatformId,
			new Object[] {Integer.valueOf(jobStepId)}, new RowMapper() {
         public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
           
            	JobStepLogBean objJobStepLogBean = new JobStepLogBean();
            	objJobStepLogBean.setJobStepLogId(rs.getInt("JOB_STEP_LOG_ID"));  
            	objJobStepLogBean.setJobStepId(rs.getInt("JOB_STEP_ID"));
            	objJobStepLogBean.setLogText(rs.getString("LOG_TEXT"));
            	// The same LOG_DATE column feeds both a date value and a formatted date-time
            	// string.
            	objJobStepLogBean.setLogDate(rs.getDate("LOG_DATE"));
            	objJobStepLogBean.setLogDateTime(sdfObjDateTime.format(rs.getTimestamp("LOG_DATE")));
         
          
            return objJobStepLogBean;
          }
	  });
        	}else{
        	
        		 // The statement text is fetched first because its &top row limit must be replaced
        		 // before the query runs. Example: lineNo 50 turns &top into 50.
        		 String sql = amJdbcTemplate.getStatement("AM#CURRENT_JOB_STEP_LOG_FOR_LINE_NO#SELECT",homePlatformId);
        		 sql = sql.replace("&top",String.valueOf(lineNo));
        		 
        		List<JobStepLogBean> lstJobStepLogBean1 = (ArrayList)amJdbcTemplate.query(sql,
    			new Object[] {Integer.valueOf(jobStepId)}, new RowMapper() {
                 public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                   
                    	JobStepLogBean objJobStepLogBean = new JobStepLogBean();
                    	objJobStepLogBean.setJobStepLogId(rs.getInt("JOB_STEP_LOG_ID"));  
                    	objJobStepLogBean.setJobStepId(rs.getInt("JOB_STEP_ID"));
                    	objJobStepLogBean.setLogText(rs.getString("LOG_TEXT"));
                    	objJobStepLogBean.setLogDate(rs.getDate("LOG_DATE"));
                    	objJobStepLogBean.setLogDateTime(sdfObjDateTime.format(rs.getTimestamp("LOG_DATE")));
                 
                  
                    return objJobStepLogBean;
                  }
        	  });
        		// reverse the fetched entries
        		lstJobStepLogBean = new ArrayList<JobStepLogBean>();
        		// Copies the fetched rows in reverse order. Example: rows A, B, C as returned by
        		// the statement come back as C, B, A.
        		for(int i=lstJobStepLogBean1.size();i>0;i--){
        			 lstJobStepLogBean.add(lstJobStepLogBean1.get(i-1));
        			
        		}
        	}
		  
         
        }catch(EmptyResultDataAccessException e){}
		// Stays null if an EmptyResultDataAccessException was thrown, so callers must handle a
		// null list as well as an empty one.
		return lstJobStepLogBean;
      }

    
}
