/*
 * Builds and runs job-list queries against the AM_JOBS and AM_USERS tables, and reads job step log
 * lines. The buildQuery methods return a map whose "sqlMain" and "sqlCount" entries hold a row
 * query and its matching COUNT(*) query. Some of them also store Timestamp bounds under fixed
 * keys, one for each "?" placeholder they write. getCurrentJobs and getTotalNoOfJobs take that SQL
 * plus up to six timestamps, bind the non-null ones in start-date, completion-date, creation-date
 * order, and return mapped JobBean rows or a count. getCurrentJobStepLogs works on its own, with
 * either a named statement or one whose "&top " token becomes a TOP n limit.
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
 * Overrides the query builders and runners of CurrentJobsListWebDAOImpl with SQL written in SQL
 * Server syntax, such as TOP; the JDBC template comes from the parent through getAmJdbcTemplate()
 * and the amJdbcTemplate field.
 */
public class CurrentJobsListWebForMicrosoftSqlServerDAOImpl extends
		CurrentJobsListWebDAOImpl {
	SimpleDateFormat sdf=new SimpleDateFormat("dd-MMM-yyyy");
	
	/**
	 * Runs a row query produced by one of the buildQuery methods with its date placeholders bound,
	 * and maps each row to a JobBean holding id, status, user, name and both dates.
	 */
	@Override
	public List<JobBean> getCurrentJobs(int limit, int countValue, String sql,Timestamp queryStartDateEnd, 
								Timestamp queryStartDateStart, Timestamp queryCompDateEnd,
								Timestamp queryCompDateStart,Timestamp queryYesDateEnd,Timestamp queryYesDateStart) {
		
		// The builders emit "SELECT TOP &top ..."; removing the token leaves a plain SELECT that
		// returns every matching row, since SQL Server cannot parse "TOP &top".
		sql=sql.replace("TOP &top", "");
		// Sizes the argument array to the number of non-null bounds so it matches the count of "?"
		// markers the builders wrote; e.g. a query with only start-date bounds gets 2.
		int count=0;
		if(queryStartDateEnd!=null)
		  {count++;}
		if(queryStartDateStart!=null)
		  {count++;}
		if(queryCompDateEnd!=null)
		  {count++;}
		if(queryCompDateStart!=null)
		  {count++;}
		if(queryYesDateEnd!=null)
		  {count++;}
		if(queryYesDateStart!=null)
		  {count++;}
		int i=0;

		Object[] args=new Object[count];
		
		// Fills args in placeholder order: start-date range, then completion-date range, then
		// creation-date range, each lower bound before its upper bound, skipping nulls. With only
		// completion bounds set, args = [compStart, compEnd] and i ends at 2, equal to count.
		if(queryStartDateStart!=null){
			args[i]=queryStartDateStart;
			i++;}
		if(queryStartDateEnd!=null){
			args[i]=queryStartDateEnd;
			i++;}	
		if(queryCompDateStart!=null){	
			args[i]=queryCompDateStart;
			i++;}
		if(queryCompDateEnd!=null){	
			args[i]=queryCompDateEnd;
			i++;}
		if(queryYesDateStart!=null){	
			args[i]=queryYesDateStart;
			i++;}
		if(queryYesDateEnd!=null){
			args[i]=queryYesDateEnd;
			i++;}
		   
		// The raw RowMapper returns Object, and each element is a JobBean built below; the column
		// labels must match the builders' select list: JOB_ID, STATUS_CODE, USER_NAME, JOB_NAME,
		// START_DATE and COMPLETION_DATE.
		List<JobBean> jobBeanList = (ArrayList<JobBean>) getAmJdbcTemplate()
		.query(sql,args, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				JobBean jobBeanObj = new JobBean();
			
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

	/**
	 * Runs the COUNT(*) query from the "sqlCount" entry, binding the same timestamps as
	 * getCurrentJobs so the total agrees with the row list.
	 */
	@Override
	public int getTotalNoOfJobs(String sql, Timestamp queryStartDateEnd, 
			Timestamp queryStartDateStart, Timestamp queryCompDateEnd,
			Timestamp queryCompDateStart,Timestamp queryYesDateEnd,Timestamp queryYesDateStart) {
		
		// Counting and ordering repeat getCurrentJobs exactly; the two must stay in step, or the
		// count query binds different values from the row query.
		int count=0;
			if(queryStartDateEnd!=null)
			  {count++;}
			if(queryStartDateStart!=null)
			  {count++;}
			if(queryCompDateEnd!=null)
			  {count++;}
			if(queryCompDateStart!=null)
			  {count++;}
			if(queryYesDateEnd!=null)
			  {count++;}
			if(queryYesDateStart!=null)
			  {count++;}
			
			int i=0;

			Object[] args=new Object[count];
			
				if(queryStartDateStart!=null){
					args[i]=queryStartDateStart;
					i++;}
				if(queryStartDateEnd!=null){
					args[i]=queryStartDateEnd;
					i++;}
				
				if(queryCompDateStart!=null){	
					args[i]=queryCompDateStart;
					i++;}
				
				if(queryCompDateEnd!=null){	
					args[i]=queryCompDateEnd;
					i++;}
				
				if(queryYesDateStart!=null){	
					args[i]=queryYesDateStart;
					i++;}
				if(queryYesDateEnd!=null){
					args[i]=queryYesDateEnd;
					i++;}
				
				
	   // Starts at 0 so a missing result yields zero instead of an exception.
	   Integer jobCount = new Integer(0);
		try {
			// queryForObject throws EmptyResultDataAccessException when no row comes back, and the
			// empty catch then leaves jobCount at 0.
			jobCount = (Integer) getAmJdbcTemplate()
					.queryForObject(sql, args, Integer.class);
		} catch (EmptyResultDataAccessException ex) {

		}
		return jobCount;
	}
	
	
	
	/**
	 * Builds the quick-search and advanced-search SQL from the SearchJobsBean. Each quick filter
	 * is a value plus an operator code and adds a clause only when both are non-empty. A non-empty
	 * searchForValue replaces the quick-search SQL with the advanced query. Returns "sqlMain" and
	 * "sqlCount", plus the startDateStartTime, startDateEndTime, endDateStartTime and
	 * endDateEndTime bounds when those filters are used.
	 */
	@Override
	public HashMap<String, Object> buildQueryForButtonSearch(SearchJobsBean seacrhJobBean){
		HashMap<String,Object> queriesMap = new HashMap<String,Object>();
		StringBuffer sqlBuffrQuick = null;
		StringBuffer sqlMain=null;
		StringBuffer countSqlBuffr = null;
		StringBuffer sqlBuffrAdvanced = new StringBuffer();
		
		// The base queries are created only if at least one of the five quick-search values is
		// non-empty. Otherwise sqlBuffrQuick and countSqlBuffr stay null, and since each later
		// quick filter also requires its value, none of them appends.
		if((seacrhJobBean.getStatusValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getStatusValue())) || 
				(seacrhJobBean.getCompletionDateValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue())) ||
				(seacrhJobBean.getProgramValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getProgramValue())) ||
				(seacrhJobBean.getStartDateValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getStartDateValue())) ||
				(seacrhJobBean.getSubmittedByValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())))
					{		

			countSqlBuffr = new StringBuffer("SELECT COUNT(*) FROM AM_JOBS A ,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			sqlMain=new StringBuffer(); 	
		    sqlBuffrQuick = new StringBuffer("SELECT TOP &top JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
		    	
			}
		
			 // "".equalsIgnoreCase(null) returns false, so a null value passes the first test and
			 // is stopped by the null check that follows. Operator "EQ" gives =, and any other
			 // non-empty code gives !=.
			 if(! "".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue()) && seacrhJobBean.getSubmittedByValue() != null 
					      && seacrhJobBean.getSubmittedBy() != null && ! "".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())){
			      
			      if("EQ".equalsIgnoreCase(seacrhJobBean.getSubmittedBy())){
			    	  sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID = ");
			    	  countSqlBuffr.append(" AND A.CREATED_BY_AMUID = ");
			      }
			      else{
			    	  sqlBuffrQuick.append(" AND A.CREATED_BY_AMUID != ");
			    	  countSqlBuffr.append(" AND A.CREATED_BY_AMUID != ");
			      }
			      // quoted literal; SQL Server converts it to the numeric column type
			      sqlBuffrQuick.append("'" + seacrhJobBean.getSubmittedByValue().replace("'", "''") + "'");
			      countSqlBuffr.append("'" + seacrhJobBean.getSubmittedByValue().replace("'", "''") + "'");
			   }
			
			
		// Filters DEFN_ID against the trimmed program value with its quotes doubled, so a'b
		// becomes 'a''b'. "EQ" uses = and any other code uses !=.
		if(! "".equalsIgnoreCase(seacrhJobBean.getProgramValue()) && seacrhJobBean.getProgramValue() != null 
				      && seacrhJobBean.getProgram() != null && ! "".equalsIgnoreCase(seacrhJobBean.getProgram())){
		      
		      if("EQ".equalsIgnoreCase(seacrhJobBean.getProgram())){
		    	  sqlBuffrQuick.append(" AND A.DEFN_ID  ='");
		    	  countSqlBuffr.append(" AND A.DEFN_ID  ='");
		      }
		      else{
		    	  sqlBuffrQuick.append(" AND A.DEFN_ID != '");
		    	  countSqlBuffr.append(" AND A.DEFN_ID != '");
		      }
		      if(seacrhJobBean.getProgramValue() != null){
		    	  sqlBuffrQuick.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
		    	  countSqlBuffr.append(seacrhJobBean.getProgramValue().replaceAll("'", "''").trim());
		      }else{
		    		  sqlBuffrQuick.append(seacrhJobBean.getProgramValue());
		    		  countSqlBuffr.append(seacrhJobBean.getProgramValue());
		    	  }
		    	  sqlBuffrQuick.append("'");
		    	  countSqlBuffr.append("'");
		      	   }
		

 // The start-date value must match dd-MMM-yyyy; DateUtil.getFromToDate turns that day into a
 // [from, to] Timestamp pair used as BETWEEN bounds. A value that fails to parse raises
 // IllegalArgumentException even when no operator is set.
 if(!"".equalsIgnoreCase(seacrhJobBean.getStartDateValue()) && seacrhJobBean.getStartDateValue() != null){
			 
			 Timestamp[] timeStamps =null;
			 Timestamp endTime = null;
			 Timestamp startTime =null;
			 
try {
				Date startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getStartDateValue());
				timeStamps = DateUtil.getFromToDate(startDate);
				 startTime = timeStamps[0];
				 endTime = timeStamps[1];
			} catch (ParseException e) {
				
				throw new IllegalArgumentException("Invalid start date value", e);
			}
	
			 
			 // "EQ" keeps jobs started inside the day's range and any other code excludes them.
			 // The bounds go into the map, not the SQL, and getCurrentJobs binds them as the first
			 // pair of parameters.
			 if(seacrhJobBean.getStartDate() != null && ! "".equalsIgnoreCase(seacrhJobBean.getStartDate())){
				 
			      
			      if("EQ".equalsIgnoreCase(seacrhJobBean.getStartDate())){
			    	  sqlBuffrQuick.append(" AND A.START_DATE BETWEEN  ?");
			    	  countSqlBuffr.append(" AND A.START_DATE  BETWEEN  ?");
			      }
			    		  
			      else{
			    	  sqlBuffrQuick.append(" AND A.START_DATE NOT BETWEEN ?");
			    	  countSqlBuffr.append(" AND A.START_DATE NOT BETWEEN ?");
			      }
			      if(startTime != null){
			    	  queriesMap.put("startDateStartTime", startTime);
			      }
			      // Appends the placeholder that completes BETWEEN and records the matching upper
			      // bound under its key.
			      if(endTime != null){
			    	 
			    	  sqlBuffrQuick.append(" AND ? "); 
			    	  countSqlBuffr.append(" AND ? ");
			    	  queriesMap.put("startDateEndTime", endTime); 
			    	 }
			      }
			   }

