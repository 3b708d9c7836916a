/*
 * Declares a report writer that takes report parameters through setReportParamMap and writes the
 * entities associated with a role to a caller-supplied OutputStream.
 */
package com.vallaza.dao;

import java.io.OutputStream;
import java.util.HashMap;

public interface RoleAssociatedEntitiesReportDAO {

    public static final String BEAN_NAME = "roleAssociatedEntitiesReportDAO";

    public static final String QUERY_PARAM = "?";

    public static final String EDIT_ROLE_STMT = "ARCHIVE#ROLE#SELECTROW";

    public static final String GET_ROLE_ASSOCIATED_ENTITIES = "Platform#View#getRoleAssociatedEntities";

    public void setReportParamMap(HashMap<String, String> reportParamMap);

    /**
     * Output goes to the caller's stream, so the caller owns opening and closing it.
     */
    public void generateRoleAssociatedEntitiesReport(final int roleId, final String roleName,
            final OutputStream outputStream) throws Exception;
}
