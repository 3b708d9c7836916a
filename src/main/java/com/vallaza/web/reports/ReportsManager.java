/*
 * Declares the report operations: filling a Jasper template with parameters over a JDBC connection
 * into PDF, either streamed or returned as bytes, and exporting a query's rows in the format named
 * by one of the export-type constants, with the key constants read from the passed Properties.
 */
package com.vallaza.web.reports;

import java.io.OutputStream;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public interface ReportsManager {

	public static final String EXPORT_TYPE_XLS = "xls";
	public static final String EXPORT_TYPE_PDF = "pdf";
	public static final String EXPORT_TYPE_XML = "xml";
	public static final String EXPORT_TYPE_CSV = "csv";
	public static final String EXPORT_TYPE_INSERT = "insert";
	
	/**
	 * Also caps each csv or insert batch in the implementation.
	 */
	public static final int EXPORT_FETCH_SIZE = 10000;
	
	/**
	 * The insert export takes its target table name from props under this key.
	 */
	public static final String EXPORT_TYPE_INSERT_TABLE_NAME = "TABLE_NAME";
	
	public static final String EXPORT_COLUMN_SEPARATOR = "EXPORT_COLUMN_SEPARATOR";
	public static final String EXPORT_ROW_SEPARATOR = "EXPORT_ROW_SEPARATOR";
	/**
	 * Only the value "true", in any case, turns quoting on.
	 */
	public static final String EXPORT_SURROUND_DATA_WITH_QUOTES = "SURROUND_DATA_WITH_QUOTES";
	
	public void generateReport(String jasperReportFileName, HashMap<String, Object> params,
			Connection conn, OutputStream os) throws Exception;

    public byte[] generateReport(String jasperTemplateFileName, HashMap<String, Object> params,
			Connection conn) throws Exception;
	
	
	/**
	 * A maxRows of -1 means no limit; a null or empty column list exports every query column.
	 */
	public void generateReport(List<String> displayColumnList, Map<String,String> columnFormatMap, 
			Map<String,String> dataTypeMap, String sqlQuery , Connection conn, OutputStream os,
			 String exportType, int maxRows, Properties props, boolean filterExoticColumns) throws Exception;
}
