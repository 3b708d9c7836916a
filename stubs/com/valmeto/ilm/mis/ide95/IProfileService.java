/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: the
 * client of the external profiling server. ILMProfileServiceImpl does its work locally.
 */
package com.valmeto.ilm.mis.ide95;

import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;

import java.util.List;
import java.util.Map;

public interface IProfileService {

	/** Finds the keys of the tables ({"Domain.connection": {schema: [tables]}}); returns the profile id. */
	String processForPK(ILMAdapterVariants variant, Map<String, Map<String, String>> params,
			Map<String, Map<String, List<String>>> connectionAndTables) throws Exception;

	/** Finds the relationships between the tables; returns the profile id. */
	String processRelationShipDiscovery(ILMAdapterVariants variant, Map<String, Map<String, String>> params,
			Map<String, Map<String, List<String>>> connectionAndTables) throws Exception;

	String getProfileStatus(ILMAdapterVariants variant, String profileId) throws Exception;

	/** Imports the latest earlier results of that type; returns the new profile id. */
	String fetchResultsFromIDE(Map<String, Map<String, String>> params, ILMProfilingType type,
			ILMAdapterVariants variant) throws Exception;
}
