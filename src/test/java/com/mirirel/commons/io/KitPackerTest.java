package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests packing and unpacking kits.
 */
public class KitPackerTest {

  /**
   * The folder in which the webapp is built.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The webapp.
   */
  private File webapp;

  /**
   * The packer of the webapp.
   */
  private KitPacker packer;

  /**
   * Builds an empty webapp.
   *
   * @throws IOException If the folder cannot be made.
   */
  @Before
  public void setUp() throws IOException {
    this.webapp = this.folder.newFolder("webapp");
    this.packer = new KitPacker(this.webapp);
  }

  /**
   * A kit is packed with its manifest and unpacked into another kit, without its hidden files.
   *
   * @throws IOException If a file cannot be read or written.
   */
  @Test
  public void testPackAndUnpack() throws IOException {
    FileUtils.writeStringToFile(new File(this.webapp, "WEB-INF/template/acme/format-html/page.xsl"), "xsl", "UTF-8");
    FileUtils.writeStringToFile(new File(this.webapp, "woconfig/acme/style.css"), "css", "UTF-8");
    // The hidden file must not be packed.
    FileUtils.writeStringToFile(new File(this.webapp, "woconfig/acme/.hidden"), "hidden", "UTF-8");
    File pack = new File(this.folder.getRoot(), "acme.jar");
    this.packer.pack(KitFactory.getKit("acme"), pack);
    assertTrue(KitPacker.isKitPack(pack));
    JarFile jar = new JarFile(pack);
    Attributes attributes = jar.getManifest().getMainAttributes();
    assertTrue(attributes.getValue("Created-By").startsWith("KitPacker "));
    // The date has second precision and a numeric offset, such as +10:00, not Z.
    assertTrue(attributes.getValue("Generated-Date").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d\\d:\\d\\d"));
    // The kit's folder name is replaced by {KIT}, so the pack can be unpacked under another ID, as
    // beta is below.
    assertNotNull(jar.getEntry("WEB-INF/template/{KIT}/format-html/page.xsl"));
    assertNotNull(jar.getEntry("woconfig/{KIT}/style.css"));
    assertNull(jar.getEntry("woconfig/{KIT}/.hidden"));
    jar.close();
    this.packer.unpack(KitFactory.getKit("beta"), pack);
    assertEquals("xsl", FileUtils.readFileToString(new File(this.webapp, "WEB-INF/template/beta/format-html/page.xsl"), "UTF-8"));
    assertEquals("css", FileUtils.readFileToString(new File(this.webapp, "woconfig/beta/style.css"), "UTF-8"));
  }

  /**
   * The default kit is neither packed nor unpacked.
   *
   * @throws IOException If a file cannot be read or written.
   */
  @Test
  public void testDefaultKit() throws IOException {
    File pack = new File(this.folder.getRoot(), "default.jar");
    try {
      // The default kit cannot be packed, and no kit of the default owner can be unpacked into.
      this.packer.pack(Kit.DEFAULT, pack);
      fail("The default kit cannot be packed");
    } catch (IllegalArgumentException ex) {
      // expected
    }
    try {
      this.packer.unpack(KitFactory.getKit("default.mobile"), pack);
      fail("The default kits cannot be unpacked");
    } catch (IllegalArgumentException ex) {
      // expected
    }
  }

  /**
   * A jar is a kit pack by its kit entries; only those inside the webapp are unpacked.
   *
   * @throws IOException If a file cannot be read or written.
   */
  @Test
  public void testEntries() throws IOException {
    File plain = jar("plain.jar", "a.txt");
    assertFalse(KitPacker.isKitPack(plain));
    // The first entry makes this a kit pack. ../outside would leave the webapp, and other/a.txt is
    // in no kit zone, so only the woconfig entry may be written.
    File pack = jar("pack.jar", "woconfig/{KIT}/a.txt", "../outside/{KIT}/a.txt", "other/a.txt");
    assertTrue(KitPacker.isKitPack(pack));
    this.packer.unpack(KitFactory.getKit("beta"), pack);
    assertTrue(new File(this.webapp, "woconfig/beta/a.txt").isFile());
    assertFalse(new File(this.folder.getRoot(), "outside").exists());
    assertFalse(new File(this.webapp, "other").exists());
  }

  /**
   * Writes a jar with no manifest.
   *
   * @param name    The name of the jar.
   * @param entries The names of its entries, each holding its own name.
   *
   * @return The jar.
   *
   * @throws IOException If the jar cannot be written.
   */
  private File jar(String name, String... entries) throws IOException {
    File file = new File(this.folder.getRoot(), name);
    // With no manifest, isKitPack can only judge by entry names, so plain.jar, with no {KIT}
    // entry, is not a pack.
    JarOutputStream jar = new JarOutputStream(FileUtils.openOutputStream(file));
    for (String entry : entries) {
      jar.putNextEntry(new JarEntry(entry));
      jar.write(entry.getBytes("UTF-8"));
    }
    jar.close();
    return file;
  }

}
