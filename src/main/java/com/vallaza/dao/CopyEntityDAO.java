package com.vallaza.dao;

import com.vallaza.aop.AMEngineLogAdvice;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for methods to copy entity to different repository.
 * 
 */
public interface CopyEntityDAO {
	public final static String BEAN_NAME = "copyEntityDAO";

	/**
	 * Copies between two repository ids over the given Connection, and failures surface as a
	 * checked Exception.
	 */
	public List<String> copyEntity(long sourceRepositoryId,
			long destinationRepositoryId, Connection connection,String object_version) throws Exception;

	public void setAdvice(AMEngineLogAdvice advice);	
}
