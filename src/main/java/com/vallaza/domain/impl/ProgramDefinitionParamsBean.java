/*
 * Holds one parameter value attached to a program definition as plain get/set properties with no
 * logic. defnId ties the row to its definition and pgmParamId to the parameter it fills, and the
 * value is kept beside a separate display string. Setters store what they are given, so nothing
 * here checks ids or rejects null strings.
 */
package com.vallaza.domain.impl;

public class ProgramDefinitionParamsBean extends DomainImpl
{
    private int   defnId;          
    private int   pgmDefnParamId;          
    private int   pgmParamId;          
    /**
     * Raw parameter value; the display text in the next field is kept separately and is never
     * derived from it here.
     */
    private String pgmDefnParamValue;          
    private String pgmDefnParamDisplay;          
    public int getDefnId() {
        return defnId;
    }
    public void setDefnId(int defnId) {
        this.defnId = defnId;
    }
    public int getPgmDefnParamId() {
        return pgmDefnParamId;
    }
    public void setPgmDefnParamId(int pgmDefnParamId) {
        this.pgmDefnParamId = pgmDefnParamId;
    }
    public String getPgmDefnParamValue() {
        return pgmDefnParamValue;
    }
    public void setPgmDefnParamValue(String pgmDefnParamValue) {
        this.pgmDefnParamValue = pgmDefnParamValue;
    }
    public int getPgmParamId() {
        return pgmParamId;
    }
    public void setPgmParamId(int pgmParamId) {
        this.pgmParamId = pgmParamId;
    }
    public String getPgmDefnParamDisplay() {
        return pgmDefnParamDisplay;
    }
    public void setPgmDefnParamDisplay(String pgmDefnParamDisplay) {
        this.pgmDefnParamDisplay = pgmDefnParamDisplay;
    }

    
    
}
