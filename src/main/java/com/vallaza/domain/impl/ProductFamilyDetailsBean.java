/*
 * Pairs a product family version id with its family name. Both fields are public, so callers can
 * change them directly as well as through the accessors, and neither path adds checks.
 */
package com.vallaza.domain.impl;

public class ProductFamilyDetailsBean extends DomainImpl {

    public int productFamilyVersionId;

    public String productFamilyName;

    /**
     * @return String
     */
    public String getProductFamilyName() {
        return productFamilyName;
    }

    /**
     * @return int
     */
    public int getProductFamilyVersionId() {
        return productFamilyVersionId;
    }

    /**
     * @param string
     */
    public void setProductFamilyName(String string) {
        productFamilyName = string;
    }

    /**
     * @param i
     */
    public void setProductFamilyVersionId(int i) {
        productFamilyVersionId = i;
    }
}
