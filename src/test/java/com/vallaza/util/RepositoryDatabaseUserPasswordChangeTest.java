/*
 * Builds a file-based home database from the shipped SQL scripts under a temporary folder ending
 * in ilm/home with a bin subfolder. It adds a second file database, rep1, registered twice as REP1
 * and REP2, whose real password then changes from old1 to new1. The password tool runs as a
 * separate JVM from bin, reading a properties file that run writes. The first run gives REP1 a
 * wrong password, which must not be stored, while REP2 gets the right one. The second run renames
 * the home's own password under its display name and as AM_HOME, and checks the rewritten
 * amhome.properties, the stored encrypted values and the log file two folders up.
 */
package com.vallaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallaza.TestHome;
import com.vallaza.encrypt.Encryptor;
import com.vallaza.factory.AMBeanFactory;
import com.vallaza.server.util.StringEncryptor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.Properties;

import org.h2.tools.RunScript;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;

/**
 * The password tool run as on the command line, in a folder below one that holds amhome.properties and
 * config-passwordchange.xml, on a file home and a file data repository whose passwords were changed.
 */
public class RepositoryDatabaseUserPasswordChangeTest {

	/**
	 * Home folder set by the test and used by run and db.
	 */
	private Path home;

	/**
	 * Writes the tool's input, in which the three lists match by position and are split on the
	 * separator ",", then runs the tool and returns its combined output.
	 */
	private String run(String names, String users, String passwords) throws Exception {
		Path input = home.resolve("change.properties");
		Files.write(input, Arrays.asList("amhome.values.separater=,", "amhome.rep.names=" + names,
				"amhome.rep.usernames=" + users, "amhome.rep.newpasswords=" + passwords), StandardCharsets.UTF_8);
		// Uses the same java executable and class path as the test JVM, and runs in home/bin so
		// the tool looks one folder up for its configuration.
		Process tool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), RepositoryDatabaseUserPasswordChange.class.getName(), input.toString())
				.directory(home.resolve("bin").toFile()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe;
		// stderr is merged into it.
		String output = new String(readAll(tool), StandardCharsets.UTF_8);
		// On a nonzero exit code, the tool's output becomes the failure message.
		assertEquals(output, 0, tool.waitFor());
		return output;
	}

	private static byte[] readAll(Process process) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 only once the child has closed its output.
		for (int n; (n = process.getInputStream().read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private JdbcTemplate db(String name, String user, String password) throws Exception {
		// H2 creates a file database on the first connection, with the given user as its
		// administrator; this is how rep1 comes into being with APPSUSR and old1.
		Connection connection = DriverManager.getConnection("jdbc:h2:file:" + home.resolve("data/" + name) + ";MODE=Oracle", user, password);
		// suppressClose is false, and close destroys the connection, which releases the H2 file
		// lock before the tool opens the same file.
		return new JdbcTemplate(new SingleConnectionDataSource(connection, false));
	}

	private static void close(JdbcTemplate db) throws Exception {
		((SingleConnectionDataSource) db.getDataSource()).destroy();
	}

	@Test
	public void storesCheckedPasswordsEncrypted() throws Exception {
		TestHome.load();
		Encryptor encryptor = (Encryptor) AMBeanFactory.get(Encryptor.BEAN_NAME);
		// The extra ilm/home levels keep ../../optional inside the temporary folder.
		home = Files.createTempDirectory("pwd").resolve("ilm/home");
		Files.createDirectories(home.resolve("bin"));
		String url = "jdbc:h2:file:" + home.resolve("data/amhome") + ";MODE=Oracle";
		// listFiles gives no fixed order, so the scripts are sorted to run by file name.
		File[] scripts = new File("src/main/webapp/WEB-INF/sql").listFiles();
		Arrays.sort(scripts);
		for (File script : scripts)
			RunScript.execute(url, "AMHOME", "amhome", script.getPath(), StandardCharsets.UTF_8, false);
		String webinf = "src/main/webapp/WEB-INF/";
		Files.copy(Paths.get(webinf + "config-passwordchange.xml"), home.resolve("config-passwordchange.xml"));
		String properties = new String(Files.readAllBytes(Paths.get(webinf + "amhome.properties")), StandardCharsets.UTF_8);
		// Points the copied properties at this test's home file instead of the shipped URL.
		Files.write(home.resolve("amhome.properties"), properties.replace("jdbc:h2:file:./data/amhome;MODE=Oracle;DB_CLOSE_DELAY=-1", url)
				.getBytes(StandardCharsets.UTF_8));

		JdbcTemplate repository = db("rep1", "APPSUSR", "old1");
		// The database now takes new1, while the home still stores old1, encrypted, for both
		// repositories.
		repository.execute("ALTER USER APPSUSR SET PASSWORD 'new1'");
		close(repository);
		JdbcTemplate amhome = db("amhome", "AMHOME", "amhome");
		// Points repository 0's attribute 4 at this home's file.
		amhome.update("UPDATE AM_REP_ATTR_VALUES SET ATTR_VALUE = ? WHERE REP_ID = 0 AND ATTR_ID = 4", "file:" + home.resolve("data/amhome"));
		// REP1 and REP2 name the same database with the same user, so each statement inserts one
		// attribute row for both.
		amhome.update("INSERT INTO AM_DATA_REPOSITORIES (REP_ID, REP_NAME, PLATFORM_ID, REP_TYPE_ID) VALUES (5001, 'REP1', 1, 1), (5002, 'REP2', 1, 1)");
		Object[][] values = { { 4, "file:" + home.resolve("data/rep1") }, { 102, "APPSUSR" }, { 7, encryptor.encrypt("old1") } };
		for (Object[] value : values)
			amhome.update("INSERT INTO AM_REP_ATTR_VALUES (REP_ID, ATTR_ID, ATTR_VALUE) VALUES (5001, ?, ?), (5002, ?, ?)", value[0], value[1], value[0], value[1]);
		close(amhome);

		// a password the database refuses is not stored; REP2 (the same database) is judged on its own
		String output = run("REP1, REP2", "APPSUSR, APPSUSR", "wrong, new1");
		// The output must report REP1's refused password with this exact text.
		assertTrue(output, output.contains("Invalid Username or password for Repository \"REP1\""));
		amhome = db("amhome", "AMHOME", "amhome");
		String stored = "SELECT ATTR_VALUE FROM AM_REP_ATTR_VALUES WHERE REP_ID = ? AND ATTR_ID = 7";
		assertEquals("old1", encryptor.decrypt(amhome.queryForObject(stored, String.class, 5001)));
		assertEquals("new1", encryptor.decrypt(amhome.queryForObject(stored, String.class, 5002)));
		// From here on the home takes only amhome2, which the second run must supply.
		amhome.execute("ALTER USER AMHOME SET PASSWORD 'amhome2'");
		close(amhome);

		// the home by its display name (amhome.properties) and as repository 0, and the data repository
		output = run("Informatica ILM Home, AM_HOME, REP1", "AMHOME, AMHOME, APPSUSR", "amhome2, amhome2, new1");
		// The output must report success for REP1 with this exact text, including the space before
		// REP1.
		assertTrue(output, output.contains("Password Updation Successfull For the Repository \" REP1\""));
		Properties written = new Properties();
		try (FileInputStream in = new FileInputStream(home.resolve("amhome.properties").toFile())) {
			written.load(in);
		}
		// The properties file stores the new password through StringEncryptor, and the URL stays
		// as written above.
		assertEquals("amhome2", StringEncryptor.decrypt(written.getProperty("amhome.connection.password")));
		assertEquals(url, written.getProperty("amhome.connection.url"));
		amhome = db("amhome", "AMHOME", "amhome2");
		// The home's own repository 0 row gets the new password, encrypted like the others.
		assertEquals("amhome2", encryptor.decrypt(amhome.queryForObject(stored, String.class, 0)));
		assertEquals("new1", encryptor.decrypt(amhome.queryForObject(stored, String.class, 5001)));
		close(amhome);
		// The tool writes its log two folders above the home, into optional.
		assertTrue(Files.exists(home.resolve("../../optional/PasswordChangeLog.log")));
	}
}
