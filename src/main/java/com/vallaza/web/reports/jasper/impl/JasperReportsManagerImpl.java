package com.vallaza.web.reports.jasper.impl;

import com.vallaza.util.DateUtil;
import com.vallaza.util.MetaDataUtil;
import com.vallaza.util.StringUtil;
import com.vallaza.web.reports.ReportsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.JRXmlExporter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperReportsManagerImpl implements ReportsManager {
	
	private static final Log logger = LogFactory.getLog(JasperReportsManagerImpl.class);
	
    private static final String TIMESTAMP_FORMAT_FOR_DATA = "dd-MMM-yyyy HH:mm:ss";
	
	/**
	 * Uses JasperReports to generate a report using the specified template file, for the given
	 * list of parameters, and a JDBC connection.
	 *  
	 * @param jasperReportFileName - the full path and filename of the Jasper Report template
	 *            file - usually has a .jasper extension
	 * @param params - the list of parameters passed to the report
	 * @param conn - the JDBC connection through which the report is generated
	 * @param os - the outputStream through which the report is written in pdf format
	 * @throws Exception - if not able to generate the report for some reason.
	 */
	public void generateReport(String jasperReportFileName, HashMap<String, Object> params,
			Connection conn, OutputStream os) throws Exception {

		try {

			System.out.println("JasperReportFileName=" + jasperReportFileName);

			// params must not be null, because its keys are listed before the fill.
			for (String key : params.keySet()) {
				System.out.println("Jasper Parameter " + key + " : "
						+ params.get(key));
			}

			//Make a call to JasperFillManager to fill in the report
			System.out.println("Calling JasperFillManager.fillReport"); 
			JasperPrint jasperPrint = fillReport(jasperReportFileName, params, conn);
				
			//Output the filled-in report template in pdf format
			System.out.println("Calling JasperExportManager.exportReportToPdfStream");
			JasperExportManager.exportReportToPdfStream(jasperPrint, os);
			
			System.out.println("Completed JasperProcessing");
			
		} catch (Exception e) { 
			e.printStackTrace();
			// The exception is logged and rethrown unchanged.
			throw e;
		}
	}

	/**
	 * Uses JasperReports to generate a report using the specified template file, for the given
	 * list of parameters, and a JDBC connection.
	 *  
	 * @param jasperReportFileName - the full path and filename of the Jasper Report template
	 *            file - usually has a .jasper extension
	 * @param params - the list of parameters passed to the report
	 * @param conn - the JDBC connection through which the report is generated
	 * @return the report in pdf format
	 * @throws Exception - if not able to generate the report for some reason.
	 */
	public byte[] generateReport(String jasperReportFileName, HashMap<String, Object> params,
			Connection conn
			) throws Exception {

		try {

			System.out.println("JasperReportFileName=" + jasperReportFileName);

			// params must not be null, because its keys are listed before the fill.
			for (String key : params.keySet()) {
				System.out.println("Jasper Parameter " + key + " : "
						+ params.get(key));
			}

			//Make a call to JasperFillManager to fill in the report
			System.out.println("Calling JasperFillManager.fillReport"); 
			JasperPrint jasperPrint = fillReport(jasperReportFileName, params, conn);
				
			//Output the filled-in report template in pdf format
			System.out.println("Calling JasperExportManager.exportReportToPdf");
			byte[] xyz = JasperExportManager.exportReportToPdf(jasperPrint);
			
			System.out.println("Completed JasperProcessing");
			
			return xyz;
			
		} catch (Exception e) { 
			e.printStackTrace();
			throw e;
		}
		
	}
	
	
	/**
	 * Fills a compiled template (.jasper); a template shipped as .jrxml is compiled here first.
	 */
	private JasperPrint fillReport(String jasperReportFileName, HashMap<String, Object> params,
			Connection conn) throws Exception {
		if (jasperReportFileName.endsWith(".jrxml")) {
			return JasperFillManager.fillReport(JasperCompileManager.compileReport(jasperReportFileName), params, conn);
		}
		return JasperFillManager.fillReport(jasperReportFileName, params, conn);
	}

	/**
	 * Builds a one-band report design from the column list and exports the query results in
	 * batches (a single one for pdf, xls and xml), appending each batch's output to os. A maxRows of -1 means no limit, and 0 exports
	 * nothing.
	 */
	public void generateReport(List<String> displayColumnList, Map<String,String> columnFormatMap, 
			Map<String,String> columnDataTypeMap, String sqlQuery , Connection conn, OutputStream os,
			String exportType, int maxRows, Properties props, boolean filterExoticColumns) throws Exception {
		Statement stmnt = conn.createStatement();
		try {
		stmnt.setFetchSize(EXPORT_FETCH_SIZE);
		ResultSet resultSet = stmnt.executeQuery(sqlQuery);
		
		boolean surrondDataWithQuotes =false;
		
		// Quoting is on only when the property reads "true", ignoring case.
		if (props !=null && "true".equalsIgnoreCase(props.getProperty(EXPORT_SURROUND_DATA_WITH_QUOTES))) {
			surrondDataWithQuotes =true;
		}
					
		
		
		// A null or empty list takes every column from the result set metadata.
		if (displayColumnList == null || displayColumnList.size() == 0) {
			displayColumnList = MetaDataUtil.getColumnNameList(resultSet.getMetaData(), false);
		} else if (displayColumnList.size() == 1 && displayColumnList.
				contains("npa_expiry_date")) {
			displayColumnList = MetaDataUtil.getColumnNameList(resultSet.getMetaData(), true);
		}
		
		if ("insert".equalsIgnoreCase(exportType)) {
			// The removal changes the list that the caller passed in.
			displayColumnList.remove("npa_expiry_date");
		}
		
		logger.debug("No of columns "+displayColumnList.size());
		
		if (columnDataTypeMap == null) {
			columnDataTypeMap = MetaDataUtil.getColumnDataTypeMap(resultSet.getMetaData());
		}
		
		if (filterExoticColumns) {
			displayColumnList.removeAll(MetaDataUtil.getExoticColumnList(resultSet.getMetaData()));
		}
			
		JasperDesign reportDeign = new JasperDesign();
		int x = 0;
		
		logger.debug("No of Rows to be exported "+maxRows);

		// Field names drop any table qualifier and surrounding quotes, so T."ID" becomes ID. The
		// header loop, the detail loop and getdataMapList must strip names in the same way, or
		// $F{...} will not find the map keys.
		for (String fieldName : displayColumnList ) {
			
			if (fieldName.indexOf(".") > -1) {
				fieldName = StringUtil.removeSurroundedQuotes(fieldName.substring(fieldName.indexOf(".")+1));
			}
			JRDesignField field = new JRDesignField();
			field.setName(fieldName);
			// Every field is a String because getdataMapList renders each value as text.
			field.setValueClass(String.class);
			
			reportDeign.addField(field);
			
		}
		
		reportDeign.setColumnCount(displayColumnList.size());
		reportDeign.setColumnWidth(200);
		
		
		// The width is 200 per column, so 4 columns give a page 800 wide. With the tallest
		// possible page and pagination ignored, each batch fills a single page.
		reportDeign.setPageWidth(200*displayColumnList.size());
		reportDeign.setPageHeight(Integer.MAX_VALUE);
		reportDeign.setIgnorePagination(true);
		reportDeign.setColumnSpacing(0);
		reportDeign.setLeftMargin(0);
		reportDeign.setRightMargin(0);
		reportDeign.setTopMargin(0);
		reportDeign.setBottomMargin(0);

		
		reportDeign.setName("Export Table Data");
		
		
		
        //simply generating a column header report element
		JRDesignBand columnHeader = new JRDesignBand();
		columnHeader.setHeight(15); 
		
		
		
		for (String fieldName : displayColumnList ) {
			
			if (fieldName.indexOf(".") > -1) {
				fieldName = StringUtil.removeSurroundedQuotes(fieldName.substring(fieldName.indexOf(".")+1));
			}
			if (fieldName.equalsIgnoreCase("npa_expiry_date")) {
				fieldName ="Retention Expiration Date";
			} 
			 
			JRDesignStaticText staticText = new JRDesignStaticText();
			staticText.setWidth(200);
			staticText.setHeight(15);
			staticText.setX(x);
			staticText.setText(fieldName);
			columnHeader.addElement(staticText);
			x+=200;
		}
		x=0;

		// Insert output has no header, so each record is only a statement.
		if (!"insert".equalsIgnoreCase(exportType)) {
		    reportDeign.setColumnHeader(columnHeader);	
		}
		
        //simply generating a textfield data element
		JRDesignBand detail = new JRDesignBand();
        detail.setHeight(30); 
        for (String fieldName : displayColumnList ) {
        	
        	if (fieldName.indexOf(".") > -1) {
				fieldName = StringUtil.removeSurroundedQuotes(fieldName.substring(fieldName.indexOf(".")+1));
			}
        	JRDesignTextField textField = new JRDesignTextField();
            textField.setWidth(200);
            textField.setHeight(15);
            textField.setStretchWithOverflow(true);
            // A missing map key prints as blank, not "null".
            textField.setBlankWhenNull(true);
            
            textField.setX(x);
            
            JRDesignExpression expression = new JRDesignExpression();
            
            String columnTypeName = columnDataTypeMap.get(fieldName);
			expression.setValueClass(String.class); 
			expression.setText("$F{"+fieldName+"}");
            
            
            textField.setExpression(expression);
		
            detail.addElement(textField);
            x+=200;
        }
        
        reportDeign.setDetail(detail);
        
		
		//compile the report design - JasperDesign (or XML document). 
		//JasperCompileManager gives us compiled version of the report.
		JasperReport report = 
			JasperCompileManager.compileReport(reportDeign);
		int exportedRows = 0;
 
		List<Map<String,String>> dataMapList = getdataMapList(displayColumnList, columnFormatMap, 
				columnDataTypeMap, maxRows, resultSet, surrondDataWithQuotes, exportType, props);
		
		// Each batch is filled and exported as a separate report, and its bytes are appended to os
		// in order.
		while (dataMapList !=null && dataMapList.size() > 0) {
			JRDataSource dataSurce = new JRMapCollectionDataSource(dataMapList); 
			JasperPrint jasperPrint = JasperFillManager.fillReport(report, null,dataSurce);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			
			//exporter writes out a report usually in a binary format, for example pdf, xls, etc.
			JRAbstractExporter exporter = null;
			if ("insert".equalsIgnoreCase(exportType)) {
				exporter = new JRCsvExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
				// The first value already carries the "INSERT INTO t ( cols ) VALUES ( " prefix.
				// With these delimiters the row 10, 'Admin' becomes "INSERT INTO t ( A,B ) VALUES
				// ( 10 , 'Admin' ) " followed by a line holding only "/".
				exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, " , ");
				exporter.setParameter(JRCsvExporterParameter.RECORD_DELIMITER, " ) \n/\n");
				exporter.exportReport();
				os.write(byteArrayOutputStream.toByteArray());
			} else if ("csv".equalsIgnoreCase(exportType)) {

				exporter = new JRCsvExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
				if (props !=null) {
					// The separators are overridden only when set to something other than the
					// defaults. "\\n" is the two-character text backslash-n.
					if (props.containsKey(EXPORT_COLUMN_SEPARATOR) && !",".equalsIgnoreCase(props.getProperty(EXPORT_COLUMN_SEPARATOR))) {
						exporter.setParameter(JRCsvExporterParameter.FIELD_DELIMITER, props.getProperty(EXPORT_COLUMN_SEPARATOR));
					}
					if (props.containsKey(EXPORT_ROW_SEPARATOR) && !"\\n".equalsIgnoreCase(props.getProperty(EXPORT_ROW_SEPARATOR))) {
						exporter.setParameter(JRCsvExporterParameter.RECORD_DELIMITER, props.getProperty(EXPORT_ROW_SEPARATOR));
					}
					
				} 
				exporter.exportReport();
				os.write(byteArrayOutputStream.toByteArray());
			} else if ("xls".equalsIgnoreCase(exportType)) {
				exporter = new JRXlsExporter();
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_AUTO_DETECT_CELL_TYPE, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
				exporter.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_COLLAPSE_ROW_SPAN, Boolean.TRUE);
				exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.TRUE);
				
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
				exporter.exportReport();
				os.write(byteArrayOutputStream.toByteArray());
			} else if ("pdf".equalsIgnoreCase(exportType)) {
				exporter = new JRPdfExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
				exporter.exportReport();
				os.write(byteArrayOutputStream.toByteArray());
			} else if ("xml".equalsIgnoreCase(exportType)) {
				exporter = new JRXmlExporter();
				exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
				exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, byteArrayOutputStream);
				exporter.exportReport();
				os.write(byteArrayOutputStream.toByteArray());
			}
			
        	exportedRows +=dataMapList.size();
        	// This reduces the remaining limit. With maxRows 5 the first batch reads 5 rows, the
        	// limit drops to 0, and the next call returns an empty list, which ends the loop.
        	if (maxRows !=-1) {
        		maxRows = maxRows - dataMapList.size();
        	}
        	
        	dataMapList = getdataMapList(displayColumnList, columnFormatMap, 
            		columnDataTypeMap, maxRows, resultSet, surrondDataWithQuotes, exportType, props);
        	// Only the first batch carries the column header.
        	if (dataMapList.size() > 0 && reportDeign.getColumnHeader() != null) {
        		reportDeign.setColumnHeader(null);
        		report = JasperCompileManager.compileReport(reportDeign);
        	}
		}
		} finally {
			stmnt.close();
		}

	}

	/**
	 * Builds the leading part of an insert statement for the given table and columns.
	 * 
	 * @param tableName - the table the rows are inserted into
	 * @param displayColumnList - the columns of the insert statement
	 * @return the insert statement up to and including the opening of the values list
	 */
	private String getInsertClause(String tableName, 
			 List<String> displayColumnList) {
		// For table T and columns D.ID and NAME this returns "INSERT INTO T ( ID,NAME ) VALUES (
		// ". An empty column list has no comma, so substring(0, -1) throws. A null table name is
		// appended as "null".
		StringBuffer insertClause = new StringBuffer();
		insertClause.append("INSERT INTO ").append(tableName).append(" ( "); 
		for (String columnName : displayColumnList) {
			if (columnName.indexOf(".") > -1) {
				columnName = StringUtil.removeSurroundedQuotes(columnName.substring(columnName.indexOf(".")+1));
			}
			insertClause.append(columnName).append(",");
		}
		
		return insertClause.substring(0, insertClause.lastIndexOf(","))+
		      " ) VALUES ( ";
	}

	
	/**
	 * Reads the next batch of rows from the shared result set and renders each value as a String
	 * keyed by its stripped column name. Lookups in the result set, type map and format map use
	 * the unstripped name.
	 */
	private List<Map<String, String>> getdataMapList(
			List<String> displayColumnList,
			Map<String, String> columnFormatMap,
			Map<String, String> columnDataTypeMap, int maxRows,
			ResultSet resultSet, boolean surrondWithQuotes, String exportType, Properties props) throws Exception {
		List<Map<String, String>> dataMapList = new ArrayList<Map<String, String>>();
		int rowIndex=0;
		
		String insertClause = null;
		
		if ("insert".equalsIgnoreCase(exportType)) {
			// In insert mode props must be non-null, or this throws NullPointerException.
			insertClause = getInsertClause(props.getProperty(EXPORT_TYPE_INSERT_TABLE_NAME), 
					displayColumnList);							
		}

		ResultSetMetaData rsMetaData= resultSet.getMetaData();
		// the limits are checked first so that no row is consumed without being exported
		while ((maxRows==-1 || rowIndex<maxRows) && (rowIndex <=EXPORT_FETCH_SIZE || "pdf".equalsIgnoreCase(exportType)
				|| "xls".equalsIgnoreCase(exportType) || "xml".equalsIgnoreCase(exportType)) && resultSet.next()) {
			Map<String, String> dataMap = new HashMap<String, String>();
			boolean isFirstColumn=true;
			for (String columnName : displayColumnList) {
				
				String columnTypeName = columnDataTypeMap.get(columnName); 
				String  columnValue =null;
				int precision=0;
				
				precision= getColumnPrecision(rsMetaData, columnName);

				// SQL NULL becomes an empty string, or NULL in an insert script. This check comes
				// before the typed reads, so they never see a null value.
				if (resultSet.getString(columnName) == null) {
					columnValue = "insert".equalsIgnoreCase(exportType) ? "NULL" : "";
				} else if (columnTypeName != null && (
				
					(columnTypeName.equalsIgnoreCase("DATE")) || 
					(columnTypeName.equalsIgnoreCase("TIME"))||
					(columnTypeName.equalsIgnoreCase("DATETIME"))
					|| (columnTypeName.equalsIgnoreCase("TIMESTAMP"))
					|| (columnTypeName.contains("TIMESTAMP"))
					|| (columnTypeName.equalsIgnoreCase("TIMESTMP"))
					|| (columnTypeName.contains("TIMESTMP"))
					|| (columnTypeName.equalsIgnoreCase("DTTM"))
					|| (columnTypeName.equalsIgnoreCase("DATETIME2"))
					|| (columnTypeName.equalsIgnoreCase("SMALLDATETIME")))) {
					// TIME values keep the driver's string form. All other date-like types are
					// read as a Timestamp.
					if (columnTypeName.equalsIgnoreCase("TIME")) {
						columnValue = resultSet.getString(columnName);
					}else {
						Timestamp timeStamp = resultSet.getTimestamp(columnName); 
						if (timeStamp !=null) {
							if ("insert".equalsIgnoreCase(exportType)) {
								// A new formatter is made for each value, so none is shared. MMM
								// uses English month names.
								String formattedTimeStamp = new SimpleDateFormat(TIMESTAMP_FORMAT_FOR_DATA, Locale.ENGLISH).format(timeStamp);
								
								// Only exact timestamp-type names keep fractional seconds. Names
								// that merely contain TIMESTAMP, and DATE or DTTM, go through
								// to_date without them.
								if ((columnTypeName.equalsIgnoreCase("TIMESTAMP"))
								|| (columnTypeName.equalsIgnoreCase("TIMESTMP"))
								|| (columnTypeName.equalsIgnoreCase("DATETIME2"))
								|| (columnTypeName.equalsIgnoreCase("SMALLDATETIME")
								|| (columnTypeName.equalsIgnoreCase("DATETIME")))) {
									// Nanoseconds are zero-padded to nine digits, so 5000 ns
									// becomes 000005000 for the FF mask.
									columnValue =  "to_timestamp('" + formattedTimeStamp + ":"
									+ String.format("%09d", timeStamp.getNanos()) + "','dd-Mon-yyyy HH24:mi:ss:FF')";
								} else {
									columnValue = "to_date('" + formattedTimeStamp
									+ "','dd-Mon-yyyy HH24:mi:ss')";
								}
								
							} else {
								String formatPattern = null;
								if (columnFormatMap != null) {
									formatPattern =columnFormatMap.get(columnName);
								}
								columnValue = DateUtil.format(formatPattern, columnTypeName, timeStamp,precision);
								
							}
						}
						
					}
				} else {
					if (MetaDataUtil.isNumeric(columnTypeName)) {
						if (columnFormatMap !=null && columnFormatMap.get(columnName) !=null) {
							// Numeric values are read as BigDecimal before formatting.
							columnValue = new DecimalFormat(columnFormatMap.get(columnName)).format(resultSet
								.getBigDecimal(columnName));
						} else {
							BigDecimal numericColumn = resultSet.getBigDecimal(columnName);
							// Whole values print without a decimal part, so 42.0 becomes "42" and
							// 2.5 stays "2.5". Large values print in full, without exponent.
							// Numbers are never quoted in insert mode.
							if (numericColumn.signum() == 0 || numericColumn.stripTrailingZeros().scale() <= 0) {
							   columnValue =numericColumn.toBigInteger().toString();	
							} else {
							   columnValue =numericColumn.stripTrailingZeros().toPlainString();
							}
							
						}
					} else {
						columnValue = resultSet.getString(columnName);
						if ("insert".equalsIgnoreCase(exportType)) {
							// Embedded quotes are doubled, so O'Brien becomes 'O''Brien'.
							columnValue = "'"+columnValue.replace("'", "''")+"'";
						}
					}
				}
				
				// Quoting happens before the insert prefix is added, so the INSERT clause itself
				// is never wrapped.
				columnValue = surrondWithQuotes	? StringUtil.surroundWithQuotes(columnValue) :columnValue; 
				if (isFirstColumn && insertClause !=null) {
					columnValue =insertClause+columnValue;
				}
				
				if (columnName.indexOf(".") > -1) {
					columnName = 
						StringUtil.removeSurroundedQuotes(columnName
								.substring(columnName.indexOf(".") + 1));
				}
				
				// The key must match the field name set in the design.
				dataMap.put(columnName, columnValue);
				isFirstColumn=false;
			}

			rowIndex++;
			dataMapList.add(dataMap);
		}
		
		return dataMapList;
	}
	
	/**
	 * Returns the precision of the first column whose name matches exactly and case-sensitively,
	 * or 0 if none matches.
	 */
	public static int getColumnPrecision(ResultSetMetaData rsMetaData,String colName) throws SQLException
	{
		int scale = 0;
		
		for(int i = 1; i <= rsMetaData.getColumnCount(); i++)
		{
			if(rsMetaData.getColumnName(i).equals(colName))
			{
				scale = rsMetaData.getPrecision(i);
				
				return scale;
			}
		}
		
      return scale;
	}

	
	/**
	 * Sample run: an insert export of at most 5 rows into a file, with columns taken from the
	 * query metadata and exotic columns filtered.
	 */
	public static void main(String[] args)  {
		
		String sqlQuery ="select * from (" + " select COMP_ID,COMP_NAME COMP_NAME,DESCRIPTION DESCRIPTION from COMPANY ORDER BY 1) where rownum <= 100"; 
		
		sqlQuery = "select DEPARTMENTS.DEPARTMENT_ID,DEPARTMENTS.DEPARTMENT_NAME,DEPARTMENTS.MANAGER_ID,DEPARTMENTS.LOCATION_ID  from HR.DEPARTMENTS DEPARTMENTS";
		List<String> displayColumnList = new ArrayList<String>();
		Map<String, String> dataTypeMap = new HashMap<String, String>();
		displayColumnList.add("COUNTRY_ID");
		displayColumnList.add("COUNTRY_NAME");
		displayColumnList.add("REGION_ID");
		displayColumnList.add("VALLAZA_JOB_ID");

		dataTypeMap.put("COUNTRY_ID", "VARCHAR");
		dataTypeMap.put("COUNTRY_NAME", "VARCHAR");
		dataTypeMap.put("REGION_ID", "NUMERIC");
		dataTypeMap.put("VALLAZA_JOB_ID", "NUMERIC");
		
		Properties props = new Properties();
		props.setProperty(ReportsManager.EXPORT_TYPE_INSERT_TABLE_NAME, "DEPARTMENTS");
		
		try {
		// Load the JDBC driver
		String driverName = "com.simba.client.core.SimbaJDBCDriver";
		Class.forName(driverName);
		// Create a connection to the database
		String url = "jdbc:simba://127.0.0.1:3731;Archive=Sample_Archive_1;Parser=ORACLE|addFieldMetadata+true";
		
		String user = "SAMPLE_USER";
		String password = "<password>";
		Connection conn = DriverManager.getConnection(url, user, password);
		
		try {
			OutputStream os = new FileOutputStream(new File("C:/sampleuser/export/Dept.sql"));
			
			JasperReportsManagerImpl report = new JasperReportsManagerImpl();
			try {
				report.generateReport(null, null,
						null, sqlQuery , conn, os, "insert", 5, props, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	     } catch (FileNotFoundException e) {
		
			e.printStackTrace();
	     }
		} catch (Throwable e) {
			e.printStackTrace();
		}
		


	}



}
