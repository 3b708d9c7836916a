/*
 * Holds the form state for one schedule and turns it into stored scheduler records through
 * SchedulerDAO. Callers fill the string fields through the setters and queue jobs with
 * addScheduleBean. They may then turn program-type jobs into definitions with
 * createDefinitionForStandAloneProgram before calling createSchedule. The selector methods map
 * form codes to scheduler enum values, and getSelectedRepeatType also writes the encoded repeat
 * value into the shared schedulerBean, which createSchedule then fills and saves. Each DAO create
 * call is tagged with vallazaUserId, and schedulerDAO must be set before any method that uses it.
 */
package com.vallaza.command;

import com.vallaza.dao.JobDAO;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.DefinitionBean;
import com.vallaza.domain.impl.ProcessBean;
import com.vallaza.domain.impl.ProductFamilyDetailsBean;
import com.vallaza.domain.impl.ProgramDefinitionParamsBean;
import com.vallaza.domain.impl.ProgramDefinitionStepsBean;
import com.vallaza.domain.impl.ProgramDetailsBean;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.domain.impl.SchedulerBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.types.SchedulerNotificationType;
import com.vallaza.types.SchedulerOccurrenceType;
import com.vallaza.types.SchedulerRepeatType;
import com.vallaza.types.SchedulerType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Keeps one schedule's inputs as fields, with defaults set in the constructor; the object holds
 * state, so jobList and schedulerBean carry over across calls on the same instance.
 */
public class SchedulerCommand {

	/**
	 * Compared with equalsIgnoreCase, so "TRUE" or "True" from a checkbox also counts, and a null
	 * flag compares false instead of throwing.
	 */
	protected static String TRUE = "true";

	private static final String COMMA = ",";
	private static final String HASH = "#";

	ProductFamilyDetailsBean pfdbean = new ProductFamilyDetailsBean();

	/**
	 * Set through setSchedulerDAO; methods that read or write records call through it and throw
	 * NullPointerException until it is set.
	 */
	protected SchedulerDAO schedulerDAO;

	/**
	 * Filled in the constructor with one TimeZone per ID the JVM reports, for a caller to offer as
	 * choices.
	 */
	private List<TimeZone> availableTimezones;

	int scheduleID;
	/**
	 * Code "I" means start immediately; getSelectedRadio maps any other non-null value to a start
	 * on the specified date.
	 */
	private String scheduleType;
	private String scheduleDate;
	private String scheduleTime;
	/**
	 * Not read by createSchedule, which takes hours and minutes from the scheduleTime string.
	 */
	private int scheduleHrs;
	private int scheduleMins;
	private TimeZone timezoneSelected;
	private String repeatType;
	private String everyMinute;
	private String dailyOption;
	private String dailyNoOfDaysToRepeat;
	private int weeksOn;
	private String weeklyOption;
	private String[] weekChecked;
	Date dayOfMonth;
	private String weekOn;
	private String dayOn;
	private String ofEveryMonth;
	private String monthlyOption;
	private String yearlyOption;
	private int onWeek;
	private String daySelected;
	private String monthSelected;
	private String endByDate;
	private String email;
	private String completedNotification;
	private String terminatedNotification;
	private String errorNotification;
	private String submitType;

	int schedulerId = 1;
	String checkBoxName = "";

	private String repeatDaysOfMonth;
	private String monthsToRepeat;

	private String monthlyWeekOfMonth;
	private String monthlyDayOfMonth;
	private String monthlyDayOfWeek;
	private String everyMonth;
	private String monthOfYear;

	private String yearlyDayNumber;
	private String yearlyWeekNo;
	private String yearlyDayOfMonth;
	private String yearlyWeekOfMonth;

	/**
	 * Occurrence-range code: "NE" means no end, "EA" means end after a count, and anything else
	 * means end by date; see getSelectedOcuuranceType.
	 */
	private String rangeOfOccurences;
	private String endAfterOccurences;

	/**
	 * Jobs queued by addScheduleBean; createSchedule hands this same list to schedulerBean as its
	 * definition IDs.
	 */
	private List<ScheduleJobBean> jobList = new ArrayList<ScheduleJobBean>();
	
	/**
	 * Program details of the most recent program-type job added; each such addScheduleBean call
	 * replaces it.
	 */
	List<ProgramDetailsBean> programDetailsBean = new ArrayList<ProgramDetailsBean>();

	/**
	 * Set by the caller, not derived here; createSchedule stores it and turns the repeat and
	 * occurrence flags on only when it is neither null nor NONE.
	 */
	private SchedulerRepeatType schedulerRepeatType;
	private SchedulerNotificationType schedulerNotificationType;

	/**
	 * User id passed to each DAO create call made by this class.
	 */
	private int vallazaUserId;

	private String onSunday;
	private String onMonday;
	private String onTuesday;
	private String onWednesday;
	private String onThursday;
	private String onFriday;
	private String onSaturday;
	private String yearlyMonthOfYear;
	private String yearlyMonthOfYearForWeek;

