package com.vallaza.aop;

import com.vallaza.dao.JobDAO;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.exception.PauseServiceException;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.aop.ThrowsAdvice;
import org.springframework.beans.factory.BeanNameAware;

/**
 * <p>This Spring AOP aspect is used to signify that a method should be logged.
 * The method is logged on entry, on normal exit and on exception.</p>
 * <p>Note: for "execute" and "executeStep" calls the second method argument, if it is an Integer,
 * is used as the jobStepId and the messages are also written to the job step log.</p>
 */

public class AMEngineLogAdvice implements BeanNameAware, MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice {
    /**
     * Class-wide logger; this is separate from the job step log written through JobDAO.
     */
    private static final Log log = LogFactory.getLog(AMEngineLogAdvice.class);
    private String beanName = null;
    //beanName of this Spring loaded bean
    public static final String BEAN_NAME = "amEngineLogAdvice";
    private JobDAO jobDao;
    //Property strings read from Java system properties
    private static boolean appendHostAndPort;
    private static String hostAndPort;
    private static final String APPEND_HOST_PORT_PARAM = "informia.appendHostAndPortInLog";
    private static final String HOST_NAME_PARAM = "informia.applicationHostname";
    private static final String PORT_NAME_PARAM = "informia.applicationPort";
    //output format separator characters
    private static final String COLON = ":";
    private static final String SPACE = " ";
    private static final String YES = "Y";


    static {
        //Computed from java properties HOST_NAME_PARAM and PORT_NAME_PARAM
        appendHostAndPort = false;
        hostAndPort = "";
        // Read once when the class loads, so changing these properties later has no effect. Only
        // "Y" in any case turns this on; an absent property leaves it off and hostAndPort empty.
        if (YES.equalsIgnoreCase(System.getProperty(APPEND_HOST_PORT_PARAM))) {
            appendHostAndPort = true;
            if (System.getProperty(HOST_NAME_PARAM) == null) {
                // If HOST_NAME_PARAM is not configured, then use the Java default host name for this JVM
                try {
                    // If the local host name cannot be resolved, "localhost" is used.
                    hostAndPort = InetAddress.getLocalHost().getHostName();
                } catch (Exception e) {
                    hostAndPort = "localhost";
                }
            } else {
                hostAndPort = System.getProperty(HOST_NAME_PARAM);
            }
            // The result always ends with a space. A host of "h" with no port property gives
            // "h:8080 ", and with port 9090 gives "h:9090 ".
            if (System.getProperty(PORT_NAME_PARAM) == null) {
                // If PORT_NAME_PARAM is not configured, then use default 8080 port for this JVM
                hostAndPort = hostAndPort + COLON + "8080" + SPACE;
            } else {
                // build string: host_name:port
                hostAndPort = hostAndPort + COLON + System.getProperty(PORT_NAME_PARAM) + SPACE;
            }
        }
    }

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public AMEngineLogAdvice() {
    }

    // Spring setter for JobDAO
    public void setJobDao(JobDAO jobDao) {
        this.jobDao = jobDao;
    }

    // Return the JobDAO and get it from the BeanFactory if it is null
    public JobDAO getJobDao() {
        // The first call without an injected DAO looks up the "jobDao" bean; later calls reuse it.
        if (jobDao == null) {
            this.jobDao = (JobDAO) AMBeanFactory.get("jobDao");
        }
        return jobDao;
    }

    //Argument values whose calls are ignored in the debug log
    private static final String[] IGNORED_DEBUG_ARGS = {"com.vallaza.dao.impl.CurrentJobsListWebDAOImpl",
            "AM#GET_HELP_RECORD#SELECT",
            "AM#JOB_COUNT#SELECT",
            "AM#GetJobHandlerForJob#Select",
            "AM#JobStepLog#Insert"};

    // Method to determine if the method arguments contain a value to be ignored in the debug log
    private boolean hasIgnoreDebugArgs(Object[] args) {
        boolean found = false;

        // loop though the method passed parameters
        for (int i = 0; i < args.length; i++) {
            String temp = "";
            if (args[i] != null) {
                temp = args[i].toString();
            }

            // Look to see if this argument is one that should be ignored in the debug log
            for (String ignoredValue : IGNORED_DEBUG_ARGS) {
                // This is a substring match on the argument's toString, so any argument whose text
                // contains a listed value suppresses the debug line. A null argument is treated as
                // "" and matches nothing.
                if (temp.contains(ignoredValue)) {
                    found = true;
                    break;
                }
            }
            if (found)
                break;
        }
        return found;
    }

