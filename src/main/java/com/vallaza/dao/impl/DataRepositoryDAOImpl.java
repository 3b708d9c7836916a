/*
 * Data-access object that reads and writes data repositories, their attribute values and the
 * storage attributes tied to them, all through named statement labels that AMJdbcTemplate resolves
 * against the home platform. A new repository is saved in two steps: insertDataRepositoryDefAttr
 * inserts the header row and records its created timestamp on the bean, and
 * insertDataRepositoryDefAttrValues then uses that timestamp to find the repository id before
 * inserting each attribute value. Updates follow the same split, and the value update falls back
 * to an insert when no row matches. Several readers fill dropdown choices for an attribute by
 * running a second labelled query for each row, and PASSWORD values are encrypted on write and
 * decrypted on read through the "encryptor" bean.
 */
package com.vallaza.dao.impl;

import com.vallaza.command.bean.RepositorySearchBean;
import com.vallaza.dao.DataRepositoryDAO;
import com.vallaza.dao.MenuDAO;
import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.DataRepositoryBean;
import com.vallaza.domain.impl.DataRepositoryDefBean;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.ProductFamilyDetailsBean;
import com.vallaza.domain.impl.RepositoryAttributeBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.jdbc.AMJdbcTemplate;
import com.vallaza.util.DateUtil;
import com.vallaza.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class DataRepositoryDAOImpl implements DataRepositoryDAO{

	private static final Log log = LogFactory.getLog(DataRepositoryDAOImpl.class);
	/**
	 * Set again at the start of each write method other than insertDataRepositoryDefAttr, which
	 * keeps its own local value, and shared by all calls on this instance. It
	 * serves as both the created and the updated timestamp within one write.
	 */
	Timestamp currentDate = null;
	
	/**
	 * Injected template that turns each statement label plus a platform id into SQL and runs it;
	 * every method here needs it set before use.
	 */
	private AMJdbcTemplate amJdbcTemplate;

	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) {
		this.amJdbcTemplate = amJdbcTemplate;
	}	

	public AMJdbcTemplate getAmJdbcTemplate() {
		return amJdbcTemplate;
	}	
	
	/**
	 * Platform id that statement labels are resolved against; it stays 1 unless the setter is
	 * called, and it is also passed when fetching the encryptor bean.
	 */
	private int homePlatformId = 1;

	public void setHomePlatformId(int platformId) {
		this.homePlatformId = platformId;
	
	}

	public int getHomePlatformId() {
		return this.homePlatformId;
	}

	/**
	 * Looks up one attribute of a repository by name. When the query finds no row, the
	 * empty-result exception is swallowed and the freshly constructed bean is returned, so callers
	 * get an empty bean rather than null and must check its fields.
	 */
	public RepositoryAttributeBean getRepositoryAttributeValue(String repositoryAttributeName, int repositoryId) throws Exception{
		// Argument order is repository id first, then attribute name, matching the placeholders of
		// the labelled statement.
		Object args[] = {repositoryId, repositoryAttributeName};
		RepositoryAttributeBean repositoryAttributeBean = new RepositoryAttributeBean();
		try{
		repositoryAttributeBean = (RepositoryAttributeBean)this.amJdbcTemplate.queryForObject("AM#SPECIFIC_REP_ATTR_VALUE#SELECT", this.homePlatformId, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				RepositoryAttributeBean repositoryAttributeBean = new RepositoryAttributeBean();
				repositoryAttributeBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttributeBean.setAttributeValueId(rs.getInt("ATTR_VALUE_ID"));
				repositoryAttributeBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttributeBean.setAttributeValue(rs.getString("ATTR_VALUE"));
				repositoryAttributeBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				return repositoryAttributeBean;
			}});
		}catch(EmptyResultDataAccessException e){
			//ignore
		}
		return repositoryAttributeBean;
	}
	
	/**
	 * Returns every stored attribute value of one repository; other methods here reuse it for
	 * name/value maps, for repository details and once per row in getRepositoryByPlatformId.
	 */
	public List<RepositoryAttributeBean> getRepositoryAttributes(int repositoryId){
		Object args[] = {repositoryId};
		List<RepositoryAttributeBean> repositoryAttributeList = this.amJdbcTemplate.query("AM#REP_ATTRS_VALUES#SELECT", this.homePlatformId, args, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				RepositoryAttributeBean repositoryAttributeBean = new RepositoryAttributeBean();
				repositoryAttributeBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttributeBean.setAttributeValueId(rs.getInt("ATTR_VALUE_ID"));
				repositoryAttributeBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttributeBean.setAttributeValue(rs.getString("ATTR_VALUE"));
				repositoryAttributeBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				return repositoryAttributeBean;
			}});
		return repositoryAttributeList;
	}
	/** Get a repositorys attributeNameValue
	 * @param repositoryId
	 * @return
	 * @throws Exception
	 */
	public HashMap<String, String> getRepositoryAttributeNameValue(int repositoryId) throws Exception  {
		/** Add attribute Name and Value*/
		HashMap<String, String> attributes = new HashMap<String, String> ();
		// Builds the map from getRepositoryAttributes; if two rows share an attribute name, the
		// later row's value replaces the earlier one, and no rows give an empty map.
		List<RepositoryAttributeBean> repAttrs = getRepositoryAttributes(repositoryId);
		for(RepositoryAttributeBean attribute:repAttrs){
			attributes.put(attribute.getAttributeName(), attribute.getAttributeValue());
		}
		return attributes;
	}

	/**
	 * Lists the platforms allowed for a product and repository type pair, reading only id, name
	 * and driver type per row.
	 */
	public List getPlatformDetails(int productId, int repTypeId) {
	
		// Getting the list of platform for a product & type combination.	
		List platformBeanLst = (ArrayList) this.amJdbcTemplate.query("AM#DATA_PLATFORM_DETAILS#SELECT", this.homePlatformId, new Object[]{productId,repTypeId}, new RowMapper(){
			
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				PlatformBean platformBean = new PlatformBean();
				platformBean.setId(rs.getInt("PLATFORM_ID"));
				platformBean.setPlatformName(rs.getString("PLATFORM_NAME"));
				platformBean.setDriverType(rs.getString("DRIVER_TYPE"));
				return platformBean;
			
			}});
		
		return platformBeanLst;
	
	}
		
	/**
	 * Lists product family versions for a product and repository type; the list created on the
	 * line below is replaced by the query result.
	 */
	public List getProductFamilyDetails(int productId, int repTypeId) {
	
		List productFamilyDetailList = new ArrayList();	
		// Getting the product family details for a particular product & repository type.
		
		productFamilyDetailList=this.amJdbcTemplate.query("AM#PRODUCT_FAMLY_DETAILS#SELECT", this.homePlatformId, new Object[]{productId,repTypeId}, new RowMapper(){
			
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				ProductFamilyDetailsBean productFamilyDetailBean = new ProductFamilyDetailsBean();
				productFamilyDetailBean.setProductFamilyName(rs.getString("PRODUCT_FAMILY_VERSION_NAME"));
				productFamilyDetailBean.setProductFamilyVersionId(rs.getInt("PRODUCT_FAMILY_VERSION_ID"));
				return productFamilyDetailBean;
			}});			
		return productFamilyDetailList;			
	}

	/**
	 * Returns the attribute definitions for a new repository with their default values; the local
	 * platform id is passed twice because the labelled statement has two placeholders for it, in
	 * the order platform, product, platform, type.
	 */
	public List getDataRepositoryDefAttr(int localPlatformId, int reptypeId, int productId) {
	
		//Getting the list of repository attributes with their default values.
		
		List repositoryAttrBeanList=this.amJdbcTemplate.query("AM#DATA_REPOSITORY_ATTRIBUTES#SELECT", this.homePlatformId, new Object[]{new Integer(localPlatformId),new Integer(productId),new Integer(localPlatformId),new Integer(reptypeId)}, new RowMapper(){
			
			
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				RepositoryAttributeBean repositoryAttrBean = new RepositoryAttributeBean();	
				repositoryAttrBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				repositoryAttrBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttrBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttrBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				repositoryAttrBean.setStatementLable(rs.getString("STATEMENT_LABEL"));
				
				// Dropdown choices are loaded only when a statement label is present and
				// QUERY_HOME is exactly "Y"; otherwise the bean keeps its label and no map is set.
				if(rs.getString("STATEMENT_LABEL")!=null && "Y".equals(rs.getString("QUERY_HOME"))){
					//execute the query
					HashMap map = new HashMap();
					// The nested statement runs on the home platform while the outer result set is
					// still being read; column 1 becomes the key and column 2 the shown value, and
					// a repeated key keeps the last row's value.
					List<String[]> rows = getAmJdbcTemplate().query(rs.getString("STATEMENT_LABEL"),getHomePlatformId(),new RowMapper(){
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return new String[]{rs.getString(1),rs.getString(2)};
						}
					});
					for(String[] row:rows){
						map.put(row[0], row[1]);
					}
					repositoryAttrBean.setDropdownNameValues(map);
				}
				
				repositoryAttrBean.setQueryOnHome(rs.getString("QUERY_HOME"));
				repositoryAttrBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				repositoryAttrBean.setManadatory(rs.getString("MANDATORY"));
				// DEFAULT_VALUE goes into the attribute value field, so a form built from these
				// beans starts with the defaults.
				repositoryAttrBean.setAttributeValue(rs.getString("DEFAULT_VALUE"));
				repositoryAttrBean.setRepMapId(rs.getInt("REP_MAP_ID"));
				
				return repositoryAttrBean;
				
			}});
		
		return repositoryAttrBeanList;
	}
	
	
	/**
	 * Returns storage attribute definitions for a storage name under one repository mapping, with
	 * defaults and display order; dropdowns load by the same rule as in getDataRepositoryDefAttr.
	 */
	public List<RepositoryAttributeBean> getStorageAttr(String storageName, int repMapId) {
		 
		//Getting the list of storage attributes with their default values.
		
		List repositoryAttrBeanList=this.amJdbcTemplate.query("AM#STORAGE_ATTRIBUTES#SELECT", this.homePlatformId, new Object[]{storageName,new Integer(repMapId)}, new RowMapper(){
						
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				RepositoryAttributeBean repositoryAttrBean = new RepositoryAttributeBean();	
				repositoryAttrBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				repositoryAttrBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttrBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttrBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				repositoryAttrBean.setStatementLable(rs.getString("STATEMENT_LABEL"));
				
				if (rs.getString("STATEMENT_LABEL") != null && "Y".equals(rs.getString("QUERY_HOME"))) {
					// execute the query
					HashMap map = new HashMap();
					List<String[]> rows = getAmJdbcTemplate().query(rs.getString("STATEMENT_LABEL"), getHomePlatformId(), new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return new String[] { rs.getString(1), rs.getString(2) };
						}
					});
					for (String[] row : rows) {
						map.put(row[0], row[1]);
					}
					repositoryAttrBean.setDropdownNameValues(map);
				}
				
				repositoryAttrBean.setQueryOnHome(rs.getString("QUERY_HOME"));
				repositoryAttrBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				repositoryAttrBean.setManadatory(rs.getString("MANDATORY"));
				repositoryAttrBean.setAttributeValue(rs.getString("DEFAULT_VALUE"));
				repositoryAttrBean.setAttrOrder(rs.getInt("ATTR_ORDER"));
				
				return repositoryAttrBean;
				
			}});
		
		return repositoryAttrBeanList;
	}
	
	
	
	/**
	 * Like getStorageAttr but also takes a repository id, so ATTR_VALUE carries what was stored
	 * for that repository rather than a default.
	 */
	public List<RepositoryAttributeBean> getStorageAttrDetails(String storageName, int repMapId , int repId) {
		
		//Getting the list of storage attributes with the values stored for the repository.
		
		List repositoryAttrBeanList=this.amJdbcTemplate.query("AM#STORAGE_ATTRIBUTES_DETAILS#SELECT", this.homePlatformId, new Object[]{storageName,new Integer(repMapId),new Integer(repId)}, new RowMapper(){			
			
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				RepositoryAttributeBean repositoryAttrBean = new RepositoryAttributeBean();	
				repositoryAttrBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				repositoryAttrBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttrBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttrBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				repositoryAttrBean.setStatementLable(rs.getString("STATEMENT_LABEL"));
				
				if (rs.getString("STATEMENT_LABEL") != null && "Y".equals(rs.getString("QUERY_HOME"))) {
					// execute the query
					HashMap map = new HashMap();
					List<String[]> rows = getAmJdbcTemplate().query(rs.getString("STATEMENT_LABEL"), getHomePlatformId(), new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return new String[] { rs.getString(1), rs.getString(2) };
						}
					});
					for (String[] row : rows) {
						map.put(row[0], row[1]);
					}
					repositoryAttrBean.setDropdownNameValues(map);
				}
				
				repositoryAttrBean.setQueryOnHome(rs.getString("QUERY_HOME"));
				repositoryAttrBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				repositoryAttrBean.setManadatory(rs.getString("MANDATORY"));
				repositoryAttrBean.setAttributeValue(rs.getString("ATTR_VALUE"));
				repositoryAttrBean.setAttrOrder(rs.getInt("ATTR_ORDER"));
				
				return repositoryAttrBean;
				
			}});
		
		return repositoryAttrBeanList;
	}
	

	/**
	 * First step of creating a repository: inserts the header row, then reads its id back. The one
	 * timestamp taken here is bound as both created and updated date, stored on the bean, and used
	 * again as a lookup key, so insertDataRepositoryDefAttrValues must be given this same bean
	 * afterwards.
	 */
	public void insertDataRepositoryDefAttr(DataRepositoryDefBean dataRepDefBean) {
	
		String repName = dataRepDefBean.getRepositoryName();
		String repDesc = dataRepDefBean.getDescription();
		int localPlatformId = dataRepDefBean.getPlatformId();
		int productFamilyVersionId = dataRepDefBean.getPfvId();
		int reptypeId = dataRepDefBean.getRepTypeId();
		int productId = dataRepDefBean.getProductId();
		// A local variable, so this method does not touch the shared currentDate field.
		Timestamp currentDate = DateUtil.getCurrentDate();
		dataRepDefBean.setCreatedDate(currentDate);
		this.amJdbcTemplate.update("AM#DATA_REPOSITORY#INSERT",this.homePlatformId,new Object [] {repName,repDesc,new Integer(localPlatformId),new Integer(productFamilyVersionId),new Integer(reptypeId),currentDate,new Integer(dataRepDefBean.getUserId()),currentDate,new Integer(dataRepDefBean.getUserId()),new Integer(productId)});
		// The new id is found by name, type, product, created timestamp and user id, the same
		// values just inserted.
		int repId=this.amJdbcTemplate.queryForInt("AM#REPOSITORY_ID#SELECT", this.homePlatformId, new Object[]{repName,reptypeId,productId,currentDate,dataRepDefBean.getUserId()});
		dataRepDefBean.setRepositoryId(repId);
	}
	
	/**
	 * Second step of creating a repository: finds the id from the bean's name, type, product,
	 * created date and user, then inserts one value row per general attribute and per storage
	 * attribute. It depends on getCreatedDate holding the timestamp that
	 * insertDataRepositoryDefAttr stored.
	 */
	public void insertDataRepositoryDefAttrValues(DataRepositoryDefBean dataRepDefBean){
				
		currentDate = DateUtil.getCurrentDate();
		int repId=this.amJdbcTemplate.queryForInt("AM#REPOSITORY_ID#SELECT", this.homePlatformId, new Object[]{dataRepDefBean.getRepositoryName(),dataRepDefBean.getRepTypeId(),dataRepDefBean.getProductId(),dataRepDefBean.getCreatedDate(),dataRepDefBean.getUserId()});
		
		// The general attribute list is iterated without a null check, so it must be set on the
		// bean, though it may be empty.
		List<RepositoryAttributeBean> repositoryAttrBeanObjList=dataRepDefBean.getRepositoryBeanList();
		
		for(RepositoryAttributeBean repositoryAttrBeanObj:repositoryAttrBeanObjList){
			
			// Checkbox values are normalised to "Y" or "N": null or exactly "N" become "N", and
			// anything else becomes "Y". For example "on" gives "Y", and lowercase "n" also gives
			// "Y" since the comparison is case-sensitive.
			if("CHECKBOX".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
				 
				 if(repositoryAttrBeanObj.getAttributeValue()==null || "N".equals(repositoryAttrBeanObj.getAttributeValue()))
					  repositoryAttrBeanObj.setAttributeValue("N");
				  else
					  repositoryAttrBeanObj.setAttributeValue("Y");
				 
			  }
			
			// PASSWORD values are replaced on the bean itself with their encrypted form before the
			// insert; an encryption failure is rethrown unchecked, leaving any rows already
			// inserted by earlier iterations in place.
			if("PASSWORD".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
				  Encryptor encryptor = (Encryptor)AMBeanFactory.get("encryptor", getHomePlatformId());
			       try
			       {
			           String encryptedString = encryptor.encrypt(repositoryAttrBeanObj.getAttributeValue());
			           repositoryAttrBeanObj.setAttributeValue(encryptedString);
				   } catch(Exception e)
			       {
			           throw new RuntimeException(e);
			       }
			}
			
			// Bound values: attribute id, repository id, value, then the timestamp and user id
			// twice, as created and as updated.
			this.amJdbcTemplate.update("AM#DATA_REPOSITORY_ATTRIBUTE_VALUES#INSERT",this.homePlatformId,new Object[]{new Integer(repositoryAttrBeanObj.getAttributeId()),new Integer(repId),repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),currentDate,new Integer(dataRepDefBean.getUserId())});
			
		}
		
		
		// Data for storage attributes 
		List<RepositoryAttributeBean> storageAttrList=dataRepDefBean.getStorageRepositoryList();
		
		// Storage attributes are optional; for them only the checkbox rule is applied before each
		// insert.
		if(storageAttrList!=null){
			
			for(RepositoryAttributeBean repositoryAttrBeanObj:storageAttrList){
				
				if("CHECKBOX".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
					 
					 if(repositoryAttrBeanObj.getAttributeValue()==null || "N".equals(repositoryAttrBeanObj.getAttributeValue()))
						  repositoryAttrBeanObj.setAttributeValue("N");
					  else
						  repositoryAttrBeanObj.setAttributeValue("Y");
					 
				  }
				this.amJdbcTemplate.update("AM#DATA_REPOSITORY_ATTRIBUTE_VALUES#INSERT",this.homePlatformId,new Object[]{new Integer(repositoryAttrBeanObj.getAttributeId()),new Integer(repId),repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),currentDate,new Integer(dataRepDefBean.getUserId())});
				
			}
		}
		
		// The id found at the start is written back so the caller holds it on the bean.
		dataRepDefBean.setRepositoryId(repId);
	}

	/**
	 * Returns true when no repository has the given name (count 0), and false when one or more do.
	 */
	public boolean getRepositoryName(String repName) {
	
		boolean status=false;
	  	int count=this.amJdbcTemplate.queryForInt("AM#VALIDATE_REPOSITORY_NAME#SELECT", this.homePlatformId,new Object [] {repName});
	  	if(count==0)
	  		status=true;
	  	return status;
	}

	/**
	 * Runs any labelled statement on the platform chosen by the caller and returns one string per
	 * row from the TABLESPACE_NAME column, so the statement must produce a column with that name.
	 */
	public List getListForLabel(String statementLabel,int platformToExecute) {
		
		List listofValues = this.amJdbcTemplate.query(statementLabel,platformToExecute,new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				String tableSpaceName = rs.getString("TABLESPACE_NAME");
				return tableSpaceName;
			}
		});

	return listofValues;
		
	}

	public int getPlatformIdOfRepository(int repositoryId) {
		
		Object args[] = {repositoryId};
		int platformId = this.amJdbcTemplate.queryForInt("AM#PLATFORM_ID_FOR_REP#SELECT", this.homePlatformId, args);
	return platformId;
		
	}

	/**
	 * Two lookups: the repository's platform id from this DAO, then the platform details from the
	 * platformDAO bean.
	 */
	public PlatformBean getPlatformDetailsOfRepository(int repositoryId) {
		
		PlatformDAO platformDAO = (PlatformDAO)AMBeanFactory.get("platformDAO");
		return platformDAO.getPlatformDetails(getPlatformIdOfRepository(repositoryId)) ;
	
	}

	public int getProductFamilyVersionId(int repositoryId) {
		
		Object args[] = {repositoryId};
		int productFamilyVersionId = this.amJdbcTemplate.queryForInt("AM#PRODUCT_FAMILY_VERSION#SELECT", this.homePlatformId, args);
		return productFamilyVersionId;
		
	}

	public int getProductFamilyId(int repositoryId) {
	
		Object args[] = {repositoryId};
		int productFamilyId = this.amJdbcTemplate.queryForInt("AM#PRODUCT_FAMILY_ID#SELECT", this.homePlatformId, args);
		return productFamilyId;
		
	}

	/**
	 * Lists all repositories, reading columns by position, so the order of columns in the labelled
	 * statement must match these indexes.
	 */
	public List<DataRepositoryDefBean> getRepositoryList() {
		List<DataRepositoryDefBean> repositoryList = new ArrayList<DataRepositoryDefBean>();
		repositoryList = this.amJdbcTemplate.query("AM#REPOSITORY_LIST#SELECT",this.homePlatformId,new Object[]{},
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							DataRepositoryDefBean dataRepositoryDefBeanObj = new DataRepositoryDefBean();
							dataRepositoryDefBeanObj.setRepositoryName(rs.getString(1));
							dataRepositoryDefBeanObj.setDescription(rs.getString(2));
							dataRepositoryDefBeanObj.setRepTypeId(rs.getInt(3));
							dataRepositoryDefBeanObj.setPfvName(rs.getString(4));
							dataRepositoryDefBeanObj.setPlatformName(rs.getString(5));
							dataRepositoryDefBeanObj.setRepositoryId(rs.getInt(6));
							dataRepositoryDefBeanObj.setProductId(rs.getInt(7));
							// A null product name becomes empty, then the first case-insensitive
							// occurrence of the fixed prefix literal is removed before the name is
							// stored.
							String productName=rs.getString(8);
							if(productName==null){productName="";}
							productName=StringUtil.replaceFirstIgnoreCase(productName,"Informia ","");
							dataRepositoryDefBeanObj.setProductName(productName);
							return dataRepositoryDefBeanObj;
						}
					});
    return repositoryList;

	}
	
	/**
	 * Loads one repository header by id and then attaches its stored attribute values; unlike
	 * getRepositoryAttributeValue, nothing here catches a missing-row exception from
	 * queryForObject, so it reaches the caller.
	 */
	public DataRepositoryDefBean getRepositoryDetails(int repId){
		DataRepositoryDefBean dataRepositoryDefBeanObj = (DataRepositoryDefBean)this.amJdbcTemplate.queryForObject("AM#REPOSITORY_DETAILS_LIST#SELECT",this.homePlatformId,new Object[]{new Integer(repId)},
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						DataRepositoryDefBean dataRepositoryDefBeanObj = new DataRepositoryDefBean();
						dataRepositoryDefBeanObj.setRepositoryId(rs.getInt(1));
						dataRepositoryDefBeanObj.setRepositoryName(rs.getString(2));
						dataRepositoryDefBeanObj.setDescription(rs.getString(3));
						dataRepositoryDefBeanObj.setPfvId(rs.getInt(4));
						dataRepositoryDefBeanObj.setPlatformId(rs.getInt(5));
						dataRepositoryDefBeanObj.setRepTypeId(rs.getInt(6));
						dataRepositoryDefBeanObj.setProductId(rs.getInt(7));
						dataRepositoryDefBeanObj.setAreaName(rs.getString(8));
						return dataRepositoryDefBeanObj;
					}
				});
		dataRepositoryDefBeanObj.setRepositoryBeanList(getRepositoryAttributes(repId));
		return dataRepositoryDefBeanObj;
		
	}
	
	/**
	 * Returns attribute definitions together with the values stored for one repository. The nine
	 * arguments fill the statement's placeholders in the order platform, product, platform, type,
	 * repository, product, platform, type, repository.
	 */
	public List getDateRespostoryDetails(int localPlatformId,int reptypeId,int productId,int repId){
		//Getting the list of repository attributes with the values stored for the repository.
		
		List repositoryAttrBeanList=this.amJdbcTemplate.query("AM#DATA_REPOSITORY_ATTRIBUTES_DETAILS#SELECT", this.homePlatformId, new Object[]{new Integer(localPlatformId),new Integer(productId),new Integer(localPlatformId),new Integer(reptypeId),new Integer(repId),new Integer(productId),new Integer(localPlatformId),new Integer(reptypeId),new Integer(repId)}, new RowMapper(){
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		
				RepositoryAttributeBean repositoryAttrBean = new RepositoryAttributeBean();	
				repositoryAttrBean.setAttributeDataType(rs.getString("ATTR_DATA_TYPE"));
				repositoryAttrBean.setAttributeId(rs.getInt("ATTR_ID"));
				repositoryAttrBean.setAttributeName(rs.getString("ATTR_NAME"));
				repositoryAttrBean.setAttributeDisplayElement(rs.getString("ATTR_DISPLAY_ELEMENT"));
				repositoryAttrBean.setStatementLable(rs.getString("STATEMENT_LABEL"));
				
				if(rs.getString("STATEMENT_LABEL")!=null && "Y".equals(rs.getString("QUERY_HOME"))){
					//execute the query
					HashMap map = new HashMap();
					List<String[]> rows = getAmJdbcTemplate().query(rs.getString("STATEMENT_LABEL"),getHomePlatformId(),new RowMapper(){
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return new String[]{rs.getString(1),rs.getString(2)};
						}
					});
					for(String[] row:rows){
						map.put(row[0], row[1]);
					}
					repositoryAttrBean.setDropdownNameValues(map);
				}
				
				repositoryAttrBean.setQueryOnHome(rs.getString("QUERY_HOME"));
				repositoryAttrBean.setAttributePrompt(rs.getString("ATTR_PROMPT"));
				repositoryAttrBean.setManadatory(rs.getString("MANDATORY"));
				repositoryAttrBean.setAttributeValue(rs.getString("ATTR_VALUE"));
				
				// PASSWORD values are decrypted before the bean is returned, reversing the
				// encryption applied by the insert and update methods; a failure aborts the whole
				// query with an unchecked exception.
				if("PASSWORD".equalsIgnoreCase(repositoryAttrBean.getAttributeDisplayElement())){
					Encryptor encryptor = (Encryptor)AMBeanFactory.get("encryptor", getHomePlatformId());
					try
			        {
			           String decryptedString = encryptor.decrypt(repositoryAttrBean.getAttributeValue());
			           repositoryAttrBean.setAttributeValue(decryptedString);
			        } catch(Exception e)
			           {
			               throw new RuntimeException(e);
			           }
				}
				repositoryAttrBean.setRepMapId(rs.getInt("REP_MAP_ID"));
				return repositoryAttrBean;
				
			}});
		
		return repositoryAttrBeanList;
	}
	
	
	/**
	 * Rewrites the repository header for the bean's repository id; it sets the shared timestamp as
	 * the updated date and does not change the created date.
	 */
	public void updateDataRepositoryDefAttr(DataRepositoryDefBean dataRepDefBean) {
		
		String repName = dataRepDefBean.getRepositoryName();
		String repDesc = dataRepDefBean.getDescription();
		int localPlatformId = dataRepDefBean.getPlatformId();
		int productFamilyVersionId = dataRepDefBean.getPfvId();
		int reptypeId = dataRepDefBean.getRepTypeId();
		int productId = dataRepDefBean.getProductId();
		int repId = dataRepDefBean.getRepositoryId();
		currentDate = DateUtil.getCurrentDate();
		this.amJdbcTemplate.update("AM#UPDATE_DATA_REPOSITORY#UPDATE",this.homePlatformId,new Object[]{repName,repDesc,new Integer(localPlatformId),new Integer(productFamilyVersionId),new Integer(reptypeId),currentDate,new Integer(dataRepDefBean.getUserId()),new Integer(productId),new Integer(repId)});
	}
	
	/**
	 * Saves attribute values for an existing repository as an upsert: each value is first updated
	 * by repository id and attribute id, and when that matches no row it is inserted. The same
	 * checkbox and password handling as on insert is applied first.
	 */
	public void updateDataRepositoryDefAttrValues(DataRepositoryDefBean dataRepDefBean){
		// The list is cast to ArrayList, so the bean must hold an ArrayList here or the cast
		// fails.
		ArrayList<RepositoryAttributeBean> repositoryAttrBeanObjList=(ArrayList)dataRepDefBean.getRepositoryBeanList();
		currentDate = DateUtil.getCurrentDate();
		
		for(RepositoryAttributeBean repositoryAttrBeanObj:repositoryAttrBeanObjList){
			
			if("CHECKBOX".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
				 
				 if(repositoryAttrBeanObj.getAttributeValue()==null || "N".equals(repositoryAttrBeanObj.getAttributeValue()))
					  repositoryAttrBeanObj.setAttributeValue("N");
				  else
					  repositoryAttrBeanObj.setAttributeValue("Y");
				 
			  }
			
			if("PASSWORD".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
				  Encryptor encryptor = (Encryptor)AMBeanFactory.get("encryptor", getHomePlatformId());
			       try
			       {
			           String encryptedString = encryptor.encrypt(repositoryAttrBeanObj.getAttributeValue());
			           repositoryAttrBeanObj.setAttributeValue(encryptedString);
				   } catch(Exception e)
			       {
			           throw new RuntimeException(e);
			       }
			}
			
			
			// Bound values: new value, timestamp, user id, then repository id and attribute id as
			// the row key.
			int updateCount=this.amJdbcTemplate.update("AM#UPDATE_DATA_REPOSITORY_ATTRIBUTE_VALUES#UPDATE",this.homePlatformId,new Object[]{repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),new Integer(dataRepDefBean.getRepositoryId()),new Integer(repositoryAttrBeanObj.getAttributeId())});
			// Zero updated rows means the attribute had no stored value yet, such as one defined
			// after the repository was created, so a new row is inserted with the same timestamp
			// as both created and updated date.
			if(updateCount==0){
				this.amJdbcTemplate.update("AM#DATA_REPOSITORY_ATTRIBUTE_VALUES#INSERT",this.homePlatformId,new Object[]{new Integer(repositoryAttrBeanObj.getAttributeId()),new Integer(dataRepDefBean.getRepositoryId()),repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),currentDate,new Integer(dataRepDefBean.getUserId())});
			}
			
		}
		
		// Storage attributes are optional and also cast to ArrayList; they go through the same
		// update-then-insert path, with only the checkbox rule applied.
		ArrayList<RepositoryAttributeBean> storageAttrBeanObjList=(ArrayList)dataRepDefBean.getStorageRepositoryList();
		
		if(storageAttrBeanObjList!=null){
			
			for(RepositoryAttributeBean repositoryAttrBeanObj:storageAttrBeanObjList){
				
				if("CHECKBOX".equalsIgnoreCase(repositoryAttrBeanObj.getAttributeDisplayElement())){
					 
					 if(repositoryAttrBeanObj.getAttributeValue()==null || "N".equals(repositoryAttrBeanObj.getAttributeValue()))
						  repositoryAttrBeanObj.setAttributeValue("N");
					  else
						  repositoryAttrBeanObj.setAttributeValue("Y");
					 
				  }
				
				int updateCount=this.amJdbcTemplate.update("AM#UPDATE_DATA_REPOSITORY_ATTRIBUTE_VALUES#UPDATE",this.homePlatformId,new Object[]{repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),new Integer(dataRepDefBean.getRepositoryId()),new Integer(repositoryAttrBeanObj.getAttributeId())});
				if(updateCount==0){
				 this.amJdbcTemplate.update("AM#DATA_REPOSITORY_ATTRIBUTE_VALUES#INSERT",this.homePlatformId,new Object[]{new Integer(repositoryAttrBeanObj.getAttributeId()),new Integer(dataRepDefBean.getRepositoryId()),repositoryAttrBeanObj.getAttributeValue(),currentDate,new Integer(dataRepDefBean.getUserId()),currentDate,new Integer(dataRepDefBean.getUserId())});
			}
			}
		}
	}
	
	/**
	 * Delegates to the menuDAO bean and wraps any failure, including a failed bean lookup, in an
	 * unchecked exception.
	 */
	public String getHelpRecord(String windowName){
		String helpPage=null;
		try{
			MenuDAO menuDAO = (MenuDAO) AMBeanFactory.get("menuDAO");
			helpPage = menuDAO.getHelpRecord(windowName);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		
		return helpPage;
	}

	/**
	 * True when at least one definition uses the repository as its source, going by the count
	 * returned by the labelled statement.
	 */
	public boolean isRepositoryUsedAsSource(int repId)
	{
		int count=this.amJdbcTemplate.queryForInt("AM#IS_SOURCE_REPOSITORY_USED_IN_DEFN#SELECT", this.homePlatformId,new Object[]{new Integer(repId)});
	  	if(count>0)
	  		return true;
	  	return false;
	}
	
	/**
	 * True when at least one definition uses the repository as its target.
	 */
	public boolean isRepositoryUsedAsTarget(int repId)
	{
		int count=this.amJdbcTemplate.queryForInt("AM#IS_TARGET_REPOSITORY_USED_IN_DEFN#SELECT", this.homePlatformId,new Object[]{new Integer(repId)});
	  	if(count>0)
	  		return true;
	  	return false;

	}
	
	/**
	 * Lists repositories of one type; this statement puts product name in column 7 and has no
	 * product id column, unlike getRepositoryList.
	 */
	public List<DataRepositoryDefBean> getSourceOrTargetRepositoryList(int repTypeId) {
		List<DataRepositoryDefBean> repositoryList = new ArrayList<DataRepositoryDefBean>();
		Object[] args = {repTypeId};
		repositoryList = this.amJdbcTemplate.query("AM#SOURCE_OR_TARGET_REPOSITORY_LIST#SELECT",this.homePlatformId,
				args,
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						DataRepositoryDefBean dataRepositoryDefBeanObj = new DataRepositoryDefBean();
						dataRepositoryDefBeanObj.setRepositoryName(rs.getString(1));
						dataRepositoryDefBeanObj.setDescription(rs.getString(2));
						dataRepositoryDefBeanObj.setRepTypeId(rs.getInt(3));
						dataRepositoryDefBeanObj.setPfvName(rs.getString(4));
						dataRepositoryDefBeanObj.setPlatformName(rs.getString(5));
						dataRepositoryDefBeanObj.setRepositoryId(rs.getInt(6));
						String productName=rs.getString(7);
						if(productName==null){productName="";}
						productName=StringUtil.replaceFirstIgnoreCase(productName,"Informia ","");
						dataRepositoryDefBeanObj.setProductName(productName);
						return dataRepositoryDefBeanObj;
					}
				});
		return repositoryList;
	}
	
	/**
	 * Builds a case-insensitive contains pattern for each filled search field and passes "%" for a
	 * blank or missing field, which matches any non-null value. For example, a name of " ab" is
	 * not blank after trimming, so it becomes the pattern "% AB%" with its leading space kept.
	 */
	public List<DataRepositoryDefBean> getFilteredRepositoryList(RepositorySearchBean repositorySearchBean){
		List<DataRepositoryDefBean> repositoryList = new ArrayList<DataRepositoryDefBean>();
		String queryRepositoryName = null;
		String queryDesc = null;
		String queryPfvName = null;
		String queryPlatformName = null;
		String queryProductName = null;
		String sqlQuery = null;
		Object[] args = null;
		
		// isEmpty returns true when the field has non-blank text, so the pattern is built only in
		// that case.
		if(repositorySearchBean!=null && isEmpty(repositorySearchBean.getRepositoryName())){
			queryRepositoryName = "%"+ repositorySearchBean.getRepositoryName().toUpperCase() + "%";
		}else{
			queryRepositoryName = "%";
		}
		if(repositorySearchBean!=null && isEmpty(repositorySearchBean.getDescription())){
			queryDesc = "%" + repositorySearchBean.getDescription().toUpperCase() + "%";
		}else{
			queryDesc = "%";
		}
		if(repositorySearchBean!=null && isEmpty(repositorySearchBean.getPfvName())){
			queryPfvName = "%" + repositorySearchBean.getPfvName().toUpperCase() + "%";
		}else{
			queryPfvName = "%";
		}
		if(repositorySearchBean!=null && isEmpty(repositorySearchBean.getPlatformName())){
			queryPlatformName = "%"+ repositorySearchBean.getPlatformName().toUpperCase() + "%";
		}else{
			queryPlatformName = "%";
		}
		if(repositorySearchBean!=null && isEmpty(repositorySearchBean.getProductName())){
			queryProductName = "%" + repositorySearchBean.getProductName().toUpperCase() + "%";
		}else{
			queryProductName = "%";
		}
		
		// The SQL text is fetched for the home platform and then run directly with the bound
		// arguments rather than by label.
		sqlQuery = this.amJdbcTemplate.getStatement("AM#REPOSITORY_SEARCH_LIST#SELECT",this.homePlatformId);
		// Argument order is repository type, then name, description, product family version,
		// platform and product patterns.
		args = new Object[]{repositorySearchBean.getRepTypeId(),queryRepositoryName,queryDesc,queryPfvName,queryPlatformName,queryProductName};
		
		repositoryList = this.amJdbcTemplate.query(sqlQuery,args,new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				
				DataRepositoryDefBean dataRepositoryDefBean = new DataRepositoryDefBean();
				dataRepositoryDefBean.setRepositoryId(rs.getInt("REP_ID"));
				dataRepositoryDefBean.setRepositoryName(rs.getString("REP_NAME"));
				dataRepositoryDefBean.setDescription(rs.getString("REP_DESC"));
				dataRepositoryDefBean.setPfvName(rs.getString("PRODUCT_FAMILY_VERSION_NAME"));
				dataRepositoryDefBean.setPlatformName(rs.getString("PLATFORM_NAME"));
				dataRepositoryDefBean.setProductName(rs.getString("PRODUCT_NAME"));
				return dataRepositoryDefBean;
			}
		});
		return repositoryList;
	}
	
	/**
	 * Returns true only when the string is non-null and has at least one non-whitespace character;
	 * getFilteredRepositoryList relies on that meaning.
	 */
	public boolean isEmpty(String str){
		if (str != null && str.trim().length() != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the id of the repository with this name, or -1 when the lookup throws for any
	 * reason, such as no row; the failure is logged and not rethrown.
	 */
	public int getSelectedRepId(String repName){
		int repId=-1;
		try{
			repId=this.amJdbcTemplate.queryForInt("AM#GET#SELECTED#REPOSITORY#ID",this.homePlatformId,new Object[]{repName});
		}catch(Exception e){
			log.info("Failed to find a matching repository with name"+repName);
			log.error(e.getMessage());
		}
			return repId;
	}
	
	/**
	 * Updates one stored attribute value, binding user id 0 as the updater. There is no insert
	 * fallback here, so callers must read the returned count, where 0 means no value row existed
	 * for that repository and attribute.
	 */
	public int updateDataRepositoryDefAttrValue(int attrId, String attrValue, int repId){
		currentDate = DateUtil.getCurrentDate();
		int updatecount=this.amJdbcTemplate.update("AM#UPDATE_DATA_REPOSITORY_ATTRIBUTE_VALUES#UPDATE",this.homePlatformId,new Object[]{attrValue,currentDate,0,new Integer(repId),new Integer(attrId)});
		return updatecount;
	}
	
	/**
	 * Lists repositories of one type from the labelled default-repositories statement, with name,
	 * id and platform id per row.
	 */
	public List<DataRepositoryBean> getRepIdFromRepTypeId(int repTypeId) {
		List<DataRepositoryBean> repositoryList = null;

		repositoryList = this.amJdbcTemplate.query("AM#GetDefaultRepositories#Select", homePlatformId, new Object[] {new Integer(repTypeId) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				DataRepositoryBean repBeanObj = new DataRepositoryBean();
				repBeanObj.setRepName(rs.getString("REP_NAME"));
				repBeanObj.setRepId(rs.getInt("REP_ID"));
				repBeanObj.setPlatformId(rs.getInt("PLATFORM_ID"));
				return repBeanObj;
			}
		});
		return repositoryList;
	}
	
	
	@Override
	public List<DataRepositoryBean> getRepIdFromRepTypeIdPfvIdPlatformId(int repTypeId, int pfvId, int platformId) {
		List<DataRepositoryBean> repositoryList = null;

		// Only the repository id is read from each row; the other fields of each bean stay unset.
		repositoryList = this.amJdbcTemplate.query("AM#GET#PFVID#PATFORMID#REPOSITORY#ID", homePlatformId, new Object[] {new Integer(repTypeId),new Integer(pfvId),new Integer(platformId) }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				DataRepositoryBean repBeanObj = new DataRepositoryBean();
				repBeanObj.setRepId(rs.getInt("REP_ID"));
				return repBeanObj;
			}
		});
		return repositoryList;
	}

	@Override
	public List<DataRepositoryDefBean> getRepositoryByPlatformId(int platformId,int repTypeId) {
		List<DataRepositoryDefBean> repositoryList = new ArrayList<DataRepositoryDefBean>();
		// Arguments go in type-then-platform order, the reverse of the parameter order, to match
		// the labelled statement.
		repositoryList = this.amJdbcTemplate.query("AM#GET_REP_BY_PLATFORM_ID#SELECT",this.homePlatformId,new Object[]{repTypeId,platformId},
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							DataRepositoryDefBean dataRepositoryDefBeanObj = new DataRepositoryDefBean();
							dataRepositoryDefBeanObj.setRepositoryName(rs.getString(1));
							dataRepositoryDefBeanObj.setRepTypeId(rs.getInt(2));
							dataRepositoryDefBeanObj.setRepositoryId(rs.getInt(3));
							dataRepositoryDefBeanObj.setPfvId(rs.getInt(4));
							// Each row starts another query for that repository's attribute
							// values, so the number of queries grows with the number of
							// repositories returned.
							dataRepositoryDefBeanObj.setRepositoryBeanList(getRepositoryAttributes(dataRepositoryDefBeanObj.getRepositoryId()));
							return dataRepositoryDefBeanObj;
						}
					});
		return repositoryList;

	}
	
}