	/**
	 * Created in the constructor and shared: getSelectedRepeatType stores the repeat value in it,
	 * and createSchedule fills the rest before saving, so values from earlier calls on this
	 * instance carry over.
	 */
	protected SchedulerBean schedulerBean;

	/**
	 * Gives most form fields a starting value: repeat type "none", occurrence range "NE", start
	 * type "I", week and month selectors "1", and empty strings for most others. With these, the
	 * selector methods run on a fresh object without a NullPointerException. Fields not set here,
	 * such as everyMonth or dayOn, start as null.
	 */
	public SchedulerCommand() {
		monthsToRepeat = "";
		weekOn = "";
		weeksOn = 0;
		dailyNoOfDaysToRepeat = "";
		endAfterOccurences = "";
		yearlyDayOfMonth = "";
		monthlyDayOfMonth = "";
		monthlyWeekOfMonth = "1";
		monthlyDayOfWeek = "1";
		yearlyWeekOfMonth = "1";
		yearlyWeekNo = "1";
		yearlyDayNumber = "";
		scheduleHrs = 0;
		rangeOfOccurences = "NE";
		weeksOn = 0;
		scheduleDate = "";
		scheduleTime = "";
		scheduleMins = 0;
		timezoneSelected = TimeZone.getDefault();
		repeatType = "none";
		everyMinute = "";
		dailyOption = "";
		dailyNoOfDaysToRepeat = "";
		weeksOn = 0;
		weeklyOption = "";
		dayOfMonth = Calendar.getInstance().getTime();
		weekOn = "";
		monthlyOption = "";
		yearlyOption = "";
		onWeek = 0;
		endByDate = "";
		email = "";
		completedNotification = "";
		terminatedNotification = "";
		errorNotification = "";
		schedulerBean = new SchedulerBean();
		onSunday = "";
		onMonday = "";
		onTuesday = "";
		onWednesday = "";
		onThursday = "";
		onFriday = "";
		onSaturday = "";
		yearlyMonthOfYear = "1";
		yearlyMonthOfYearForWeek = "1";
		scheduleType = "I";

		// The timezone list is rebuilt on every new instance.
		String[] availableIds = TimeZone.getAvailableIDs();
		this.availableTimezones = new ArrayList<TimeZone>();
		for (String timeZoneId : availableIds) {
			this.availableTimezones.add(TimeZone.getTimeZone(timeZoneId));
		}
	}

	public List<ScheduleJobBean> getJobList() {
		return jobList;
	}

	public void setJobList(List<ScheduleJobBean> jobList) {
		this.jobList = jobList;
	}

	/**
	 * For a program-type job, loads the program rows for the job's defId and stores them both on
	 * this command and on the job. It then gathers each program's parameters into one list on the
	 * job, in program order. Other jobs are queued unchanged. The job is always appended to
	 * jobList, so adding the same bean twice queues it twice.
	 */
	public void addScheduleBean(ScheduleJobBean scheduleJobBean) {
		if(scheduleJobBean.isTypeProgram()){
		programDetailsBean = schedulerDAO.getProgramDetails(scheduleJobBean
				.getDefId());
		setProgramDetailsBean(programDetailsBean);
		scheduleJobBean.setProgramDetailsBean(programDetailsBean);
		List<ProgramParamBean> params = new ArrayList<ProgramParamBean>();
		for (ProgramDetailsBean programBean : programDetailsBean) {
			params.addAll(schedulerDAO.getProgramParamDetails(programBean
					.getProgramId()));
		}
		scheduleJobBean.setParams(params);
		}
		System.out.println("in scheduler command definition id  is " + scheduleJobBean.getDefId());
		System.out.println("in scheduler command definition type is " + scheduleJobBean.getType());
		getJobList().add(scheduleJobBean);
		for (ScheduleJobBean sjb : jobList) {
			System.out.println("definition id is: " + sjb.getDefId());
		}
	}

	/**
	 * Delegates to the DAO; any failure there propagates as a checked Exception.
	 */
	public ProcessBean getProcessDetails(int processId) throws Exception {
		return schedulerDAO.getProcessDetails(processId);
	}

	/**
	 * Registers a new definition for the job, using the job's current defId as the process id and
	 * fixing the source repository at 1, and returns the id the DAO creates.
	 */
	private int getDefinitonId(ScheduleJobBean scheduleJobBean,
			int destinationRepositoryId) {

		DefinitionBean definitionBean = new DefinitionBean();

		definitionBean.setProcessId(scheduleJobBean.getDefId());
		definitionBean.setDestinationRepositoryId(destinationRepositoryId);
		definitionBean.setSourceRepositoryId(1);

		definitionBean.setName(scheduleJobBean.getDefName());
		definitionBean.setDescription(scheduleJobBean.getDefDescription());
		return schedulerDAO
				.createDefinition(definitionBean, vallazaUserId);

	}

	/**
	 * Uses destination repository 1.
	 */
	public List<Integer> createDefinitionForStandAloneProgram(
			ScheduleJobBean scheduleJobBean) {
		return createDefinitionForStandAloneProgram(scheduleJobBean, 1);
	}