    /**
     * <p>Aspect of before logger. Writes the invoking values out to the debug log and,
     * for execute / executeStep calls, to the job step log.</p>
     *
     * @param method called method
     * @param args   method call parameters
     * @param target the target object of the call
     * @throws Throwable
     */
    public void before(Method method, Object[] args, Object target) throws Throwable {
        // Built even when debug is off, because execute and executeStep calls still write it to
        // the job step log.
        String message =
                "AMEngineLogAdvice: Invoking "
                        + target.getClass().getName()
                        + "."
                        + method.getName()
                        + "("
                        + getParams(args)
                        + ")";

        // Ignored arguments only silence the debug log; the job step log below is still written.
        if (log.isDebugEnabled() && !hasIgnoreDebugArgs(args)) {
            log.debug(message);
        }

        // Only execute and executeStep calls are written to the job step log.
        if ("execute".equalsIgnoreCase(method.getName()) ||
                "executeStep".equalsIgnoreCase(method.getName())) {
            // If there is no Integer second argument, the rows are still inserted, with id -1.
            int jobStepId = getJobStepId(args, target);
            getJobDao().insertJobStepLog(jobStepId, message);
            // The host line goes after the invoke message here, but before it in afterThrowing.
            if (appendHostAndPort) {
                getJobDao().insertJobStepLog(jobStepId, "AMEngineLogAdvice: Service will run at " + hostAndPort);
            }
        }
    }

    /**
     * <p>Aspect of after logger. Writes the invoking values and the return value out to the debug log and,
     * for execute / executeStep calls, to the job step log.</p>
     *
     * @param retObject return object from invoking method for pretty printing
     * @param method    called method
     * @param args      method call parameters
     * @param target    the target object of the call
     * @throws Throwable
     */
    public void afterReturning(Object retObject, Method method, Object[] args, Object target) throws Throwable {
        // Also shown as "null" when a non-void method returns null.
        String strReturnObject = "null"; //accounts for void methods

        if (retObject != null) {
            strReturnObject = retObject.toString();
        }

        String message =
                "AMEngineLogAdvice: Invoked  " +
                        target.getClass().getName() +
                        "." +
                        method.getName() +
                        "(" +
                        getParams(args).toString() +
                        ")" +
                        " returning " +
                        strReturnObject;
        if (log.isDebugEnabled() && !hasIgnoreDebugArgs(args)) {
            log.debug(message);
        }

        // Only execute and executeStep calls are written to the job step log.
        if ("execute".equalsIgnoreCase(method.getName()) ||
                "executeStep".equalsIgnoreCase(method.getName())) {
            int jobStepId = getJobStepId(args, target);
            getJobDao().insertJobStepLog(jobStepId, message);
            if (appendHostAndPort) {
                getJobDao().insertJobStepLog(jobStepId, "AMEngineLogAdvice: Service ran at " + hostAndPort);
            }
        }
    }

    /**
     * <p>Aspect of exception logger. When a method call throws an exception the logger is called
     * to put an entry in the log. For execute calls the root cause is also written to the job step log.</p>
     *
     * @param method called method
     * @param args   method call parameters
     * @param target the target object of the call
     * @param ex     exception that occurred
     */
    public void afterThrowing(Method method, Object[] args, Object target, Throwable ex) {
        String message = "AMEngineLogAdvice: Exception " + target.getClass().getName() + "." + method.getName() + "(" + getParams(args) + ")";

        // Walks to the innermost cause, so both the PauseServiceException check and the logged
        // text use the root cause, not the thrown exception.
        while (ex.getCause() != null) {
            ex = ex.getCause();
        }

        // This goes to standard error whether or not error logging is enabled.
        ex.printStackTrace();

        if (log.isErrorEnabled()) {
            log.error(message);
            log.error(ex.getMessage());
            log.error(message, ex);
        }

        // Only execute calls are written to the job step log; pause exceptions are not logged there.
        if ("execute".equalsIgnoreCase(method.getName()) && !(ex instanceof PauseServiceException)) {
            // Row order is the host line (if enabled), the call, the root message, the root
            // toString, then one row per stack frame.
            int jobStepId = getJobStepId(args, target);
            if (appendHostAndPort) {
                getJobDao().insertJobStepLog(jobStepId, "AMEngineLogAdvice: Exception at " + hostAndPort);
            }
            getJobDao().insertJobStepLog(jobStepId, message);
            getJobDao().insertJobStepLog(jobStepId, ex.getMessage());
            getJobDao().insertJobStepLog(jobStepId, ex.toString());

            StackTraceElement aste[] = ex.getStackTrace();

            // Each frame is a separate insert, so a deep stack produces many job step log rows.
            for (int i = 0; i < aste.length; i++) {
                getJobDao().insertJobStepLog(jobStepId, aste[i].toString());
            }
        }
    }

    /**
     * <p>Sends a message to the info log and the job step log.</p>
     *
     * @param jobStepId job step id
     * @param message message to send to logger
     */
    public void message(int jobStepId, String message) {
        // Only the info log gets the "JobStepId=" prefix; the job step row holds the bare message.
        log.info("JobStepId=" + jobStepId + "; " + message);
        getJobDao().insertJobStepLog(jobStepId, message);
    }

