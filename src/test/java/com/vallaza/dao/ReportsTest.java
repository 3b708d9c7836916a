/*
 * Generates reports through beans from the bean factory and checks each one as text pulled back
 * out of the PDF bytes it writes. Class setup runs the DEMO_ERR definition before loading the test
 * home, and the log report test then reads a job and step from the database. Each report DAO needs
 * its parameter map set with the WEB-INF path before it generates. The text helper checks the PDF
 * header and joins the text of all pages, which the tests search for strings that must or must not
 * appear. The role and user test also compares the pool's active connection count before and after
 * the reports.
 */
package com.vallaza.dao;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.dao.impl.WebReportsDAOImpl;
import com.vallaza.factory.AMBeanFactory;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/** The job-step "View Log Report" and the role and user reports, as PDFs read back. */
public class ReportsTest {

	/**
	 * Runs once before any test, so the job and step rows the log report test queries are expected
	 * to exist by then.
	 */
	@BeforeClass
	public static void load() throws Exception {
		TestHome.runNow("-defnName", "DEMO_ERR");
		TestHome.load();
	}

	/**
	 * Each DAO gets a fresh map holding only reportPath: the test home's webinf path followed by
	 * /WEB-INF/, with a trailing slash.
	 */
	static HashMap<String, String> reportPath() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reportPath", TestHome.webinfPath() + "/WEB-INF/");
		return params;
	}

	/** The text of every page of a PDF. */
	static String text(ByteArrayOutputStream out) throws Exception {
		// ISO-8859-1 maps each byte to exactly one char, so the header comparison is byte for
		// byte.
		assertTrue(out.toString("ISO-8859-1").startsWith("%PDF"));
		PdfReader reader = new PdfReader(out.toByteArray());
		StringBuilder text = new StringBuilder();
		// PDF pages are numbered from 1, so the loop runs from 1 to getNumberOfPages inclusive;
		// the newline after each page keeps the last word of one page apart from the first word of
		// the next.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(new PdfTextExtractor(reader).getTextFromPage(page)).append('\n');
		return text.toString();
	}

	@Test
	public void viewLogReportShowsTheJobAndItsStepLogAndTheHomeLogo() throws Exception {
		// A blank 40x20 PNG in a temp file serves as the logo; its path is stored as attribute 200
		// of repository 0.
		File logo = File.createTempFile("logo", ".png");
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", logo);
		TestHome.db.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (0, 200, ?)", logo.getPath());
		// queryForObject needs exactly one row, so a single job of definition 2 must exist; the
		// step used is that job's lowest step id.
		int jobId = TestHome.db.queryForObject("SELECT JOB_ID FROM AM_JOBS WHERE DEFN_ID = 2", Integer.class);
		int stepId = TestHome.db.queryForObject("SELECT MIN(JOB_STEP_ID) FROM AM_JOB_STEPS WHERE JOB_ID = ?", Integer.class, jobId);
		WebReportsDAOImpl dao = (WebReportsDAOImpl) AMBeanFactory.get(WebReportsDAO.BEAN_NAME);
		dao.setReportParamMap(reportPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		dao.generateWebReport(jobId, stepId, "View Log Report", out, 1);
		String text = text(out);
		assertTrue(text, text.contains("Job " + jobId + ":"));
		assertTrue(text, text.contains("Error received from DemoErrorServiceImpl."));
		// The logo has no text, so the raw PDF bytes are searched for an image object instead.
		assertTrue(out.toString("ISO-8859-1").contains("/Subtype/Image"));

		// any other report goes to the bean of the job's product ("Data Archive": archiveWebReportsDao), not part of this code
		assertEquals("Data Archive", dao.getProductName(jobId));
		// Any other report name is sent to the bean of the job's product, so the exception must
		// name that bean; out is not reset because nothing is written.
		try {
			dao.generateWebReport(jobId, stepId, "Archive Summary", out, 1);
			fail("no product reports here");
		} catch (NoSuchBeanDefinitionException e) {
			assertEquals("archiveWebReportsDao", e.getBeanName());
		}
	}

	@Test
	public void roleAndUserReportsListTheUsersRolesAndEntitiesAsked() throws Exception {
		// The active count is taken before any report runs, so a report that keeps its connection
		// makes the last assertion fail.
		BasicDataSource pool = (BasicDataSource) AMBeanFactory.get("amhomeDataSource");
		int active = pool.getNumActive();
		// Fixture: role 5001 of type FILE_ARCHIVE_ACCESS, user 5001 holding that role and role 2
		// under product 3, and two entities, of which only -5001 is linked to the role.
		TestHome.db.update("INSERT INTO AM_ROLES (ROLE_ID, ROLE_NAME, ROLE_DESCRIPTION, ROLE_TYPE) VALUES (5001, 'Claims Readers', 'Reads claims', 'FILE_ARCHIVE_ACCESS')");
		TestHome.db.update("INSERT INTO AM_USERS (USER_ID, USER_NAME, FULL_NAME, EMAIL_ADDRESS) VALUES (5001, 'JSMITH', 'Jane Smith', 'jsmith@localhost')");
		TestHome.db.update("INSERT INTO AM_USER_ROLES (PRODUCT_ID, USER_ID, ROLE_ID, START_DATE) VALUES (3, 5001, 5001, DATE '2026-01-01')");
		TestHome.db.update("INSERT INTO AM_USER_ROLES (PRODUCT_ID, USER_ID, ROLE_ID, START_DATE) VALUES (3, 5001, 2, DATE '2026-01-01')");
		TestHome.db.update("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC) VALUES (-5001, 'CLAIMS', 'Closed claims')");
		TestHome.db.update("INSERT INTO XA_ENTITIES (ENTITY_ID, ENTITY_NAME, ENTITY_DESC) VALUES (-5002, 'POLICIES', 'Old policies')");
		TestHome.db.update("INSERT INTO AM_ROLE_ENTITIES (ROLE_ID, ENTITY_ID) VALUES (5001, -5001)");

		RoleUsersReportDAO roleUsers = (RoleUsersReportDAO) AMBeanFactory.get(RoleUsersReportDAO.BEAN_NAME);
		roleUsers.setReportParamMap(reportPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Role 5001 has only the new user, so AMADMIN must be absent, which shows that users of
		// other roles are filtered out.
		roleUsers.generateFileArchiveAccessRoleUsersReport(5001, "Claims Readers", out);
		String text = text(out);
		assertTrue(text, text.contains("File Archive Access Role Users") && text.contains("Claims Readers"));
		assertTrue(text, text.contains("JSMITH") && text.contains("Jane Smith") && !text.contains("AMADMIN"));
		// reset empties the buffer, so the next report starts at offset 0 and the %PDF header
		// check still applies.
		out.reset();
		// Role 1 is the reverse case: AMADMIN is listed, and the new user, who does not hold role
		// 1, is not.
		roleUsers.generateSystemDefinedRoleUsersReport(1, "Administrator", out);
		text = text(out);
		assertTrue(text, text.contains("System Defined Role Users") && text.contains("AMADMIN") && !text.contains("JSMITH"));

		RoleAssociatedEntitiesReportDAO entities = (RoleAssociatedEntitiesReportDAO) AMBeanFactory.get(RoleAssociatedEntitiesReportDAO.BEAN_NAME);
		entities.setReportParamMap(reportPath());
		out.reset();
		// Only the entity linked to role 5001 appears; POLICIES exists but is not linked.
		entities.generateRoleAssociatedEntitiesReport(5001, "Claims Readers", out);
		text = text(out);
		assertTrue(text, text.contains("CLAIMS") && text.contains("Closed claims") && !text.contains("POLICIES"));

		UserRolesReportDAO userRoles = (UserRolesReportDAO) AMBeanFactory.get(UserRolesReportDAO.BEAN_NAME);
		userRoles.setReportParamMap(reportPath());
		out.reset();
		userRoles.generateUserRolesReport(5001, "User Roles", out);
		text = text(out);
		assertTrue(text, text.contains("JSMITH (Jane Smith)"));
		// the system-defined role is listed before the heading of the file archive access roles, the other after it
		int fileArchiveHeading = text.indexOf("File Archive Access Roles");
		assertTrue(text, text.indexOf("Operator") < fileArchiveHeading && text.indexOf("Claims Readers") > fileArchiveHeading);
		// each report gives back the connection it took (the pool holds 8)
		assertEquals(active, pool.getNumActive());
	}
}
