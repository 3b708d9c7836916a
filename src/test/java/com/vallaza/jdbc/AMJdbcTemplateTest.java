package com.vallaza.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.vallaza.TestHome;
import com.vallaza.factory.AMBeanFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How a statement label resolves to SQL text for a platform. Seeded platforms: 1 ANY; ORACLE 5 (release 8), 6 (9),
 * 14 (10), 21 (11); 4 MICROSOFT_SQL_SERVER. Texts are cached per label, so each case has labels of its own.
 */
public class AMJdbcTemplateTest {

	private static AMJdbcTemplate template;

	@BeforeClass
	public static void start() throws Exception {
		TestHome.load();
		template = (AMJdbcTemplate) AMBeanFactory.get("amJdbcTemplate");
	}

	/** Stores a label's text for a platform as pieces TEXT_SEQUENCE 1..n, written last piece first. */
	private static void text(String label, int platformId, String... pieces) {
		int id = TestHome.db.queryForInt("SELECT AM_STATEMENTS_S.NEXTVAL FROM DUAL");
		TestHome.db.update("INSERT INTO AM_STATEMENTS (STATEMENT_ID, STATEMENT_LABEL, PLATFORM_ID) VALUES (?, ?, ?)", id, label,
				platformId);
		for (int i = pieces.length; i > 0; i--)
			TestHome.db.update("INSERT INTO AM_STATEMENT_TEXT (STATEMENT_ID, TEXT_SEQUENCE, TEXT) VALUES (?, ?, ?)", id, i,
					pieces[i - 1]);
	}

	@Test
	public void aPlatformWithoutTextOfItsOwnUsesTheAnyTextJoinedInSequence() throws Exception {
		text("TEST#A", 1, "SELECT 'an' ", "|| ? ", "FROM DUAL");
		assertEquals("SELECT 'an' || ? FROM DUAL", template.getStatement("TEST#A", 1));
		assertEquals("any", template.queryForObject("TEST#A", 21, new Object[] { "y" }, String.class));
	}

	@Test
	public void theNewestReleaseNotAboveTheRequestedOneIsChosen() throws Exception {
		text("TEST#B", 1, "any");
		text("TEST#B", 6, "oracle ", "9");
		text("TEST#B", 21, "oracle ", "11");
		assertEquals("any", template.getStatement("TEST#B", 5)); // release 8: no ORACLE text at or below it
		assertEquals("oracle 9", template.getStatement("TEST#B", 6));
		assertEquals("oracle 9", template.getStatement("TEST#B", 14));
		assertEquals("oracle 11", template.getStatement("TEST#B", 21));
		assertEquals("any", template.getStatement("TEST#B", 4));
		assertEquals("any", template.getStatement("TEST#B", 1));
	}

	@Test
	public void aLabelWithNoTextForThePlatformFails() throws Exception {
		text("TEST#C", 21, "oracle 11");
		assertEquals("The statement label TEST#C cannot be located.",
				assertThrows(NullPointerException.class, () -> template.getStatement("TEST#C", 6)).getMessage());
		assertEquals("The statement label TEST#UNKNOWN cannot be located.",
				assertThrows(NullPointerException.class, () -> template.queryForList("TEST#UNKNOWN", 1)).getMessage());
	}
}
