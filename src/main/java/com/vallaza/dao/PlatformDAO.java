/*
 * Declares read-only lookups for platform details, a platform's base platform id, whether a
 * catalog is published, and the entity tables of a pfv, with the statement keys they are named by.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.PlatformBean;
import com.vallaza.domain.impl.TableBean;

import java.util.List;

/**
 * Interface containing data access functions for a platform
 * 
 */
public interface PlatformDAO {
	
	public static final String BEAN_NAME = "platformDAO";
	
	/**
	 * Statement keys, not SQL text.
	 */
	public static final String GET_PLATFORM_DETAILS = "AM#PLATFORM_DETAILS#SELECT";
	
	public static final String GET_ENTITY_TABLES = "ARCHIVE#ENTITY_TABLES#SELECT";
	
	public static final String GET_BASE_PLATFORM_ID = "AM#PLATFORM#BASE_PLATFORM_SELECT";
	
	public static final String CHECK_CATALOG_PUBLISHED = "XA#PUBLISHED#ENTITIES#SELECT";
	
	public PlatformBean getPlatformDetails(final int fPlatformId);

	public int getBasePlatformId(int fPlatformId);

	/**
	 * Takes the base platform id, not the original platform id, and returns an int rather than a
	 * boolean.
	 */
	public int getCatlogPublised(int basePlatformId, int catalogId, int projectId);
	
	public List<TableBean> getEntityTables(int pfvId);


}