    /**
     * <p>Logs that the given object is being worked on, to the info log and the job step log.</p>
     *
     * @param jobStepId job step id
     * @param objectName name of the object being worked on
     */
    public void process(int jobStepId, String objectName) {
        log.info("JobStepId=" + jobStepId + "; Working on " + objectName);
        getJobDao().insertJobStepLog(jobStepId, "Working on " + objectName);
    }

    /**
     * <p>Sends the inserted row count to the logger. A count of -1 means export/import was used.</p>
     *
     * @param jobStepId JobStepId that this insertion was performed on behalf of
     * @param tableName Table name of the target table
     * @param rows the number of rows just inserted into the target table
     */
    public void insertedRows(int jobStepId, String tableName, long rows) {
        // -1 marks an export/import load with no row count. Otherwise 1 gives "Inserted 1 row in
        // T" and 0 gives "Inserted 0 rows in T".
        if (rows == -1) {
            getJobDao().insertJobStepLog(jobStepId, "Inserted using export/import in " + tableName);
            log.debug("JobStepId=" + jobStepId + "; Inserted using export/import in " + tableName);
        } else {
            getJobDao().insertJobStepLog(jobStepId, "Inserted " + rows + " row"+ (rows==1?"":"s") +" in " + tableName);
            log.debug("JobStepId=" + jobStepId + "; Inserted " + rows + " row"+ (rows==1?"":"s") +" in " + tableName);
        }
    }

    /**
     * <p>Sends the deleted row count to the logger.</p>
     *
     * @param jobStepId JobStepId that this deletion was performed on behalf of
     * @param tableName Table name of the target table
     * @param rows the number of rows just deleted from target table
     */
    public void deletedRows(int jobStepId, String tableName, long rows) {
        // Written at info level, whereas inserted counts go to debug.
        log.info("JobStepId=" + jobStepId + "; Deleted " + rows + " row"+ (rows==1?"":"s") +" from " + tableName);
        getJobDao().insertJobStepLog(jobStepId, "Deleted " + rows + " row"+ (rows==1?"":"s") +" from " + tableName);
    }

    /**
     * Sends the updated row count to the info log and the job step log, with singular "row" only
     * for exactly 1.
     */
    public void updatedRows(int jobStepId, String tableName, int rows) {
        log.info("JobStepId=" + jobStepId + "; Updated " + rows + " row"+ (rows==1?"":"s") +" in " + tableName);
        getJobDao().insertJobStepLog(jobStepId, "Updated " + rows + " row"+ (rows==1?"":"s") +" in " + tableName);
    }

    // The jobStepId is taken from the second method argument, -1 if there is none
    private int getJobStepId(Object[] args, Object target) {
        int jobStepId = -1;
        // Only an Integer in position 1 counts; a Long or other type there gives -1.
        if (args.length > 1) {
            if (args[1] instanceof Integer) {
                jobStepId = ((Integer) args[1]).intValue();
            }
        }
        return jobStepId;
    }

    /**
     *
     * <p>Build a list of method call parameters using the toString method
     * of the parameter. In addition, this code supports array, collections and map types.
     * The String value built will look like either:
     * "param1, param2"
     * "param1, {param2}, {param3}",
     * "param1, {param2}, {param2key1, param2key2={param2value1, param2value2}}, param4"</p>
     *
     * @param args Method call parameters
     * @return String built from parameter's toString
     */
    protected String getParams(Object[] args) {
        // A null args array gives "". Object arrays and Collections are expanded recursively,
        // while primitive arrays fall through to toString.
        StringBuffer buff = new StringBuffer();

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // The separator depends on the buffer length, so a first argument that renders as
                // "" gets no comma after it: ("", "x") gives "x".
                if (buff.length() > 0) {
                    buff.append(", ");
                }

                if (args[i] == null) {
                    buff.append("null");
                } else if (args[i] instanceof Object[]) {
                    buff.append("{").append(getParams((Object[]) args[i])).append("}");
                } else if (args[i] instanceof Collection) {
                    buff.append("{").append(getParams(((Collection) args[i]).toArray())).append("}");
                } else if (args[i] instanceof HashMap) {
                    // Only HashMap and its subclasses are expanded; other Maps use their own
                    // toString. The keys are listed, then "=", then the values, so {a=1, b=2}
                    // renders as "{a, b=1, 2}" in HashMap iteration order.
                    buff.append("{").append(getParams(((HashMap) args[i]).keySet().toArray())).append("=").append(getParams(((HashMap) args[i]).values().toArray())).append("}");
                } else {
                    buff.append(args[i].toString());
                }
            }
        }

        return buff.toString();
    }
}
