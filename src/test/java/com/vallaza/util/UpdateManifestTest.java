/*
 * Builds a temporary data tree with XML files under Archive and Subset, and a manifest holding the
 * marker comment. It runs UpdateManifest.main with the data folder, the product Archive and the
 * manifest path, then checks that the marker gave way to xmlproc tags for the Archive files only.
 * A file placed directly under data must then make the tool fail, leaving the manifest byte for
 * byte as it was.
 */
package com.vallaza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/** UpdateManifest replaces the manifest's marker line with the xmlproc tags of the product's data files. */
public class UpdateManifestTest {

	/**
	 * Creates any missing parent folders first, so callers can write to deep paths.
	 */
	private static void file(Path path, String text) throws Exception {
		Files.createDirectories(path.getParent());
		Files.write(path, text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void writesTagsOfTheProductsFiles() throws Exception {
		Path root = Files.createTempDirectory("manifest");
		Path data = root.resolve("data");
		file(data.resolve("Archive/ORACLE_APPS/Archive_ORACLE_APPS.xml"), "<tables/>");
		file(data.resolve("Archive/ORACLE_APPS/GL/gl_entities.xml"), "<entities/>");
		file(data.resolve("Subset/ORACLE_APPS/GL/gl_subset.xml"), "<entities/>");
		// This file is inside a tags folder, and the assertions expect it to be skipped.
		file(data.resolve("Archive/ORACLE_APPS/GL/tags/old.xml"), "<entities/>");
		Path manifest = root.resolve("manifest.xml");
		file(manifest, "<manifest>\n<!-- LOAD ACCELERATORS -->\n</manifest>\n");

		UpdateManifest.main(new String[] { data.toString(), "Archive", manifest.toString() });

		String text = new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8);
		assertFalse(text.contains("LOAD ACCELERATORS"));
		assertTrue(text.startsWith("<manifest>"));
		assertTrue(text.trim().endsWith("</manifest>"));
		// ORACLE_APPS gives condition $oa; the platform-level file uses AMMetaDataLoader, and the
		// GL file uses XAEntityLoader; note the double space before resource.
		assertTrue(text.contains("<xmlproc type=\"insert\" dir=\"$ami_data_dir/Archive/ORACLE_APPS\" prefix=\"Archive_ORACLE_APPS\" "
				+ " resource=\"amh_db\" condition=\"$oa\" parser=\"com.vallaza.metadata.imp.AMMetaDataLoader\""));
		assertTrue(text.contains("<xmlproc type=\"insert\" dir=\"$ami_data_dir/Archive/ORACLE_APPS/GL\" prefix=\"gl_entities\" "
				+ " resource=\"amh_db\" condition=\"$oa\" parser=\"com.vallaza.metadata.imp.arc.XAEntityLoader\""));
		// Shared metadata tags come before component metadata tags.
		assertTrue(text.indexOf("Copying Oracle Shared Metadata") < text.indexOf("Copying Oracle Component Metadata"));
		assertFalse(text.contains("gl_subset") || text.contains("old"));
		// No manifest_new.xml is left beside the manifest.
		assertFalse(new File(root.toFile(), "manifest_new.xml").exists());

		// a file that names no platform is refused before the manifest is touched
		file(data.resolve("readme.xml"), "<x/>");
		// Resets the manifest to the bare marker, so any change made by the failing run would
		// show.
		file(manifest, "<!-- LOAD ACCELERATORS -->\n");
		try {
			UpdateManifest.main(new String[] { data.toString(), "Archive", manifest.toString() });
			// AssertionError is an Error, not an Exception, so this catch does not swallow it.
			throw new AssertionError("a tag with no platform was written");
		} catch (Exception refused) {
			assertTrue(refused.getMessage().startsWith("The XML proc tag is not valid."));
		}
		// The refused run left the manifest unchanged.
		assertEquals("<!-- LOAD ACCELERATORS -->\n", new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
	}
}
