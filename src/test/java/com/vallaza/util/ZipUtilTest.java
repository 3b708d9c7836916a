/*
 * Checks ZipUtil's three ways of building an archive. Each multi-entry result is read back with
 * the JDK's ZipInputStream, not with ZipUtil itself. The single-stream case goes through zip and
 * then unzip. text turns a string into a UTF-8 stream to zip, and entries turns an archive into a
 * sorted name-to-content map whose toString the assertions compare.
 */
package com.vallaza.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/** ZipUtil: one stream zipped and unzipped again, several named streams, XML files by path. */
public class ZipUtilTest {

	private static InputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * A TreeMap sorts the entry names, so toString gives a fixed order such as {a.xml=one,
	 * b.xml=two} whatever order the entries were written in.
	 */
	private static TreeMap<String, String> entries(byte[] zip) throws Exception {
		TreeMap<String, String> entries = new TreeMap<>();
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				// After getNextEntry, read returns -1 at the end of the current entry rather than
				// of the whole archive, so this loop gathers one entry's bytes at a time.
				for (int n; (n = in.read(buffer)) != -1;)
					content.write(buffer, 0, n);
				entries.put(entry.getName(), new String(content.toByteArray(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	@Test
	public void zipsAndUnzips() throws Exception {
		ZipUtil zipUtil = new ZipUtil();
		// The cast keeps the low byte of i * 7, so the values wrap (i = 40 gives 280, stored as
		// 24) and a dropped or shifted byte changes the result.
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		zipUtil.zip(new ByteArrayInputStream(data), "data.bin", zip);
		ByteArrayOutputStream unzipped = new ByteArrayOutputStream();
		// The archive holds a single entry, so its unzipped bytes are compared with the original
		// array as a whole.
		zipUtil.unzip(new ByteArrayInputStream(zip.toByteArray()), unzipped);
		assertArrayEquals(data, unzipped.toByteArray());

		ByteArrayOutputStream several = new ByteArrayOutputStream();
		// Streams and names are paired by index: the first stream becomes a.xml, the second b.xml.
		zipUtil.zip(new InputStream[] { text("one"), text("two") }, new String[] { "a.xml", "b.xml" }, several);
		assertEquals("{a.xml=one, b.xml=two}", entries(several.toByteArray()).toString());

		File dir = Files.createTempDirectory("zipxml").toFile();
		HashMap<String, String> files = new HashMap<>();
		for (String name : new String[] { "m1.xml", "m2.xml" }) {
			File file = new File(dir, name);
			// name.charAt(1) is the digit, so m1.xml holds <1/> and m2.xml holds <2/>.
			Files.write(file.toPath(), ("<" + name.charAt(1) + "/>").getBytes(StandardCharsets.UTF_8));
			// The keys are full paths in a temporary directory, yet the expected entries are named
			// m1.xml and m2.xml, so zipXML names each entry by the file's bare name.
			files.put(file.getPath(), "");
		}
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		zipUtil.zipXML(files, xml);
		assertEquals("{m1.xml=<1/>, m2.xml=<2/>}", entries(xml.toByteArray()).toString());
	}
}
