/*
 * Copies one product family version under a new name by passing the source id and name to a
 * CopyProductFamilyVersionDAO for the home platform. The platform id comes from the lovDAO bean,
 * not from the bean given to setAMHome, which is only stored and handed back by getAmHome.
 */
package com.vallaza.services.impl;

import com.vallaza.dao.CopyProductFamilyVersionDAO;
import com.vallaza.dao.impl.LovDAOImpl;
import com.vallaza.domain.impl.DbDataRepositoryBean;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.services.Service;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CopyProductFamilyVersionServiceImpl
	implements Service {

	private DbDataRepositoryBean amHome;

	public static final String PRODUCT_FAMILY_VERSION_ID = "PRODUCT_FAMILY_VERSION_ID";
	public static final String NEW_PFV_NAME = "NEW_PFV_NAME";
    private static final Log logger = LogFactory.getLog(CopyProductFamilyVersionServiceImpl.class);

	public void execute(Integer jobId, Integer jobStepId, Map<String, Object> args) throws Exception {
        // Both keys are required: a missing one throws NullPointerException on toString, and a
        // source id whose text is not an integer throws NumberFormatException.
        int pfvId = Integer.parseInt(args.get(PRODUCT_FAMILY_VERSION_ID).toString());
        String newPfvName = args.get(NEW_PFV_NAME).toString();
        int homePlatformId = ((LovDAOImpl) AMBeanFactory.get("lovDAO")).getHomePlatformId();
        
        logger.info("Copy product family version id " + pfvId + " to create new Product Family Version " + newPfvName);
        
		CopyProductFamilyVersionDAO productFamilyVersionDAO = (CopyProductFamilyVersionDAO) AMBeanFactory.get("copyProductFamilyVersionDAO", homePlatformId);
		
		productFamilyVersionDAO.copyPFV(jobStepId, pfvId, newPfvName);
	}

	/**
	 * @return Returns the amHome.
	 */
	public DbDataRepositoryBean getAmHome() {
		return amHome;
	}

	/**
	 * @param amHome The amHome to set.
	 */
	public void setAMHome(DbDataRepositoryBean amHome) {
		this.amHome = amHome;
	}
}