	/**
	 * Turns one program-type job into a stored definition: one definition row, one parameter row
	 * per job parameter, and one step row per program detail. The job must have passed through
	 * addScheduleBean first, since params and program details are read from it; if params is null,
	 * the size call throws NullPointerException. Returns a one-element list holding the new
	 * definition id.
	 */
	public List<Integer> createDefinitionForStandAloneProgram(
			ScheduleJobBean scheduleJobBean, int destinationRepositoryId) {
		// here we need to create definition , definition steps , and definition
		// params for stand alone programs
		int processId = scheduleJobBean.getDefId();
		System.out.println("process id isn schedule job bean is : "
				+ processId);
		
		// One bean is reused for every parameter row; each iteration sets its definition id,
		// parameter id, value and display before the DAO call.
		ProgramDefinitionParamsBean programDefinitionParamsBean = new ProgramDefinitionParamsBean();
		ProgramDefinitionStepsBean pgmDefnStepsBean = new ProgramDefinitionStepsBean();
		List<Integer> standAloneDefIDs = new ArrayList<Integer>();
		
		// Replaces the job's defId with the new definition id; processId above keeps the old
		// value, and from here on the job bean refers to the definition, not the process.
		scheduleJobBean.setDefId(getDefinitonId(scheduleJobBean,
				destinationRepositoryId));

		int defnId = scheduleJobBean.getDefId();

		List<ProgramParamBean> params = scheduleJobBean.getParams();
		System.out.println(" params size :" + params.size());
		// Read from the parameters and applied to the steps below, so the parameter loop has to
		// run first; if a name appears more than once, the last value wins.
		String pauseAfterReport = null;
		String skipPurgeStep = null;
		for (ProgramParamBean p : params) {
			System.out.println("Defid:" + defnId);
			System.out.println("ProgramPraramId:" + p.getProgramParamId());
			System.out.println("Default value :" + p.getDefaultValue());
			programDefinitionParamsBean.setDefnId(defnId);
			programDefinitionParamsBean.setPgmDefnParamId(p
					.getProgramParamId());
			// Passwords go through the factory's encryptor bean, and the encrypted text is stored
			// as both value and display, so the plain value is written to neither. An encryption
			// failure is rethrown unchecked and stops the method, but rows created earlier in the
			// loop remain.
			if ("PASSWORD".equals(p.getParamDataFormat())) {
				try {
					Encryptor encryptor = (Encryptor) AMBeanFactory
							.get("encryptor");
					String password = encryptor.encrypt(p
							.getParamValue());
					programDefinitionParamsBean
							.setPgmDefnParamValue(password);
					programDefinitionParamsBean
							.setPgmDefnParamDisplay(password);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

			} else {
				programDefinitionParamsBean.setPgmDefnParamValue(p
						.getParamValue());
				programDefinitionParamsBean.setPgmDefnParamDisplay(p.getParamDisplayValue());
			}
			System.out.println("param Value in command :" + p.getParamValue());
			System.out.println("display value in command : " + p.getParamDisplayValue());

			if ("PAUSE_AFTER_REPORT".equals(p.getParamName())) {
				pauseAfterReport = p.getParamValue();
			}
			if ("SKIP_PURGE_STEP".equals(p.getParamName())) {
				skipPurgeStep = p.getParamValue();
			}

			schedulerDAO.createProgramDefinitionParams(
					programDefinitionParamsBean, vallazaUserId);
		}

		// create the definition steps
		pgmDefnStepsBean.setDefnId(defnId);
		// One step row per program detail, ordered by its process step sequence; the step name
		// falls back to the program name when the description is null or blank.
		for (ProgramDetailsBean pdb : scheduleJobBean.getProgramDetailsBean()) {
			pgmDefnStepsBean.setProcessStepId(pdb.getProcessStepId());
			pgmDefnStepsBean.setProgramName(pdb.getProgramName());
			pgmDefnStepsBean.setDefnStepSeq(pdb.getProcessStepSequence());
			pgmDefnStepsBean.setDefnStepName((pdb.getProgramDesc()!= null && pdb.getProgramDesc().trim().length() > 0) ? pdb
					.getProgramDesc() : pdb.getProgramName());
			// Pause and skip each apply to one named program only. Example: PAUSE_AFTER_REPORT "y"
			// gives pause flag Y on the GENERATE_REPORT step and N on every other step. A missing
			// parameter leaves every step at N.
			if (pauseAfterReport != null
					&& "Y".equalsIgnoreCase(pauseAfterReport)
					&& "GENERATE_REPORT".equals(pdb.getProgramName()))
				pgmDefnStepsBean.setPauseFlag("Y");
			else
				pgmDefnStepsBean.setPauseFlag("N");

			if (skipPurgeStep != null
					&& "Y".equalsIgnoreCase(skipPurgeStep)
					&& "PURGE_DELETED_RECORDS".equals(pdb.getProgramName()))
				pgmDefnStepsBean.setSkipFlag("Y");
			else
				pgmDefnStepsBean.setSkipFlag("N");
			// Notification, pre and post commands, and row-count reporting are fixed at off or
			// none for these steps.
			pgmDefnStepsBean.setNotifyFlag("N");
			pgmDefnStepsBean.setPreProcessCmd(null);
			pgmDefnStepsBean.setPostProcessCmd(null);
			pgmDefnStepsBean
					.setRowcountReportFlag("N");

			schedulerDAO
					.createDefinitionSteps(pgmDefnStepsBean, vallazaUserId);

		}

		standAloneDefIDs.add(defnId);
		return standAloneDefIDs;
	}

	/**
	 * Copies the form state into schedulerBean, saves it, and returns the id from the DAO. The
	 * start moment is the parsed scheduleDate, or now when it is empty, with hour and minute
	 * replaced from scheduleTime. It is computed in the JVM default time zone, and the selected
	 * time zone is stored beside it. The repeat value is not set here, so getSelectedRepeatType
	 * must be called beforehand for a repeat value to be saved.
	 */
	public int createSchedule() throws Exception {

		//set jobs to schedule
		schedulerBean.setDefinitionIDs(jobList);
		// set schedule Date
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		String schedDate = getScheduleDate();
		// The "-" separators are turned into "/" so that "dd-MMM-yyyy" input parses with the
		// pattern below, where MMM is a month name in the default locale. An empty date leaves
		// the current time in place, so the job starts now; a parse error is thrown out of
		// createSchedule.
		if (schedDate != null && schedDate.length() > 0) {
			try {
				schedDate = schedDate.replace('-', '/');
				SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
				date = (!"".equals(schedDate) && schedDate != null) ? df
						.parse(schedDate) : null;
			} catch (ParseException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}

		// For a parsed date the time of day is midnight; for an empty date it is the current time.
		cal.setTime(date);
		int hrs = 0;
		int mins = 0;

		// Example: "14:30" sets 14 hours and 30 minutes and keeps the day, while seconds and
		// milliseconds stay as they were. An empty string has no tokens and changes nothing. Input
		// without a colon throws NoSuchElementException on the second token, and non-numeric parts
		// throw NumberFormatException.
		if (getScheduleTime() != null) {
			StringTokenizer tkz = new StringTokenizer(getScheduleTime(), ":");
			if (tkz.hasMoreTokens()) {
				hrs = Integer.parseInt(tkz.nextToken());
				mins = Integer.parseInt(tkz.nextToken());
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH), hrs, mins);
			}

		}

		schedulerBean.setScheduleDate(cal.getTime());

		System.out.println("schedule in scheduler bean :"
				+ schedulerBean.getScheduleDate());
		schedulerBean.setScheduleNotificationEmail(getEmail());

		System.out.println("email in scheduler bean :"
				+ schedulerBean.getScheduleNotificationEmail());
		System.out.println("schedule Date in scheduler bean :"
				+ schedulerBean.getScheduleDate());
		System.out.println("schedule amuid :" + getVallazaUserId());

		// Flag value and type both come from the three notification strings, evaluated the same
		// way each time.
		schedulerBean.setScheduleNotificationFlag(getNotificationType()
				.getValue());
		schedulerBean.setSchedulerNotificationType(getNotificationType());
		System.out.println("notification value:"
				+ getNotificationType().getValue());
		System.out.println("selected occurance type in command:"
				+ getSelectedOcuuranceType());
		// Computed from rangeOfOccurences; the end date and count below are saved whichever type
		// this is.
		schedulerBean.setScheduleOccurrenceType(getSelectedOcuuranceType());

		System.out.println("REPEAT TYPE IN COMMAND:" + getSchedulerRepeatType());
		schedulerBean.setScheduleRepeatType(getSchedulerRepeatType());

		// Both flags follow the caller-set schedulerRepeatType, and a null type is treated like
		// NONE.
		if (getSchedulerRepeatType() != null
				&& getSchedulerRepeatType() != SchedulerRepeatType.NONE) {
			schedulerBean.setScheduleRepeatFlag(true);
			schedulerBean.setScheduleOccurrenceFlag(true);
		} else {
			schedulerBean.setScheduleRepeatFlag(false);
			schedulerBean.setScheduleOccurrenceFlag(false);
		}
		
		// This method always saves priority 0.
		schedulerBean.setPriority(0);
		schedulerBean.setScheduleTimezone(getTimezoneSelected());
		// Comes from getSelectedRadio, so it reflects scheduleType at the time of this call.
		schedulerBean.setScheduleTypeFlag(getSelectedRadio());

		System.out.println("END DATE IN COMMAND:" + getEndByDate());
		Date scheduleEndDate;
		Calendar.getInstance();

		scheduleEndDate = null;
		// set schedule end date
		String endDate = getEndByDate();
		// Uses the same format as the start date. A blank end date leaves it null, whatever
		// occurrence type was chosen; an unparsable one is thrown out of createSchedule.
		if (endDate != null && endDate.trim().length() > 0) {
			endDate = endDate.replace('-', '/');
			try {
				SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
				scheduleEndDate = (!"".equals(endDate) && endDate != null) ? df
						.parse(endDate) : null;
			} catch (ParseException e1) {
				e1.printStackTrace();
				throw e1;
			}

		}
		schedulerBean.setScheduleEndDate(scheduleEndDate);

		// set schedule occurrence value
		schedulerBean.setScheduleOccurrenceValue(getEndAfterOccurences());

		System.out.println("REPEAT VALUE :"
				+ schedulerBean.getScheduleRepeatValue());

		return schedulerDAO.createSchedule(schedulerBean, vallazaUserId);
	}

