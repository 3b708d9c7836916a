/*
 * Adapts SQL Server DDL text for the 2000 version: tabs become two spaces and DATE becomes
 * DATETIME before the parent's conversion runs.
 */
package com.vallaza.dao.impl;

import com.vallaza.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBUtilsForMicrosoftSqlServer2000DAOImpl extends DBUtilsForMicrosoftSqlServerDAOImpl
{
	private static Log log = LogFactory.getLog(DBUtilsForMicrosoftSqlServer2000DAOImpl.class);
	
	public String convertToSqlServerCompatiblDataTypes(String sql)
	{
		if(sql != null)
		{
			// Tabs are replaced first so a DATE preceded by a tab also gets the leading space the
			// matches below need.
			sql = sql.replace("\t","  ");
			// Case-insensitive, and only when DATE is followed by a space or comma; "DATE)" or
			// DATE at the end of the text stays unchanged. A null sql goes straight to the parent.
			sql = StringUtil.replaceAllIgnoreCase(sql," DATE "," DATETIME ");
			sql = StringUtil.replaceAllIgnoreCase(sql," DATE,"," DATETIME,");
		}
		return super.convertToSqlServerCompatiblDataTypes(sql);
	}
}
