/*
 * Tests FileUploadCommand: uploadFile copies a stream to a path byte for byte. signFileForEDM
 * signs an uploaded jar with the keystore in <webapp>/edm/lib and writes the signed copy into that
 * folder. A temporary webapp folder and keystore are made with the JDK's keytool, and the result
 * is checked with jarsigner -verify. Signing a jar that is absent must throw a RuntimeException.
 */
package com.vallaza.command;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

/** Upload a file; sign a client jar with the keystore of <webapp>/edm/lib (made here with the JDK's keytool). */
public class FileUploadTest {

	/**
	 * Output is merged and read to the end before waitFor, so a full pipe cannot stall the child.
	 * A non-zero exit fails the test with that output as the message.
	 */
	static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	/**
	 * Reads 8192-byte chunks until read returns -1.
	 */
	static byte[] readAll(java.io.InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	@Test
	public void uploadsAJarAndSignsItForEdm() throws Exception {
		File webapp = Files.createTempDirectory("webapp").toFile();
		File lib = new File(webapp, "edm/lib");
		assertTrue(lib.mkdirs());
		String bin = System.getProperty("java.home") + "/bin/";
		// A two-day validity is enough because the jar is signed and verified within the same
		// test.
		run(bin + "keytool", "-genkeypair", "-alias", "edmkey", "-keyalg", "RSA", "-dname", "CN=EDM", "-validity", "2",
				"-keystore", new File(lib, "edmkeystore").getPath(), "-storepass", "KEYSTORE_PASSWORD", "-keypass", "KEYSTORE_PASSWORD");

		// a jar of more than the command's 10000-byte buffer, so it takes more than one read
		byte[] data = new byte[30000];
		// Seed 1 gives the same 30000 bytes on every run.
		new java.util.Random(1).nextBytes(data);
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		try (JarOutputStream out = new JarOutputStream(jar)) {
			out.putNextEntry(new JarEntry("client.dat"));
			out.write(data);
		}
		byte[] upload = jar.toByteArray();
		File uploaded = new File(webapp, "client.jar");
		FileUploadCommand command = new FileUploadCommand();
		assertTrue(command.uploadFile(new ByteArrayInputStream(upload), uploaded.getPath()));
		assertArrayEquals(upload, Files.readAllBytes(uploaded.toPath()));

		// The signed jar is expected under edm/lib with the given name, which is where jarsigner
		// checks it next.
		assertTrue(command.signFileForEDM(uploaded.getPath(), webapp.getPath(), "client.jar"));
		assertTrue(run(bin + "jarsigner", "-verify", new File(lib, "client.jar").getPath()).contains("jar verified."));

		try {
			// A missing input surfaces as a RuntimeException carrying the message below, not as a
			// false return.
			command.signFileForEDM(new File(webapp, "missing.jar").getPath(), webapp.getPath(), "missing.jar");
			fail("signed a jar that is not there");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("The jar file cannot be signed."));
		}
	}
}
