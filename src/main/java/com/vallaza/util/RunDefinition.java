/*
 * Schedules a stored definition from the command line, outside a running web container. main reads
 * a definition id or name, takes schedule settings from a properties file (readProperties) or from
 * "-key value" arguments (readParams), then builds the Spring bean factory and a ServletContext
 * from the files under the given web-inf path and publishes both through AMBeanFactory. The
 * definition is checked in the database and the scheduler is started. An immediate run goes
 * through runImmediate and then polls getJobStatus for each job of the new schedule until none is
 * running, then shuts the scheduler down; a future run is stored through run. runImmediate,
 * getJobStatus, fetchJobIds and fetchJobNames all read beans from AMBeanFactory, so the factory
 * must be set up before they are called.
 */
package com.vallaza.util;

import com.vallaza.constants.InformiaConstants;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.dao.impl.SchedulerDAOImpl;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.schedule.AMScheduler;
import com.vallaza.types.SchedulerNotificationType;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.ServletContext;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.core.StandardService;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.FileDirContext;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Log4jConfigurer;

public class RunDefinition implements InformiaConstants {
    /**
     * Statement keys handed to AMJdbcTemplate together with a platform id and bind values;
     * GET_JOBID_AND_PRIORITY serves both fetchJobIds and fetchJobNames, which read different
     * columns from the same rows.
     */
    public static final String  GET_DEFN_ID                 ="AM#SelectDefinitionID#Select";
    public static final String GET_DEFN_ID_AND_NAME = "AM#SelectDefinitionIDAndName#Select";
    public static final String GET_JOBID_AND_PRIORITY   ="AM#ScheduleGetJobIdAndPriority#Select";
    public static final String GET_JOB_STATUS = "AM#Job#GetStatus";

    /**
     * Checked and set only in main, after startScheduler succeeds; because it is static, a second
     * call to main in the same JVM skips starting the scheduler again.
     */
    private static boolean isSchedulerRunning= false;
    
    private static final int DEFAULT_SIMULATANEOUS_THREADS = 3;
    private static final String NO_OF_THREADS_KEY = "ilm.quickrestore.threads";
    private static int threadCounter = 0;
    static Log log = LogFactory.getLog(RunDefinition.class);
    
    /**
     * Guard for loadProperties: getJobStatus calls loadProperties only while this is false, so the
     * runJobsSerially system property is read once per JVM.
     */
    private static boolean runJobsSeriallySet = false;
    private static boolean runJobsSerially = false;
    
