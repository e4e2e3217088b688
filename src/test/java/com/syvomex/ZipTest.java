/*
 * Checks Zip's reading, listing, entry lookup, export, single-entry rewrite and asset copy against
 * a small package that App.zip writes to a temporary folder. The export and rewrite tests create
 * the device storage folder first, and clean deletes the exported b.txt after each test.
 */
package com.syvomex;

import static org.junit.Assert.*;

import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;

import com.syvomex.window.App;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	/** ExportFile and ModifyZip write under the device's own storage path. */
	File device = new File("/storage/emulated/0/命令助手");
	File exported = new File(device, "b.txt");

	@After
	public void clean() {
		exported.delete();
	}

	private String pkg() throws Exception {
		// Entries a.json, d/b.txt, d/e/c.txt, plus the folder entry d/e/ with empty content.
		return App.zip(dir.newFile("p.zip"), "a.json", "{}", "d/b.txt", "子项", "d/e/c.txt", "deep", "d/e/", "");
	}

	@Test
	public void readsListsAndFindsEntries() throws Exception {
		String zip = pkg();
		assertEquals("子项", new String(new Zip().readZipEntry(zip, "d/b.txt"), "UTF-8"));
		// A missing entry or a null zip path gives null rather than an exception.
		assertNull(new Zip().readZipEntry(zip, "none"));
		assertNull(new Zip().readZipEntry(null, "a.json"));
		ArrayList<String> names = new ArrayList<>();
		for (ZipEntry e : new Zip().getPath(zip, "d")) names.add(e.getName());
		// Only direct children are listed: d/b.txt and d/e/, not d/e/c.txt; the root level lists a
		// single entry.
		assertEquals("[d/b.txt, d/e/]", names.toString());
		assertEquals(1, new Zip().getPath(zip, "").size());
		assertTrue(new Zip().getPath(dir.getRoot() + "/none.zip", "").isEmpty());
		assertTrue(new Zip().isFileInZip(zip, "d/e/c.txt"));
		// Lookup needs the full entry path; the bare name c.txt is not found.
		assertFalse(new Zip().isFileInZip(zip, "c.txt"));
	}

	@Test
	public void exportsAnEntryByItsFileName() throws Exception {
		device.mkdirs();
		String zip = pkg();
		assertTrue(new Zip().ExportFile(App.context(), zip, "d/b.txt"));
		// The file is saved by its own name, b.txt, without the d/ folder.
		assertEquals("子项", new String(Files.readAllBytes(exported.toPath()), "UTF-8"));
		assertFalse(new Zip().ExportFile(App.context(), zip, "d/none.txt"));
	}

	@Test
	public void modifiesOneEntryAndKeepsTheOthers() throws Exception {
		device.mkdirs();
		String zip = pkg();
		// null means success; a failure returns a message, e.g. "传入参数null" for a null entry name.
		assertNull(new Zip().ModifyZip(zip, "a.json", "{\"x\":1}"));
		assertEquals("{\"x\":1}", new String(new Zip().readZipEntry(zip, "a.json"), "UTF-8"));
		assertEquals("deep", new String(new Zip().readZipEntry(zip, "d/e/c.txt"), "UTF-8"));
		assertEquals("传入参数null", new Zip().ModifyZip(zip, null, "x"));
		assertNotNull(new Zip().ModifyZip(dir.getRoot() + "/none.zip", "a.json", "x"));
	}

	@Test
	public void copiesAnAssetOrShowsWhyNot() throws Exception {
		File out = new File(dir.getRoot(), "main.zip");
		Zip.copyAssetFile(App.context(), "main.zip", out.getPath());
		assertTrue(new Zip().isFileInZip(out.getPath(), "main.json"));
		// A failed copy adds an overlay window, found as the first root after the earlier ones,
		// naming the missing asset.
		int before = App.roots().size();
		Zip.copyAssetFile(App.context(), "none.zip", new File(dir.getRoot(), "none.zip").getPath());
		View toast = App.roots().get(before);
		assertTrue(App.texts(toast).contains("none.zip"));
	}
}
