/*
 * Runs ReportsManager.generateReport against an in-memory H2 database and checks each format by
 * parsing its output. csv is read as text, xls with POI, pdf with its text extractor and xml by
 * its CDATA sections. The INSERT script is run into a copy table whose rows are compared with the
 * original. load opens one connection that every test shares, both for generateReport and through
 * db. Two tests use SYSTEM_RANGE to produce 10005 rows and check the maxRows cap and number
 * formatting at that volume.
 */
package com.vallaza.web.reports;

import static org.junit.Assert.*;

import com.vallaza.TestHome;
import com.vallaza.factory.AMBeanFactory;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/** ReportsManager.generateReport exports a query's rows as csv, xls, pdf, xml or an INSERT script. */
public class ExportTest {

	static final String QUERY = "SELECT ID, NAME, BORN FROM PEOPLE ORDER BY ID";
	static Connection conn;
	static JdbcTemplate db;
	static ReportsManager manager;

	@BeforeClass
	public static void load() throws Exception {
		TestHome.load(); // dates without a format take the home's DISCV_RESULT_DATE_FORMAT
		manager = (ReportsManager) AMBeanFactory.get("reportsManager");
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM, and MODE=Oracle
		// accepts the Oracle column types used below.
		conn = DriverManager.getConnection("jdbc:h2:mem:export;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// suppressClose set to true keeps JdbcTemplate from closing the shared connection after
		// each statement.
		db = new JdbcTemplate(new SingleConnectionDataSource(conn, true));
		db.execute("CREATE TABLE PEOPLE (ID NUMBER(10), NAME VARCHAR2(50), BORN DATE)");
		// Row 1 has a full date and time; row 2 has a quote in the name (doubled in SQL) and a
		// null date, so each format's quoting and null handling get exercised.
		db.execute("INSERT INTO PEOPLE VALUES (1, 'Annabelle Smith-Jones', TIMESTAMP '2001-02-03 04:05:06'), (2, 'O''Brien', NULL)");
	}

	/**
	 * maxRows -1 exports every row, while 1 keeps only the first, as the two csv checks show.
	 */
	static byte[] export(String sql, String type, int maxRows) throws Exception {
		Properties props = new Properties();
		props.setProperty(ReportsManager.EXPORT_TYPE_INSERT_TABLE_NAME, "PEOPLE_COPY");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		manager.generateReport(null, null, null, sql, conn, out, type, maxRows, props, false);
		return out.toByteArray();
	}

	@Test
	public void exportsEachTypeOfASmallQuery() throws Exception {
		// The null date becomes an empty last field, and the name with a quote is written
		// unquoted.
		assertEquals("ID,NAME,BORN\n1,Annabelle Smith-Jones,03-Feb-2001 04:05:06\n2,O'Brien,\n", new String(export(QUERY, "csv", -1)));
		assertEquals("ID,NAME,BORN\n1,Annabelle Smith-Jones,03-Feb-2001 04:05:06\n", new String(export(QUERY, "csv", 1)));

		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(export(QUERY, "xls", -1))).getSheetAt(0);
		assertEquals("NAME", sheet.getRow(0).getCell(1).getStringCellValue());
		// The ID is a numeric cell, compared with a delta of 0, while the date is a text cell
		// already formatted.
		assertEquals(1, sheet.getRow(1).getCell(0).getNumericCellValue(), 0);
		assertEquals("Annabelle Smith-Jones", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("03-Feb-2001 04:05:06", sheet.getRow(1).getCell(2).getStringCellValue());

		byte[] pdf = export(QUERY, "pdf", -1);
		assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF"));
		String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
		// The extractor joins a row's cells with spaces and rows with newlines, so the header and
		// both rows appear as plain lines.
		assertTrue(text, text.contains("ID NAME BORN\n1 Annabelle Smith-Jones 03-Feb-2001 04:05:06\n2 O'Brien"));

		String xml = new String(export(QUERY, "xml", -1), "UTF-8");
		assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<![CDATA[Annabelle Smith-Jones]]>") && xml.contains("<![CDATA[O'Brien]]>"));

		// the INSERT script names the table and the values (NULL for a null), and runs
		String script = new String(export(QUERY, "insert", -1));
		assertTrue(script, script.startsWith("INSERT INTO PEOPLE_COPY ( ID,NAME,BORN ) VALUES ( 1 , 'Annabelle Smith-Jones' , to_timestamp("));
		// The quote in O'Brien is doubled and the null date becomes NULL; each statement ends with
		// a line holding only a slash.
		assertTrue(script, script.contains("VALUES ( 2 , 'O''Brien' , NULL ) \n/\n"));
		// WHERE 1 = 0 copies the columns of PEOPLE but no rows.
		db.execute("CREATE TABLE PEOPLE_COPY AS SELECT * FROM PEOPLE WHERE 1 = 0");
		for (String insert : script.split("\n/\n"))
			db.execute(insert);
		// Equal result lists show the script restores every value, the date and time included.
		assertEquals(db.queryForList(QUERY), db.queryForList(QUERY.replace("PEOPLE", "PEOPLE_COPY")));
	}

	@Test
	public void exportsInBatchesOfTenThousandRowsUpToMaxRows() throws Exception {
		// 10005 rows run past 10000, so the cap of 10003 must hold after the first 10000 rows; the
		// script then holds 10003 statements, the last with value 10003.
		String script = new String(export("SELECT X AS N FROM SYSTEM_RANGE(1, 10005)", "insert", 10003));
		assertEquals(10003, script.split("\n/\n").length);
		assertTrue(script.endsWith("INSERT INTO PEOPLE_COPY ( N ) VALUES ( 10003 ) \n/\n"));
	}

	@Test
	public void csvOfSeveralBatchesHasOneHeaderAndExactNumbers() throws Exception {
		// X runs 1 to 10005, so N runs 123456781 to 123466785. One header line plus 10005 rows
		// gives 10006 lines, since split drops the trailing empty string.
		String[] lines = new String(export("SELECT X + 123456780 AS N FROM SYSTEM_RANGE(1, 10005)", "csv", -1)).split("\n");
		assertEquals(10006, lines.length);
		assertEquals("N", lines[0]);
		assertEquals("123456781", lines[1]);
		// Nine-digit values must come out as plain integers, with no exponent or decimal part.
		assertEquals("123466785", lines[10005]);
	}
}
