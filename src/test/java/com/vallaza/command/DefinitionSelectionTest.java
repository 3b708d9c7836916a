/*
 * Tests the commands behind the definition-pick screen and the creation of a definition for a
 * stand-alone program, against a database seeded once for the class. The seed adds a process, its
 * programs, steps, parameters, a list of values and two definitions. Each test builds its own
 * command and injects the shared DAO. Creation goes through SchedulerCommand.addScheduleBean,
 * which fills the job's parameters, and then createDefinitionForStandAloneProgram. The tests then
 * read AM_DEFN, AM_DEFN_STEPS and AM_PGM_DEFN_PARAMS directly to check what was written.
 */
package com.vallaza.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.dao.SchedulerDAO;
import com.vallaza.domain.impl.ProcessStepBean;
import com.vallaza.domain.impl.ProgramParamBean;
import com.vallaza.domain.impl.ScheduleJobBean;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/** Which definitions and programs the pick screen lists, and the definition made for a stand-alone program. */
public class DefinitionSelectionTest {

	static SchedulerDAO dao;

	// Process 900: step 1 program 900 (USER_ID shown through LOV 900 over AM_USERS, DB_PASSWORD), step 2 program 901.
	@BeforeClass
	public static void catalogue() throws Exception {
		TestHome.load();
		dao = (SchedulerDAO) AMBeanFactory.get("schedulerDAO");
		// The rows refer to each other by id: parameter 900 names LOV 900, whose column names
		// carry the table alias U. Definition 900 (status C) is created by user 100 and has a
		// destination repository. Definition 901 has status P and no destination. Both definitions
		// point at PROCESS_ID 1, not at process 900.
		String[] rows = { "INSERT INTO AM_PROCESSES (PROCESS_ID, PROCESS_NAME, PROCESS_DESC, PRODUCT_ID, JOB_HANDLER) VALUES"
				+ " (900, 'Two Steps', 'Two programs', 4, 'com.vallaza.services.jobhandler.impl.ProgramJobHandlerImpl')",
				"INSERT INTO AM_PROGRAMS VALUES (900, 'FIRST', 'First step', 'com.vallaza.services.impl.DemoServiceImpl')",
				"INSERT INTO AM_PROGRAMS VALUES (901, 'SECOND', NULL, 'com.vallaza.services.impl.DemoServiceImpl')",
				"INSERT INTO AM_PROCESS_STEPS (PROCESS_STEP_ID, PROCESS_ID, STEP_SEQUENCE, PROGRAM_ID) VALUES (900, 900, 1, 900)",
				"INSERT INTO AM_PROCESS_STEPS (PROCESS_STEP_ID, PROCESS_ID, STEP_SEQUENCE, PROGRAM_ID) VALUES (901, 900, 2, 901)",
				"INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DESC, DEFAULT_VALUE, LOV_ID,"
						+ " DISPLAY_SEQ) VALUES (900, 900, 'USER_ID', 'User', '1', 900, 1)",
				"INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DESC, PARAM_DATA_FORMAT,"
						+ " DISPLAY_SEQ) VALUES (901, 900, 'DB_PASSWORD', 'Password', 'PASSWORD', 2)",
				"INSERT INTO AM_LOVS (LOV_ID, LOV_TITLE) VALUES (900, 'Users')",
				"INSERT INTO AM_LOV_TABLES (LOV_ID, META_TABLE_NAME, TABLE_ALIAS) VALUES (900, 'AM_USERS', 'U')",
				"INSERT INTO AM_LOV_COLUMNS (LOV_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE) VALUES (900, 'U.USER_ID', 'Id', 'R')",
				"INSERT INTO AM_LOV_COLUMNS (LOV_ID, COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE) VALUES (900, 'U.USER_NAME', 'Name', 'D')",
				"INSERT INTO AM_USERS (USER_ID, USER_NAME) VALUES (100, 'JOE')",
				"INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, CREATED_BY) VALUES (100, 'ADMINS', 1)",
				"INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEST_REP_ID, DEFN_NAME, STATUS, CREATED_BY) VALUES (900, 1, 100, 'JOE_DEMO', 'C', 100)",
				"INSERT INTO AM_DEFN (DEFN_ID, PROCESS_ID, DEFN_NAME, STATUS, CREATED_BY) VALUES (901, 1, 'JOE_DRAFT', 'P', 100)" };
		// Statements run one at a time in array order, so each parent row is inserted before the
		// rows that name it.
		for (String row : rows)
			TestHome.db.update(row);
	}

	/**
	 * Renders each bean as name/type/product, e.g. JOE_DEMO/D/Data Archive, keeping input order,
	 * so a whole result compares as one string and a failed assertion prints every entry.
	 */
	static List<String> names(List<ScheduleJobBean> list) {
		List<String> names = new ArrayList<String>();
		for (ScheduleJobBean bean : list)
			names.add(bean.getDefName() + "/" + bean.getType() + "/" + bean.getProduct());
		return names;
	}

