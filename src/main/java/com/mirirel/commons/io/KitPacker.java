package com.mirirel.commons.io;

import com.mirirel.commons.util.ISO8601;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility to pack and unpack kits.
 */
public final class KitPacker {

  /**
   * Internal logger for this class.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(KitPacker.class);

  /**
   * The version of the packer written in the manifest.
   */
  private static final String VERSION = "1.0-beta2";

  /**
   * The prefix to all entries in the jar file for owner templates
   */
  private static final String OWNER_PREFIX = "WEB-INF/template/{KIT}/";

  /**
   * The prefix to all entries in the jar file for web content.
   */
  private static final String WEB_PREFIX = "woconfig/{KIT}/";

  /**
   * Filter for hidden files.
   */
  private static final FileFilter FILTER = new FileFilter() {
    @Override
    public boolean accept(File f) {
      if (f.getName().startsWith(".")
          || !f.canRead() || f.isHidden()) return false;
      return true;
    }
  };

  /**
   * The location of the webapp.
   */
  private final File _webapp;

  /**
   * Returns an instance of a KitPacker
   *
   * @param webapp The directory containing resources serving the application. Cannot be <code>null</code>.
   */
  public KitPacker(File webapp) {
    this._webapp = webapp;
  }

  /**
   * Pack is as a JAR file all the files and folders for the given kit and put them into a JAR.
   *
   * <p>The method needs to be supplied with a kit and only that kit's template resources are put
   * in it.
   *
   * @param kit  The kit to pack.
   * @param pack The file to pack to.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void pack(Kit kit, File pack) throws IOException {
    if (kit == null) throw new NullPointerException("kit");
    if (kit.isDefault()) throw new IllegalArgumentException("Cannot pack default kit");
    File owner = KitResources.getOwnerDirectory(kit, this._webapp).getCanonicalFile();
    File web = KitResources.getWebDirectory(kit, this._webapp).getCanonicalFile();
    // Collect the list of files to add
    List<File> files = new ArrayList<File>();
    collect(owner, files);
    collect(web, files);
    // Pack all
    if (!files.isEmpty()) {
      Manifest manifest = getManifest(kit);
      JarOutputStream jar = null;
      try {
        jar = new JarOutputStream(FileUtils.openOutputStream(pack), manifest);
        for (File f : files) {
          boolean isTemplate = f.getPath().startsWith(owner.getPath());
          String location = isTemplate ? OWNER_PREFIX + Files.path(owner, f) : WEB_PREFIX + Files.path(web, f);
          JarEntry entry = new JarEntry(location);
          entry.setMethod(ZipEntry.DEFLATED);
          jar.putNextEntry(entry);
          FileInputStream in = FileUtils.openInputStream(f);
          IOUtils.copy(in, jar);
          in.close();
        }
      } finally {
        // Close the JAR file.
        if (jar != null) {
          jar.close();
        }
      }
      LOGGER.info("Packed {} files for {}", files.size(), kit);
    }
  }

  /**
   * Unpack a kit in the given kit.
   *
   * <p>Note: Existing files are overwritten.
   *
   * @param kit  The kit to pack.
   * @param pack The file to pack from.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void unpack(Kit kit, File pack) throws IOException {
    if (kit == null) throw new NullPointerException("kit");
    if (kit.isDefault()) throw new IllegalArgumentException("Cannot unpack in default kit");
    JarFile jar = null;
    int count = 0;
    try {
      jar = new JarFile(pack);
      Enumeration<JarEntry> entries = jar.entries();
      while (entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        // Ignore folders we are not interested in
        if (entry.getName().indexOf("/{KIT}/") >= 0
            && !entry.getName().startsWith("__MACOSX")) {
          // Folder where to unpack that entry
          String folder = FilenameUtils.getPath(entry.getName()).replace("/{KIT}/", "/" + kit.id() + "/");
          // Name of the file to unpack
          String name = FilenameUtils.getName(entry.getName());
          // Ignore hidden files
          if (name.indexOf('.') != 0) {
            // prepare the folder
            File dir = new File(this._webapp, folder);
            // Ignore entries that would resolve outside the webapp
            if (Files.isDescendantOf(this._webapp, dir)) {
              if (!dir.exists()) {
                dir.mkdirs();
              }
              File file = new File(dir, name);
              if (entry.isDirectory()) {
                file.mkdir();
              } else {
                // stream the bytes
                FileOutputStream out = FileUtils.openOutputStream(file);
                InputStream in = jar.getInputStream(entry);
                IOUtils.copy(in, out);
                in.close();
                out.close();
                count++;
              }
            }
          }
        }
      }
    } finally {
      if (jar != null) {
        jar.close();
      }
    }
    LOGGER.info("Unpacked {} files into {}", count, kit);
  }

  /**
   * Determines whether the specified JAR is a Kit package or not.
   *
   * <p>This files is a Kit package if it meets <b>any</b> of the following conditions:
   * <ul>
   *   <li>It has a manifest that was generated by the KitPacker.
   *   <li>It has entries that are located in the appropriate folders.
   * </ul>
   *
   * @param pack The file to check.
   *
   * @return <code>true</code> if the archive is recognised as a Kit package.
   *
   * @throws IOException If an I/O error occurs.
   */
  public static boolean isKitPack(File pack) throws IOException {
    boolean isPack = false;
    JarFile jar = null;
    try {
      jar = new JarFile(pack);
      // Check the manifest
      Manifest manifest = jar.getManifest();
      if (manifest != null) {
        Attributes atts = manifest.getMainAttributes();
        String creator = atts.getValue("Created-By");
        if (creator != null && creator.startsWith("KitPacker")) isPack = true;
      }
      // Now check the entry
      Enumeration<JarEntry> entries = jar.entries();
      while (!isPack && entries.hasMoreElements()) {
        JarEntry entry = entries.nextElement();
        // Ignore folders we are not interested in
        if (entry.getName().indexOf("/{KIT}/") >= 0) {
          isPack = true;
        }
      }
    } catch (IOException ex) {
      ex.printStackTrace();
      isPack = false;
    } finally {
      if (jar != null) {
        jar.close();
      }
    }
    return isPack;
  }

  /**
   * Creates a JAR manifest based on the specified kit.
   *
   * @param  kit The kit.
   *
   * @return The corresponding manifest.
   *
   * @throws IOException If an I/O error occurs.
   */
  private static Manifest getManifest(Kit kit) throws IOException {
    StringBuilder builder = new StringBuilder();
    builder.append("Manifest-Version: 1.0\n");
    builder.append("Created-By: KitPacker ").append(VERSION).append('\n');
    builder.append("Built-By: ").append("[USER]").append('\n');
    builder.append("Generated-From: ").append(kit.id()).append('\n');
    builder.append("Generated-Date: ").append(ISO8601.now()).append('\n');
    builder.append('\n');
    byte[] buf = builder.toString().getBytes();
    return new Manifest(new ByteArrayInputStream(buf));
  }

  /**
   * Recursively collect every file from the specified file into a collection.
   *
   * <p>Folders are traversed recursively but not added to the collection.
   *
   * @param file    The file to traverse.
   * @param results The collection into which the files should be collected.
   */
  private static void collect(File file, List<File> results) {
    if (file.isDirectory()) {
      for (File f : file.listFiles(FILTER)) {
        collect(f, results);
      }
    } else if (file.isFile()) {
      results.add(file);
    }
  }

}