// Works like the start-date filter, applied to COMPLETION_DATE. Its bounds go under the endDate
// keys and are bound after the start-date pair, matching the order of the appended placeholders.
if(!"".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue()) && seacrhJobBean.getCompletionDateValue() != null){
	 
	 Timestamp[] timeStamps =null;
	 Timestamp endTime = null;
	 Timestamp startTime =null;
	 
try {
		Date startDate = new SimpleDateFormat("dd-MMM-yyyy").parse(seacrhJobBean.getCompletionDateValue());
		timeStamps = DateUtil.getFromToDate(startDate);
		 startTime = timeStamps[0];
		 endTime = timeStamps[1];
	} catch (ParseException e) {
		
		throw new IllegalArgumentException("Invalid completion date value", e);
	}

	 
	 if(seacrhJobBean.getCompletionDate() != null && ! "".equalsIgnoreCase(seacrhJobBean.getCompletionDate())){
		 
	      
	      if("EQ".equalsIgnoreCase(seacrhJobBean.getCompletionDate())){
	    	  sqlBuffrQuick.append(" AND A.COMPLETION_DATE  BETWEEN ?");
	    	  countSqlBuffr.append(" AND A.COMPLETION_DATE  BETWEEN ?");
	     }
	      else{
	    	  sqlBuffrQuick.append(" AND A.COMPLETION_DATE NOT BETWEEN ?");
	    	  countSqlBuffr.append(" AND A.COMPLETION_DATE NOT BETWEEN  ?");
	    	  }
	      if(startTime != null){
	    	  queriesMap.put("endDateStartTime", startTime);
	      }
	      if(endTime != null){
	    	  sqlBuffrQuick.append(" AND ?");
	    	  countSqlBuffr.append(" AND ?");
	    	  queriesMap.put("endDateEndTime", endTime);
	    	 }
	      }
	   }


		// The status value has its quotes doubled once here, and that escaped value is reused by
		// every operator branch below.
		String status = seacrhJobBean.getStatus();
		String statusValue=seacrhJobBean.getStatusValue();
		if(statusValue != null){
			statusValue = statusValue.replace("'", "''");
		}
		
		
		  if(!"".equalsIgnoreCase(statusValue) && statusValue != null &&
			        status != null && !"".equalsIgnoreCase(status)){ 
			    
			    // Operator codes map to patterns: CT gives LIKE '%v%', NC gives NOT LIKE '%v%', EW
			    // gives LIKE '%v', EQ gives = 'v', NE gives != 'v', and SW gives LIKE 'v%'. Any
			    // other code adds no clause. For example, SW with value R produces STATUS_CODE
			    // LIKE 'R%'.
			    if("CT".equalsIgnoreCase(status)){ 
			     sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
			     sqlBuffrQuick.append(statusValue);
			     sqlBuffrQuick.append("%'");
			     countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
			     countSqlBuffr.append(statusValue);
			     countSqlBuffr.append("%'");
			     
			    } 
			    else if("NC".equalsIgnoreCase(status) ){ 
			      sqlBuffrQuick.append(" AND A.STATUS_CODE NOT LIKE '%");
			      sqlBuffrQuick.append(statusValue);
			      sqlBuffrQuick.append("%'");
			      countSqlBuffr.append(" AND A.STATUS_CODE NOT LIKE '%");
			      countSqlBuffr.append(statusValue);
			      countSqlBuffr.append("%'");
			     }
			    else if("EW".equalsIgnoreCase(status) ){
			         
			        sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '%");
			        sqlBuffrQuick.append(statusValue);
			        sqlBuffrQuick.append("'");
			        countSqlBuffr.append(" AND A.STATUS_CODE LIKE '%");
			        countSqlBuffr.append(statusValue);
			        countSqlBuffr.append("'");
			       }
			    else if("EQ".equalsIgnoreCase(status) ){
			        
			       sqlBuffrQuick.append(" AND A.STATUS_CODE = '");
			       sqlBuffrQuick.append(statusValue);
			       sqlBuffrQuick.append("'");
			       countSqlBuffr.append(" AND A.STATUS_CODE = '");
			        countSqlBuffr.append(statusValue);
			        countSqlBuffr.append("'");
			      }
			    else if("NE".equalsIgnoreCase(status) ){
			         
			        sqlBuffrQuick.append(" AND A.STATUS_CODE != '");
			        sqlBuffrQuick.append(statusValue);
			        sqlBuffrQuick.append("'");
			        countSqlBuffr.append(" AND A.STATUS_CODE != '");
			         countSqlBuffr.append(statusValue);
			         countSqlBuffr.append("'");
			       }
			    else if("SW".equalsIgnoreCase(status) ){
			        
			       sqlBuffrQuick.append(" AND A.STATUS_CODE LIKE '");
			       sqlBuffrQuick.append(statusValue);
			       sqlBuffrQuick.append("%'");
			       countSqlBuffr.append(" AND A.STATUS_CODE LIKE '");
			       countSqlBuffr.append(statusValue);
			       countSqlBuffr.append("%'");
			      }
			}
		
		  // Uses the same five-value test as the opening block, so ORDER BY and the copy into
		  // sqlMain happen exactly when the base queries exist. The count query gets no ORDER BY.
		  if((seacrhJobBean.getStatusValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getStatusValue())) || 
					(seacrhJobBean.getCompletionDateValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getCompletionDateValue())) ||
					(seacrhJobBean.getProgramValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getProgramValue())) ||
					(seacrhJobBean.getStartDateValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getStartDateValue())) ||
					(seacrhJobBean.getSubmittedByValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.getSubmittedByValue())))
						{
		  
		  sqlBuffrQuick.append(" ORDER BY JOB_ID DESC");
		  sqlMain.append(sqlBuffrQuick.toString());
						}
		
			      
			
		// A non-empty searchForValue discards the quick-search SQL: sqlMain and countSqlBuffr are
		// replaced by fresh buffers so the advanced query stands alone. searchFor chooses the
		// clause (Definition, JobId or JobName); any other code leaves the unfiltered join.
		if(seacrhJobBean.getSearchForValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.searchForValue)){
			sqlMain=new StringBuffer();
			countSqlBuffr = new StringBuffer("SELECT COUNT(*) FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			sqlBuffrAdvanced.append("SELECT TOP &top A.JOB_ID,A.STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID ");
			if(seacrhJobBean.getSearchFor() != null && ! "".equalsIgnoreCase(seacrhJobBean.getSearchFor())){
				if("Definition".equalsIgnoreCase(seacrhJobBean.getSearchFor())){
					// Definition matches jobs by definition name through a subquery on AM_DEFN, so
					// the search value is a name rather than an id.
					sqlBuffrAdvanced.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
					sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					sqlBuffrAdvanced.append("')");
					countSqlBuffr.append(" AND DEFN_ID IN (SELECT DEFN_ID FROM AM_DEFN WHERE DEFN_NAME ='");
					countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					countSqlBuffr.append("')");
				}
				
				// JobId is compared as a quoted literal, which SQL Server converts to the column's
				// type, as with the submitter filter.
				if("JobId".equalsIgnoreCase(seacrhJobBean.getSearchFor())){
					sqlBuffrAdvanced.append(" AND A.JOB_ID = ");
					sqlBuffrAdvanced.append("'" + seacrhJobBean.getSearchForValue().replace("'", "''") + "'");
					countSqlBuffr.append("  AND A.JOB_ID = ");
					countSqlBuffr.append("'" + seacrhJobBean.getSearchForValue().replace("'", "''") + "'");
				}
				
				if("JobName".equalsIgnoreCase(seacrhJobBean.getSearchFor())){
					sqlBuffrAdvanced.append(" AND A.JOB_NAME = '");
					sqlBuffrAdvanced.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					sqlBuffrAdvanced.append("'");
					countSqlBuffr.append("  AND A.JOB_NAME = '");
					countSqlBuffr.append(seacrhJobBean.getSearchForValue().replace("'", "''").trim());
					countSqlBuffr.append("'");
				}
			}
			
		}
		
		// Closes the advanced query and copies it into the fresh sqlMain created above; both
		// blocks test the same condition, so that buffer exists here.
		if(seacrhJobBean.getSearchForValue() != null && ! "".equalsIgnoreCase(seacrhJobBean.searchForValue)){
			
			sqlBuffrAdvanced.append(" ORDER BY JOB_ID DESC");
			sqlMain.append(sqlBuffrAdvanced.toString());
		}
		
		// When neither quick nor advanced values were given, sqlMain and countSqlBuffr are both
		// null, and null is stored under both keys.
		if(sqlMain != null){
			String ss=sqlMain.toString(); 
			queriesMap.put("sqlMain", ss);}
		else{
			queriesMap.put("sqlMain", sqlMain);
		}
		if(countSqlBuffr != null){
			
			queriesMap.put("sqlCount", countSqlBuffr.toString());}
		else{ 
			queriesMap.put("sqlCount", countSqlBuffr);}
		return queriesMap;
	}	
	    

	
	/**
	 * Lists the given user's jobs with status P or E, newest JOB_ID first. userId is an int
	 * appended as text, so 42 gives "A.CREATED_BY_AMUID = 42 ORDER BY JOB_ID DESC". The count
	 * query has the same filter without ORDER BY. Neither query has "?" markers, so no timestamps
	 * are bound.
	 */
	@Override
	public HashMap<String, Object> buildQueryForPreviousPandEJobs(SearchJobsBean seacrhJobBean,int userId){
		HashMap<String,Object> queriesMap = new HashMap<String,Object>();	
		 StringBuffer sqlBuffr = new StringBuffer("SELECT TOP &top JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND A.STATUS_CODE IN ('P','E') AND A.CREATED_BY_AMUID = ");
		     sqlBuffr.append(new Integer(userId).toString());
		     sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		     
		 StringBuffer sqlMainBuffr = new StringBuffer();
		 StringBuffer countSqlBuffr = new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND A.STATUS_CODE IN ('P','E') AND A.CREATED_BY_AMUID =  ");
			countSqlBuffr.append(new Integer(userId).toString());
		
			sqlMainBuffr.append(sqlBuffr.toString());
		  
			if(sqlMainBuffr != null){
				
				
				queriesMap.put("sqlMain", sqlMainBuffr.toString());}
			else{
				queriesMap.put("sqlMain", sqlMainBuffr);
			}
			if(countSqlBuffr != null){
				
				queriesMap.put("sqlCount", countSqlBuffr.toString());}
			else{ 
				queriesMap.put("sqlCount", countSqlBuffr);}
			return queriesMap;
	}

	
	/**
	 * Lists the given user's jobs created yesterday. Both queries carry CREATION_DATE BETWEEN ?
	 * AND ?, and the bounds are returned under yesterDayStartTime and yesterDayEndTime for
	 * getCurrentJobs and getTotalNoOfJobs to bind as the creation-date pair.
	 */
	@Override
	public HashMap<String, Object> buildQueryForAllYestrDayJobs(SearchJobsBean seacrhJobBean,int userId){
		HashMap<String,Object> queriesMap = new HashMap<String,Object>();
			
StringBuffer sqlBuffr = new StringBuffer("SELECT TOP &top JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND A.CREATION_DATE BETWEEN ? AND ? AND A.CREATED_BY_AMUID = ");
 sqlBuffr.append(new Integer(userId).toString());
 sqlBuffr.append(" ORDER BY JOB_ID DESC ");
StringBuffer sqlMainBuffr = new StringBuffer();
StringBuffer countSqlBuffr = new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND A.CREATION_DATE  BETWEEN ? AND ?   AND A.CREATED_BY_AMUID = ");
   countSqlBuffr.append(new Integer(userId).toString());
 Timestamp[] timeStamps =null;
 Timestamp yesterDayEndTime = null;
 Timestamp yesterDayStartTime =null;


// Yesterday is the current local date and time minus one calendar day; DateUtil.getFromToDate
// turns that moment into the [from, to] pair stored below.
final Calendar	cal = Calendar.getInstance();
      cal.add(Calendar.DATE, -1);
      Date today = cal.getTime();
		timeStamps = DateUtil.getFromToDate(today);
		yesterDayStartTime = timeStamps[0];
		yesterDayEndTime = timeStamps[1];

			  
              sqlMainBuffr.append(sqlBuffr.toString());
			if(sqlMainBuffr != null){
				
				
				queriesMap.put("sqlMain", sqlMainBuffr.toString());}
			else{
				queriesMap.put("sqlMain", sqlMainBuffr);
			}
			if(countSqlBuffr != null){
				
				queriesMap.put("sqlCount", countSqlBuffr.toString());}
			else{ 
				queriesMap.put("sqlCount", countSqlBuffr);}
			queriesMap.put("yesterDayStartTime", yesterDayStartTime);
			queriesMap.put("yesterDayEndTime", yesterDayEndTime);
		
			return queriesMap;
	}
	
	/**
	 * Has the same shape as the paused-and-errored list, restricted to STATUS_CODE 'E' for the
	 * given user.
	 */
	@Override
	public HashMap<String, Object> buildQueryForAllErrored(SearchJobsBean seacrhJobBean,int userId){
		HashMap<String,Object> queriesMap = new HashMap<String,Object>();	
		StringBuffer sqlBuffr = new StringBuffer("SELECT TOP &top JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND  A.STATUS_CODE = 'E' AND A.CREATED_BY_AMUID = ");
	     sqlBuffr.append(new Integer(userId).toString());
	     sqlBuffr.append(" ORDER BY JOB_ID DESC ");
	     
	 StringBuffer sqlMainBuffr = new StringBuffer();
	 StringBuffer countSqlBuffr = new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND  A.STATUS_CODE = 'E' AND A.CREATED_BY_AMUID = ");
		countSqlBuffr.append(new Integer(userId).toString());
	
		sqlMainBuffr.append(sqlBuffr.toString());
	  
		if(sqlMainBuffr != null){
			
			
			queriesMap.put("sqlMain", sqlMainBuffr.toString());}
		else{
			queriesMap.put("sqlMain", sqlMainBuffr);
		}
		if(countSqlBuffr != null){
			
			queriesMap.put("sqlCount", countSqlBuffr.toString());}
		else{ 
			queriesMap.put("sqlCount", countSqlBuffr);}
			
		return queriesMap;
	}

	

	 /**
	  * Has the same shape again, restricted to STATUS_CODE 'P' for the given user.
	  */
	 @Override
	 public HashMap<String, Object> buildQueryForAllPaused(SearchJobsBean seacrhJobBean,int userId){
		 HashMap<String,Object> queriesMap = new HashMap<String,Object>();	
			StringBuffer sqlBuffr = new StringBuffer("SELECT TOP &top JOB_ID,STATUS_CODE,B.USER_NAME,A.JOB_NAME, A.START_DATE,A.COMPLETION_DATE  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND  A.STATUS_CODE = 'P' AND A.CREATED_BY_AMUID = ");
		     sqlBuffr.append(new Integer(userId).toString());
		     sqlBuffr.append(" ORDER BY JOB_ID DESC ");
		     
		 StringBuffer sqlMainBuffr = new StringBuffer();
		 StringBuffer countSqlBuffr = new StringBuffer("SELECT  COUNT(*)  FROM AM_JOBS A,AM_USERS B  WHERE A.CREATED_BY_AMUID = B.USER_ID  AND  A.STATUS_CODE = 'P' AND A.CREATED_BY_AMUID = ");
			countSqlBuffr.append(new Integer(userId).toString());
		
			sqlMainBuffr.append(sqlBuffr.toString());
		  
			if(sqlMainBuffr != null){
				

				queriesMap.put("sqlMain", sqlMainBuffr.toString());}
			else{
				queriesMap.put("sqlMain", sqlMainBuffr);
			}
			if(countSqlBuffr != null){
				
				queriesMap.put("sqlCount", countSqlBuffr.toString());}
			else{ 
				queriesMap.put("sqlCount", countSqlBuffr);}
				
			return queriesMap;
		}
	 
	 
	 /**
	  * Returns log lines for one job step. lineNo 0 fetches with a named statement; a non-zero
	  * lineNo loads the statement text, limits it to that many rows with TOP, and reverses the
	  * result. Returns null when EmptyResultDataAccessException is thrown before the list is
	  * assigned.
	  */
	 @Override
	 public List<JobStepLogBean> getCurrentJobStepLogs(int jobStepId,int lineNo){
			
			List<JobStepLogBean> lstJobStepLogBean = null;
			// The formatter is local to each call, so the mappers below share only this call's
			// instance. The trailing z appends the time zone after the seconds.
			SimpleDateFormat sdfObjDateTime = new SimpleDateFormat();
			sdfObjDateTime.applyPattern("dd-MMM-yyyy HH:mm:ssz");
			try {
				if (lineNo == 0) {
					// The first argument is a statement key of the same form getStatement takes
					// below, passed with homePlatformId. jobStepId is the one bound parameter.
					lstJobStepLogBean = (ArrayList<JobStepLogBean>) amJdbcTemplate
							.query("AM#CURRENT_JOB_STEP_LOG#SELECT",homePlatformId, new Object[] { new Integer(jobStepId) },
									new RowMapper() {
										public Object mapRow(ResultSet rs, int rowNum)
												throws SQLException {
											JobStepLogBean objJobStepLogBean = new JobStepLogBean();
											objJobStepLogBean.setJobStepLogId(rs
													.getInt("JOB_STEP_LOG_ID"));
											objJobStepLogBean.setJobStepId(rs
													.getInt("JOB_STEP_ID"));
											objJobStepLogBean.setLogText(rs
													.getString("LOG_TEXT"));
											// LOG_DATE is read twice: as a java.sql.Date for the
											// date part, and as a Timestamp formatted with time
											// and zone for display.
											objJobStepLogBean
													.setLogDate(rs
															.getDate("LOG_DATE"));
											objJobStepLogBean.setLogDateTime(
													sdfObjDateTime.format(rs
															.getTimestamp("LOG_DATE")));
											return objJobStepLogBean;
										}
									});
				} else {
					String sql = amJdbcTemplate.getStatement("AM#CURRENT_JOB_STEP_LOG_FOR_LINE_NO#SELECT",homePlatformId);
					// The statement text carries an "&top " token; lineNo 50 turns it into "TOP 50
					// ". The search string includes the trailing space, so the text must match it
					// exactly or no limit is applied.
					sql = sql.replace("&top ", "TOP " + lineNo + " ");
					List<JobStepLogBean> lstJobStepLogBean1 = (ArrayList<JobStepLogBean>) amJdbcTemplate
							.query(sql,
									new Object[] { new Integer(jobStepId)},
									new RowMapper() {
										public Object mapRow(ResultSet rs, int rowNum)
												throws SQLException {
											JobStepLogBean objJobStepLogBean = new JobStepLogBean();
											objJobStepLogBean.setJobStepLogId(rs
													.getInt("JOB_STEP_LOG_ID"));
											objJobStepLogBean.setJobStepId(rs
													.getInt("JOB_STEP_ID"));
											objJobStepLogBean.setLogText(rs
													.getString("LOG_TEXT"));
											objJobStepLogBean
													.setLogDate(rs
															.getDate("LOG_DATE"));
											
											objJobStepLogBean.setLogDateTime(
													sdfObjDateTime.format(rs
															.getTimestamp("LOG_DATE")));
											return objJobStepLogBean;
										}
									});
					// return the fetched lines in reverse order
					lstJobStepLogBean = new ArrayList<JobStepLogBean>();
					// Walks from the last index down, so fetched [a, b, c] becomes [c, b, a]; zero
					// fetched rows give an empty list.
					for(int i = lstJobStepLogBean1.size(); i > 0; i--){
						lstJobStepLogBean.add(lstJobStepLogBean1.get(i - 1));
					}
				}
			} catch (EmptyResultDataAccessException ex) {
			}
			
			return lstJobStepLogBean;
		}
	
	
}
