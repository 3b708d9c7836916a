/*
 * Runs a job step's PROGRAM_NAME value either as a URL-style call or as an operating system
 * command. After the job and step ids replace their placeholders, a value that starts with a
 * scheme and "://" is dispatched on that scheme: java calls a static method by reflection, http or
 * https reads the URL and echoes it to standard output, and sql runs the text through the
 * AMJdbcTemplate bean. A value with any other scheme does nothing. Any other value is run with
 * Runtime.exec; standard output is echoed while a second thread gathers standard error, and the
 * exit code decides success, pause or failure.
 */
package com.vallaza.services.impl;

import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.services.Service;
import com.vallaza.services.exception.PauseServiceException;
import com.vallaza.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CallOSProcessServiceImpl implements Service {
    
    /**
     * Each occurrence of these placeholders in the program string is replaced by the numeric id
     * before the string is examined further.
     */
    private static final String JOB_ID_VARIABLE = "$VALLAZA_JOB_ID";
    private static final String JOB_STEP_ID_VARIABLE = "$VALLAZA_JOB_STEP_ID";
    
	public static final String PROGRAM_NAME = "PROGRAM_NAME";
	
    private int homePlatformId = 1;
    public void setHomePlatformId(int homePlatformId) {
        this.homePlatformId = homePlatformId;
    }

    public int getHomePlatformId() {
        return homePlatformId;
    }    
    
    public void setAMHome(DbDataRepositoryBean homeBean) {
        setHomePlatformId(homeBean.getPlatformId());
    }    
	
    public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
        
        String process = (String) args.get(PROGRAM_NAME);

        // A missing or blank program fails before anything is substituted or run.
        if (process == null || process.trim().length() == 0)
            throw new Exception("Process details are not available for job " + jobId + ";  job step ID " + jobStepId);
              
        if (process.contains(JOB_ID_VARIABLE))
            process = StringUtil.replaceAll(process, JOB_ID_VARIABLE, "" + jobId);
        
        if (process.contains(JOB_STEP_ID_VARIABLE))
            process = StringUtil.replaceAll(process, JOB_STEP_ID_VARIABLE, "" + jobStepId);
        
        if (process.matches("[a-zA-Z]+://.*")) {
            String protocol = process.substring(0, process.indexOf(":")); // http, https, java, sql
            
            try {
                if (protocol.equalsIgnoreCase("java")) {
                    String noProtnoArg = process.substring(process.indexOf("//")+2, process.indexOf("("));
                    String className = noProtnoArg.substring(0, noProtnoArg.lastIndexOf("."));
                    String[] parts = noProtnoArg.split("\\.");
                    String methodName = parts[parts.length-1];
                    
                    String methodArgsStr = process.substring(process.indexOf("(")+1, process.lastIndexOf(")"));
                    // The arguments are always Strings, so the target must be a static method
                    // taking that many String parameters; invoke with a null target only works for
                    // static methods.
                    Object[] methodArgs = methodArgsStr.split(",");
                    Class[] parameterTypes = null;
                    
                    // "()" splits to one empty string, which is treated as no arguments, so
                    // getDeclaredMethod looks up a parameterless method.
                    if (methodArgs.length == 1 && methodArgs[0].toString().equals("")) {
                        methodArgs = null; // no method params   
                    } else {
                        parameterTypes = new Class[methodArgs.length];
                        for (int i = 0; i < methodArgs.length; i++ ) {
                            parameterTypes[i] = methodArgs[i].getClass();                            
                        }
                    }
                    
                    Class c = Class.forName(className);
                    Method m = c.getDeclaredMethod (methodName, parameterTypes);
                    m.invoke(null, methodArgs);
                    
                } else if (protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https")) {
                    URL url = new URL(process);
                    BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                    try {
                        String line = null;
                        while ((line = in.readLine()) != null) {
                            System.out.println(line);
                        }
                    } finally {
                        in.close();
                    }
                    
                } else if (protocol.equalsIgnoreCase("sql")) {
                    // Everything after "//" is executed as one statement.
                    String statement = process.substring(process.indexOf("//")+2, process.length());
                    AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate) AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
                    amJdbcTemplate.execute(statement);
                }
            } catch (Exception e) {
                throw e;
            }
            return;
        }    

		// Runtime.exec(String) splits the command on whitespace with no shell quoting.
		Process proc = Runtime.getRuntime().exec(process);
		BufferedReader errorReader = null;
		BufferedReader inputReader = null;
		String line = null;
		StringBuffer errorStream = new StringBuffer();
		
		try {
		    errorReader = new BufferedReader
				(new InputStreamReader(proc.getErrorStream()));
		    inputReader = new BufferedReader
		        (new InputStreamReader(proc.getInputStream()));
		    
		    final BufferedReader errReader = errorReader;
		    final StringBuffer errBuf = errorStream;
		    // Standard error is drained on its own thread so that a process filling its error pipe
		    // cannot stall while this thread reads standard output.
		    Thread errorThread = new Thread() {
		        public void run() {
		            try {
		                String errLine = null;
		                while ((errLine = errReader.readLine()) != null) {
		                    errBuf.append(errLine).append("\n");
		                }
		            } catch (IOException e) {
		                errBuf.append(e.toString()).append("\n");
		            }
		        }
		    };
		    errorThread.start();

		    while ((line = inputReader.readLine()) != null) {
				System.out.println(line);
			}
		    // Join before the readers are closed, so the gathered error text is complete when it
		    // is used in the failure message.
		    errorThread.join();
		    
		} finally {
		    if (errorReader != null)
	            errorReader.close();
	        if (inputReader != null)
	            inputReader.close();		    
		}
		
    	// Exit code 0 returns, 1 becomes PauseServiceException, and any other value raises an
    	// Exception carrying the gathered standard error.
    	int exitValue = proc.waitFor();

		if (exitValue == 0) {
			 return;
		} else if (exitValue == 1) {
		    throw new PauseServiceException("Process completed. Pause requested.");
		}
		else {
		    throw new Exception("The exit value must be either 0 or 1 for the " + process + 
		                    	" process. Error details: " + errorStream.toString());
		}
	}
	
	/**
	 * Runs a Windows directory listing through the command path.
	 */
	public static void main(String[] args) throws Exception {
        CallOSProcessServiceImpl impl = new CallOSProcessServiceImpl();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(CallOSProcessServiceImpl.PROGRAM_NAME, "cmd.exe /C dir *.java");
        impl.execute(1, 1, params);
    }
}
