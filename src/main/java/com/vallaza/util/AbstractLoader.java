package com.vallaza.util;

import com.vallaza.services.impl.ImportServiceImpl;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler for loading an exported XML file into database tables. The connection is
 * static, so every loader instance shares it.
 */
public abstract class AbstractLoader extends DefaultHandler
{	
	// export directory below the working directory.
	protected static final String SCHEMA_DIR = System.getProperty("user.dir")
												+ File.separatorChar + "export";

	// database types
	protected static final String DBTYPE_ORACLE = "ORACLE";
	protected static final String DBTYPE_SQLSERVER = "SQLSERVER";
	
	// name of table currently being processed.
	protected String gstrTableName;
	
	// XML file being imported
	protected File lobjXMLFile;
	
	/**
	 * Controls whether characters() appends to tempVal or replaces it.
	 */
	protected boolean tagOpen;
	protected boolean hasIdentity = false;
	
	protected String tempVal;	
	
	// database connection.
	protected static Connection conn = null;
	
	// statement used to set sqlserver table for explicit identity values of table.
	protected Statement stmt = null;
	
	// database type
	protected String gstrDBType;
	
	protected String midVal = "";
	// logger
	protected final Log gobjLogger = LogFactory.getLog(ImportServiceImpl.class); 

	protected AbstractLoader()
	{
		super();
		gstrTableName = "";
		tagOpen = false;
	}
		  
	/**
	 * @param gstrFilePath
	 * @throws Exception
	 */
	
	public boolean runInsertParsing(String gstrFilePath) throws Exception
	{
		long lstartTime = new Date().getTime();
		boolean lboolResult = false;

		// The default locale is JVM-wide. It is set to US for the whole parse and restored in
		// finally, even when parsing throws.
		Locale currentDefault = Locale.getDefault();
		Locale.setDefault(Locale.US);

		try
		{
			// create SAX Parser Factory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			
			// create a new SAX Parser from the Factory
			SAXParser parserobj = spf.newSAXParser();

			if (parserobj != null)
			{
				// parse XML document and save result code.
				lboolResult = parseDocument(parserobj,gstrFilePath);
				long lendTime = new Date().getTime();
				gobjLogger.debug("File processed. Time elapsed: "
						+ (lendTime - lstartTime) + " milliseconds.");
			}
		}
		finally
		{
			// Restore the default locale.
			Locale.setDefault(currentDefault);
		}
		
		return lboolResult;
	}
	
	/**
	 * 	Parse the XML file at the supplied path.
	 * @param lobjXMLParser the parser to use to parse the XML file.
	 * @param gstrFilePath the file path. 
	 * @return true if succesful false if not.
	 */
	protected abstract boolean parseDocument(SAXParser lobjXMLParser, String gstrFilePath);
	
	/**
	 * Returns the file path to the schema file needed to parse the XML file.
	 */
	protected abstract String getSchemaFilePath();
	