    /**
     * Builds the schedule settings from "-key value" arguments and returns a map with the keys
     * "schedulerBean", "webInfPath" and "platformId", which main reads back. A missing platform id
     * or web-inf path ends the JVM with status 1 rather than throwing.
     */
    public static Map<String, ? extends Object> readParams(String [] params){
    	SchedulerBean schedulerBean = new SchedulerBean();
    	SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
    	String temp= "";
    	String tempPlatformId = ReadCommandLineArgs.readParam("-platformid",params);
    
    	// The null test comes first so that trim is never called on a missing value; an empty or
    	// blank id also exits.
    	if(tempPlatformId == null || tempPlatformId.trim().length()==0){
    		System.err.println("quiting .. please pass  platformid  ");
    		System.exit(1);
    	}
    	
    	// A value that is not a number throws NumberFormatException here, before any other
    	// argument is read.
    	int  platformId = Integer.parseInt(tempPlatformId);
    	String  webInfPath = ReadCommandLineArgs.readParam("-webinf.Path",params);
    	if("".equals(webInfPath) || webInfPath ==null){
    		System.err.println("quiting .. please give web-inf folder's path  and try again...");
    		System.exit(1);
    	}
    	log("webinf path  is ="+webInfPath);
    	// Both slash kinds become the platform separator, so on Windows "C:/app\web" turns into
    	// "C:\app\web"; main later strips one trailing separator from the result.
    	webInfPath =webInfPath.replace("\\",File.separator);
    	webInfPath =webInfPath.replace("/",File.separator);
    	int schedulerType = Integer.parseInt(ReadCommandLineArgs.readParam("-schedule.Type", params)) ;
    	// 0-> immediate, 1-> future
   		schedulerBean.setScheduleTypeFlag(SchedulerType.getValueOf(schedulerType));
   		
   		String startTime= ReadCommandLineArgs.readParam("-schedule.StartTime", params);
   		// A missing or empty start time falls back to midnight, "00:00".
   		startTime = !"".equals(startTime)&&(startTime != null)?startTime:"00:00";
   		
   		String startDate= ReadCommandLineArgs.readParam("-schedule.StartDate", params);
   		// Date and time are joined with one space to match the "dd/MMM/yyyy HH:mm" pattern below.
   		startDate = startDate!=null? startDate+" "+startTime : null;
   		String endDate=  ReadCommandLineArgs.readParam("-schedule.EndDate", params);
   		// Only a case-insensitive "true" gives 1; any other text, including a missing argument,
   		// gives 0.
   		int notificationFlag = "true".equalsIgnoreCase(ReadCommandLineArgs.readParam("-schedule.NotificationFlag", params))?1:0; 
   		temp  =	ReadCommandLineArgs.readParam("-schedule.NotificationType", params);
 		// A missing or empty type falls back to "0"; repeat and occurrence types below use the
 		// same fallback.
 		int notificationType= Integer.parseInt(!"".equals(temp)&&(temp!=null )? temp:"0");
   		String notificationEmail = ReadCommandLineArgs.readParam("-schedule.NotificationEmail", params);
   		boolean repeatFlag = "true".equalsIgnoreCase(ReadCommandLineArgs.readParam("-schedule.RepeatFlag", params));
   		temp = ReadCommandLineArgs.readParam("-schedule.RepeatType", params);
   		int repeatType = Integer.parseInt(!"".equals(temp)&&(null != temp )?temp:"0");
   		String	repeatValue= ReadCommandLineArgs.readParam("-schedule.RepeatValue", params);
   		 temp  = ReadCommandLineArgs.readParam("-schedule.OccurrenceType", params);
 		int occurrenceType = Integer.parseInt(!"".equals(temp)&&(temp!=null )? temp:"0");
   		String	occurrenceValue = ReadCommandLineArgs.readParam("-schedule.OccurrenceValue", params);
   		
   		// A start date that does not match the pattern raises RuntimeException; a missing start
   		// date leaves the schedule date null.
   		try{
   			schedulerBean.setScheduleDate(startDate!=null? new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse(startDate) : null);
   		}catch(Exception e){
   			throw new RuntimeException("Enter the Start Date in the dd/mmm/yyyy format.");
   		}   
   		try{
   			// Only "" or null means no end date. Any other value that does not parse ends
   			// in the RuntimeException below.
   			schedulerBean.setScheduleEndDate((endDate==null || "".equals(endDate))?null:df.parse(endDate));
   		}catch(Exception e){
   			throw new RuntimeException("Enter the Start Date in the dd/mmm/yyyy format.");
   		}   			
   		schedulerBean.setScheduleNotificationFlag(notificationFlag);
   		schedulerBean.setSchedulerNotificationType(SchedulerNotificationType.getValueOf(notificationType));
   		schedulerBean.setScheduleNotificationEmail(notificationEmail);
   		schedulerBean.setScheduleRepeatFlag(repeatFlag);
   		schedulerBean.setScheduleRepeatType(SchedulerRepeatType.getValueOf(repeatType));
   		schedulerBean.setScheduleRepeatValue(repeatValue);
   		
   		// The occurrence flag is copied from the repeat flag; there is no separate argument for
   		// it.
   		schedulerBean.setScheduleOccurrenceFlag(repeatFlag);
   		schedulerBean.setScheduleOccurrenceType(SchedulerOccurrenceType.getValueOf(occurrenceType));
   		schedulerBean.setScheduleOccurrenceValue(occurrenceValue);
   		// The schedule is always stored in the JVM's default time zone.
   		schedulerBean.setScheduleTimezone(TimeZone.getDefault());
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("schedulerBean",schedulerBean);
    	map.put("webInfPath", webInfPath);
    	map.put("platformId", platformId);
    	return map;
    }    
    
