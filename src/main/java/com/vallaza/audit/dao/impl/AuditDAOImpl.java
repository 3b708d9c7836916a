/*
 * Writes audit records through AMJdbcTemplate when an event's configured level is within the
 * system audit level. addAuditLog reloads audit.properties, maps the header's level key to a
 * number and its action key to a label, and compares the number with the AUDIT_LEVEL system
 * profile value. It then fills in repository and object names from IDs and inserts one header row.
 * Next it finds that row's id by label, timestamp and destination name and inserts the messages as
 * detail rows. isAuditEnabled runs only the level check; both methods read the props field, which
 * each call replaces.
 */
package com.vallaza.audit.dao.impl;

import com.vallaza.audit.AuditLevelConstants;
import com.vallaza.audit.bean.AuditDetailBean;
import com.vallaza.audit.bean.AuditHeaderBean;
import com.vallaza.audit.dao.AuditDAO;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.SystemProfileDAO;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.domain.impl.SystemProfileBean;
import com.vallaza.domain.impl.UserBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class AuditDAOImpl implements AuditDAO, AuditLevelConstants {
	
	private static final Log logger = LogFactory.getLog(AuditDAOImpl.class);
	/**
	 * Replaced on every loadProperties call, including with an empty set when the file cannot be
	 * read; all calls on this instance share it.
	 */
	public Properties props;
	private AMJdbcTemplate amJdbcTemplate;
	/**
	 * Passed with the header and detail inserts; the lookups of user name, header id and object
	 * name pass 1 instead.
	 */
	private int homePlatformId;
	public static String ddMMMyyyy = "dd/MMM/yyyy";
	
	
	/**
	 * With this constructor, amJdbcTemplate and homePlatformId must be set through the setters
	 * before any write or query.
	 */
	public AuditDAOImpl ()
	{
		
	}
	public AuditDAOImpl (AMJdbcTemplate _amJdbcTemplate,int _homePlatformId)
	{
		amJdbcTemplate = _amJdbcTemplate;
		homePlatformId = _homePlatformId;
	}

	
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}
	public void setHomePlatformId(int homePlatformId) {
		this.homePlatformId = homePlatformId;
	}

	
	@Override
	public void addAuditLog(final AuditHeaderBean auditHeaderBean, List<String> messages, String ip) {
		
		try{
			// Reloaded on every call, so edits to audit.properties are picked up by the next audit
			// call.
			loadProperties();
			// Parsed before the action check, so a level key missing from audit.properties gives
			// parseInt(null), and the resulting NumberFormatException is rethrown below even for
			// an event with no action.
			int pageauditlevel = Integer.parseInt(props.getProperty(auditHeaderBean.getAuditLevel()));
			if(auditHeaderBean.getAction() == null || auditHeaderBean.getAction().trim().isEmpty()){
				logger.info("No Page action requested. Exiting audit.");
				return;
			}
			// The label stored in the header. It is null when the action key has no entry; the
			// header is then still written, but no detail rows are.
			String pageaction= props.getProperty(auditHeaderBean.getAction());
			// Starting at 0 means a profile without AUDIT_LEVEL logs only events whose level is 0
			// or lower; if several AUDIT_LEVEL entries exist, the last one wins.
			int sysauditlevel=0;
			SystemProfileDAO sysProfDAO = (SystemProfileDAO) AMBeanFactory.get("SystemProfileDAO");
			List<SystemProfileBean> sysProfList = sysProfDAO.getsystemProfileList();
			for(SystemProfileBean spBean : sysProfList){
				if (spBean.getAttrName().equals("AUDIT_LEVEL")) {
					sysauditlevel=Integer.parseInt(spBean.getAttrValue());
				}
			}
			// Example: with system level 2, a page level of 3 skips the event entirely, while a
			// page level of 2 or lower is written.
			if(sysauditlevel>=pageauditlevel)
			{
				String repoName=null;
				String srcRepName=null;
				String objectName=null;
				// An ID, when present, overrides the name already on the bean. getRepName keeps
				// the literal ID "ILM" as the name and otherwise needs a numeric ID.
				if(auditHeaderBean.getDestRepID()!=null)
				{	
					repoName=getRepName(auditHeaderBean.getDestRepID());
				}
				else
				{
					repoName=auditHeaderBean.getDestRepName(); 
				}
				if(auditHeaderBean.getSrcRepID()!=null)
				{	
					srcRepName=getRepName(auditHeaderBean.getSrcRepID());
				}
				else
				{
					srcRepName=auditHeaderBean.getSrcRepName(); 
				}
				// When objID is set, getObjectName supplies the name. It returns null for any
				// objType other than ENTITY or TABLE, which replaces any objName the caller gave.
				if(auditHeaderBean.getObjID()!=null)
				{	
					objectName=getObjectName(auditHeaderBean.getObjType(), auditHeaderBean.getObjID());
				}
				else
				{
					objectName=auditHeaderBean.getObjName();
				}
				auditHeaderBean.setDestRepName(repoName);
				auditHeaderBean.setSrcRepName(srcRepName);
				auditHeaderBean.setObjName(objectName);
				// One detail bean per message. The text is copied only when a label exists, and
				// without a label the detail flag below stays false, so these beans are never
				// written.
				List<AuditDetailBean> auditDetailBeanList = new ArrayList<AuditDetailBean>();
				AuditDetailBean auditDetailBean;
				for(int i=0 ; i<messages.size() ; i++)
				{  
					auditDetailBean = new AuditDetailBean();
					if(pageaction != null)
					{
						auditDetailBean.setMessage(messages.get(i));
					}				
					auditDetailBeanList.add(auditDetailBean);
				}
				auditHeaderBean.setAuditDetailBeanList(auditDetailBeanList);
				// The same timestamp goes to the header insert and to getHeaderID, which finds the
				// new header by label, this timestamp and destination repository name, so both
				// calls must share this value.
				Timestamp currentDate = DateUtil.getCurrentDate();
				addAuditHeader(auditHeaderBean, pageaction ,currentDate);
				// Labels Purge, Browse Catalog, View Search Options and View Retention Policy are
				// logged with a header only, without detail rows; so is an action with no label.
				boolean detail = pageaction != null;
				for(int i=0 ; i<20 ; i++)
					{
						if("Purge".equals(pageaction))
						{
							detail =false;
						}
						if("Browse Catalog".equals(pageaction))
						{
							detail =false;
						}
						if("View Search Options".equals(pageaction))
						{
							detail =false;
						}
						if("View Retention Policy".equals(pageaction))
						{
							detail =false;
						}
					}
				if(detail)
				{
				int headerID = getHeaderID(currentDate, pageaction, auditHeaderBean.getDestRepName());
				addAuditDetail(auditDetailBeanList, headerID, ip);
				}	
			}
		} catch(Exception e){

			// Every failure, including those the private helpers have already wrapped, reaches the
			// caller as a RuntimeException.
			logger.error("Exception :: " + e);
			throw new RuntimeException (e);
		}

	}
	
	private void addAuditHeader (final AuditHeaderBean auditHeaderBean, String pageaction ,final Timestamp msgDate){
		try{

			// The name is looked up from userID and stored on the bean, overriding any user name
			// the caller set.
			auditHeaderBean.setUserName(getUserName(auditHeaderBean.getUserID()));
			Object[] args = new Object[] { 
					auditHeaderBean.getUserName(), 
					msgDate,
					auditHeaderBean.getDestRepName(),
					auditHeaderBean.getObjName(),
					auditHeaderBean.getComponent(),
					auditHeaderBean.getSrcRepName(),
					pageaction };
			// The type codes pair position by position with args: user, timestamp, destination
			// repository, object, component, source repository and action label.
			int[] argTypes = new int[] {Types.VARCHAR, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR };
			amJdbcTemplate.update(INSERT_AM_AUDIT_HEADER, homePlatformId, args, argTypes);
			
		} catch(Exception e){

			logger.error("Exception : ", e);
			throw new RuntimeException (e);

		}
		
	}
	
	private void addAuditDetail (List<AuditDetailBean> auditDetailBeanList, int headerID, String ip){
		try{
			String msg = "";
			String temp = "";
			List<AuditDetailBean> auditDetBeanList = auditDetailBeanList;
			
			for (AuditDetailBean adDetBean : auditDetBeanList){
				// Java string concatenation writes "null" for a null IP or message, so the row
				// still gets a prefix.
				msg = ip + "-" + adDetBean.getMessage();
				
				// store the message in chunks of at most 2000 characters
				while (msg.trim().length() > 0) {
					// Example: a 4,500-character msg yields rows of 2000, 2000 and 500 characters.
					// The loop stops once what remains is empty or only whitespace, so such a
					// remainder is not stored.
					if (msg.length() > 2000) {
						temp = msg.substring(0, 2000);
						msg = msg.substring(2000);
					} else {
						temp = msg.substring(0, msg.length());
						msg = "";
					}
					
					Object[] args = new Object[] { headerID, temp };
					int[] argTypes = new int[] {Types.INTEGER, Types.VARCHAR };
					// One insert per chunk, all under the same headerID, in message order.
					amJdbcTemplate.update(INSERT_AM_AUDIT_DETAIL, homePlatformId, args, argTypes);
				}

			}		
		} catch(Exception e){

			logger.error("Exception : ", e);
			throw new RuntimeException (e);

		}
		
	}
	
	/**
	 * Runs against platform id 1, maps the USER_NAME column into a UserBean and returns its name.
	 */
	private String getUserName(int userId){
		
		Object[] args = new Object[] { userId };
		
		UserBean userBean = (UserBean) amJdbcTemplate.queryForObject(GET_USER_NAME, 1, args, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				
					UserBean uBean = new UserBean();
					uBean.setUserName(rs.getString("USER_NAME"));
				return uBean;
			}
		});
		
		String userName = userBean.getUserName();
		
		return userName;
	}
	
	/**
	 * The arguments must match what addAuditHeader wrote, in the order label, timestamp,
	 * destination repository name.
	 */
	private int getHeaderID(final Timestamp msgDate, final String action, final String destRepName) throws ParseException{
		
		Object[] args = new Object[] { action, msgDate, destRepName };
		
		int headerid = amJdbcTemplate.queryForInt(GET_AUDIT_HEADER_ID, 1, args);
		
		return headerid;
	}
	
	
	private String getRepName(String repID) throws Exception {
		String repName = repID;
		// Null and the literal "ILM" pass through unchanged. Any other ID must parse as an
		// integer, or a NumberFormatException is thrown; its SM_ARCHIVE_NAME attribute becomes the
		// name.
		if((repID!=null) && (!repID.equals("ILM")))
		{	
			DataRepositoryDAO dataRepositoryDAO =(DataRepositoryDAO) AMBeanFactory.get("dataRepositoryDAO");
			RepositoryAttributeBean  repositoryAttributeBean =dataRepositoryDAO.getRepositoryAttributeValue("SM_ARCHIVE_NAME", Integer.parseInt(repID));
			repName=repositoryAttributeBean.getAttributeValue();
		}	
		return repName;
	}
	
		
	private String getObjectName(String objType, String objID) throws Exception {
		String objName = null;
			
		// objType must not be null here; any type other than ENTITY or TABLE returns null without
		// a query.
		if (objType.equals("ENTITY")){
			if (objID != null) {
				
				Object[] args = new Object[] { objID };
				
				objName = (String) amJdbcTemplate.queryForObject(GET_ENTITY_NAME_FOR_AUDIT, 1, args, String.class);
				
			}
		} else if (objType.equals("TABLE")) {
			if (objID != null) {	
				
				Object[] args = new Object[] { objID };
				
				objName = (String) amJdbcTemplate.queryForObject(GET_TABLE_NAME_FOR_AUDIT, 1, args, String.class);
			}
		}
		return objName;
	}
	
	private void loadProperties(){
		
		Properties loaded = new Properties();
		try{

			// derive the WEB-INF directory from the real path of /WEB
			String strWebPath = AMBeanFactory.getContext().getRealPath("/WEB");
			// Example: a real path of /app/WEB loses its last three characters to give /app/,
			// whose last character / is reused as the delimiter, producing
			// /app//WEB-INF/audit.properties.
			String strContextPath = strWebPath.substring(0, strWebPath.length()-3);
			String strDelimiter = strContextPath.substring(strContextPath.length()-1, strContextPath.length());
			String configFilePath = strContextPath + strDelimiter + "WEB-INF" + File.separator + "audit.properties";
			logger.info("configFilePath in load properties"+configFilePath);
			try (FileInputStream fs = new FileInputStream(configFilePath)) {
				loaded.load(fs);
			}
		}
		catch (IOException ie) {
			logger.error("IOException in DataBrowseDAOImpl loadProperties " + ie);
			
			ie.printStackTrace();
		}
		catch (IllegalArgumentException ae) {
			
			logger.error("IllegalArgumentException in DataBrowseDAOImpl loadProperties " + ae);
			
			ae.printStackTrace();
		}
		finally {
			// Assigned in finally, so a failed read leaves props empty rather than holding its
			// previous contents, and later key lookups return null.
			props = loaded;
		}
			
	}
	
	
	@Override
	public boolean isAuditEnabled(String auditLevel) {
		
		loadProperties();
		// Unlike in addAuditLog, a missing key's NumberFormatException reaches the caller
		// unwrapped.
		int pageauditlevel = Integer.parseInt(props.getProperty(auditLevel));
		int sysauditlevel = 0;
		
		SystemProfileDAO sysProfDAO = (SystemProfileDAO) AMBeanFactory.get("SystemProfileDAO");
		List<SystemProfileBean> sysProfList = sysProfDAO.getsystemProfileList();
		for(SystemProfileBean spBean : sysProfList){
			if (spBean.getAttrName().equals("AUDIT_LEVEL")) {
				sysauditlevel=Integer.parseInt(spBean.getAttrValue());
			}
		}
		logger.info("sysauditlevel = " + sysauditlevel +" and pageauditlevel = " + pageauditlevel);
		// Same rule as addAuditLog: system level 3 with page level 1 returns true, and with page
		// level 4 returns false.
		if(sysauditlevel >= pageauditlevel){
			return true;
		}
		return false;
	}
	
}
