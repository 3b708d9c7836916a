/*
 * Runs an external command and returns its standard output as lines, throwing when the exit code
 * is not zero. Each variant starts one reader thread per output stream so both are drained while
 * the process runs. It then waits for the process and both readers and rethrows any read error
 * from standard output. A failure message is built from standard error, or from standard output
 * when standard error is empty, and connection-failure text becomes a fixed service-unavailable
 * message. The first two variants pass the parent environment minus LD_PRELOAD, while
 * runProcessInSession keeps the inherited environment and feeds commands to standard input.
 */
package com.vallaza.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuntimeUtil {
	
	public static final String OS_NAME_PROP = "os.name";
    public static final String WINDOWS = "Windows";
    final static String LD_PRELOAD = "LD_PRELOAD";
	final static String EQUALS = "=";
	public static final String NEW_LINE = "\n";
	/**
	 * Set once in the static block when os.name contains "Windows"; only the string variant of
	 * runProcess reads it.
	 */
	private static boolean isWindows = false;

	private final static Log logger = LogFactory.getLog(RuntimeUtil.class);
	
	static
	{
	 	String osName = System.getProperty(OS_NAME_PROP);
        if(osName.indexOf(WINDOWS) != -1)
        	isWindows = true;
	}
	
	public List<String> runProcess(String command, String errorPrefixOnFailure,
			RandomAccessFile outputFile) throws Exception
	{
		// Copies the environment as NAME=value strings for exec, leaving out LD_PRELOAD so the
		// child does not inherit a preloaded library.
		Map<String, String> env = System.getenv();
		ArrayList<String> myenv = new ArrayList<String> ();
		for (Map.Entry<String, String> e : env.entrySet()) {
			if (!e.getKey().equals(LD_PRELOAD)) {
				myenv.add(e.getKey() + EQUALS + e.getValue());
			}
		}

		String[] myEnvArr = new String[myenv.size()];
		myenv.toArray(myEnvArr);
                
		Runtime rt = Runtime.getRuntime();
		command = command.trim();

		// On Windows the first word of an "npa_" command gets ".bat" appended, e.g. "npa_run -x"
		// becomes "npa_run.bat -x". Only the first word is rewritten, and a command
		// without a space is left unchanged.
		if (isWindows && command.startsWith("npa_")) {
			int spaceIndex = command.indexOf(' ');
			if (spaceIndex != -1) {
				String firstWord = command.substring(0, spaceIndex);
				command = firstWord + ".bat" + command.substring(spaceIndex);
			}
		}

                logger.debug("command is RuntimeUtil " + command);

		// Runtime.exec(String) splits the command on whitespace, so this variant cannot pass an
		// argument that contains spaces.
		Process proc = rt.exec(command, myEnvArr);
		ReaderThread errorReader = new ReaderThread(proc.getErrorStream(), null);
		ReaderThread outReader = new ReaderThread(proc.getInputStream(), outputFile);
		Thread errorThread = new Thread(errorReader);
		Thread outThread = new Thread(outReader);
		errorThread.start();
		outThread.start();
		// getOutput returns the same list the reader thread fills. Both readers are joined
		// before the list is used, so it is complete.
		proc.waitFor();
		errorThread.join();
		outThread.join();
		// Only the standard output reader's error is checked; a read error on standard error just
		// leaves that list shorter.
		if (outReader.error != null)
			throw outReader.error;
		List<String> output = outReader.getOutput();

		Integer exitValue = proc.exitValue();

		if (exitValue != 0) {
			StringBuffer buff = new StringBuffer();
			List<String> errorOutput = errorReader.getOutput();
			if(errorOutput ==null || errorOutput.size()==0)
				{
					errorOutput = outReader.getOutput();
				}
			for (final String out : errorOutput) {
				buff.append(out).append(NEW_LINE);
			}

			// Either connection message in the collected text is replaced by a fixed
			// service-unavailable message; any other text is prefixed with errorPrefixOnFailure.
			if((buff.toString().trim().contains("Failed to establish communication with server")) || (buff.toString().trim().contains("Retrying connection to server")))
			       throw new Exception("The File Archive Service is not available. Restart the service.");
			else
			      throw new Exception("The following exception occurred: "
					+ errorPrefixOnFailure + buff.toString().trim());
		}
		return output;
	}
        
        /**
         * Each array element is passed as one argument without splitting, and no .bat rewriting is
         * done.
         */
        public List<String> runProcess(String[] command, String errorPrefixOnFailure,
			RandomAccessFile outputFile) throws Exception
		{
		Map<String, String> env = System.getenv();
		ArrayList<String> myenv = new ArrayList<String> ();
		for (Map.Entry<String, String> e : env.entrySet()) {
			if (!e.getKey().equals(LD_PRELOAD)) {
				myenv.add(e.getKey() + EQUALS + e.getValue());
			}
		}

		String[] myEnvArr = new String[myenv.size()];
		myenv.toArray(myEnvArr);
                
		Runtime rt = Runtime.getRuntime();

		Process proc = rt.exec(command, myEnvArr);
		ReaderThread errorReader = new ReaderThread(proc.getErrorStream(), null);
		ReaderThread outReader = new ReaderThread(proc.getInputStream(), outputFile);
		Thread errorThread = new Thread(errorReader);
		Thread outThread = new Thread(outReader);
		errorThread.start();
		outThread.start();
                
		proc.waitFor();
		errorThread.join();
		outThread.join();
		if (outReader.error != null)
			throw outReader.error;
		List<String> output = outReader.getOutput();

		Integer exitValue = proc.exitValue();
                logger.debug("ext value is " + exitValue);

		if (exitValue != 0) {
			StringBuffer buff = new StringBuffer();
                        List<String> errorOutput = errorReader.getOutput();
                        if(errorOutput ==null || errorOutput.size()==0)
				{
					errorOutput = outReader.getOutput();
				}
			for (final String out : errorOutput) {
				buff.append(out).append(NEW_LINE);
			}

                        if((buff.toString().trim().contains("Failed to establish communication with server")) || (buff.toString().trim().contains("Retrying connection to server")))
			       throw new Exception("The File Archive Service is not available. Restart the service.");
	                else if (!buff.toString().contains("Bus error"))
                            throw new Exception("The following exception occurred: "
					+ errorPrefixOnFailure + buff.toString().trim());
                        else
 		      {
		       // A failure whose text contains "Bus error" is only logged, and the output gathered
		       // so far is returned as if the command had succeeded.
		       logger.debug(buff.toString());
		       } 
		}
		
		return output;
		}

	/**
	 * An inner class, so each instance belongs to a RuntimeUtil and uses its logger. It reads one
	 * stream line by line until end of stream, copies each line to outFile when one is given, and
	 * always adds it to the output list.
	 */
	class ReaderThread implements Runnable
	{
		private BufferedReader input;
		/**
		 * getOutput returns this list itself; callers read it only after joining the thread.
		 */
		private List<String> output = new ArrayList<String>();
		private RandomAccessFile outFile = null;
		/**
		 * Holds the exception that ended reading or writing; output then keeps only the lines read
		 * before it.
		 */
		private Exception error = null;

		public ReaderThread(InputStream stream, RandomAccessFile outFile) {
			input = new BufferedReader(new InputStreamReader(stream));
			this.outFile = outFile;
		}

		public List<String> getOutput() {
		    // run holds the same lock while reading, so a call made during reading waits until the
		    // reader finishes.
		    synchronized (output) {
			return output;
		    }
		}

		public void run() {
		    synchronized (output) {
			try{
				if(outFile != null)
				{
					// Writing starts at the end, so new lines follow the content already
					// in the file.
					if ( outFile.length() > 0 )
			    			outFile.seek(outFile.length());	
				}
				
			    String tmp = input.readLine();
		
			    while (tmp != null) {
				if(outFile != null)
				{
					// writeBytes writes only the low byte of each character, so non-ASCII text is
					// not stored as it was read.
					outFile.writeBytes(tmp);
					outFile.writeBytes(NEW_LINE);
					output.add(tmp);
				}
				else
			    		output.add(tmp);
				tmp = input.readLine();
			    }
			}catch(Exception e)
			{
				logger.debug("Exception in RuntimeUtil  ReaderThread " + e.getMessage());
				error = e;
			}
		    }
		}
	}
	
	public List<String> runProcessInSession(String[] command, String errorPrefixOnFailure,
		RandomAccessFile outputFile, ArrayList<String> sessionCommands)
		throws Exception {

		Runtime rt = Runtime.getRuntime();
		
		// Called without an environment array, so the child inherits the full environment,
		// LD_PRELOAD included.
		Process proc = rt.exec(command);
		OutputStreamWriter outStream = new OutputStreamWriter(proc.getOutputStream(), "UTF-8");
		ReaderThread errorReader = new ReaderThread(proc.getErrorStream(), null);
		ReaderThread outReader = new ReaderThread(proc.getInputStream(), outputFile);
		Thread errorThread = new Thread(errorReader);
		Thread outThread = new Thread(outReader);
		errorThread.start();
		outThread.start();

		// Each command is written as one line and flushed at once, so the process receives the
		// commands in list order.
		PrintWriter m_stdIn = new PrintWriter(outStream);

		for(String commandis : sessionCommands)
		{
			logger.debug("command is " + commandis);
			m_stdIn.println(commandis);
			m_stdIn.flush();
		}
		
		// waitFor blocks until the process exits; all session commands have been written before
		// this wait.
		proc.waitFor();
		errorThread.join();
		outThread.join();
		if (outReader.error != null)
			throw outReader.error;
		List<String> output = outReader.getOutput();
		// The reader threads have already been joined, so this lock has no other holder while the
		// exit code is checked.
		synchronized (output) {
			Integer exitValue = proc.exitValue();
			logger.debug("exit value is " + exitValue);
			List<String> erroroutput= new ArrayList<String>();

			if (exitValue != 0) {
				StringBuffer buff = new StringBuffer(); 
				erroroutput = errorReader.getOutput();
				if(erroroutput ==null || erroroutput.size()==0)
				{
					erroroutput = outReader.getOutput();
				}
				for (final String out : erroroutput) {
					buff.append(out).append(NEW_LINE);
				}

				if((buff.toString().trim().contains("Failed to establish communication with server")) || (buff.toString().trim().contains("Retrying connection to server")))
					throw new Exception("The File Archive Service is not available. Restart the service.");
				else
					throw new Exception("The following exception occurred: "
							+ errorPrefixOnFailure + buff.toString().trim());
			}

		}

		return output;
	}
}