	/**
	 *  Get the string value of the tag and assign for final insertion or indication 
	 *  that the tag exists or not. If it exists then the characters method will be called
	 *  to get the value of the tag (if there is a value).
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// SAX may split one text run over several characters() calls. While tagOpen they are
		// concatenated, otherwise each call starts a new value.
		this.midVal =  new String(ch, start, length);
		if (tagOpen) 
			this.tempVal += this.midVal;
		else
			this.tempVal = this.midVal;
	}
	
	/**
	 * Create a statement when identity insert on is required for sql server inserts.
	 */
	protected void createSQLIdentityStatement()
	{
		// Only SQL Server gets a statement. For other types stmt stays as it was, and the identity
		// methods throw when it is null.
		if (gstrDBType != null && gstrDBType.equalsIgnoreCase(AbstractLoader.DBTYPE_SQLSERVER))
		{
			try
			{
				stmt = conn.createStatement();
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in " + this.getClass().getName() + " createSQLIdentityStatement()" + 
						"failed to create statement for sql server used to set table identity columns to accept explicit values: " + e.getMessage(),e);
				// A null stmt makes the later identity ON/OFF calls throw rather than run.
				stmt = null;
			}
		}
	}
	
	/**
	 * close the statement for handling explicit identity insert on 
	 * sql server.
	 */
	protected void closeSQLIdentityStatement()
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in " + this.getClass().getName() + " closeSQLIdentityStatement()" +
						"failed to close statement for sql server used to set table identity columns to accept explicit values: " + e.getMessage(),e);
				stmt = null;
			}
		}
	}
	
	/**
	 * Set the explicit identity insert for SQL Server to be on for the 
	 * table being loaded, if the table has an identity column.
	 * @throws SQLException if the statement is null or the update fails
	 */
	protected void setExplicitIdentityInsertON(String istrTableName) throws SQLException
	{
		if (stmt != null)
		{
			try
			{
				// Reset per table and read by setExplicitIdentityInsertOFF, so OFF must follow ON
				// for the same table before ON runs for the next one.
				hasIdentity = false;
				// determine if table has identity column
				ResultSet rs = stmt.executeQuery("Select OBJECTPROPERTY(OBJECT_ID('"
						+ istrTableName.toUpperCase().replace("'", "''") + "'), 'TableHasIdentity')");
				if (rs.next())
				{
					// TableHasIdentity is 1 when the table has an identity column. For 0 or SQL
					// NULL, getInt returns 0 and hasIdentity stays false.
					if (rs.getInt(1) == 1)
					{
						hasIdentity = true;
					}
				}
				rs.close();
				if (hasIdentity)
				{
					stmt.execute("SET IDENTITY_INSERT " + quoteTableName(istrTableName.toUpperCase())
						+ " ON");
				}
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in setExplicitIdentityInsertON. Failed to set identity cololumn explicit insert to on for table: " + istrTableName);
				throw e;
			}
		}
		else
		{
			throw new SQLException("Error occurred in setExplicitIdentityInsertON. Statement is null.");
		}
	}

	/**
	 * Set the explicit identity insert for SQL Server to be OFF for the 
	 * table being loaded, if the table has an identity column.
	 * @throws SQLException if the statement is null or the update fails
	 */
	protected void setExplicitIdentityInsertOFF(String istrTableName) throws SQLException
	{
		if (stmt != null)
		{
			try
			{
				if (hasIdentity)
				{
					stmt.execute("SET IDENTITY_INSERT " + quoteTableName(istrTableName.toUpperCase())
						+ " OFF");
				}
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error in setExplicitIdentityInsertOFF. Failed to set identity cololumn explicit insert to off for table: " + istrTableName);
				throw e;
			}
		}
		else
		{
			throw new SQLException("Error occurred in setExplicitIdentityInsertOFF. Statement is null.");
		}
	}
	
	/**
	 * Set the table column class and data type for the column data.
	 * @param iobjColumnList
	 */
	protected void getTableColumnData(ArrayList iobjColumnList) throws SQLException 
	{
		PreparedStatement lobjPS = null;
		ResultSet rs = null;
		try
		{
			// Get the table column meta data class types.
			lobjPS = conn.prepareStatement("SELECT * FROM "
					+ quoteTableName(this.gstrTableName.toUpperCase()) + " WHERE 1 > 2");
			rs = lobjPS.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			int numcols = rsmd.getColumnCount();

			boolean foundColumn = false;
			TableColumn tableColumn = null;
			for (int i = 0; i < iobjColumnList.size(); i++)
			{
				foundColumn = false;
				for(int j=1;(j<=numcols);j++)        
					{
						// Names match ignoring case. If two table columns match, the later one's
						// metadata wins.
						tableColumn = (TableColumn)iobjColumnList.get(i);
						if (tableColumn.getColumnName().equalsIgnoreCase(rsmd.getColumnName(j)))
						{
							foundColumn = true;
							// On Oracle, Timestamp columns are recorded as java.sql.Date.
							if (this.gstrDBType != null && this.gstrDBType.equals(AbstractLoader.DBTYPE_ORACLE) && rsmd.getColumnClassName(j) != null 
									&& rsmd.getColumnClassName(j).equals("java.sql.Timestamp"))
							{
								tableColumn.setColumnClassName("java.sql.Date");
							}
							else
							{
								tableColumn.setColumnClassName(rsmd.getColumnClassName(j));	
							}
							tableColumn.setColumnDataType(rsmd.getColumnType(j));
							// scale of numeric is the number of places to the right of the decimal.
							tableColumn.setScale(rsmd.getScale(j));							
						}
					}
				// Any listed column absent from the table aborts with its name. Table columns not
				// in the list are ignored.
				if (!foundColumn)
				{
					rs.close();
					lobjPS.close();
					throw new SQLException("column name '" + tableColumn.getColumnName() + 
							"' not found in table '" + this.gstrTableName + "'.");
				}
			}
			rs.close();
			lobjPS.close();
		}
		catch (SQLException e)
		{
			gobjLogger.error("Exception in getTableColumnData: " + e.getMessage() + "for table name '" + this.gstrTableName + "'");
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error closing result set in getTableColumnData: " + e.getMessage(), e);
			}
			try
			{
				if (lobjPS != null)
				{
					lobjPS.close();
				}
			}
			catch (SQLException e)
			{
				gobjLogger.error("Error closing statement in getTableColumnData: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Quote each dot separated part of a table name as a database identifier.
	 */
	private String quoteTableName(String istrTableName) throws SQLException
	{
		// Example with quote ": SCHEMA.T becomes "SCHEMA"."T", and a quote inside a part is
		// doubled. The -1 split keeps empty parts, so A. becomes "A"."".
		String lstrQuote = conn.getMetaData().getIdentifierQuoteString();
		if (lstrQuote == null || lstrQuote.trim().length() == 0)
		{
			// A blank quote string means the driver does not support quoting, so a double quote is
			// used instead.
			lstrQuote = "\"";
		}
		lstrQuote = lstrQuote.trim();
		String[] larrParts = istrTableName.split("\\.", -1);
		StringBuffer lobjBuffer = new StringBuffer();
		for (int i = 0; i < larrParts.length; i++)
		{
			if (i > 0)
			{
				lobjBuffer.append('.');
			}
			lobjBuffer.append(lstrQuote)
				.append(larrParts[i].trim().replace(lstrQuote, lstrQuote + lstrQuote))
				.append(lstrQuote);
		}
		return lobjBuffer.toString();
	}

	/**
	 * Type to store meta data information about each table column.
	 *
	 */
	protected class TableColumn 
	{
		private String columnName;
		private String columnClassName;
		private  int columnDataType;
		private int scale;
		
		public TableColumn(String columnName)
		{
			this.columnName = columnName;
			this.columnClassName = "";
			this.columnDataType = java.sql.Types.NULL;
			this.scale = 0;
		}
		public String getColumnClassName() {
			return columnClassName;
		}
		public void setColumnClassName(String columnClassName) {
			this.columnClassName = columnClassName;
		}
		public int getColumnDataType() 
		{
			return columnDataType;
		}
		public void setColumnDataType(int columnDataType) {
			this.columnDataType = columnDataType;
		}
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		public String toString()
		{
			return this.getColumnName();
		}
		public int getScale() 
		{
			return scale;
		}
		public void setScale(int scale) 
		{
			this.scale = scale;
		}
	}
	
	public static String getVersion() throws Exception
	{
		String VERSION = "3";
		return (VERSION);
	}
    /**
     * Get the date from the supplied string and format.
     * @param pDateString
     * @param pDateFormat
     * @throws Exception
     */
    public static java.sql.Date getSQLDate(String pDateString, String pDateFormat) throws Exception
    {
    	// Keeps the parsed millisecond value unchanged, including any time of day.
    	return new java.sql.Date(getDate(pDateString, pDateFormat).getTime());
    }
    
    /**
     * Get the date from the supplied string and format.
     * @param pDateString
     * @param pDateFormat
     * @throws Exception
     */
    public static Date getDate(String pDateString, String pDateFormat) throws Exception
    {
    	// A new formatter on each call, using the default locale, which runInsertParsing sets to
    	// US during a load. Unparseable text throws ParseException.
    	SimpleDateFormat sdf = new SimpleDateFormat(pDateFormat);
    	return sdf.parse(pDateString);
    }
}
