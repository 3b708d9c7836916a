/*
 * Declares reads of a program definition together with its steps, its parameters, and other
 * running programs for the same definition id. The statement keys name each read.
 * setHomePlatformId is the only method that writes state.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.ProgramDefinitionBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;

import java.util.List;

public interface ProgramDefinitionDAO {

	public static final String BEAN_NAME = "programDefinitionDAO";
	
	public static final String GETPROGRAMDEFINITION_STMT = "AM#GetProgramDefinition#Select";
	public static final String GETPROGRAMDEFINITIONSTEPS_STMT = "AM#GetProgramDefinitionSteps#Select";
	public static final String GETPROGRAMDEFINITIONPARAMS_STMT = "AM#GetProgramDefinitionParams#Select";
	public static final String GET_SIMILAR_RUNNING_PROGRAMS_STMT = "AM#GetSimilarRunningPrograms#Select";
	
	/**
	 * The three getters below all take the same definition id, so a caller gets the header, steps
	 * and parameters of one definition through separate calls.
	 */
	public ProgramDefinitionBean getProgramDefinition(final int fDefinitionId);
	public List<ProgramDefinitionStepsBean> getProgramDefinitionSteps(final int fDefinitionId);
	public List<ProgramDefinitionParamsBean> getProgramDefinitionParams(final int fDefinitionId);
	public void setHomePlatformId(int homePlatformId);
	/**
	 * Returns a list for one definition id, so more than one matching running program can come
	 * back.
	 */
	public List<ProgramDefinitionBean> getSimilarRunningPrograms(final int fDefinitionId);
}
