package com.mirirel.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Content from a kit can be revisioned. The process uses an additional slot called <code>.history</code> which is
 * maintained automatically. The zone of the kit in which a file is saved always starts with this folder.
 *
 */
public final class KitHistory {

  /**
   * The name of the folder containing the history files.
   */
  public static final String HISTORY_FOLDER = ".history";

  /**
   * The prefix used to name revision files.
   */
  private static final String EXTENSION_PREFIX = ".r";

  /**
   * The resources in this kit.
   */
  private final KitResources _resources;

  /**
   * Creates a new session attached to the specified kit.
   *
   *
   * @param kit    The kit involved in this session.
   * @param webapp The webapp directory.
   *
   * @throws NullPointerException If either argument is <code>null</code>.
   */
  public KitHistory(Kit kit, File webapp) {
    if (kit == null) throw new NullPointerException("kit");
    if (webapp == null) throw new NullPointerException("webapp");
    this._resources = new KitResources(kit, webapp);
  }

  /**
   * Creates a new session attached to the specified kit.
   *
   * @param resources The resources managed by this session.
   */
  public KitHistory(KitResources resources) {
    if (resources == null) throw new NullPointerException("resources");
    this._resources = resources;
  }

  /**
   * Makes a copy of the resource in the history folder for this version and assigns it a new version number.
   *
   * @param zone     The zone in which the resource can be found.
   * @param location The location of the resource relative to the zone's root.
   * @return True if a backup was made; false if there was no existing resource to copy.
   */
  public boolean backup(KitZone zone, String location) throws IOException {
    File file = this._resources.get(zone, location);
    if (file != null && file.exists() && !file.isDirectory()) {
      return backup(file, zone, location);
    } else {
      return false;
    }
  }

  /**
   * Makes a copy of the resource in the history folder for this version and assigns it a new version number.
   *
   * @param location The location of the resource in any of the zones.
   * @return True if a backup was made; false if there was no existing resource to copy.
   */
  public boolean backup(String location) throws IOException {
    File file = this._resources.get(location);
    KitZone zone = this._resources.getZone(location);
    if (zone != null && file != null) {
      // Strips the zone folder's length from the location, so the location must begin with that
      // folder.
      String rel = location.substring(zone.folder(this._resources.kit()).length());
      return backup(file, zone, rel);
    } else {
      return false;
    }
  }

  /**
   * Restores a given revision of a resource from the history.
   *
   * @param zone     The zone in which the resource to restore belong.
   * @param location The location of the resource relative to the zone directory.
   * @param revision The version number to restore.
   */
  public void restore(KitZone zone, String location, int revision) throws IOException {
    File file = this._resources.get(zone, location);
    String name = FilenameUtils.getName(location);
    File folder = getHistoryFolder(zone, location);
    File backup = new File(folder, name+EXTENSION_PREFIX+revision);
    // Overwrites the current file without backing it up first. If the revision file is missing,
    // copyFile throws an IOException.
    FileUtils.copyFile(backup, file);
  }

  /**
   * Deletes the history folder for the specified zone.
   *
   * <p>Use very carefully.
   *
   * @param zone The zone for which the history should be deleted.
   */
  public void clear(KitZone zone) throws IOException {
    File history = this._resources.get(zone, HISTORY_FOLDER);
    // Removes every revision of every resource in the zone, recursively.
    FileUtils.deleteDirectory(history);
  }

  /**
   * Find the last revision for a given resource.
   *
   * @param zone     The zone in which the resource to restore belong.
   * @param location The location of the resource relative to the zone directory.
   * @return The last revision found or <code>-1</code> if no revision exists.
   */
  public int getLastRevision(KitZone zone, String location) {
    File folder = getHistoryFolder(zone, location);
    String name = FilenameUtils.getName(location);
    return Revisions.last(folder, name);
  }

  /**
   * Returns the history files for a given resource.
   *
   * @param location The location of the resource in any of the zones.
   *
   * @return A list of revision files.
   */
  public List<File> getHistory(String location) {
    KitZone zone = this._resources.getZone(location);
    if (zone == null) {
      return Collections.emptyList();
    } else {
      String rel = location.substring(zone.folder(this._resources.kit()).length());
      return getHistory(zone, rel);
    }
  }

  /**
   * Returns the history files for a given resource.
   *
   * @param zone     The zone in which the resource to restore belong.
   * @param location The location of the resource relative to the zone directory.
   *
   * @return A list of revision files.
   */
  public List<File> getHistory(KitZone zone, String location) {
    File folder = getHistoryFolder(zone, location);
    String name = FilenameUtils.getName(location);
    return Revisions.files(folder, name);
  }

