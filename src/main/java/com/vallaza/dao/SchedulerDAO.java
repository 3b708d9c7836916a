/*
 * Declares scheduling operations: creating schedules, definitions, definition steps and program
 * parameters; reading completed definitions, program details and processes; and resuming,
 * terminating or pausing jobs. The interface extends InformiaConstants, so its implementers also
 * see those constants. Statement keys come in pairs with and without an end date and with and
 * without an explicit id, so the insert used depends on the bean's contents.
 */
package com.vallaza.dao;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.ProcessBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.domain.impl.ProgramDetailsBean;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;

import java.util.Date;
import java.util.List;

public interface SchedulerDAO extends InformiaConstants {

    public static final String BEAN_NAME = "schedulerDAO";
    /**
     * Paired with the NO_END_DATE key below, so a schedule without an end date uses a separate
     * statement.
     */
    public static final String INSERT_SCHEDULE_DETAILS = "AM#InsertScheduleDetails#Insert";
    public static final String INSERT_SCHEDULE_DETAILS_NO_END_DATE = "AM#InsertScheduleDetailsNoEndDate#Insert";

    /**
     * The WITH_ID variants mirror the two keys above for inserts where the id is supplied rather
     * than generated.
     */
    public static final String INSERT_SCHEDULE_DETAILS_WITH_ID = "AM#InsertScheduleDetailsAll#Insert";
    public static final String INSERT_SCHEDULE_DETAILS_NO_END_DATE_WITH_ID = "AM#InsertScheduleDetailsAllNoEndDate#Insert";

    public static final String INSERT_SCHEDULE_DEFINITIONS_DETAILS = "AM#InsertScheduleDefinitionsDetails#Insert";

    public static final String INSERT_SCHEDULE_REPEAT_DETAILS = "AM#InsertScheduleRepeatDetails#Insert";

    public static final String INSERT_SCHEDULE_OCCURRENCE_DETAILS = "AM#InsertScheduleOccurrenceDetails#Insert";

    public static final String GET_ALL_COMPLETED_DEFINITIONS = "AM#GetAllCompletedDefinitions#Select";
    
    /**
     * ESM variant of the completed-definitions key above.
     */
    public static final String GET_ALL_COMPLETED_DEFINITIONS_ESM = "AM#GetAllCompletedDefinitions#Select#ESM";

    public static final String GET_PROGRAM_DETAILS = "AM#GetProgramDetailsByPassingProcessID#Select";

    public static final String GET_PROGRAM_PARAMS = "AM#GetProgramParamDetailsByPassingProgramID#Select";

    public static final String INSERT_DEFINITION = "AM#CreateDefinition#Insert";

    public static final String INSERT_PROGRAM_DEFINITION_PARAM = "AM#CreateProgramDefinitionParams#Insert";

    public static final String INSERT_DEFINITION_STEPS = "AM#CreateDefinitionSteps#Insert";

    public static final String GET_SCHEDULE_ID = "AM#GetScheduleId#Select";

    public static final String GET_DEFINITION_ID = "AM#GetDefinitionId#Select";

    public static final String GET_PROGRAM_DISPLAY_ITEMS_FOR_SCHEDULE_JOB = "AM#GetProgramDisplayItemsForScheduleJobs#Select";

    public static final String GET_AMU_ID_FOR_SCHEDULE = "AM#GetAmuIdForSchedule#Select";

    public static final String GET_PROCESS_STEPS = "AM#GetProcessStepsByPassingProcessId#Select";

    public static final String UPDATE_SCHEDULE_END_DATE = "AM#UpdateScheduleEndDate#Update";

    public static final String GET_JOBID_STATUS_AND_PRIORITY = "AM#ScheduleGetJobIdStatusAndPriority#Select";

    public static final String GET_JOB_ID_FOR_DEFN = "MINING#GetJobIdForMiningByDefnId#SELECT";

    /**
     * Literal SQL rather than a key; its single parameter is the window name.
     */
    public static final String GETMENUID_STMT = "select menu_id from am_help where window_name = ?";

    public static final String GET_SCHEDULE_NEXT_ID = "ARCHIVE#GET_SCHEDULES#SELECT";

    public static final String GET_PROCESS_BY_NAME = "AM#GetProcessDetailsByName#Select";

    public static final String GET_PROCESS_BY_ID = "ARCHIVE#PROCESS_DETAILS#FOR_PROCESS_NAME#SELECT";
    public static final String GET_META_TABLE_STRING = "GET#META#TABLES#STRING";
    public static final String GENERATE_QUERY_DEFAULT_LOV = "GENERATE#QUERY#FOR#DEFAULT#LOV";

    public List<ScheduleJobBean> getCompletedDefinitions(String execType) throws Exception;

    /**
     * Overload that also filters by program definition id.
     */
    public List<ScheduleJobBean> getCompletedDefinitions(String execType, int programDefnId) throws Exception;

    public List<ScheduleJobBean> getStandAlonePrograms(String execType) throws Exception;

    public List<ScheduleJobBean> getDisplayItemsForScheduleJobs(String execType) throws Exception;

    /**
     * createSchedule, createScheduleOnly and startScheduleOnly each return an int.
     * startScheduleOnly takes a job id and an existing schedule id rather than a definition id.
     */
    public int createSchedule(SchedulerBean scheduleBean, int definitionId) throws Exception;

    public int createScheduleOnly(SchedulerBean scheduleBean, int definitionId) throws Exception;

    public int startScheduleOnly(SchedulerBean scheduleBean, int jobId, int scheduleId) throws Exception;

    public List<ProgramDetailsBean> getProgramDetails(final int processId);

    public List<ProgramParamBean> getProgramParamDetails(final int programId);

    /**
     * Takes a definitionId and returns an int.
     */
    public int createDefinition(DefinitionBean definitionBean, int definitionId);

    public void createProgramDefinitionParams(ProgramDefinitionParamsBean programDefinitionParamsBean, int jobId);

    public void createDefinitionSteps(ProgramDefinitionStepsBean programDefinitionStepBean, int definitionId);

    public void resumeJob(int scheduleId, int processId) throws Exception;

    public void terminateJob(int scheduleId, int processId) throws Exception;
    
    /**
     * Unlike resumeJob and terminateJob, pauseJob returns a boolean and also takes a systemInfoId.
     */
    public boolean pauseJob(int scheduleId, int processId, int systemInfoId) throws Exception;

    public Date getNextFireTime(int scheduleId) throws Exception;

    /**
     * Acts on the whole schedule id alone and returns a boolean, while terminateJob needs a
     * process id too.
     */
    public boolean terminateSchedule(int scheduleId) throws Exception;
    
    public String getHelpRecord(String pName);
    
    /**
     * Returns a boxed Integer, so the result can be null.
     */
    public Integer getJobId(int pDefnId);
    
    /**
     * The String-id overload returns a list, while the int overload below returns a single
     * ProcessBean.
     */
    public List<ProcessBean> getProcessDetails(String processId);
    
    public ProcessBean getProcessDetails(int processId);

}