	/**
	 * Needs at least four arguments, else usage is printed. "-defnId" wins over "-defnName"; if
	 * neither is present, usage is printed and nothing runs.
	 */
	public static void main(String[] args) throws Exception{
		String runDefnPropertiesFile= "";
		Map<String, ? extends Object> map= new HashMap<String, Object>();
		runDefnPropertiesFile = ReadCommandLineArgs.readParam("-propertiesFile",args);
		boolean isDefnId = false;

		if(args.length < 4){
			showUsage();
			return;			
		}
		int defnId = -1;
		String defnName="";				
		if(ReadCommandLineArgs.readParam("-defnId",args)!=null ){
			defnId= Integer.parseInt(ReadCommandLineArgs.readParam("-defnId",args));
			isDefnId=true;
		}else if( ReadCommandLineArgs.readParam("-defnName",args)!=null){
				// The name is wrapped in "%" before being bound to GET_DEFN_ID_AND_NAME, so
				// "sales" is sent as "%sales%".
				defnName="%"+(ReadCommandLineArgs.readParam("-defnName",args))+"%";
		}else{
			showUsage();
			return ;
		}
		// When a properties file is named, every schedule setting comes from it and the
		// "-schedule.*" arguments are ignored.
		if(!"".equals(runDefnPropertiesFile)&&( runDefnPropertiesFile!=null ) ){
			map = readProperties(runDefnPropertiesFile);
		}else{
			map = readParams(args);
		}	
		SchedulerBean schedulerBean = (SchedulerBean)map.get("schedulerBean");
		String webinfPath = (String) map.get("webInfPath"); 
		webinfPath = webinfPath.trim();
		// One trailing separator is removed so that appending "/WEB-INF/..." does not double it:
		// "/opt/app/" becomes "/opt/app".
		if((File.separator).equals((webinfPath.charAt(webinfPath.length()-1)+""))){
			webinfPath=webinfPath.substring(0,webinfPath.length()-1);
		}
		
		
		// The platform id is stored in the map as an Integer; the toString round trip turns it
		// back into an int.
		int platformId=	new Integer(map.get("platformId").toString());
		
		String log4JPropLocation =File.separator+"WEB-INF"+File.separator+"log4j.properties";
		String platformWebServletLocation =File.separator+"WEB-INF"+File.separator+"platform-core.xml";
		String amhomPropLocation =File.separator+"WEB-INF"+File.separator+"amhome.properties";
		String quartzPropLocation =File.separator+"WEB-INF"+File.separator+"quartz.properties";
		
		log("log4 j properties  "+log4JPropLocation);
		log("amhome properties  "+amhomPropLocation);
		log("quartz properties  "+quartzPropLocation);
		log("platformwebservlet xml "+platformWebServletLocation);
		
		
		// Each relative path is logged first and then prefixed with the web-inf root, for example
		// "/opt/app" plus "/WEB-INF/quartz.properties".
		log4JPropLocation=webinfPath+log4JPropLocation;
		platformWebServletLocation = webinfPath+platformWebServletLocation;
		amhomPropLocation = webinfPath +amhomPropLocation;
		quartzPropLocation = webinfPath+quartzPropLocation;
		
		// The order matters: logging comes first, then the bean definitions from
		// platform-core.xml, then placeholder values from amhome.properties are applied by
		// postProcessBeanFactory. Only after that is the factory published, because every later
		// AMBeanFactory.get relies on the resolved values.
		Log4jConfigurer.initLogging(log4JPropLocation);		
		Resource resource = new FileSystemResource(new File(platformWebServletLocation));
		XmlBeanFactory factory = new XmlBeanFactory(resource);	
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		cfg.setLocation(new FileSystemResource(new File(amhomPropLocation)));
		cfg.postProcessBeanFactory(factory);
		AMBeanFactory.setBeanFactory(factory);

        // A Tomcat StandardContext over the directory, inside a host, engine and service that are never
        // started, supplies a ServletContext without a running container.
        StandardContext stdCtx=new StandardContext();
        StandardEngine engine = new StandardEngine();
        engine.setService(new StandardService());
        StandardHost host = new StandardHost();
        host.setParent(engine);
        stdCtx.setParent(host);
        FileDirContext fileCtx= new FileDirContext();
        fileCtx.setDocBase(webinfPath);
        stdCtx.setResources(fileCtx);
        stdCtx.setDocBase(webinfPath);
        // The ServletContext and the real path of its root, with "/" appended, are stored on
        // AMBeanFactory for beans that need a context.
        ServletContext ctx= stdCtx.getServletContext();
		AMBeanFactory.setContext(ctx);
        AMBeanFactory.mainPath = ctx.getRealPath("/")+"/";
        SchedulerDAO schedulerDAO = (SchedulerDAO)AMBeanFactory.get("schedulerDAO");
		AMScheduler scheduler= (AMScheduler)AMBeanFactory.get("amScheduler");
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
		// A sentinel that is replaced only when the id lookup returns a row.
		int tempDefnId = -111;
		if(isDefnId){
			try{
			 // queryForInt throws EmptyResultDataAccessException when no row matches; it is turned
			 // into a readable RuntimeException.
			 tempDefnId = amJdbcTemplate.queryForInt(GET_DEFN_ID, platformId , new Object[]{defnId});
			}catch(EmptyResultDataAccessException e ){
				throw new RuntimeException("The definition ID does not exist. Enter the correct definition ID.");
			}                   
			if(tempDefnId !=defnId){
				throw new RuntimeException("Enter a valid definition ID.");
			}
		}else{
			// Each row becomes a DefinitionBean holding the DEFN_ID and DEFN_NAME columns.
			List<DefinitionBean> lstDefnBean = amJdbcTemplate.query(GET_DEFN_ID_AND_NAME, platformId , new Object[]{defnName},new RowMapper(){

				public Object mapRow(ResultSet rs, int rowNum)	throws SQLException {
					DefinitionBean defnBean = new DefinitionBean();
					defnBean.setId(rs.getInt("DEFN_ID"));
					defnBean.setName(rs.getString("DEFN_NAME"));
					return defnBean;	
				}					
			});
			// More than one match lists the candidates and returns; no match also returns. Both
			// exits happen before the scheduler starts, and only exactly one match sets defnId.
			if(lstDefnBean.size()>1){
				System.out.println("There are more than one definitions  are present with this name please choose one and try again..");
				System.out.println("Defn Id"+"         "+	"Definition Name ");
				for(DefinitionBean db : lstDefnBean){
					System.out.println(db.getId()+"              "+db.getName());
				}
				return ;
			}else if(lstDefnBean.size()<1){
				System.out.println("There is no definition available with the given name ..");
				return ;
			}
			defnId = lstDefnBean.get(0).getId();
		}
		if(!isSchedulerRunning) {
			log("Starting Scheduler");
			// The scheduler is started with the quartz.properties path that was built above.
			scheduler.startScheduler(quartzPropLocation);
			log("Started Scheduler");
			isSchedulerRunning =true;
		}else{
    			log("Scheduler is already running");
		}
		// For an immediate run, runImmediate builds its own SchedulerBean, so the other schedule
		// settings read above are not used on this path.
		if(SchedulerType.START_IMMEDIATE.equals(schedulerBean.getScheduleTypeFlag())){
			// includeName is false, so the returned text is the bare schedule id; the pause gives
			// the jobs time to be created before their ids are read.
			String strScheduleId = runImmediate(defnId, false);
			//lets sleep for 3 seconds and then ask for job ids , status
			Thread.sleep(3000);
			// Cuts off a job name in brackets, so "42 (Nightly)" becomes "42"; trim then removes
			// the space before the bracket.
			if(strScheduleId.contains("(")){
				int idx = strScheduleId.indexOf("(");
				strScheduleId = strScheduleId.substring(0,idx);
			}
			int scheduleId = Integer.valueOf(strScheduleId.trim());
			List<Integer> jobIds = fetchJobIds(scheduleId, platformId);
			boolean isJobRunning = true;
			// Every job is polled every 3 seconds. Any "R" status or error text keeps the loop
			// going. Any other text counts as not running, and an empty job list ends the
			// loop after one pause.
			do{
				isJobRunning=false;
				Thread.sleep(3000);
				for (Iterator iterator = jobIds.iterator(); iterator
						.hasNext();) {
					int jobId = (Integer) iterator.next();
					String status = getJobStatus(jobId);
					// getJobStatus returns the error text on any failure, including when no status
					// row is found, and that text also counts as running here.
					if("R".equalsIgnoreCase(status) || (status != null && status.startsWith("UNABLE TO GET STATUS"))){
						isJobRunning = true;							
					}
				}
			}while (isJobRunning)	;
			// Only the immediate branch shuts the scheduler down; the future branch below returns
			// after storing the schedule.
			scheduler.shutDownScheduler();
		}else{
			// Stores the schedule with every setting read from the arguments or the properties
			// file.
			run(schedulerDAO, defnId, schedulerBean);
		}		
	}

	
	/**
	 * Reads the same settings as readParams from a properties file whose keys have no leading
	 * dash, and returns the same three-key map. Problems are reported by throwing RuntimeException
	 * instead of ending the JVM.
	 */
	public static Map<String, ? extends Object> readProperties(String fileName) throws Exception{
		File file = new File(fileName);
		log(file.getPath());
		SchedulerBean schedulerBean = new SchedulerBean();
		if(file.exists()){
	    	SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
			Properties prop = new Properties();
			// The stream is closed in the finally block even when load fails.
			FileInputStream in = new FileInputStream(file);
			try{
				prop.load(in);
			}finally{
				in.close();
			}
			String tempPlatformId = prop.getProperty("platformid");
			
			
			if(tempPlatformId == null || tempPlatformId.trim().length()==0){
				throw new RuntimeException("Set the Platform ID property in the RunDefinition.properties file.");
			}
			
		
			int  platformId = Integer.parseInt(tempPlatformId);
			
			String  webInfPath = prop.getProperty("webinf.Path");
			if("".equals(webInfPath)){
				throw new RuntimeException("Provide the web-inf folder path in the RunDefinition.properties file.");
			}
			log("webinf path  is ="+webInfPath);
			webInfPath =webInfPath.replace("\\",File.separator);
			webInfPath =webInfPath.replace("/",File.separator);
			
			// get(...).toString() makes schedule.Type a required key: when it is absent,
			// NullPointerException is thrown.
			int schedulerType = Integer.parseInt(prop.get("schedule.Type").toString()) ; // 0-> immediate, 1-> future
    		// An empty start time becomes "00:00".
    		String startTime= "".equals(prop.getProperty("schedule.StartTime"))?"00:00":prop.getProperty("schedule.StartTime");
    		// schedule.StartDate is required in the same way as schedule.Type.
    		String startDate= prop.get("schedule.StartDate").toString();
    		startDate = startDate+" "+startTime;
    		String endDate=  prop.getProperty("schedule.EndDate");
    		int notificationFlag = "true".equalsIgnoreCase( prop.get("schedule.NotificationFlag").toString() )?1:0; 
    		// The "0" default covers an absent key, and the equals test covers an empty value;
    		// repeat and occurrence types follow the same pattern.
    		int notificationType= Integer.parseInt("".equals(prop.getProperty("schedule.NotificationType","0" ))? "0": prop.getProperty("schedule.NotificationType","0"));
    		// The email is read from "schedule.NotificationEmail", else from the key spelled "schedile.NotificationEmail".
    		String notificationEmail = prop.getProperty("schedule.NotificationEmail", prop.getProperty("schedile.NotificationEmail"));
    		boolean repeatFlag = "true".equalsIgnoreCase(prop.getProperty("schedule.RepeatFlag","false"));
    		int repeatType = Integer.parseInt("".equals(prop.getProperty("schedule.RepeatType","0"))? "0":prop.getProperty("schedule.RepeatType","0"));
    		String	repeatValue= prop.getProperty("schedule.RepeatValue");
    		int occurrenceType = Integer.parseInt("".equals(prop.getProperty("schedule.OccurrenceType","0"))? "0":prop.getProperty("schedule.OccurrenceType","0"));
    		// Unlike readParams, the occurrence value defaults to "0" when the key is absent.
    		String	occurrenceValue = prop.getProperty("schedule.OccurrenceValue","0");
    		 		
    		schedulerBean.setScheduleTypeFlag(SchedulerType.getValueOf(schedulerType));
    		schedulerBean.setScheduleDate(startDate!=null?new SimpleDateFormat("dd/MMM/yyyy HH:mm").parse(startDate) :null);
    		// Only "" or an absent key means no end date.
    		schedulerBean.setScheduleEndDate((endDate==null || ("").equals(endDate))?null:df.parse(endDate));
    		schedulerBean.setScheduleNotificationFlag(notificationFlag);
    		schedulerBean.setSchedulerNotificationType(SchedulerNotificationType.getValueOf(notificationType));
    		schedulerBean.setScheduleNotificationEmail(notificationEmail);
    		schedulerBean.setScheduleRepeatFlag(repeatFlag);
    		schedulerBean.setScheduleRepeatType(SchedulerRepeatType.getValueOf(repeatType));
    		schedulerBean.setScheduleRepeatValue(repeatValue);
    		
    		schedulerBean.setScheduleOccurrenceFlag(repeatFlag);
    		schedulerBean.setScheduleOccurrenceType(SchedulerOccurrenceType.getValueOf(occurrenceType));
    		schedulerBean.setScheduleOccurrenceValue(occurrenceValue);
    		schedulerBean.setScheduleTimezone(TimeZone.getDefault());
    		Map<String, Object> map = new HashMap<String, Object>();
    		map.put("schedulerBean",schedulerBean);
    		map. put("webInfPath", webInfPath);
    		map.put("platformId", platformId);
			return map;
		}else{
			log("Couldn't locate the properties file .. quiting ....");
		}
		// Reached only when the file does not exist; an existing file always returns from inside
		// the if block.
		throw new RuntimeException( "Could not locate the properties file. Exiting.");
	}
	
