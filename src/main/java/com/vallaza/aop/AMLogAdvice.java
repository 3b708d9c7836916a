package com.vallaza.aop;

import java.lang.reflect.Method;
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
 */
public class AMLogAdvice implements BeanNameAware, MethodBeforeAdvice, AfterReturningAdvice, ThrowsAdvice {
    /**
     * Class-wide logger; this advice writes only to this log and never to a job step log.
     */
    private static final Log log = LogFactory.getLog(AMLogAdvice.class);

    //beanName of this Spring loaded bean
    public static final String BEAN_NAME = "amLogAdvice";

    private String beanName = null;

    public void setBeanName(String beanName) {
        this.beanName = beanName;
    }

    public AMLogAdvice() {
    }

    //Argument values whose calls are ignored in the debug log
    private static final String[] IGNORED_DEBUG_ARGS = {"com.vallaza.dao.impl.CurrentJobsListWebDAOImpl",
            "AM#GET_HELP_RECORD#SELECT",
            "AM#JOB_COUNT#SELECT",
            "AM#GetJobHandlerForJob#Select",
            "AM#JobStepLog#Insert"};


    // Method to determine if the method arguments contain a value to be ignored in the debug log
    private boolean hasIgnoreDebugArgs(Object[] args) {
        // Uses the same substring rules as AMEngineLogAdvice: any argument whose toString contains
        // a listed value suppresses logging. A null argument counts as "".
        boolean found = false;

        // loop though the method passed parameters
        for (int i = 0; i < args.length; i++) {
            String temp = "";
            if (args[i] != null) {
                temp = args[i].toString();
            }

            // Look to see if this argument is one that should be ignored in the debug log
            for (String ignoredValue : IGNORED_DEBUG_ARGS) {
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
     * <p>Aspect of before logger. Writes the invoking values out to the debug log.</p>
     *
     * @param method called method
     * @param args   method call parameters
     * @param target the target object of the call
     * @throws Throwable
     */
    public void before(Method method, Object[] args, Object target) throws Throwable {
        // The message is built only when it will be logged, so nothing is formatted at other log
        // levels.
        String message = null;

        if (log.isDebugEnabled() && !hasIgnoreDebugArgs(args)) {
            message = "AMLogAdvice: Invoking " + target.getClass().getName() + "." + method.getName() + "(" + getParams(args) + ")";

            log.debug(message);
        }
    }

    /**
     * <p>Aspect of after logger. Writes the invoking values and the return value out to the debug log.</p>
     *
     * @param retObject return object from invoking method for pretty printing
     * @param method    called method
     * @param args      method call parameters
     * @param target    the target object of the call
     * @throws Throwable
     */
    public void afterReturning(Object retObject, Method method, Object[] args, Object target) throws Throwable {
        String strReturnObject = "null"; //accounts for void methods
        String message = null;

        // retObject is rendered only inside this guard; "null" covers both void methods and null
        // returns.
        if (log.isDebugEnabled() && !hasIgnoreDebugArgs(args)) {
            if (retObject != null) {
                strReturnObject = retObject.toString();
            }

            message =
                    "AMLogAdvice: Invoked " +
                            target.getClass().getName() +
                            "." +
                            method.getName() +
                            "(" +
                            getParams(args).toString() +
                            ")" +
                            " returning " +
                            strReturnObject;

            log.debug(message);
        }
    }

    /**
     * <p>Aspect of exception logger. When a method call throws an exception the logger is called
     * to put an entry in the error log.</p>
     *
     * @param method called method
     * @param args   method call parameters
     * @param target the target object of the call
     * @param ex     exception that occurred
     */
    public void afterThrowing(Method method, Object[] args, Object target, Throwable ex) {
        // Everything here, including printStackTrace, is skipped when error logging is off.
        if (log.isErrorEnabled()) {
            log.error("AMLogAdvice: Exception " + target.getClass().getName() + "." + method.getName() + "(" + getParams(args) + ")");
            // Only one level of cause is unwrapped, so a doubly wrapped exception is reported by
            // its middle layer.
            if (ex.getCause() != null) {
                ex = ex.getCause();
            }
            ex.printStackTrace();
            log.error(ex.getMessage());
            log.error(ex);
        }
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
        // Uses the same rendering rules as AMEngineLogAdvice.getParams. Null args give "", Object
        // arrays and Collections recurse, and a HashMap renders as keys, "=", then values.
        StringBuffer buff = new StringBuffer();

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // An argument that renders as "" in first place gets no following comma, so ("",
                // "x") becomes "x".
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
                    buff.append("{").append(getParams(((HashMap) args[i]).keySet().toArray())).append("=").append(getParams(((HashMap) args[i]).values().toArray())).append("}");
                } else {
                    buff.append(args[i].toString());
                }
            }
        }

        return buff.toString();
    }
}
