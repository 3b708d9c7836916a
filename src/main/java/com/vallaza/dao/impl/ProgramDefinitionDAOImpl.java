/*
 * Loads program definitions together with their steps and parameter values, and finds other
 * definitions that share a process. getProgramDefinition issues three statements, one for the
 * header row and one each for steps and params, then attaches the two lists to the bean.
 * getSimilarRunningPrograms builds on getProgramDefinition: it loads the given definition for its
 * process id, then loads each related definition in full. All calls use the injected
 * AMJdbcTemplate and the homePlatformId field, which is 0 until set.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.ProgramDefinitionDAO;
import com.vallaza.domain.impl.ProgramDefinitionBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import java.util.Map;
import org.springframework.jdbc.core.RowMapper;


public class ProgramDefinitionDAOImpl implements ProgramDefinitionDAO
{
	private AMJdbcTemplate amJdbcTemplate;
	private int homePlatformId;
	
	public ProgramDefinitionBean getProgramDefinition(int definitionId)
	{
		
		ProgramDefinitionBean programDefBean=new ProgramDefinitionBean();
		 
		  
		// The header row is mapped first, and the mapper's result replaces the bean created above.
		programDefBean=(ProgramDefinitionBean)amJdbcTemplate.queryForObject("AM#GetProgramDefinition#Select",homePlatformId, new Object[]{new Integer(definitionId)}, 
				new RowMapper()
				{
					public Object mapRow(ResultSet rs, int rowNum)throws SQLException
					{
						ProgramDefinitionBean programDefBean= new ProgramDefinitionBean();
						
						programDefBean.setDefnId(rs.getInt("DEFN_ID"));
						programDefBean.setDefnName(rs.getString("DEFN_NAME"));
						programDefBean.setProcessId(rs.getInt("PROCESS_ID"));
						programDefBean.setSrcRepId(rs.getInt("SRC_REP_ID"));
						programDefBean.setDestRepId(rs.getInt("DEST_REP_ID"));
						programDefBean.setDefnDesc(rs.getString("DEFN_DESC"));
						programDefBean.setDefnStatus(rs.getString("STATUS"));
						programDefBean.setProcessProductId(rs.getInt("PRODUCT_ID"));
						
						return programDefBean;
					}
				});
		
		// Steps and params are fetched by the same definitionId after the header, so one call runs
		// three queries.
		programDefBean.setLstProgramDefnSteps(getProgramDefinitionSteps(definitionId));
		programDefBean.setLstProgramDefnParams(getProgramDefinitionParams(definitionId));
		
		return programDefBean;
	}
	
	public List<ProgramDefinitionStepsBean> getProgramDefinitionSteps(int definitionId)
	{
		List<ProgramDefinitionStepsBean> lstPgmDefnnStepsBean=new ArrayList<ProgramDefinitionStepsBean>();
		
		// Each row becomes a step bean holding both the definition step data and the linked
		// program's id, name, command and description. The list keeps the order the statement
		// returns.
		lstPgmDefnnStepsBean=amJdbcTemplate.query("AM#GetProgramDefinitionSteps#Select",homePlatformId, new Object[]{new Integer(definitionId)}, 
				new RowMapper()
				{
					public Object mapRow(ResultSet rs, int rowNum)throws SQLException
					{
						ProgramDefinitionStepsBean programDefStepsBean= new ProgramDefinitionStepsBean();
						
						programDefStepsBean.setDefnStepId(rs.getInt("DEFN_STEP_ID"));
						programDefStepsBean.setDefnId(rs.getInt("DEFN_ID"));
						programDefStepsBean.setProcessStepId(rs.getInt("PROCESS_STEP_ID"));
						programDefStepsBean.setDefnStepName(rs.getString("DEFN_STEP_NAME"));
						programDefStepsBean.setDefnStepSeq(rs.getInt("STEP_SEQ"));
						programDefStepsBean.setPauseFlag(rs.getString("PAUSE_FLAG"));
						programDefStepsBean.setSkipFlag(rs.getString("SKIP_FLAG"));
						programDefStepsBean.setNotifyFlag(rs.getString("NOTIFY_FLAG"));
						programDefStepsBean.setPreProcessCmd(rs.getString("PRE_PROCESS_CMD"));
						programDefStepsBean.setPostProcessCmd(rs.getString("POST_PROCESS_CMD"));
						programDefStepsBean.setRowcountReportFlag(rs.getString("ROWCOUNT_REPORT_FLAG"));
						programDefStepsBean.setProgramId(rs.getInt("PROGRAM_ID"));
						programDefStepsBean.setProgramName(rs.getString("PROGRAM_NAME"));
						programDefStepsBean.setProgramCmd(rs.getString("PROGRAM_CMD"));
						programDefStepsBean.setProgramDesc(rs.getString("PROGRAM_DESC"));
						
						return programDefStepsBean;
					}
				});
		return lstPgmDefnnStepsBean;
		
	}
	
	 
	public List<ProgramDefinitionParamsBean> getProgramDefinitionParams(int definitionId)
	{
		List<ProgramDefinitionParamsBean> lstPgmDefnParamsBean=new ArrayList<ProgramDefinitionParamsBean>();
		
		// Each row holds the link to a program parameter, the stored value and its display value
		// for this definition.
		lstPgmDefnParamsBean=amJdbcTemplate.query("AM#GetProgramDefinitionParams#Select",homePlatformId, new Object[]{new Integer(definitionId)}, 
				new RowMapper()
				{
					public Object mapRow(ResultSet rs, int rowNum)throws SQLException
					{
						ProgramDefinitionParamsBean programDefParamsBean= new ProgramDefinitionParamsBean();
						
						programDefParamsBean.setPgmDefnParamId(rs.getInt("PGM_DEFN_PARAM_ID"));
						programDefParamsBean.setDefnId(rs.getInt("DEFN_ID"));
						programDefParamsBean.setPgmParamId(rs.getInt("PROGRAM_PARAM_ID"));
						programDefParamsBean.setPgmDefnParamValue(rs.getString("PGM_DEFN_PARAM_VALUE"));
						programDefParamsBean.setPgmDefnParamDisplay(rs.getString("PGM_DEFN_PARAM_DISPLAY_VALUE"));
						
						return programDefParamsBean;
					}
				});
		return lstPgmDefnParamsBean;
		
	}
	public List<ProgramDefinitionBean> getSimilarRunningPrograms(int definitionId)
	{   
	    ProgramDefinitionBean prog = this.getProgramDefinition(definitionId);
	    // Rows come from the statement keyed on the process id of the given definition.
	    List<Map<String,Object>> loms = amJdbcTemplate.queryForList("AM#GetSimilarRunningPrograms#Select",homePlatformId, new Object[]{prog.getProcessId()});
		List<ProgramDefinitionBean> similarPrograms = new ArrayList<ProgramDefinitionBean>();
	    ProgramDefinitionBean progDefn =null;
		// Each other definition costs three more queries through getProgramDefinition. For
		// example, four rows including the given id yield three beans and nine extra queries.
		for(Map lom : loms)
	    {
			// DEFN_ID must arrive as an Integer for this cast. The given definition itself is
			// skipped, but a repeated id is loaded and added again.
			int defnId = (Integer)lom.get("DEFN_ID");
	    	if(defnId ==  definitionId )
	    	{
	    		continue;
	    	}
	    	progDefn = getProgramDefinition(defnId);
	    	similarPrograms.add(progDefn);
	    }
	    return similarPrograms;
	}

	
	public AMJdbcTemplate getAmJdbcTemplate() 
	{
		return amJdbcTemplate;
	}
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) 
	{
		this.amJdbcTemplate = amJdbcTemplate;
	}
	public int getHomePlatformId()
	{
		return homePlatformId;
	}
	public void setHomePlatformId(int homePlatformId)
	{
		this.homePlatformId=homePlatformId;
	}
}
