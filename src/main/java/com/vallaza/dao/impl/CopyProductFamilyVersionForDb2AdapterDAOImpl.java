/*
 * Copies product family versions as the base class does, but skips copying constraints and
 * constraint columns.
 */
package com.vallaza.dao.impl;

public class CopyProductFamilyVersionForDb2AdapterDAOImpl extends CopyProductFamilyVersionDAOImpl{

protected void copyMetaConsColumnsSql(int jobStepId,int pfvId, int newPfvId){
    	
    }
    
    protected void copyConstraints(int jobStepId,int oldPfvId, int newPfvId){
    	
    }
}
