/*
 * Stand-in for com.valmeto.ilm.jreport.catalog.VisualizationCatalog of the visualization (JReport)
 * server's client library, which cannot be had. Instead of building a catalogue on that server it
 * writes the catalogue as a file <catalog name>.cat.xml under the bean's catalogue path (connection,
 * schema, tables, server URL; no password) and marks the bean created.
 */
package com.valmeto.ilm.jreport.catalog;

import com.valmeto.ilm.visualization.bean.VisualizationBean;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class VisualizationCatalog {

	public VisualizationBean createCatalog(VisualizationBean bean) {
		File file = new File(bean.getCatlogPath(), bean.getCatalogName() + ".cat.xml");
		try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
			out.write("<catalog name=\"" + xml(bean.getCatalogName()) + "\" server=\"" + xml(bean.getJserver()) + "\">\n");
			out.write("  <connection name=\"" + xml(bean.getCatalogConnName()) + "\" description=\"" + xml(bean.getCatalogConnDesc())
					+ "\" driver=\"" + xml(bean.getCatalogConnDriver()) + "\" url=\"" + xml(bean.getCatalogConnURL()) + "\" user=\""
					+ xml(bean.getCatalogConnUserID()) + "\"/>\n");
			out.write("  <schema name=\"" + xml(bean.getCatalogSchemaName()) + "\" mapping=\"" + xml(bean.getCatalogTableMappingName()) + "\">\n");
			for (String table : bean.getEntityTableList())
				out.write("    <table name=\"" + xml(table) + "\"/>\n");
			out.write("  </schema>\n</catalog>\n");
			bean.setCatlogCreated(true);
		} catch (Exception e) {
			bean.setCatlogCreated(false);
		}
		return bean;
	}

	private static String xml(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}
