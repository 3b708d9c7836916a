package com.vallaza.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a command class for uploading file
 * 
 *
 */
public class FileUploadCommand {
	String COMMAND_STRING = "jarsigner -keystore &keystoreName  -storepass &keystorepass -keypass &keystorepass -signedjar &signedjar &actualjar edmkey";
	String EDM_LIB_RELATIVE_PATH = "edm"+File.separator+"lib";
	String keystorePass = "KEYSTORE_PASSWORD";
	String keystoreName = "edmkeystore";
	protected transient Log log = LogFactory.getLog(getClass());
	
		
	// Instance variable
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

	
	// Holds the input at runtime
	 private byte[][] files;
	 /**
     * Set the files
     * @param file
     */
    public void setFiles(byte[][] file) {
        files = file;
    }
    /**
     *  Return the files
     *  @return files
     */
    public byte[][] getFiles() {
        return files;
    }
    
    /**
     * This method uploads file at given location 
     * @param inputStream
     * @param fileName
     * @return whether file is uploaded or no
     * @throws FileNotFoundException
     * @throws IOException
     */
    public boolean uploadFile(InputStream inputStream,String fileName) throws FileNotFoundException, IOException{
    	
    	OutputStream outputStream= new FileOutputStream(fileName);
    	int readBytes = 0;
		byte[] buffer = new byte[10000];
		
		try {
			while ((readBytes = inputStream.read(buffer, 0, 10000)) != -1) {
				outputStream.write(buffer, 0, readBytes);
			}
		}
		catch(FileNotFoundException fnf){
			fnf.printStackTrace();
			throw(fnf);
		}
		catch(IOException ioe){
			ioe.printStackTrace();
			throw(ioe);
		}
		        
		finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	return true;
    }
    
    /**
     * This method signs the jar file for EDM with jarsigner.
     * keystore is edmkeystore located in &webserverhome\edm\lib
     * @param fileNameWithPath (actual jar file path)
     * @param webappPath (automation containing webapp path)
     * @param fileName (signed fileName)
     * @return true
     */
    public boolean signFileForEDM(String fileNameWithPath, String webappPath,String fileName) {
        String signedfile = webappPath+File.separator+EDM_LIB_RELATIVE_PATH+File.separator+fileName;
        String[] command = COMMAND_STRING.trim().split("\\s+");
        for (int i = 0; i < command.length; i++) {
            command[i] = command[i].replace("&keystoreName", webappPath+File.separator+EDM_LIB_RELATIVE_PATH+File.separator+keystoreName);
            command[i] = command[i].replace("&keystorepass", keystorePass);
            command[i] = command[i].replace("&actualjar",fileNameWithPath);
            command[i] = command[i].replace("&signedjar", signedfile);
        }
        runOSCommand(command);
        return true;
    }
    /**
     * This method runs the operating system command
     * It returns 0 after successful completion of the command
     * @param command
     * @return
     */
    
    public  int runOSCommand(String command){
        StringTokenizer st = new StringTokenizer(command);
        String[] commandArray = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            commandArray[i] = st.nextToken();
        }
        return runOSCommand(commandArray);
    }

    private int runOSCommand(String[] commandArray){
        String line = "";
        String errorString="";
        try {
            Process ps = Runtime.getRuntime().exec(commandArray);
            BufferedReader br = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            try {
            line = br.readLine();
            while (line != null){

            	errorString = errorString + line;
            	log.debug(line);
            	line = br.readLine() ;
            }
            int exitValue = ps.waitFor();
            if(exitValue != 0){
            	 throw new Exception("The jar file cannot be signed. Go to Jobs > Job Log and check the log."+errorString);
            }
         
            return 0;
           
            } finally {
                br.close();
                ps.getOutputStream().close();
                ps.getErrorStream().close();
            }
        } catch (Exception e) {
        	 throw new RuntimeException(e);
            
         }
            
      
    }
    
    public static void main(String args[]){
    	System.out.println(System.getProperty("JAVA_HOME"));
    	FileUploadCommand command = new FileUploadCommand();
    	command.signFileForEDM("C:\\install\\apache-tomcat-6.0.29\\webapps\\ilmapp\\WEB-INF\\lib\\zz_Oracle10g-10.2.0.2.0.jar",
    			"C:\\install\\apache-tomcat-6.0.29\\webapps\\ilmapp","zz_Oracle10g-10.2.0.2.0.jar");
    }
    
}
