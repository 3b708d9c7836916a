/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: reads
 * relationships from a CSV file. CsvAdapter implements it.
 */
package com.valmeto.ilm.mis.ide95.adapters;

import com.valmeto.ilm.mis.ide95.model.TableModel;

import java.util.Map;

public interface ICsvAdapter extends IProfileAdapter {

	/** Records the relationships between the tables (keyed by name) under misc PROFILE_ID. */
	void importRelationships(Map<String, String> misc, Map<String, TableModel> tables) throws Exception;
}
