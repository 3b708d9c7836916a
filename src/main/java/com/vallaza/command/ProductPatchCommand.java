/*
 * Gives a product patch page its data through a platform-specific ProductPatchDAO. The constructor
 * resolves the home platform id and picks the DAO for it. The fetch methods return the patch list
 * or a product map, and the map also records whether three products are installed.
 */
package com.vallaza.command;

import com.vallaza.dao.ProductPatchDAO;
import com.vallaza.dao.impl.ProductPatchDAOImpl;
import com.vallaza.domain.impl.ProductPatchBean;
import com.vallaza.factory.AMBeanFactory;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a command class for Product Patch functionality
 * 
 *
 */
public class ProductPatchCommand {
	
	private static final Log logger = LogFactory.getLog(ProductPatchCommand.class);
	private List<ProductPatchBean> productPatchList;
	private int homePlatformId;
 	
	/**
	 * Set from the product map by fetchProductDetails, like the two fields below. Each stays null
	 * until that call, and it is also null when its key is absent.
	 */
	public String archiveInstalled;
	private String subsetInstalled;
	private String privacyInstalled;
	private ProductPatchDAO productPatchDAO;

	public String getArchiveInstalled() {
		return archiveInstalled;
	}

	public void setArchiveInstalled(String archiveInstalled) {
		this.archiveInstalled = archiveInstalled;
	}

	public String getSubsetInstalled() {
		return subsetInstalled;
	}

	public void setSubsetInstalled(String subsetInstalled) {
		this.subsetInstalled = subsetInstalled;
	}

	public String getPrivacyInstalled() {
		return privacyInstalled;
	}

	public void setPrivacyInstalled(String privacyInstalled) {
		this.privacyInstalled = privacyInstalled;
	}

	public ProductPatchCommand() {
		logger.info("Inside ProductPatchCommand class");
		
		// A default DAO, cast to ProductPatchDAOImpl, is used only to read the home platform id.
		// That id then selects the DAO kept for all later calls.
		ProductPatchDAOImpl productPatchDAO = (ProductPatchDAOImpl) AMBeanFactory.get("productPatchDAO");
		homePlatformId = productPatchDAO.getHomePlatformId();
		this.productPatchDAO = (ProductPatchDAO) AMBeanFactory.get("productPatchDAO", homePlatformId);

	}

	public List<ProductPatchBean> getProductPatchList() {
		return productPatchList;
	}

	public void setproductPacthList(List<ProductPatchBean> productPatchList) {
		this.productPatchList = productPatchList;
	}
	
	public List<ProductPatchBean> fetchProductPatchList() throws Exception {
		return productPatchDAO.getProductPatchList();
	}
	
	/**
	 * Keys "3", "4" and "20" feed the archive, subset and privacy fields, and the whole map is
	 * returned unchanged.
	 */
	public Map<String, String> fetchProductDetails() throws Exception {
		Map<String, String> products = productPatchDAO.getProductDetails();
		archiveInstalled = products.get("3");
		subsetInstalled = products.get("4");
		privacyInstalled = products.get("20");
		return products;
	}
}
