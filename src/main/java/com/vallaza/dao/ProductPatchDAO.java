/*
 * Declares reads of the product patch list and of product details as a string map, with a date
 * pattern and statement keys.
 */
package com.vallaza.dao;

import com.vallaza.domain.impl.ProductPatchBean;

import java.util.List;
import java.util.Map;

/**
 * Data access object for Product Patch details
 * 
 */

public interface ProductPatchDAO {

    /**
     * Pattern letters give a two-digit day, a three-letter month name that depends on locale, and
     * a four-digit year, joined by hyphens.
     */
    String DATE_FORMAT = "dd-MMM-yyyy";

    String BEAN_NAME = "productPatchDAO";

    String GETHELPRECORD_STMT = "Platform#Product_Patch#select";

    String GET_PRODUCT_DETAILS = "Platform#Product_details#select";

    public List<ProductPatchBean> getProductPatchList() throws Exception;
    
    public Map<String,String> getProductDetails() throws Exception;

}
