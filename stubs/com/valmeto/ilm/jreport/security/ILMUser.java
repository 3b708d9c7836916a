/*
 * Stand-in for com.valmeto.ilm.jreport.security.ILMUser, the user of the visualization (JReport)
 * server's client library, which cannot be had. DataVisualizationService only takes it as a parameter.
 */
package com.valmeto.ilm.jreport.security;

public class ILMUser {
}
