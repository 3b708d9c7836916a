/*
 * Stand-in for com.valmeto.ilm.jreport.utils.VisualizationUtil of the visualization (JReport) server's
 * client library, which cannot be had: the server counts as installed when the system property
 * informia.data_visualization_installed is Y, the test DataVisualizationService makes.
 */
package com.valmeto.ilm.jreport.utils;

public class VisualizationUtil {

	public static boolean visualizationInstalled() {
		return "Y".equals(System.getProperty("informia.data_visualization_installed"));
	}
}
