/*
 * Reads product and patch details through an AMJdbcTemplate using statement keys and the
 * homePlatformId field. getProductDetails turns each row into an entry in a map from product id to
 * release number. getProductPatchList turns rows into ProductPatchBean objects, formats their
 * dates as text and spells out the status flag. The template must be set through setAmJdbcTemplate
 * before either query runs.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.ProductPatchDAO;
import com.vallaza.domain.impl.ProductPatchBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

public class ProductPatchDAOImpl implements ProductPatchDAO {

	/**
	 * Shared by this instance. getProductPatchList formats dates with its own local formatter of
	 * the same name instead.
	 */
	final SimpleDateFormat sdfObjDate = new SimpleDateFormat();
	private static final Log logger = LogFactory.getLog(ProductPatchDAOImpl.class);
	private AMJdbcTemplate amJdbcTemplate;
	@Override
	public Map<String, String> getProductDetails() throws Exception {
		
		Map<String, String> productVersionMap = new HashMap<String, String>();
                
		List<String> products = amJdbcTemplate.query(
				"Platform#Product_details#select", homePlatformId, new RowMapper()
		{
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
            {

            	// Packs both columns into one "id;release" string so the loop below can split it.
            	// For PRODUCT_ID 7 and RELEASE_NUMBER 4.2 this yields "7;4.2", which is stored as
            	// key "7" with value "4.2".
            	return rs.getInt("PRODUCT_ID")+";"+rs.getString("RELEASE_NUMBER");
              
            }
          });
		for(String product : products){
			// A later row with the same product id overwrites the earlier value. Only the text
			// between the first and second semicolon is kept as the release.
			productVersionMap.put(product.split(";")[0], product.split(";")[1]);
		}
		
		return productVersionMap;
	}
	
	/**
	 * Defaults to 1 and is sent with each statement key.
	 */
	private int homePlatformId=1;
	
	
	public AMJdbcTemplate getAmJdbcTemplate()
	{
		return this.amJdbcTemplate;	
	}
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) 
	{
		this.amJdbcTemplate = amJdbcTemplate;
	}
	
	public int getHomePlatformId()
	{
		return homePlatformId;
	}
	public void setHomePlatformId(int homePlatformId) 
	{
		this.homePlatformId = homePlatformId;
	}
	
	/* 
	 * Getting the list of product patch details
	 */
	@Override
	public List<ProductPatchBean> getProductPatchList() {
		// The local pattern gives day, abbreviated month and four digit year, and the month
		// abbreviation follows the default locale. SimpleDateFormat is not thread safe, so a new
		// instance per call keeps concurrent calls from sharing one.
		final SimpleDateFormat sdfObjDate = new SimpleDateFormat("dd-MMM-yyyy");
		logger.info("Inside getProductPatchList method in ProductPatchDAOImpl");
		List<ProductPatchBean> productPatchList = new ArrayList<ProductPatchBean>();
		try {
			ArrayList<ProductPatchBean> query = (ArrayList<ProductPatchBean>) amJdbcTemplate.query(
					"Platform#Product_Patch#select", homePlatformId, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					ProductPatchBean patchBean = new ProductPatchBean();
					patchBean.setDisplayedName(rs.getString("DISPLAYED_NAME"));
					patchBean.setReleaseNumber(rs.getString("RELEASE_NUMBER"));
					patchBean.setPatchNumber(rs.getString("PATCH_NUMBER"));
					patchBean.setPatchVersion(rs.getString("PATCH_VERSION"));
					patchBean.setPatchType(rs.getString("PATCH_TYPE"));
					patchBean.setPatchDesc(rs.getString("PATCH_DESC"));
					// A null date column stays null rather than being formatted.
					patchBean.setPatchStartDate(rs.getDate("PATCH_START_DATE") == null ? null : sdfObjDate.format(rs.getDate("PATCH_START_DATE")));
					patchBean.setPatchEndDate(rs.getDate("PATCH_END_DATE") == null ? null : sdfObjDate.format(rs.getDate("PATCH_END_DATE")));
					// Only the exact flag C maps to Complete; any other value, including null,
					// gives Incomplete.
					if ("C".equals(rs.getString("PATCH_STATUS_FLAG"))) {
						patchBean.setPatchStatusFlag("Complete");
					} else {
						patchBean.setPatchStatusFlag("Incomplete");
					}
					return patchBean;
				}
			});
			@SuppressWarnings("rawtypes")
			List queryForObject = query;
			productPatchList = queryForObject;
		} catch (Exception e) {
			logger.info("Exception ignored. Let empty help link to be returned");
		}
		return productPatchList;
	}

	

}
