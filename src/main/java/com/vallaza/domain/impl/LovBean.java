/*
 * Carries a query-driven lookup: its SQL, title, where clause, table map, column lists and fetched
 * rows, plus bind parameters and the user's current selection. Parameters live in one map keyed by
 * keyPrefix followed by a 1-based position. The list accessors and the map accessors read and
 * write that same map. The column finders search the display, return or sort list by a
 * space-insensitive name, so that list must be set before they are called.
 */
package com.vallaza.domain.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LovBean extends DomainImpl
{
    private int lovId;
    private int loginUserId = 0;

    /**
     * Bind parameters are keyed ":PARAMS.PARAM1", ":PARAMS.PARAM2" and so on when set through
     * setLovParams, while setLovParamsMap can store any keys.
     */
    private Map<String, ? extends Object> lovParams;
    private List<LovColumnBean> displayColumns;
    private List<LovColumnBean> returnColumns;
    private List<LovColumnBean> sortColumns;

    private Object selectedReturnValue;
    private Object selectedDisplayValue;

    private String lovSQL;
    private String lovTitle;
    private String comments;
    private int productId;
    private String whereClause;
    private String platformId;

    private LovBean baseLov;

    private int productFamilyVersionId;

    private Map<String, String> lovTables;
    private List<HashMap<String, Object>> rows;

    /**
     * Prefix for parameter map keys; the position appended after it starts at 1, not 0.
     */
    public static final String keyPrefix = ":PARAMS.PARAM";

    /**
     * @param lovId The lovId to set.
     */
    public void setLovId(int lovId)
    {
        this.lovId = lovId;
    }

    /**
     * @return Returns the lovId.
     */
    public int getLovId()
    {
        return lovId;
    }

    /**
     * Replaces the parameter map with a new one built from the list, with element i stored under
     * keyPrefix + (i + 1), so ["A", "B"] becomes :PARAMS.PARAM1 = A and :PARAMS.PARAM2 = B. An
     * empty list gives an empty map, and a null list throws NullPointerException at params.size().
     */
    public void setLovParams(List<? extends Object> params)
    {
        Map<String, Object> lovParamsMap = new HashMap<String, Object>();

        for (int i = 0; i < params.size(); i++)
        {
            String key = keyPrefix + (i + 1);
            lovParamsMap.put(key, params.get(i));
        }

        lovParams = lovParamsMap;
    }

    /**
     * Rebuilds the list by looking up keyPrefix + 1 through keyPrefix + size in order, so it
     * returns exactly what setLovParams stored. If the map came from setLovParamsMap with other
     * keys, each key not found yields a null element, though the list still has one entry per map
     * entry. Returns null when no map has been set.
     */
    public List<? extends Object> getLovParams()
    {
        if (lovParams != null)
        {
            ArrayList<Object> params = new ArrayList<Object>();

            for (int i = 0; i < lovParams.size(); i++)
            {
                Object lovParam = keyPrefix + (i + 1);
                params.add(lovParams.get(lovParam));
            }

            return params;
        }

        return null;
    }

    public void setDisplayColumns(List<LovColumnBean> displayColumns)
    {
        this.displayColumns = displayColumns;
    }

    public List<LovColumnBean> getDisplayColumns()
    {
        return displayColumns;
    }

    public void setSelectedReturnValue(Object selectedReturnValue)
    {
        this.selectedReturnValue = selectedReturnValue;
    }

    public Object getSelectedReturnValue()
    {
        return this.selectedReturnValue;
    }

    public void setSelectedDisplayValue(Object selectedDisplayValue)
    {
        this.selectedDisplayValue = selectedDisplayValue;
    }

    public Object getSelectedDisplayValue()
    {
        return this.selectedDisplayValue;
    }

    public String getLovSQL()
    {
        return lovSQL;
    }

    public void setLovSQL(String lovSQL)
    {
        this.lovSQL = lovSQL;
    }

    public String getLovTitle()
    {
        return lovTitle;
    }

    public void setLovTitle(String lovTitle)
    {
        this.lovTitle = lovTitle;
    }

    public List<LovColumnBean> getReturnColumns()
    {
        return returnColumns;
    }

    public void setReturnColumns(List<LovColumnBean> returnColumns)
    {
        this.returnColumns = returnColumns;
    }

    public List<LovColumnBean> getSortColumns()
    {
        return sortColumns;
    }

    public void setSortColumns(List<LovColumnBean> sortColumns)
    {
        this.sortColumns = sortColumns;
    }

    public LovBean getBaseLov()
    {
        return this.baseLov;
    }

    public void setBaseLov(LovBean baseLov)
    {
        this.baseLov = baseLov;
    }

    public String getComments()
    {
        return comments;
    }

    public void setComments(String comments)
    {
        this.comments = comments;
    }

    public String getPlatformId()
    {
        return platformId;
    }

    public void setPlatformId(String platformId)
    {
        this.platformId = platformId;
    }

    public int getProductId()
    {
        return productId;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public String getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(String whereClause)
    {
        this.whereClause = whereClause;
    }

    public Map<String, String> getLovTables()
    {
        return lovTables;
    }

    public void setLovTables(Map<String, String> lovTables)
    {
        this.lovTables = lovTables;
    }

    public int getProductFamilyVersionId()
    {
        return productFamilyVersionId;
    }

    public void setProductFamilyVersionId(int productFamilyVersionId)
    {
        this.productFamilyVersionId = productFamilyVersionId;
    }

    /**
     * Returns the first display column whose name equals columnName, ignoring case and spaces. A
     * qualified name is cut to the part after its last dot, so "t.EMP_NAME" matches "emp_name",
     * but names containing "(" or "||", such as "UPPER(t.NAME)", are compared whole. Returns null
     * when nothing matches, and a null list or argument throws NullPointerException.
     */
    public LovColumnBean getDisplayColumnByName(String columnName)
    {
        List<LovColumnBean> list = getDisplayColumns();
        String tempColumnName = columnName.replaceAll(" ","");
        for (LovColumnBean bean : list)
        {
            String colName = bean.getColumnName();
            colName = colName.replaceAll(" ","");
            //Remove the table name from the column.
            if (colName.indexOf("(") == -1 &&  colName.indexOf("||") == -1 &&  colName.indexOf(".") > -1 )
                colName = colName.substring(colName.lastIndexOf(".")+1);
            if (colName.equalsIgnoreCase(tempColumnName))
                return bean;
        }

        return null;
    }

    /**
     * Same search without the qualifier cut, so "t.EMP_NAME" only matches "t.emp_name", with
     * spaces and case still ignored.
     */
    public LovColumnBean getDisplayColumnByNameForSqlServer(String columnName)
    {
        List<LovColumnBean> list = getDisplayColumns();
        String tempColumnName = columnName.replaceAll(" ","");
        for (LovColumnBean bean : list)
        {
            String colName = bean.getColumnName();
            colName = colName.replaceAll(" ","");
            
            if (colName.equalsIgnoreCase(tempColumnName))
                return bean;
        }

        return null;
    }

    /**
     * Applies the same qualifier-cutting, case- and space-insensitive match as
     * getDisplayColumnByName to the return columns, returning null when none match.
     */
    public LovColumnBean getReturnColumnByName(String columnName)
    {
        List<LovColumnBean> list = getReturnColumns();
        String tempColumnName = columnName.replaceAll(" ","");
        for (LovColumnBean bean : list)
        {
            String colName = bean.getColumnName();
            colName = colName.replaceAll(" ","");
            if (colName.indexOf("(") == -1 &&  colName.indexOf("||") == -1 &&  colName.indexOf(".") > -1 )
                colName = colName.substring(colName.lastIndexOf(".")+1);
            if (colName.equalsIgnoreCase(tempColumnName))
                return bean;
        }

        return null;
    }

    /**
     * Matches return columns on the full space-stripped name, with no qualifier cut.
     */
    public LovColumnBean getReturnColumnByNameForSqlServer(String columnName)
    {
        List<LovColumnBean> list = getReturnColumns();
        String tempColumnName = columnName.replaceAll(" ","");
        for (LovColumnBean bean : list)
        {
            String colName = bean.getColumnName();
            colName = colName.replaceAll(" ","");
            if (colName.equalsIgnoreCase(tempColumnName))
                return bean;
        }

        return null;
    }

    /**
     * Matches when the space-stripped sort column name ends with the space-stripped argument, and
     * the check is case-sensitive. So "t.EMP_NAME" is found by "EMP_NAME" and also by "NAME", and
     * the first such column in list order wins.
     */
    public LovColumnBean getSortColumnByName(String columnName)
    {
        List<LovColumnBean> list = getSortColumns();
        String tempColumnName = columnName.replaceAll(" ","");
        for (LovColumnBean bean : list)
        {
            String colName = bean.getColumnName();
            colName = colName.replaceAll(" ","");
            if (colName.endsWith(tempColumnName))
                return bean;
        }

        return null;
    }

    /**
     * @return Returns the rows.
     */
    public List<HashMap<String, Object>> getRows()
    {
        return rows;
    }

    /**
     * @param rows The rows to set.
     */
    public void setRows(List<HashMap<String, Object>> rows)
    {
        this.rows = rows;
    }

    /**
     * Stores the given map as is, replacing any map built by setLovParams; getLovParams then reads
     * it through the positional keys.
     */
    public void setLovParamsMap(Map<String, ? extends Object> lovParams)
    {
        this.lovParams = lovParams;
    }

    /**
     * Returns the stored map itself rather than a copy, so changes made through it show up in
     * getLovParams.
     */
    public Map<String, ? extends Object> getLovParamsMap()
    {
        return lovParams;
    }

    public int getLoginUserId()
    {
        return loginUserId;
    }

    public void setLoginUserId(int loginUserId)
    {
        this.loginUserId = loginUserId;
    }
}