	/**------------------------------------------------------------------------------------------------
	 * Returns the job status for the specified job id given as a String.
	 *------------------------------------------------------------------------------------------------
	 */	
	public static String getJobStatus(String jobID) {
		int j = Integer.parseInt(jobID); 
		return getJobStatus(j);
	}
	/**------------------------------------------------------------------------------------------------
	 * Returns the STATUS flag of the job for the given id, "P" when no job is found,
	 * or an error text when the status cannot be read.
	 *------------------------------------------------------------------------------------------------
	 */	
	public static String getJobStatus(int jobID) {
		
		// On its first call this reads the runJobsSerially property. The status is read with the
		// home platform id from the scheduler DAO, not with a platform id chosen by the caller.
		try{
			
			if(!runJobsSeriallySet){
				loadProperties();
			}
			
			SchedulerDAOImpl schedulerDAO = (SchedulerDAOImpl)AMBeanFactory.get("schedulerDAO");
			
			AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);
			List<String> statusFlagList = amJdbcTemplate.query(GET_JOB_STATUS, 
			schedulerDAO.getHomePlatformId(),new Object[]{new Integer(jobID)},
			new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					return rs.getString("STATUS");
				}                   
			});

			// Only the first row is used; an empty result throws IndexOutOfBoundsException, which
			// the catch below turns into the error text.
			return statusFlagList.get(0);
		}catch(Exception e) {
			e.printStackTrace();
		}
		// main treats any text starting with "UNABLE TO GET STATUS" as a job that is still
		// running.
		return "UNABLE TO GET STATUS FOR JOB ID: "+jobID;	
	}


	/**
	 * Attaches the definition to the given bean as a single ScheduleJobBean with order 1, logs
	 * every setting at debug level, and stores the schedule through createSchedule with 0 as the
	 * second argument. The new schedule id is only logged, not returned.
	 */
	public static void run(SchedulerDAO schedulerDAO, int defnId,SchedulerBean schedulerBean) throws Exception {
		ScheduleJobBean defn = new ScheduleJobBean();
		defn.setDefId(defnId);
		defn.setSelectedOrder(1);
		List<ScheduleJobBean> defnIdList = new ArrayList<ScheduleJobBean>();
		defnIdList.add(defn);
		schedulerBean.setDefinitionIDs(defnIdList);
		log("notificatin email "+schedulerBean.getScheduleNotificationEmail());
		log("schedule start date "+schedulerBean.getScheduleDate());
		log("end date "+schedulerBean.getScheduleEndDate());
		log("occurrence type "+schedulerBean.getScheduleOccurrenceType());
		log("occurrence value "+schedulerBean.getScheduleOccurrenceValue());
		log("scheduler repeat type "+schedulerBean.getScheduleRepeatType());
		log("repeat value "+schedulerBean.getScheduleRepeatValue());
		log("notification type "+schedulerBean.getSchedulerNotificationType());
		log("time zone "+schedulerBean.getScheduleTimezone());
		log("schedule type "+schedulerBean.getScheduleTypeFlag());
		log("notification flag "+schedulerBean.getScheduleNotificationFlag());
		log("occurrence flag "+schedulerBean.getScheduleOccurrenceFlag());
		log("repeat flag "+schedulerBean.getScheduleRepeatFlag());
		int scheduleId = schedulerDAO.createSchedule(schedulerBean, 0);
	   log("ScheduleID is "+scheduleId);
	 
	}
	
	/**------------------------------------------------------------------------------------------------
	 * Runs the given definition immediately if the given host is one of the valid hosts.
	 * An extra parameter defines whether the job name is appended to the schedule id.
	 * 
	 * Parameters in: integer for definition id, String for remote server name, String for command properties, boolean for which result to return
	 * Parameters out: String with the schedule id (and job name), or "-1"
	 *------------------------------------------------------------------------------------------------
	*/
	public static String runImmediate(int definitionID, String host, String propertiesFile, boolean includeName){
		// The definition runs only when testHost accepts the host; a rejected host gives "-1" and
		// creates no schedule.
		if(testHost(host))
			return runImmediate(definitionID, includeName);
		else
			return "-1";
	}

	/**------------------------------------------------------------------------------------------------
	 * String representation of the previous method, which accepts an int definition id.
	 * 
	 * Parameters in: String for definition id, String for remote server name, String for command properties, boolean for which result to return
	 * Parameters out: String with the schedule id (and job name), or "-1"
	 *------------------------------------------------------------------------------------------------
	*/	
	public static String runImmediate(String definitionID, String host, String propertiesFile, boolean includeName){
		// A definition id that is not a number throws NumberFormatException to the caller instead
		// of returning "-1".
		int d = Integer.parseInt(definitionID);
		return runImmediate(d, host, propertiesFile, includeName);
	}

	/**------------------------------------------------------------------------------------------------
	 * Creates an immediate schedule for the given definition and returns its schedule id.
	 * An extra parameter defines whether the job name is appended in brackets.
	 * 
	 * Parameters in: integer for definition id, boolean for which result to return
	 * Parameters out: String with the schedule id (and job name), or "-1" on failure
	 *------------------------------------------------------------------------------------------------
	*/	
	public static String runImmediate(int definitionID, boolean includeName) {
		log.debug("Inside Run Immediate Method for definition Id "+definitionID);
		 // Builds a minimal SchedulerBean that holds only the immediate type, the default time
		 // zone and the one definition, then stores it through createSchedule with 0 as the second
		 // argument.
		 SchedulerDAOImpl schedulerDAO= (SchedulerDAOImpl) AMBeanFactory.get("schedulerDAO");
		int scheduleId = -1; 
		try {
			ScheduleJobBean defn = new ScheduleJobBean();
			defn.setDefId(definitionID);
			defn.setSelectedOrder(1);
			List<ScheduleJobBean> defnIdList = new ArrayList<ScheduleJobBean>();
			defnIdList.add(defn);			
			SchedulerBean schedulerBean = new SchedulerBean();
			schedulerBean.setScheduleTypeFlag(SchedulerType.START_IMMEDIATE);
			schedulerBean.setScheduleTimezone(TimeZone.getDefault());
			schedulerBean.setDefinitionIDs(defnIdList);			 
			scheduleId = schedulerDAO.createSchedule(schedulerBean, 0);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}		
		String result = scheduleId+"";	
		// Job names are read with the home platform id.
		int platformID = schedulerDAO.getHomePlatformId();
		if(includeName){
			List<String> l = fetchJobNames(scheduleId, platformID);
			// Only the first job's name is appended, for example "42 (Nightly)"; if the schedule
			// has no jobs, get(0) throws, because this part is outside the try block.
			result += " (" + l.get(0) + ")"; 
		}			
		return result;
	}
	
	/**------------------------------------------------------------------------------------------------
	 * Consolidated part of code to get JOB_ID from DB
	 *------------------------------------------------------------------------------------------------
	 */	
	public static List<Integer> fetchJobIds(int scheduleId, int platformID) {		
		// Runs GET_JOBID_AND_PRIORITY for the schedule and maps each row's JOB_ID to an Integer,
		// keeping the order in which the statement returns the rows.
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);		
		List<Integer> jobIDList = amJdbcTemplate.query(GET_JOBID_AND_PRIORITY, 
			                                                  platformID,new Object[]{new Integer(scheduleId)},
		new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum)	throws SQLException {
				Integer jobID = new Integer(rs.getInt("JOB_ID"));
				return jobID;	
			}					
		});	
		return jobIDList;
	}

	/**------------------------------------------------------------------------------------------------
	 * Consolidated part of code to get JOB_NAME from DB
	 *------------------------------------------------------------------------------------------------
	 */	
	public static List<String> fetchJobNames(int scheduleId, int platformID) {		
		AMJdbcTemplate amJdbcTemplate = (AMJdbcTemplate)AMBeanFactory.get(AMJdbcTemplate.BEAN_NAME);		
		// Uses the same statement as fetchJobIds but reads JOB_NAME, so the two lists line up row
		// by row.
		List<String> jobNameList = amJdbcTemplate.query(GET_JOBID_AND_PRIORITY, 
			                                                  platformID,new Object[]{new Integer(scheduleId)},
		new RowMapper(){
				public Object mapRow(ResultSet rs, int rowNum)	throws SQLException {
				String jobName = rs.getString("JOB_NAME");
				return jobName;	
			}					
		});	
		return jobNameList;
	}		
		
	/**------------------------------------------------------------------------------------------------
	 * This method just redirects to a cleaner method 
	 *------------------------------------------------------------------------------------------------
	 */
	public static String runImmediate(String definitionID) {
		// Always asks for the bare schedule id, without the job name; a non-numeric id throws
		// NumberFormatException.
		return runImmediate(Integer.parseInt(definitionID),false);
	}
	
	/**------------------------------------------------------------------------------------------------
	 * Log information at debug level
	 * Input : Text message to be logged 
	 * Output : NA
	 *------------------------------------------------------------------------------------------------
	 */	
	public static void log(Object msg){
		// msg.toString() means a null message throws NullPointerException instead of being logged.
		log.debug(msg.toString());
}
	/**
	 * Prints the two ways to call main: a definition plus a properties file, or a definition plus
	 * "-schedule.*" and "-webinf.Path" arguments.
	 */
	public static void showUsage() {		
		System.out.println("Usage:");
		System.out.println("You can use any one of the below given 2 options ");
		System.out.println("Option 1. set the required properties in SchedulerCommandLine.properties file and pass the below arguments");
		System.out.println("java com.vallaza.util.RunDefinition {-defnId <defnId>|-defnName <defnName>  -propertiesFile <propertiesFile absolute path>}\n\n");
		System.out.println("Option 2. Pass the the below command line arguments ");
		System.out.println(" -defnId   or -defnName ");
		System.out.println(" -webinf.Path" +"  location ( parent folder of WEB_INF folder) where the application is installed");
		System.out.println(" -schedule.Type (0 for immediate or 1 for future schedule)");
		System.out.println(" -schedule.StartDate  " +"('dd/mmm/yyyy' start date in case of future schedule)");
		System.out.println(" -schedule.StartTime " +"('hh:mm' start time in case of future schedule)");
		System.out.println(" -schedule.EndDate" +" ('dd/mmm/yyyy' end date in case of future schedule)");
		System.out.println(" -schedule.NotificationFlag (either true or false)");
		System.out.println(" -schedule.NotificationType (0-7)\n\t 0 no Notification \n\t"+
				" 1 Notify on completion \n\t"+
				" 2 Notify on Termination \n\t"+
				" 3 Notify on Error\n\t"+
				" 4 Notifiy in both the cases COMPLETION OR TERMINATION\n\t"+ 
				" 5 Notify in both the cases COMPLETION OR  ERROR\n\t"+
				" 6 Notify in both the cases TERMINATION OR ERROR\n\t"+
				" 7 Notify in all the cases COMPLETE_TERMINATE_ERROR ");
		System.out.println(" -schedule.NotificationEmail (email id to notification needed to be sent)");
		System.out.println(" -schedule.RepeatFlag (either true or false) ");
		System.out.println(" -schedule.RepeatType (0-9) 0 " +" no repeatition \n\t"+
				" 1 "+" repeat MINUTE wise\t\n"+
				"\t 2 "+ " repeat DAY wise like everyday \n\t"+
				" 3 "+" repeat on WEEKDAYS \n\t"+
				" 4 "+" repeat on WEEKENDS\n\t"+
				" 5 "+" repeat Week wise \n\t"+
				" 6 "+" Month wise on a particular day of month \n\t"+
				" 7 "+" Month wise a particular day of week of month \n\t"+
				" 8 "+" Yearly a particular day of year\n\t"+
				" 9 "+" Yearly a particular day of week of month)");
		System.out.println(" -schedule.RepeatValue" +" \n\tRepeat value is strictly depends on Repeat type\n\t"+
				" Repeat week wise \n\t "+
				"  (3,0#2)" +"  means repeat every 3rd week on sunday, and Tuesday\n\t " +
				 "  (3,0#3#6)"+" means repeat every 3rd week on sunday,Wedenesday and Saturday\n\t"+
				 " Repeat Monthly \n\t "+
				 " (15#2)"+" means repeat on 15th of every 2nd month\n\t "+
				 " (2#6#10)"+" 2nd Friday of October \n\t"+
				 " Repeat yearly \n\t "+
				 " (20#1)"+ " means repeat on 20th January every year\n\t "+
				 " (3#5#1)" +" means 3rd Thursday of January");
		System.out.println(" -schedule.OccurrenceType ('0-2' 0 repeat endlessly, 1 repeat until end date, 2 repeat for number of occurrences )");
		System.out.println(" -schedule.OccurrenceValue (number of times you want to repeat the job)");
		System.out.println(" -platformid");
	}
	

	public static boolean testHost(String ip){
		String[] props = {""};
		try{
			// When the property is absent, split is called on null; the resulting exception is
			// caught and the host is rejected.
			String prop = System.getProperty("validHosts");
			props = prop.split(",");
		}catch(Exception e){
			return false;
		}
		for(String p:props){
			if(ip.matches(p.trim()))
				return true;
		}
		try{
			// Resolving the name may query DNS, so this step can block; UnknownHostException is
			// printed and gives false.
			InetAddress i = InetAddress.getByName(ip);
			for(String p:props){
				if(i.getHostName().matches(p.trim()) || i.getHostAddress().matches(p.trim()) || i.getCanonicalHostName().matches(p.trim()))
					return true;
			}	
			
			return false;
		}catch(UnknownHostException e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Sets the guard first, then sets runJobsSerially to true only when the runJobsSerially system
	 * property equals "Y" in any case; any other value, or no value, sets it to false.
	 */
	public static void loadProperties() {
			
		runJobsSeriallySet = true;
		
		String prop = System.getProperty("runJobsSerially");
		if(prop != null && "Y".equalsIgnoreCase(prop))
			runJobsSerially = true;
		else
			runJobsSerially = false;		
		
	}	
}
