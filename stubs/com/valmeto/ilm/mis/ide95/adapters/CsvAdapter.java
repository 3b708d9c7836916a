/*
 * Stand-in for the maker's profiling client library (com.valmeto.ilm.mis.ide95), which cannot be had: reads the
 * CSV file named by misc CSV_FILE. After a header line, one line per column pair:
 * RELATIONSHIP_NAME,PARENT_TABLE,PARENT_COLUMN,CHILD_TABLE,CHILD_COLUMN (lines of one name in column order).
 * Relationships whose two tables are both passed in are recorded under misc PROFILE_ID with a status row.
 */
package com.valmeto.ilm.mis.ide95.adapters;

import com.valmeto.ilm.mis.ide95.ILMAdapterVariants;
import com.valmeto.ilm.mis.ide95.ILMStringConstants;
import com.valmeto.ilm.mis.ide95.bean.ILMProfilingType;
import com.valmeto.ilm.mis.ide95.manager.ILMExecuteManager;
import com.valmeto.ilm.mis.ide95.manager.ILMSingletonManager;
import com.valmeto.ilm.mis.ide95.model.TableModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CsvAdapter implements ICsvAdapter {

	public static final String CSV_FILE = "CSV_FILE";

	public void importRelationships(Map<String, String> misc, Map<String, TableModel> tables) throws Exception {
		List<String> lines = Files.readAllLines(new File(misc.get(CSV_FILE).trim()).toPath(), StandardCharsets.UTF_8);
		Map<String, List<String[]>> relationships = new LinkedHashMap<String, List<String[]>>();
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.split(",");
			if (fields.length < 5) {
				continue;
			}
			for (int i = 0; i < fields.length; i++) {
				fields[i] = fields[i].trim();
			}
			if (!relationships.containsKey(fields[0])) {
				relationships.put(fields[0], new ArrayList<String[]>());
			}
			relationships.get(fields[0]).add(fields);
		}
		String profileId = misc.get(ILMStringConstants.PROFILE_ID);
		String pfvId = misc.get(ILMStringConstants.CLIENT_COMPONENT_ID);
		ILMExecuteManager manager = ILMSingletonManager.getInstance().getExecuteManager();
		manager.startProfile(profileId, pfvId, ILMAdapterVariants.CSV.name(),
				ILMProfilingType.RELATIONSHIP_DISCOVERY.name(), null);
		for (Map.Entry<String, List<String[]>> relationship : relationships.entrySet()) {
			String[] first = relationship.getValue().get(0);
			if (!tables.containsKey(first[1]) || !tables.containsKey(first[3])) {
				continue;
			}
			List<String> parentColumns = new ArrayList<String>();
			List<String> childColumns = new ArrayList<String>();
			for (String[] pair : relationship.getValue()) {
				parentColumns.add(pair[2]);
				childColumns.add(pair[4]);
			}
			manager.recordRelationship(profileId, pfvId, relationship.getKey(), first[1], parentColumns, first[3],
					childColumns);
		}
		manager.endProfile(profileId, ILMStringConstants.COMPLETED);
	}
}