	@Test
	public void completedDefinitionsOfTheUserAndUnderEnhancedSecurity() throws Exception {
		DefinitionSelectionCommand c = new DefinitionSelectionCommand();
		c.setSchedulerDAO(dao);
		// An empty search text with user 1 returns every definition that user may pick; this
		// list's size is reused as the unrestricted count further down.
		List<String> all = names(c.getDisplayItemsForFind("", 1)); // with the definitions seeded to try the programs
		assertTrue(all.toString(), all.containsAll(java.util.Arrays.asList("DEMO/D/Data Archive", "DEMO_ERROR/D/Data Archive", "JOE_DEMO/D/Data Archive")));
		// The lower-case text "joe" still matches JOE_DEMO. JOE_DRAFT matches the text and the
		// creator too but is left out, so only definitions like the status-C one are returned.
		assertEquals("[JOE_DEMO/D/Data Archive]", names(c.getCompletedDefinitions("joe", 100)).toString());
		assertEquals("[DEMO_ERROR/D/Data Archive]", names(c.getCompletedDefinitions("error", 1)).toString());
		// After a search, getDefinitionBeanList holds a single bean, here the one match of the
		// last search.
		assertEquals("DEMO_ERROR", c.getDefinitionBeanList().getDefName());
		// The attribute id is taken from AM_REP_ATTRIBUTES by name rather than written as a
		// number; repository 0 gets the value Y.
		TestHome.db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) SELECT 0, ATTR_ID, 'Y'"
				+ " FROM AM_REP_ATTRIBUTES WHERE ATTR_NAME = 'ENFORCE_ENHANCED_SECURITY'");
		// The finally block deletes the same row, so later tests sharing this database see the
		// setting off even when an assertion fails.
		try {
			// With the flag on, user 100 no longer gets JOE_DEMO, while user 1 still gets as many
			// definitions as the unrestricted list.
			assertTrue(c.getCompletedDefinitions("joe", 100).isEmpty());
			assertEquals(all.size(), c.getCompletedDefinitions("", 1).size());
		} finally {
			TestHome.db.update("DELETE FROM AM_REP_ATTR_VALUES WHERE REP_ID = 0 AND ATTR_ID = (SELECT ATTR_ID FROM"
					+ " AM_REP_ATTRIBUTES WHERE ATTR_NAME = 'ENFORCE_ENHANCED_SECURITY')");
		}
	}

	@Test
	public void standAloneProgramsWithTheirProcessSteps() throws Exception {
		DefinitionSelectionCommand c = new DefinitionSelectionCommand();
		c.setSchedulerDAO(dao);
		// With selectedprog set to 1, the same find call lists processes typed P, named by
		// PROCESS_NAME, instead of definitions typed D.
		c.setSelectedprog(1);
		List<ScheduleJobBean> programs = c.getDisplayItemsForFind("", 1);
		List<String> names = names(programs); // other catalogued programs are stand-alone too
		assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("Demo/P/Data Archive", "Demo Error/P/Data Archive", "Two Steps/P/Data Subset")));
		// The bean is found by its position in the rendered names because the order of the other
		// catalogued programs is not fixed here.
		List<ProcessStepBean> steps = programs.get(names.indexOf("Two Steps/P/Data Subset")).getProcessStepBean();
		assertEquals(2, steps.size());
		// Steps come back in STEP_SEQUENCE order, so index 1 is sequence 2, whose PROCESS_STEP_ID
		// is 901.
		assertEquals(901, steps.get(1).getProcessStepId());
		// Neither flag is set in the seeded step rows, so these are the values the command yields
		// for a step inserted without them.
		assertTrue(steps.get(0).getSkipAllowedFlag());
		assertFalse(steps.get(0).getRowCountReportAllowedFlag());
		SchedulerCommand s = new SchedulerCommand();
		s.setSchedulerDAO(dao);
		assertEquals("Two Steps", s.getProcessDetails(900).getProcessName());
	}

	@Test
	public void definitionForAStandAloneProgramWithStepsAndParameters() throws Exception {
		ScheduleJobBean job = new ScheduleJobBean();
		// Before creation the id holds the process id (900); createDefinitionForStandAloneProgram
		// replaces it with the new definition id, as checked below.
		job.setDefId(900);
		job.setType("P");
		job.setDefName("Two Steps");
		job.setDefDescription("Two programs");
		SchedulerCommand s = new SchedulerCommand();
		s.setSchedulerDAO(dao);
		s.setVallazaUserId(1);
		// getParams is only filled by this call: two parameters in DISPLAY_SEQ order, the first
		// showing its default 1 as AMADMIN through the list of values.
		s.addScheduleBean(job);
		List<ProgramParamBean> params = job.getParams();
		assertEquals(2, params.size());
		assertEquals("AMADMIN", params.get(0).getParamDisplayValue());
		params.get(0).setParamValue("1");
		params.get(1).setParamValue("secret");
		params.get(1).setParamDisplayValue("secret");
		// The first element of the returned list is the new DEFN_ID.
		int defnId = s.createDefinitionForStandAloneProgram(job).get(0);
		assertEquals(defnId, job.getDefId());

		Map<String, Object> defn = TestHome.db.queryForMap("SELECT * FROM AM_DEFN WHERE DEFN_ID = ?", defnId);
		// The definition takes the process id 900, repository 1 as both source and destination,
		// status P, and the creator set through setVallazaUserId.
		assertEquals("900 1 1 Two Steps P 1", defn.get("PROCESS_ID") + " " + defn.get("SRC_REP_ID") + " "
				+ defn.get("DEST_REP_ID") + " " + defn.get("DEFN_NAME") + " " + defn.get("STATUS") + " " + defn.get("CREATED_BY"));
		// A step is named after its program's description (First step) or, when that is NULL,
		// after the program name (SECOND).
		assertEquals("[{PROCESS_STEP_ID=900, DEFN_STEP_NAME=First step, STEP_SEQ=1}, {PROCESS_STEP_ID=901, DEFN_STEP_NAME=SECOND,"
				+ " STEP_SEQ=2}]", TestHome.db.queryForList("SELECT PROCESS_STEP_ID, DEFN_STEP_NAME, STEP_SEQ FROM AM_DEFN_STEPS"
				+ " WHERE DEFN_ID = ? ORDER BY STEP_SEQ", defnId).toString());
		// Ordering by PROGRAM_PARAM_ID puts USER_ID (900) before DB_PASSWORD (901).
		List<Map<String, Object>> values = TestHome.db.queryForList("SELECT PGM_DEFN_PARAM_VALUE V, PGM_DEFN_PARAM_DISPLAY_VALUE D"
				+ " FROM AM_PGM_DEFN_PARAMS WHERE DEFN_ID = ? ORDER BY PROGRAM_PARAM_ID", defnId);
		assertEquals("1", values.get(0).get("V"));
		assertEquals("AMADMIN", values.get(0).get("D"));
		// The PASSWORD-format parameter is stored encrypted in both value and display columns. The
		// test relies on encryption being repeatable, so encrypting the same text again gives the
		// stored string.
		String encrypted = ((Encryptor) AMBeanFactory.get("encryptor")).encrypt("secret");
		assertNotEquals("secret", encrypted);
		assertEquals(encrypted, values.get(1).get("V"));
		assertEquals(encrypted, values.get(1).get("D"));
	}

	@Test
	public void purgeStepOfAStandAloneProgramIsSkippedOnlyWhenAskedTo() throws Exception {
		// These rows are added inside the test with ids 902, which do not clash with the class
		// seed.
		String[] rows = { "INSERT INTO AM_PROCESSES (PROCESS_ID, PROCESS_NAME, PRODUCT_ID, JOB_HANDLER) VALUES"
				+ " (902, 'Purge', 4, 'com.vallaza.services.jobhandler.impl.ProgramJobHandlerImpl')",
				"INSERT INTO AM_PROGRAMS VALUES (902, 'PURGE_DELETED_RECORDS', NULL, 'com.vallaza.services.impl.DemoServiceImpl')",
				"INSERT INTO AM_PROCESS_STEPS (PROCESS_STEP_ID, PROCESS_ID, STEP_SEQUENCE, PROGRAM_ID) VALUES (902, 902, 1, 902)",
				"INSERT INTO AM_PROGRAM_PARAMS (PROGRAM_PARAM_ID, PROGRAM_ID, PARAM_NAME, PARAM_DESC, DISPLAY_SEQ)"
						+ " VALUES (902, 902, 'SKIP_PURGE_STEP', 'Skip purge', 1)" };
		for (String row : rows)
			TestHome.db.update(row);
		SchedulerCommand s = new SchedulerCommand();
		s.setSchedulerDAO(dao);
		s.setVallazaUserId(1);
		// One SchedulerCommand serves both passes. Each pass uses a fresh job bean with its own
		// name, so each pass creates a separate definition.
		for (String skip : new String[] { "Y", "N" }) {
			ScheduleJobBean job = new ScheduleJobBean();
			job.setDefId(902);
			job.setType("P");
			job.setDefName("Purge " + skip);
			s.addScheduleBean(job);
			job.getParams().get(0).setParamValue(skip);
			int defnId = s.createDefinitionForStandAloneProgram(job).get(0);
			// queryForObject requires exactly one step row for the definition, and its SKIP_FLAG
			// must equal the value typed for SKIP_PURGE_STEP.
			assertEquals(skip, TestHome.db.queryForObject("SELECT SKIP_FLAG FROM AM_DEFN_STEPS WHERE DEFN_ID = ?", String.class, defnId));
		}
	}
}
