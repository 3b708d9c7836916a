/*
 * Backs a screen that lists completed scheduler definitions or standalone programs and narrows
 * them by a search term. Every query goes through the SchedulerDAO in schedulerDAO, which must be
 * set through setSchedulerDAO before any query method runs. The two loading methods replace
 * jobList and point definitionBeanList at its last entry. getDisplayItemsForFind fills filterList
 * instead, choosing the query by selectedprog. Sizes and the DAO reference are printed to standard
 * output rather than the logger.
 */
package com.vallaza.command;

import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ProgramBean;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.ScheduleJobBean;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefinitionSelectionCommand {
	/**
	 * Starts as an empty list, so getJobList returns a non-null value before any load; each load
	 * then replaces the reference with the list the DAO returns.
	 */
	private List<ScheduleJobBean> jobList=new ArrayList<ScheduleJobBean>();
	ScheduleJobBean definitionBeanList;
    public SchedulerDAO schedulerDAO ;
    protected final Log logger = LogFactory.getLog(getClass());  
    private String filterExpression;
    List<ProgramBean> programBean=new ArrayList<ProgramBean>();
	List<ProgramParamBean> programParamBean=new ArrayList<ProgramParamBean>();
	private String submitType = "";
	List<ScheduleJobBean> filterList = new ArrayList<ScheduleJobBean>();
	int selectedprog;
	private String filterExpressionType;
	public String getFilterExpressionType() {
		return filterExpressionType;}
	public void setFilterExpressionType(String filterExpressionType) {
		this.filterExpressionType = filterExpressionType;}
    public List<ScheduleJobBean> getCompletedDefinitions( String defName, int userId)throws Exception{	    	
	System.out.println("this.schedulerDAO :" + schedulerDAO);
	// The DAO result must be non-null, since its size is printed right after and then iterated.
	jobList=schedulerDAO.getCompletedDefinitions(defName,userId);	
	System.out.println("Job size:"+jobList.size());
	// Walking to the end leaves definitionBeanList holding the last entry: for three jobs it ends
	// on the third. An empty list leaves the previous value in place.
	ListIterator it=jobList.listIterator();
	// keeps the last definition of the list
	while(it.hasNext())
	{
	 definitionBeanList=(ScheduleJobBean)it.next();	
	}
	return jobList;
}
 
    public List getStandAlonePrograms(String programName)throws Exception{	    	
		System.out.println("this.schedulerDAO :" + schedulerDAO);
		jobList=schedulerDAO.getStandAlonePrograms(programName);	
		System.out.println("Job size:"+jobList.size());
		// Same walk as in getCompletedDefinitions: definitionBeanList ends on the last standalone
		// program returned, or keeps its prior value when none come back.
		ListIterator it=jobList.listIterator();
		while(it.hasNext())
		{
		 definitionBeanList=(ScheduleJobBean)it.next();	
		}
		return jobList;
	}
    
    
 public List<ScheduleJobBean> getDisplayItemsForFind(String find,int userId)throws Exception{		
		
		System.out.println("this.schedulerDAO :" + schedulerDAO);
		// A selectedprog of 0 searches completed definitions for the given user, and 1 searches
		// standalone programs by name alone, ignoring userId. Any other value, say 2, runs no
		// query and returns whatever filterList already holds, which starts as an empty list.
		// Neither branch touches jobList or definitionBeanList.
		if(getSelectedprog()==0){
			filterList=schedulerDAO.getCompletedDefinitions(find,userId);	
			
			System.out.println("Defs size :"+filterList.size());
		}
		else if(getSelectedprog()==1){
			filterList=schedulerDAO.getStandAlonePrograms(find);	
			System.out.println("Standalone size"+filterList.size());
		}
		System.out.println("Job size:"+filterList.size());
		return filterList;
	}  
    
    public SchedulerDAO getSchedulerDAO() {
           return schedulerDAO;
    }
    public void setSchedulerDAO(SchedulerDAO schedulerDAO) {
           this.schedulerDAO = schedulerDAO;
    }
  
	public String getFilterExpression() {
		return filterExpression;
	}

	public void setFilterExpression(String filterExpression) {
		this.filterExpression = filterExpression;
	}

	public ScheduleJobBean getDefinitionBeanList() {
		return definitionBeanList;
	}

	public void setDefinitionBeanList(ScheduleJobBean definitionBeanList) {
		this.definitionBeanList = definitionBeanList;
	}

	public List<ProgramBean> getProgramBean() {
		return programBean;
	}
	
	public void setProgramBean(List<ProgramBean> programBean) {
		this.programBean = programBean;
	}

	public List<ProgramParamBean> getProgramParamBean() {
		return programParamBean;
	}

	public void setProgramParamBean(List<ProgramParamBean> programParamBean) {
		this.programParamBean = programParamBean;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public List<ScheduleJobBean> getFilterList() {
		return filterList;
	}

	public void setFilterList(List<ScheduleJobBean> filterList) {
		this.filterList = filterList;
	}

	public int getSelectedprog() {
		return selectedprog;
	}

	public void setSelectedprog(int selectedprog) {
		this.selectedprog = selectedprog;
	}

	public List<ScheduleJobBean> getJobList() {
		return jobList;
	}

	public void setJobList(List<ScheduleJobBean> jobList) {
		this.jobList = jobList;
	}
    
}