	public int getSchedulerId() {
		return schedulerId;
	}

	public void setSchedulerId(int schedulerId) {
		this.schedulerId = schedulerId;
	}

	public SchedulerDAO getSchedulerDAO() {
		return schedulerDAO;
	}

	public void setSchedulerDAO(SchedulerDAO schedulerDAO) {
		this.schedulerDAO = schedulerDAO;
	}

	public String getDayOn() {
		return dayOn;
	}

	public void setDayOn(String dayOn) {
		this.dayOn = dayOn;
	}

	public String getDaySelected() {
		return daySelected;
	}

	public void setDaySelected(String daySelected) {
		this.daySelected = daySelected;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMonthSelected() {
		return monthSelected;
	}

	public void setMonthSelected(String monthSelected) {
		this.monthSelected = monthSelected;
	}

	public String getOfEveryMonth() {
		return ofEveryMonth;
	}

	public void setOfEveryMonth(String ofEveryMonth) {
		this.ofEveryMonth = ofEveryMonth;
	}

	public int getOnWeek() {
		return onWeek;
	}

	public String getMonthlyDayOfMonth() {
		return monthlyDayOfMonth;
	}

	public void setMonthlyDayOfMonth(String monthlyDayOfMonth) {
		this.monthlyDayOfMonth = monthlyDayOfMonth;
	}

	public void setOnWeek(int onWeek) {
		this.onWeek = onWeek;
	}

	public String getDailyOption() {
		return dailyOption;
	}

	public void setDailyOption(String dailyOption) {
		this.dailyOption = dailyOption;
	}

	public Date getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(Date dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public String getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(String repeatType) {
		this.repeatType = repeatType;
	}

	public int getScheduleHrs() {
		return scheduleHrs;
	}

	public void setScheduleHrs(int scheduleHrs) {
		this.scheduleHrs = scheduleHrs;
	}

	public int getScheduleMins() {
		return scheduleMins;
	}

	public void setScheduleMins(int scheduleMins) {
		this.scheduleMins = scheduleMins;
	}

	public TimeZone getTimezoneSelected() {
		return timezoneSelected;
	}

	public void setTimezoneSelected(TimeZone timezoneSelected) {
		this.timezoneSelected = timezoneSelected;
	}

	public String getWeeklyOption() {
		return weeklyOption;
	}

	public void setWeeklyOption(String weeklyOption) {
		this.weeklyOption = weeklyOption;
	}

	public String getWeekOn() {
		return weekOn;
	}

	public void setWeekOn(String weekOn) {
		this.weekOn = weekOn;
	}

	public String getYearlyOption() {
		return yearlyOption;
	}

	public void setYearlyOption(String yearlyOption) {
		this.yearlyOption = yearlyOption;
	}

	public String[] getWeekChecked() {
		return weekChecked;
	}

	public void setWeekChecked(String[] weekChecked) {
		this.weekChecked = weekChecked;
	}

	public String getSubmitType() {
		return submitType;
	}

	public void setSubmitType(String submitType) {
		this.submitType = submitType;
	}

	public List<ProgramDetailsBean> getProgramDetailsBean() {
		return programDetailsBean;
	}

	public void setProgramDetailsBean(
			List<ProgramDetailsBean> programDetailsBean) {
		this.programDetailsBean = programDetailsBean;
	}

	/**
	 * "I" means immediate, and any other value, including an empty string, means start on the
	 * specified date; a null scheduleType throws NullPointerException.
	 */
	public SchedulerType getSelectedRadio() {
		String scheduleType = getScheduleType();
		System.out.println("");
		if (scheduleType.equals("I")) {
			return SchedulerType.START_IMMEDIATE;
		} else {
			return SchedulerType.START_ON_SPECIFIED;
		}
	}

	/**
	 * Maps repeatType and its sub-option to a repeat enum and also stores the encoded repeat value
	 * on schedulerBean, joining its parts with '#'. Example: month with option "DT", day "15" and
	 * months "2" stores "15#2"; option "DY" stores week#day#everyMonth. The weekday-only and
	 * weekend daily options store nothing. An unknown repeat type or sub-option returns NONE and
	 * leaves the stored value unchanged.
	 */
	public SchedulerRepeatType getSelectedRepeatType() {
		System.out.println("selected repeat Type :" + getRepeatType());
		String repeatType = getRepeatType();
		String dailyOption = getDailyOption();
		String monthlyOption = getMonthlyOption();
		String yearlyOption = getYearlyOption();
		if (repeatType.equalsIgnoreCase("minute")) {
			schedulerBean.setScheduleRepeatValue(getEveryMinute());
			return SchedulerRepeatType.MINUTE;
		} else if (repeatType.equalsIgnoreCase("day")) {
			if (dailyOption.equalsIgnoreCase("ED")) {
				schedulerBean.setScheduleRepeatValue(dailyNoOfDaysToRepeat);
				return SchedulerRepeatType.DAY;
			} else if (dailyOption.equalsIgnoreCase("WD")) {
				return SchedulerRepeatType.DAY_WEEKDAYS;
			} else if (dailyOption.equalsIgnoreCase("WE")) {
				return SchedulerRepeatType.DAY_WEEKEND;
			}
		} else if (repeatType.equalsIgnoreCase("week")) {
			// The weekly value lists the checked day numbers; see getWeeklyRepeatExpression.
			schedulerBean.setScheduleRepeatValue(getWeeklyRepeatExpression());
			return SchedulerRepeatType.WEEK;
		} else if (repeatType.equalsIgnoreCase("month")) {
			if (monthlyOption.equalsIgnoreCase("DT")) {
				schedulerBean.setScheduleRepeatValue(getMonthlyDayOfMonth()
						+ HASH + getMonthsToRepeat());
				return SchedulerRepeatType.MONTHLY_DAY_OF_MONTH;
			} else if (monthlyOption.equalsIgnoreCase("DY")) {
				schedulerBean.setScheduleRepeatValue(getMonthlyWeekOfMonth()
						+ HASH + getMonthlyDayOfWeek() + HASH
						+ getEveryMonth());
				return SchedulerRepeatType.MONTHLY_WEEK_OF_MONTH;
			}
		} else if (repeatType.equalsIgnoreCase("year")) {
			if (yearlyOption.equalsIgnoreCase("E")) {
				schedulerBean.setScheduleRepeatValue(getYearlyDayOfMonth()
						+ HASH + getYearlyMonthOfYear());
				return SchedulerRepeatType.YEARLY_DAY_OF_MONTH;
			} else if (yearlyOption.equalsIgnoreCase("O")) {
				schedulerBean.setScheduleRepeatValue(getYearlyWeekOfMonth()
						+ HASH + getYearlyDayNumber() + HASH
						+ getYearlyMonthOfYearForWeek());
				return SchedulerRepeatType.YEARLY_WEEK_OF_MONTH;
			}
		}
		return SchedulerRepeatType.NONE;
	}

	/**
	 * Any code other than "NE" or "EA", compared ignoring case, yields END_DATE, including an
	 * empty string; null throws NullPointerException.
	 */
	public SchedulerOccurrenceType getSelectedOcuuranceType() {

		String ocuuranceType = getRangeOfOccurences();
		if (ocuuranceType.equalsIgnoreCase("NE"))
			return SchedulerOccurrenceType.NO_END_DATE;
		else if (ocuuranceType.equalsIgnoreCase("EA"))
			return SchedulerOccurrenceType.END_AFTER_OCCURRENCES;
		else
			return SchedulerOccurrenceType.END_DATE;
	}

	/**
	 * Checks all three flags first, then the pairs, then the single flags, so the most specific
	 * combination wins; putting a single-flag branch earlier would hide the pairs. Example:
	 * completed "true" and error "TRUE" give COMPLETE_ERROR. A null value, or any value other than
	 * "true", counts as unchecked.
	 */
	public SchedulerNotificationType getNotificationType() {
		System.out.println("completed is "
				+ TRUE.equalsIgnoreCase(getCompletedNotification()));
		if (TRUE.equalsIgnoreCase(getCompletedNotification())
				&& TRUE.equalsIgnoreCase(getTerminatedNotification())
				&& TRUE.equalsIgnoreCase(getErrorNotification())) {
			return SchedulerNotificationType.COMPLETE_TERMINATE_ERROR;
		} else if (TRUE.equalsIgnoreCase(getCompletedNotification())
				&& TRUE.equalsIgnoreCase(getTerminatedNotification())) {
			return SchedulerNotificationType.COMPLETE_TERMINATE;
		} else if (TRUE.equalsIgnoreCase(getCompletedNotification())
				&& TRUE.equalsIgnoreCase(getErrorNotification())) {
			return SchedulerNotificationType.COMPLETE_ERROR;
		} else if (TRUE.equalsIgnoreCase(getTerminatedNotification())
				&& TRUE.equalsIgnoreCase(getErrorNotification())) {
			return SchedulerNotificationType.TERMINATE_ERROR;
		} else if (TRUE.equalsIgnoreCase(getCompletedNotification())) {
			return SchedulerNotificationType.COMPLETE;
		} else if (TRUE.equalsIgnoreCase(getTerminatedNotification())) {
			return SchedulerNotificationType.TERMINATE;
		} else if (TRUE.equalsIgnoreCase(getErrorNotification())) {
			return SchedulerNotificationType.ERROR;
		} else {
			return SchedulerNotificationType.NONE;
		}
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public List<TimeZone> getAvailableTimezones() {
		return availableTimezones;
	}

	public void setAvailableTimezones(List<TimeZone> availableTimezones) {
		this.availableTimezones = availableTimezones;
	}

	public int getWeeksOn() {
		return weeksOn;
	}

	public void setWeeksOn(int weeksOn) {
		this.weeksOn = weeksOn;
	}

	public String getMonthOfYear() {
		return monthOfYear;
	}

	public void setMonthOfYear(String monthOfYear) {
		this.monthOfYear = monthOfYear;
	}

	public String getYearlyWeekNo() {
		return yearlyWeekNo;
	}

	public void setYearlyWeekNo(String yearlyWeekNo) {
		this.yearlyWeekNo = yearlyWeekNo;
	}

	public String getRangeOfOccurences() {
		return rangeOfOccurences;
	}

	public void setRangeOfOccurences(String rangeOfOccurences) {
		this.rangeOfOccurences = rangeOfOccurences;
	}

	public String getMonthlyOption() {
		return monthlyOption;
	}

	public void setMonthlyOption(String monthlyOption) {
		this.monthlyOption = monthlyOption;
	}

	public String getDailyNoOfDaysToRepeat() {
		return dailyNoOfDaysToRepeat;
	}

	public void setDailyNoOfDaysToRepeat(String dailyNoOfDaysToRepeat) {
		this.dailyNoOfDaysToRepeat = dailyNoOfDaysToRepeat;
	}

	public String getMonthlyWeekOfMonth() {
		return monthlyWeekOfMonth;
	}

	public void setMonthlyWeekOfMonth(String monthlyWeekOfMonth) {
		this.monthlyWeekOfMonth = monthlyWeekOfMonth;
	}

	public String getYearlyDayOfMonth() {
		return yearlyDayOfMonth;
	}

	public void setYearlyDayOfMonth(String yearlyDayOfMonth) {
		this.yearlyDayOfMonth = yearlyDayOfMonth;
	}

	public String getYearlyWeekOfMonth() {
		return yearlyWeekOfMonth;
	}

	public void setYearlyWeekOfMonth(String yearlyWeekOfMonth) {
		this.yearlyWeekOfMonth = yearlyWeekOfMonth;
	}

	public SchedulerRepeatType getSchedulerRepeatType() {
		return schedulerRepeatType;
	}

	public void setSchedulerRepeatType(SchedulerRepeatType schedulerRepeatType) {
		this.schedulerRepeatType = schedulerRepeatType;
	}

	public SchedulerNotificationType getSchedulerNotificationType() {
		return schedulerNotificationType;
	}

	public void setSchedulerNotificationType(
			SchedulerNotificationType schedulerNotificationType) {
		this.schedulerNotificationType = schedulerNotificationType;
	}

	public int getVallazaUserId() {
		return vallazaUserId;
	}

	public void setVallazaUserId(int vallazaUserId) {
		this.vallazaUserId = vallazaUserId;
	}

	/**
	 * Returns the DAO's help text for the given window name.
	 */
	public String getHelpRecord(String windowName) {

		return schedulerDAO.getHelpRecord(windowName);

	}

	public String getEveryMinute() {
		return everyMinute;
	}

	public void setEveryMinute(String everyMinute) {
		this.everyMinute = everyMinute;
	}

	public String getRepeatDaysOfMonth() {
		return repeatDaysOfMonth;
	}

	public void setRepeatDaysOfMonth(String repeatDaysOfMonth) {
		this.repeatDaysOfMonth = repeatDaysOfMonth;
	}

	public String getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(String scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	/**
	 * Expected as hours and minutes separated by a colon, which createSchedule splits.
	 */
	public void setScheduleTime(String scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public String getMonthsToRepeat() {
		return monthsToRepeat;
	}

	public void setMonthsToRepeat(String monthsToRepeat) {
		this.monthsToRepeat = monthsToRepeat;
	}

	public String getEveryMonth() {
		return everyMonth;
	}

	public void setEveryMonth(String everyMonth) {
		this.everyMonth = everyMonth;
	}

	public String getYearlyDayNumber() {
		return yearlyDayNumber;
	}

	public void setYearlyDayNumber(String yearlyDayNumber) {
		this.yearlyDayNumber = yearlyDayNumber;
	}

	public String getEndAfterOccurences() {
		return endAfterOccurences;
	}

	/**
	 * Stored as-is by createSchedule; no numeric check happens here.
	 */
	public void setEndAfterOccurences(String endAfterOccurences) {
		this.endAfterOccurences = endAfterOccurences;
	}

	public String getEndByDate() {
		return endByDate;
	}

	/**
	 * Parsed by createSchedule with the same day, month-name, year format as the start date.
	 */
	public void setEndByDate(String endByDate) {
		this.endByDate = endByDate;
	}

	public String getCompletedNotification() {
		return completedNotification;
	}

	public void setCompletedNotification(String completedNotification) {
		this.completedNotification = completedNotification;
	}

	public String getTerminatedNotification() {
		return terminatedNotification;
	}

	public void setTerminatedNotification(String terminatedNotification) {
		this.terminatedNotification = terminatedNotification;
	}

	public String getErrorNotification() {
		return errorNotification;
	}

	public void setErrorNotification(String errorNotification) {
		this.errorNotification = errorNotification;
	}

	public String getOnSunday() {
		return onSunday;
	}

	/**
	 * Each day flag counts as checked only when it equals "true" ignoring case; see
	 * getWeeklyRepeatExpression.
	 */
	public void setOnSunday(String onSunday) {
		this.onSunday = onSunday;
	}

	public String getOnMonday() {
		return onMonday;
	}

	public void setOnMonday(String onMonday) {
		this.onMonday = onMonday;
	}

	public String getOnTuesday() {
		return onTuesday;
	}

	public void setOnTuesday(String onTuesday) {
		this.onTuesday = onTuesday;
	}

	public String getOnWednesday() {
		return onWednesday;
	}

	public void setOnWednesday(String onWednesday) {
		this.onWednesday = onWednesday;
	}

	public String getOnThursday() {
		return onThursday;
	}

	public void setOnThursday(String onThursday) {
		this.onThursday = onThursday;
	}

	public String getOnFriday() {
		return onFriday;
	}

	public void setOnFriday(String onFriday) {
		this.onFriday = onFriday;
	}

	public String getOnSaturday() {
		return onSaturday;
	}

	public void setOnSaturday(String onSaturday) {
		this.onSaturday = onSaturday;
	}

	/**
	 * Builds the weekly repeat value from the seven day flags, numbering Sunday 0 through Saturday
	 * 6 and joining the checked days with '#' in that order. Example: Monday and Wednesday checked
	 * gives "1#3", and no day checked gives an empty string. putHash records whether a number has
	 * already been written, so the first number has no leading '#'.
	 */
	public String getWeeklyRepeatExpression() {
		String weeklyRepeatExpression = "";
		boolean putHash = false;
		if (TRUE.equalsIgnoreCase(getOnSunday())) {
			// Appending the int 0 to the String adds the digit "0".
			weeklyRepeatExpression += 0;
			putHash = true;
		}
		if (TRUE.equalsIgnoreCase(getOnMonday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 1;
			} else {
				weeklyRepeatExpression += 1;
				putHash = true;
			}

		}
		if (TRUE.equalsIgnoreCase(getOnTuesday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 2;
			} else {
				weeklyRepeatExpression += 2;
				putHash = true;
			}
		}
		if (TRUE.equalsIgnoreCase(getOnWednesday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 3;
			} else {
				weeklyRepeatExpression += 3;
				putHash = true;
			}

		}
		if (TRUE.equalsIgnoreCase(getOnThursday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 4;
			} else {
				weeklyRepeatExpression += 4;
				putHash = true;
			}

		}
		if (TRUE.equalsIgnoreCase(getOnFriday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 5;
			} else {
				weeklyRepeatExpression += 5;
				putHash = true;
			}

		}
		// Saturday is last, so putHash needs no update here.
		if (TRUE.equalsIgnoreCase(getOnSaturday())) {
			if (putHash) {
				weeklyRepeatExpression += HASH + 6;
			} else {
				weeklyRepeatExpression += 6;
			}
		}

		return weeklyRepeatExpression;
	}

	public String getYearlyMonthOfYear() {
		return yearlyMonthOfYear;
	}

	public void setYearlyMonthOfYear(String yearlyMonthOfYear) {
		this.yearlyMonthOfYear = yearlyMonthOfYear;
	}

	public String getYearlyMonthOfYearForWeek() {
		return yearlyMonthOfYearForWeek;
	}

	/**
	 * Third part of the yearly week-of-month repeat value built in getSelectedRepeatType.
	 */
	public void setYearlyMonthOfYearForWeek(String yearlyMonthOfYearForWeek) {
		this.yearlyMonthOfYearForWeek = yearlyMonthOfYearForWeek;
	}

	public String getMonthlyDayOfWeek() {
		return monthlyDayOfWeek;
	}

	/**
	 * Middle part of the monthly week-of-month repeat value; defaults to "1".
	 */
	public void setMonthlyDayOfWeek(String monthlyDayOfWeek) {
		this.monthlyDayOfWeek = monthlyDayOfWeek;
	}

	/**
	 * Looks up the job DAO from the bean factory by name on each call, not through schedulerDAO,
	 * and returns its answer boxed; the result is never null.
	 */
	public Boolean isJobScheduled(int scheduleId) {
		JobDAO jobdao = (JobDAO) AMBeanFactory.get("jobDao");
		if (jobdao.isJobScheduled(scheduleId))
			return true;
		else
			return false;
	}

}
