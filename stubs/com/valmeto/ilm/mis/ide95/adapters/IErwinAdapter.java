/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: reads an
 * ERwin model export. ErwinAdapter implements it.
 */
package com.valmeto.ilm.mis.ide95.adapters;

import com.valmeto.ilm.mis.ide95.model.TableModel;

import java.util.Map;

public interface IErwinAdapter extends IProfileAdapter {

	/** Records the primary and alternate keys of the tables (keyed by name) under misc PROFILE_ID. */
	void profileForUniqueness(Map<String, String> misc, Map<String, TableModel> tables) throws Exception;

	/** Records the relationships between the tables under misc PROFILE_ID. */
	void profileForRelationships(Map<String, String> misc, Map<String, TableModel> tables) throws Exception;
}
