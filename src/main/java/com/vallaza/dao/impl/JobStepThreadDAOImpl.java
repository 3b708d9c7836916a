/*
 * Persists job-step threads through AMJdbcTemplate, with each statement named by a key and run
 * against the configured platform id. insertNewJobStepThreadDetails writes the thread row, reads
 * back its generated id and links any parent thread ids. Status changes then go through
 * updateJobStepThreadStatus. Reads rebuild threads together with their parent ids, either by one
 * query per thread or by parsing a comma-separated string. The template must be injected before
 * any query method is called, and homePlatformId stays 1 unless a setter call overrides it.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.JobStepThreadDAO;
import com.vallaza.domain.impl.JobStepThreadBean;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.springframework.jdbc.core.RowMapper;

public class JobStepThreadDAOImpl implements JobStepThreadDAO {

    /**
     * Shared by every query method; it is null until setAmJdbcTemplate runs, so any earlier call
     * throws NullPointerException.
     */
    private AMJdbcTemplate amJdbcTemplate;
    /**
     * Platform id passed alongside each statement key.
     */
    private int homePlatformId = 1;

    @Override
    public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
        this.amJdbcTemplate = amJdbcTemplate;
    }

    public AMJdbcTemplate getAmJdbcTemplate() {
        return amJdbcTemplate;
    }

    @Override
    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }

    @Override
    public String getJobStepThreadStatus(int jobStepThreadId) {
        Object[] args = {new Integer(jobStepThreadId)};
        return (String)amJdbcTemplate.queryForObject("AM#JOB_STEP_THREAD_STATUS#SELECT", homePlatformId, args, String.class);
    }

    @Override
    public void updateJobStepThreadStatus(int jobStepThreadId, String status) {
        // All three statements below receive the same arguments in the same order, status then
        // thread id, so each keyed statement must bind its parameters in that order.
        Object[] args = {status, new Integer(jobStepThreadId)};
        // Status "R" and status "C" each select a statement that also sets a date; any other
        // status, including null, updates only the status.
        if ("R".equals(status)) {
            amJdbcTemplate.update("AM#JOB_STEP_THREAD_STATUS_START_DATE#UPDATE", homePlatformId, args);
        } else {
            if ("C".equals(status)) {
                amJdbcTemplate.update("AM#JOB_STEP_THREAD_STATUS_COMPLETION_DATE#UPDATE", homePlatformId, args);
            } else {
                amJdbcTemplate.update("AM#JOB_STEP_THREAD_STATUS#UPDATE", homePlatformId, args);
            }
        }
    }

    @Override
    public void terminateJobStepThreadsAssociatedWithJobStep(int jobStepId) {
        Object[] args = {new Integer(jobStepId)};
        amJdbcTemplate.update("AM#JOB_STEP_THREADS#TERMINATE", homePlatformId, args);
    }

    @Override
    public List<JobStepThreadBean> getExistingIncompleteJobStepThreads(int jobStepId) {
        Object[] args = {new Integer(jobStepId)};
        // This query loads the id, name and status of each matching thread. The loop below then
        // runs one extra query per thread to fill in parent ids, so n threads cost n + 1
        // statements.
        List<JobStepThreadBean> incompleteJobStepThreads =  amJdbcTemplate.query("AM#INCOMPLETE_JOB_STEP_THREADS#SELECT", homePlatformId, args,  new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    JobStepThreadBean amJobStepThreadBean = new JobStepThreadBean();
                    amJobStepThreadBean.setJobStepThreadId(rs.getInt("JOB_STEP_THREAD_ID"));
                    amJobStepThreadBean.setThreadName(rs.getString("THREAD_NAME"));
                    amJobStepThreadBean.setThreadStatus(rs.getString("THREAD_STATUS"));
                    return amJobStepThreadBean;
                }
        });

        for (JobStepThreadBean amJobStepThreadBean : incompleteJobStepThreads) {
            Object[] args1 = { amJobStepThreadBean.getJobStepThreadId() };
            List<Integer> parentIds  =  amJdbcTemplate.query("AM#JOB_STEP_THREAD_PARENT#SELECT", homePlatformId, args1, new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    int parentId = rs.getInt("JOB_STEP_THREAD_PARENT_ID");
                    return new Integer(parentId);
                }
            });

            // Parent rows 3 and 5 become the array {3, 5}; a thread with no parent rows gets null
            // rather than an empty array.
            if (parentIds != null && parentIds.size() > 0) {
                int[] iParentIds = new int[parentIds.size()];
                for(int i = 0; i < parentIds.size(); i++) {
                    iParentIds[i] = parentIds.get(i).intValue();
                }
                amJobStepThreadBean.setParentThreadIds(iParentIds);
            } else {
                amJobStepThreadBean.setParentThreadIds(null);
            }
        }
        return incompleteJobStepThreads;
    }

    @Override
    public boolean hasAnyCompletedThreads(int jobStepId) {
        boolean hasCompletedSteps = false;
        // Any positive count yields true, and zero yields false.
        int count = amJdbcTemplate.queryForInt("AM#HAS_ANY_COMPLETED_THREADS#SELECT", homePlatformId, new Object[] {jobStepId});
        if (count > 0) {
            hasCompletedSteps = true;
        }
        return hasCompletedSteps;
    }

    @Override
    public int[] getParentJobStepThreadIds(int jobStepThreadId) {
        Object[] args = {new Integer(jobStepThreadId)};
        // The parent ids come back as one comma-separated string: "3,5,9" is tokenized to {3, 5,
        // 9}, and a null or blank string gives no ids.
        String threadIds = (String)amJdbcTemplate.queryForObject("AM#PARENT_JOB_STEP_THREAD#SELECT", homePlatformId, args, String.class);
        List<Integer> threadIdList = new ArrayList<Integer>();
        if (threadIds != null && !"".equals(threadIds.trim())) {
            StringTokenizer tokenizer = new StringTokenizer(threadIds, ",");
            while(tokenizer.hasMoreTokens()) {
                // Each token must be a plain integer; otherwise NumberFormatException propagates
                // to the caller.
                Integer threadId = new Integer(tokenizer.nextToken());
                threadIdList.add(threadId);
            }
        }

        if (threadIdList.size()> 0) {
            Integer[] threadIdArray = (Integer[])threadIdList.toArray(new Integer[threadIdList.size()]);
            int[] threadId_Array = new int[threadIdList.size()];
            for(int i = 0; i < threadIdArray.length; i++) {
                threadId_Array[i] = threadIdArray[i].intValue();
            }
            return threadId_Array;
        }
        // Returning null rather than an empty array signals that the thread has no parents.
        return null;
    }

    @Override
    public int insertNewJobStepThreadDetails(int jobStepId, String threadName, int[] parentJobStepThreadIds) {
        Timestamp currentDate = DateUtil.getCurrentDate();
        // A new thread is written with status "N" and the timestamp taken once above.
        Object[] args = {new Integer(jobStepId), threadName, "N", currentDate };
        amJdbcTemplate.update("AM#JOB_STEP_THREAD#INSERT", homePlatformId, args);
        // The generated id is looked up by jobStepId, threadName and the same currentDate value
        // just inserted, so reusing that single timestamp is what lets this lookup find the new
        // row.
        int jobStepThreadId = amJdbcTemplate.queryForInt("AM#NEW_JOB_STEP_THREAD_ID#SELECT", homePlatformId, new Object[] {new Integer(jobStepId), threadName, currentDate});
        if (parentJobStepThreadIds != null && parentJobStepThreadIds.length > 0) {
            for (int parentJobStepThreadId : parentJobStepThreadIds) {
                // One link row is written per parent id; a null or empty array inserts no links.
                Object[] args1 = { jobStepThreadId, parentJobStepThreadId };
                amJdbcTemplate.update("AM#PARENT_JOB_STEP_THREAD#INSERT", homePlatformId, args1);
            }
        }
        return jobStepThreadId;
    }

    @Override
    public boolean doesJobStepThreadIdExistInList(int jobStepThreadId, List<JobStepThreadBean> amJobStepThreads) {
        // Linear scan by id that returns on the first match; a null list throws
        // NullPointerException.
        Iterator<JobStepThreadBean> amJobStepThreadsItr = amJobStepThreads.iterator();
        while(amJobStepThreadsItr.hasNext()) {
            JobStepThreadBean amJobStepThreadBean = amJobStepThreadsItr.next();
            if (amJobStepThreadBean.getJobStepThreadId() == jobStepThreadId) {
                return true;
            }
        }
        return false;
    }
}