  /**
   * Locate the specified file and create a copy of it in the history folder.
   *
   * @param file     The file to copy
   * @param zone     The zone in which the resource to restore belong.
   * @param location The location of the resource relative to the zone directory.
   * @return True if a backup was made; false if there was no existing resource to copy.
   */
  private boolean backup(File file, KitZone zone, String location) throws IOException {
    if (file != null && file.exists() && !file.isDirectory()) {
      String name = FilenameUtils.getName(location);
      File folder = getHistoryFolder(zone, location);
      // Revisions start at 0, because last() is -1 when none exist. For example, "a/b/page.html"
      // is first copied to ".history/a/b/page.html.r0", then to ".r1".
      int r = Revisions.last(folder, name) + 1;
      File next = new File(folder, name+EXTENSION_PREFIX+r);
      // FileUtils.copyFile creates the missing history subfolders.
      FileUtils.copyFile(file, next);
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a File representing the folder where historized versions can be stored.
   *
   * @param zone     The zone in which the resource to restore belong.
   * @param location The location of the resource relative to the zone directory.
   *
   * @return The corresponding folder as a File.
   */
  private File getHistoryFolder(KitZone zone, String location) {
    File history = this._resources.get(zone, HISTORY_FOLDER);
    String path = FilenameUtils.getPath(location);
    // getPath("a/b/page.html") is "a/b/", which mirrors the resource's subfolders under the
    // history folder; a bare name gives "" and uses the history root.
    return path.length() > 0? new File(history, path) : history;
  }

  /**
   * Utility class used to find the last revision available for a file.
   *
   */
  private static class Revisions implements FileFilter {

    /**
     * Used for sorting revisions.
     */
    private static final Comparator<File> REVISION_COMPARATOR = new Comparator<File>() {

      @Override
      public int compare(File f1, File f2) {
        // Parses the number after the last ".r" in the name, which only makes sense for names
        // already accepted by the filter.
        int r1 = Integer.parseInt(f1.getName().substring(f1.getName().lastIndexOf(EXTENSION_PREFIX) + EXTENSION_PREFIX.length()));
        int r2 = Integer.parseInt(f2.getName().substring(f2.getName().lastIndexOf(EXTENSION_PREFIX) + EXTENSION_PREFIX.length()));
        return r1 - r2;
      }

    };

    private final String _name;
    /**
     * Per-instance state, so every lookup needs a new Revisions.
     */
    private transient int last = -1;

    /**
     * Create a new filter.
     *
     * @param name The name of the file to find revisions for.
     */
    public Revisions(String name) {
      this._name = name;
    }

    @Override
    public boolean accept(File f) {
      String name = f.getName();
      boolean isRevision = false;
      // Does it use the right prefix?
      if (name.startsWith(this._name+EXTENSION_PREFIX)) {
        // Is numeric part a valid integer?
        String r = name.substring(this._name.length()+EXTENSION_PREFIX.length());
        try {
          int i = Integer.parseInt(r);
          if (i > this.last) this.last = i;
          isRevision = true;
        } catch (NumberFormatException ex) {
          // Not a valid revision
          isRevision = false;
        }
      }
      return isRevision;
    }

    /**
     * To use after this filter has been invoked.
     *
     * @return The last revision found or <code>-1</code> if no revision exists.
     */
    public int last() {
      return this.last;
    }

    /**
     * Convenience method to return the last revision of a file in the specified folder.
     *
     * @param folder The folder to search for audit files.
     * @param name   The name of the file to look for.
     *
     * @return The last revision found or <code>-1</code> if no revision exists.
     */
    public static int last(File folder, String name) {
      Revisions revisions = new Revisions(name);
      // listFiles is called only so the filter can record the highest revision; the returned array
      // is ignored. A missing folder makes listFiles return null, and the result stays -1.
      folder.listFiles(revisions);
      return revisions.last();
    }

    /**
     * Returns all revision files for a give resource, ordered from the earliest to the latest revision.
     *
     * @param folder The folder to search for audit files.
     * @param name   The name of the file to look for.
     *
     * @return The list of revision files (possibly empty).
     */
    public static List<File> files(File folder, String name) {
      Revisions revisions = new Revisions(name);
      List<File> files = new ArrayList<File>();
      // Without this check, listFiles would return null and the loop would throw.
      if (folder.exists()) {
        for (File f : folder.listFiles(revisions)) {
          files.add(f);
        }
      }
      // sort
      Collections.sort(files, REVISION_COMPARATOR);
      return files;
    }
  }

}
