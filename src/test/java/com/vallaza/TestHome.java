/*
 * Prepares one test home per JVM. webinfPath copies WEB-INF to a temporary folder, points the
 * copy's amhome.properties at the in-memory H2 database URL, runs every script in WEB-INF/sql into
 * that database, and caches the folder. load builds the bean factory from the copy and gives
 * AMBeanFactory a servlet context rooted there. runNow drives RunDefinition with the copy's path.
 * Because the in-memory data lives as long as the JVM does, every test class in a JVM sees the
 * rows that earlier tests left.
 */
package com.vallaza;

import com.vallaza.factory.AMBeanFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.stream.Stream;

import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardEngine;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.core.StandardService;
import org.apache.naming.resources.FileDirContext;
import org.h2.tools.RunScript;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The repository as an in-memory H2 database built from WEB-INF/sql, and a copy of WEB-INF whose
 * amhome.properties points at it (the -webinf.Path of the tests). Each test class runs in its own JVM.
 */
public class TestHome {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open, so data
	 * written through one connection is still there for the next.
	 */
	public static final String URL = "jdbc:h2:mem:amhome;MODE=Oracle;DB_CLOSE_DELAY=-1";
	/**
	 * Stays null until webinfPath first runs; after that, tests use it for raw SQL on the home
	 * database.
	 */
	public static JdbcTemplate db;
	private static String webinfPath;

	/**
	 * The method is synchronized and the path is cached, so only the first call copies files and
	 * runs scripts. The cache is set only at the end, so a failure part-way through leaves it
	 * null.
	 */
	public static synchronized String webinfPath() throws Exception {
		if (webinfPath != null)
			return webinfPath;
		Path source = new File("src/main/webapp/WEB-INF").toPath();
		Path root = Files.createTempDirectory("webapp");
		try (Stream<Path> files = Files.walk(source)) {
			// Directories come out of Files.walk before their contents, so each target folder
			// exists before its files are copied in.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = root.resolve("WEB-INF").resolve(source.relativize(file).toString());
				if (Files.isDirectory(file))
					Files.createDirectories(target);
				else
					Files.copy(file, target);
			}
		}
		Path properties = root.resolve("WEB-INF/amhome.properties");
		String text = new String(Files.readAllBytes(properties), StandardCharsets.UTF_8);
		// A plain text replace; if the properties file does not contain exactly this URL, the copy
		// keeps its original URL.
		Files.write(properties, text.replace("jdbc:h2:file:./data/amhome;MODE=Oracle;DB_CLOSE_DELAY=-1", URL)
				.getBytes(StandardCharsets.UTF_8));
		File[] scripts = source.resolve("sql").toFile().listFiles();
		// listFiles returns files in no fixed order, so the scripts are sorted by name to run them
		// in that order.
		Arrays.sort(scripts);
		for (File script : scripts)
			RunScript.execute(URL, "AMHOME", "amhome", script.getPath(), StandardCharsets.UTF_8, false);
		db = new JdbcTemplate(new DriverManagerDataSource(URL, "AMHOME", "amhome"));
		// Gives repository 0's attribute 4 the in-memory name that URL uses, replacing the stored
		// value.
		db.update("UPDATE AM_REP_ATTR_VALUES SET ATTR_VALUE = 'mem:amhome' WHERE REP_ID = 0 AND ATTR_ID = 4");
		webinfPath = root.toString();
		return webinfPath;
	}

	/** Loads the bean factory the way RunDefinition does. */
	public static synchronized void load() throws Exception {
		// Calling webinfPath first ensures the copy and the database exist before the factory
		// reads the copy.
		String path = webinfPath();
		XmlBeanFactory factory = new XmlBeanFactory(new FileSystemResource(path + "/WEB-INF/platform-core.xml"));
		PropertyPlaceholderConfigurer cfg = new PropertyPlaceholderConfigurer();
		cfg.setLocation(new FileSystemResource(path + "/WEB-INF/amhome.properties"));
		cfg.postProcessBeanFactory(factory);
		AMBeanFactory.setBeanFactory(factory);
		// A context with a host and engine parent, and a file resource directory set to the copied
		// folder, lets its servlet context resolve getRealPath into that folder.
		StandardContext context = new StandardContext();
		StandardEngine engine = new StandardEngine();
		engine.setService(new StandardService());
		StandardHost host = new StandardHost();
		host.setParent(engine);
		context.setParent(host);
		FileDirContext files = new FileDirContext();
		files.setDocBase(path);
		context.setResources(files);
		context.setDocBase(path);
		AMBeanFactory.setContext(context.getServletContext());
		// The trailing slash lets other code append relative paths directly to mainPath.
		AMBeanFactory.mainPath = context.getServletContext().getRealPath("/") + "/";
	}

	/** Runs a definition now with RunDefinition, as the command line does: once a JVM, for it stops the scheduler. */
	public static void runNow(String definitionFlag, String definition) throws Exception {
		// The definition flag and its value come first, followed by platform 1, the copied WEB-INF
		// path, and fixed schedule arguments with an empty end date.
		com.vallaza.util.RunDefinition.main(new String[] { definitionFlag, definition, "-platformid", "1",
				"-webinf.Path", webinfPath(), "-schedule.Type", "0", "-schedule.StartDate", "17/Dec/2026",
				"-schedule.EndDate", "" });
	}
}
