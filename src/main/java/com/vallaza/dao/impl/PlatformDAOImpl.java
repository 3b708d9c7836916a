/*
 * Reads platform metadata through an AMJdbcTemplate. Each method passes a statement key, the
 * homePlatformId field and positional arguments, then maps the returned rows into PlatformBean or
 * TableBean objects, or reads back a single count or id. The template must be injected with
 * setAmJdbcTemplate before any query method runs. homePlatformId starts at 1 and can be replaced
 * through its setter.
 */
package com.vallaza.dao.impl;

import com.vallaza.dao.PlatformDAO;
import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.TableBean;
import com.vallaza.jdbc.AMJdbcTemplate;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class PlatformDAOImpl implements PlatformDAO 
{
	/**
	 * log4j Logger instance
	 */
	private static Logger log=Logger.getLogger(PlatformDAOImpl.class);
	private AMJdbcTemplate amJdbcTemplate;
	
	/**
	 * Passed alongside every statement key and defaults to 1 until setHomePlatformId overrides it.
	 */
	private int homePlatformId=1;
	
	public void setAmJdbcTemplate(AMJdbcTemplate amJdbcTemplate) 
	{
		this.amJdbcTemplate = amJdbcTemplate;
	}
	public AMJdbcTemplate getAmJdbcTemplate()
	{
		return amJdbcTemplate;
	}
	
	public void setHomePlatformId(int homePlatformId) 
	{
		this.homePlatformId = homePlatformId;
	}

	public int getHomePlatformId()
	{
		return homePlatformId;
	}
	
	public PlatformBean getPlatformDetails(int platformId) 
	{
		
	    Object[] args={platformId};
		// The row mapper copies the id, name, version, release number, JDBC URL and driver name
		// columns into a new PlatformBean for the row; platformId is the only bound argument.
		PlatformBean platformBean=(PlatformBean)amJdbcTemplate.queryForObject("AM#PLATFORM_DETAILS#SELECT",homePlatformId, args, new RowMapper()
				{
			public Object mapRow(ResultSet rs, int rowNum)throws SQLException
			{
				PlatformBean platformBean= new PlatformBean();
				platformBean.setId(rs.getInt("PLATFORM_ID"));
				platformBean.setPlatformName(rs.getString("PLATFORM_NAME"));
				platformBean.setPlatformVersion(rs.getString("VERSION"));
				platformBean.setReleaseNumber(rs.getString("RELEASE_NUMBER"));
				platformBean.setJdbcUrl(rs.getString("JDBC_URL"));
				platformBean.setDriverName(rs.getString("DRIVER_NAME"));
				return platformBean;
			}
				});
	    
		return platformBean;
	}
	public int getBasePlatformId(int platformId)
	{
		  
 		// Boxed so the null check below can tell whether the lookup produced a value. If the
 		// template throws EmptyResultDataAccessException, it stays null and the method falls back
 		// to base platform 1.
 		Integer basePlatformId =null;
 		try {
			basePlatformId = amJdbcTemplate.queryForInt("AM#PLATFORM#BASE_PLATFORM_SELECT",homePlatformId,
					new Object[]{platformId});
		} catch (EmptyResultDataAccessException e) {
			log.debug("No Base PlatformId found for platformId "+platformId);
		}
		
 		return basePlatformId != null ? basePlatformId : 1;
	}
	public int getCatlogPublised(int pfvId, int repId, int entityId)
	{
		 
 		// Returns the count the statement yields for pfvId, repId and entityId, bound in that
 		// order.
 		int entityPublishedCount = amJdbcTemplate.queryForInt("XA#PUBLISHED#ENTITIES#SELECT", homePlatformId, 
 				new Object[]{pfvId, repId, entityId});
		return entityPublishedCount;
	}
	public List<TableBean> getEntityTables(int entityId)
	{
		 
 		final int lEntityId = entityId;
 		 
 		// Each row becomes a TableBean carrying the meta table name, schema name and id, and
 		// entityId is the only bound argument.
 		List<TableBean>  entityTables = amJdbcTemplate.query(
				"ARCHIVE#ENTITY_TABLES#SELECT", homePlatformId, new Object[]{entityId}, 
				new RowMapper()
				{
                  public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
                  {
                     TableBean entityTableBean = new TableBean();
                     entityTableBean.setMetaTableName(rs.getString("META_TABLE_NAME"));
                     entityTableBean.setMetaSchemaName(rs.getString("META_SCHEMA_NAME"));
                     entityTableBean.setMetaTableId(rs.getInt("META_TABLE_ID"));
                     return entityTableBean;
                  }
                });
		return entityTables;
	}
}
