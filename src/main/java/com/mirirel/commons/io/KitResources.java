package com.mirirel.commons.io;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides tools to find resources for a Kit and navigate inheritance to query different locations.
 *
 */
public final class KitResources {

  /** The format prefix used for format directory. */
  private static final String FORMAT_PREFIX = "format-";

  /** The directory containing PSML*/
  private static final String PSML_FORMAT_FOLDER = "psml";

  // Kit location rules
  // ------------------
  // kits are stored in 2 "zones":
  // template zone: /WEB-INF/template
  // web zone: /woconfig (or /mirirel for the default kit)

  /**
   * Zones within that Kit directory structure.
   */
  public enum Zone implements KitZone {

    /**
     * Location for /WEB-INF/template
     */
    TEMPLATE {
      @Override
      public String folder() {
        // The bare zone folder, without a kit, is used only where all kits in a zone are scanned,
        // as in getPerspectives and available.
        return "/WEB-INF/template";
      }

      @Override
      public String folder(Kit kit) {
        // The kit id is appended as one path segment, so kit "demo" maps to
        // "/WEB-INF/template/demo".
        return "/WEB-INF/template/"+kit.id();
      }
    },

    /**
     * Location for /woconfig (or /mirirel for the default kit)
     */
    WEB {
      @Override
      public String folder() {
        return "/woconfig";
      }

      @Override
      public String folder(Kit kit) {
        // The default kit ignores its id and always maps to "/mirirel"; any other kit maps to
        // "/woconfig/" plus its id, such as "/woconfig/demo".
        return kit.isDefault()? "/mirirel" : "/woconfig/"+kit.id();
      }
    };
  }

  /**
   * A file filter that is used to collect the available kits in a specific zone.
   */
  private static final FileFilter KIT_FILTER = new FileFilter() {

    @Override
    public boolean accept(File f) {
      // A directory counts as a kit only if it is visible and its name passes Kit.isValidID.
      if (f.isDirectory() && !f.isHidden() && Kit.isValidID(f.getName())) {
        return true;
      }
      return false;
    }

  };

  /**
   * A file filter that is used to collect the formats in a kit directory.
   */
  private static final FileFilter FORMATS_FILTER = new FileFilter() {

    @Override
    public boolean accept(File f) {
      // A format folder is either "format-" plus a name, or exactly "psml", which has no prefix.
      if (f.isDirectory() && !f.isHidden() && (f.getName().startsWith(FORMAT_PREFIX) || PSML_FORMAT_FOLDER.equals(f.getName()))) {
        return true;
      }
      return false;
    }

  };

  /**
   * A file filter that is used to collect the configurations in a specific format.
   */
  private static final FileFilter CONFIGS_FILTER = new FileFilter() {

    @Override
    public boolean accept(File f) {
      // String.matches must cover the whole name, so "articleConfig.xml" and a bare "Config.xml"
      // match, but "my-articleConfig.xml" does not.
      if (f.isFile() && !f.isHidden() && f.getName().matches("[\\w]*Config\\.xml")) {
        return true;
      }
      return false;
    }

  };

  /** Kit for this instance */
  private final Kit _kit;

  /** Path of root of where the WEB-INF directory is located */
  private final File _webapp;

  /** List of known zones */
  private final KitZone[] _zones;

  /**
   * Creates a new instance of KitResources for the given kit and webapp.
   *
   * @param kit    The Kit
   * @param webapp The path for the application root directory
   */
  public KitResources(Kit kit, File webapp) {
    if (kit == null) throw new NullPointerException("kit");
    if (webapp == null) throw new NullPointerException("webapp");

    this._kit = kit;
    this._webapp = webapp;
    // Zones are kept in enum order, TEMPLATE before WEB, and getZone(String) returns the first
    // zone whose folder prefixes the location.
    this._zones = Zone.values();
  }

  /**
   * Creates a new instance of KitResources for the given kit and webapp with a non standard set
   * of Kit zones.
   *
   * @param kit      The Kit
   * @param webapp   The path for the application root directory
   * @param zones    The set of zones to look in
   */
  public KitResources(Kit kit, File webapp, KitZone[] zones) {
    if (kit == null) throw new NullPointerException("kit");
    if (webapp == null) throw new NullPointerException("webapp");

    this._kit = kit;
    this._webapp = webapp;
    // Only null falls back to the standard zones; an empty array is kept, and then getZone(String)
    // always returns null.
    this._zones = zones != null ? zones : Zone.values();
  }

  /**
   * @return The Kit for this Kit Resource instance.
   */
  public Kit kit() {
    return this._kit;
  }

  /**
   * @return The webapp directory
   */
  public File getWebApp() {
    return this._webapp;
  }

  /**
   * Returns the directory for the specified zone of this Kit.
   *
   * @param zone A Kit zone.
   *
   * @return the directory for the specified zone of this Kit.
   */
  public File get(KitZone zone) {
    // The zone folder starts with "/", but java.io.File still resolves it under the webapp
    // directory.
    return new File(this._webapp, zone.folder(this._kit));
  }

  /**
   * Finds the specified resource in the zone of this Kit.
   *
   * @param location The location for the resource.
   *
   * @return The file or directory for the resource.
   *         <code>null</code> if it could not be located in the specified zone.
   */
  public File get(String location) {
    // This checks the enum zones, not the zones given to the constructor, and the location must
    // include the kit's zone folder.
    Zone zone = getZone(this._kit, location);
    if (zone != null) {
      // The location is resolved against the webapp, not the zone, because it already carries the
      // zone prefix.
      return Locations.toFile(this._webapp, location);
    }
    return null;
  }

  /**
   * Finds the specified resource in the zone of this Kit.
   *
   * @param zone     The Kit zone.
   * @param location The location for the resource.
   *
   * @return The file or directory for the resource for the specified kit and zone.
   *         <code>null</code> if it could not be located in the supplied zone.
   */
  public File get(KitZone zone, String location) {
    return Locations.toFile(get(zone), location);
  }

  /**
   * Finds the specified resource in the closest matching Kit for this location.
   *
   * @param location The location for the resource.
   *
   * @return The file or directory for the resource.
   *         Returns <code>null</code> if the file or directory could not be located.
   */
  public File find(String location) {
    // Figure out what Zone this is for
    Zone zone = getZone(this._kit, location);

    // Location doesn't start with a Zone for the current kit!
    // We shouln't even DO that!
    if (zone == null) {
      return null;
    }

    // Rewrite the location so it isn't Kit specific
    String relative = location.substring(zone.folder(this._kit).length());
    return find(zone, relative);
  }

  /**
   * @param location   The location for the resource.
   * @return <code>true</code> if this Kit is overriding the default (standard) kit for this location.
   */
  public boolean overridesDefault(String location) {
    // A location outside this kit's zones never overrides anything and yields false.
    Zone zone = getZone(this._kit, location);

    // Location doesn't start with a Zone for the current kit!
    // We shouln't even DO that!
    if (zone == null) {
      return false;
    }

    // Rewrite the location so it isn't Kit specific
    String relative = location.substring(zone.folder(this._kit).length());
    return overridesDefault(zone, relative);
  }

  /**
   * Finds the specified resource in the closest matching Kit for this zone and location.
   * <p>If the resource cannot be found in this Kit then the inheritance chain is navigated until a
   * file to match the location is found or the parent kit doesn't exist anymore.</p>
   *
   * @param zone The zone to retrieve the resource from (usually <code>TEMPLATE</code> or <code>WEB</code>).
   * @param location The location for the resource.
   *
   * @return The file or directory for the resource.
   *         Returns <code>null</code> if the file or directory could not be located.
   */
  public File find(KitZone zone, String location) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(this._kit);
    // The kits are tried in chain order and the first existing file wins, so a kit earlier in the
    // chain shadows the same path further up.
    for (Kit kit : kits) {
      File f = get(kit, zone, this._webapp, location);
      if (f.exists()) return f;
    }
    return null;
  }

  /**
   * Checks the default kits in the inheritance chain of this Kit for the specified zone and location.
   *
   * @param zone The zone to retrieve the resource from (usually <code>TEMPLATE</code> or <code>WEB</code>).
   * @param location The location for the resource.
   *
   * @return <code>true</code> if this Kit is overriding the default (standard) kit for this location.
   */
  public boolean overridesDefault(KitZone zone, String location) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(this._kit);
    for (Kit kit : kits) {
      // Only default kits in the chain are checked, so a file held only by non-default kits yields
      // false.
      if (kit.isDefault()) {
        File f = get(kit, zone, this._webapp, location);
        if (f.exists()) return true;
      }
    }
    return false;
  }

  /**
   * Indicates if the specified resource exists in the webapp.
   *
   * @param location The location for the resource relative to the webapp.
   *
   * @return <code>true</code> if the specified path exists;
   *         <code>false</code> otherwise.
   */
  public boolean exists(String location) {
    // The location is taken relative to the webapp root, with no zone or kit applied.
    return Locations.toFile(this._webapp, location).exists();
  }

  /**
   * Get the Kit for the specified location.
   *
   * @param location The location of the resource.
   *
   * @return The kit for the specified directory or <code>null</code> if this isn't a Kit resource.
   */
  public static Kit forLocation(String location) {
    // A null location is not a kit resource and yields null.
    if (location == null) return null;

    // Regular Expressions
    Pattern[] patterns = {
        Pattern.compile("/?WEB-INF/template/([^/]+)/.*"),
        Pattern.compile("/?woconfig/([^/]+)/.*"),
        Pattern.compile("/?weborganic/layout/default(\\.[^/]+)/.*"),
        Pattern.compile("/?mirirel/layout/.*")
    };
    // The patterns are tried in order and the first match wins; each needs a "/" after the kit
    // segment, so "/woconfig/acme" alone matches nothing, but "/woconfig/acme/" does.
    for (Pattern p : patterns) {
      Kit kit = forLocation(location, p);
      if (kit != null) return kit;
    }
    return null;
  }

  /**
   * Determines the best matching zone out of the known zones for this instance for a specified
   * location.
   *
   * @param location The location of the resource.
   *
   * @return The best matching zone for the supplied location or <code>null</code> if none were found.
   */
  public KitZone getZone(String location) {
    // Only this instance's zones are checked, in array order, and the first prefix match wins.
    for (KitZone z : this._zones) {
      if (location.startsWith(z.folder(this._kit))) {
        return z;
      }
    }
    return null;
  }

  /**
   * Returns the directory for owner files. This will only fetch the location of the owner
   * files for the specific Kit. If you need to check inherited directories then you should use
   * {@link #find(KitZone, String)} method to locate the resource.
   *
   * @return The directory for the Owner zone - it may not exist.
   */
  public File getOwnerDirectory() {
    return get(Zone.TEMPLATE);
  }

  /**
   * Returns the directory for owner files specifies by location.
   *
   * <p>This only returns the relative folder in the location for the specific
   * Kit. If you need to check inherited directories then you should use
   * {@link #find(KitZone, String)} method to locate the resource.
   *
   * @param location The location of the required file
   *
   * @return The directory for the Owner zone - it may not exist.
   *
   * @see #getFile(String, String)
   */
  public File getFile(String location) {
    return get(Zone.TEMPLATE, location);
  }

  /**
   * Returns the directory for owner files for a given location and format.
   *
   * <p>This only returns the file for a given content type and  or a specific
   * Kit. If you need to check inherited directories then you should use
   * {@link #findFile(String, String)} method to locate the resource.
   *
   * <p>If format is not set then this is the same as {@link #getFile(String)}
   *
   * @param location The location of the required file
   * @param format   The format for the directory (or null if there is no format)
   *
   * @return The directory for the Owner zone - it may not exist.
   *
   * @see #getFile(String)
   */
  public File getFile(String location, String format) {
    if (format != null) {
      // For format "html" and location "Document/a.xml" this builds "format-html/Document/a.xml"
      // with the platform separator; format "psml" uses the "psml" folder instead.
      String loc = (isPSML(format) ? PSML_FORMAT_FOLDER : FORMAT_PREFIX+format)+File.separator+location;
      return get(Zone.TEMPLATE, loc);

    } else {
      return get(Zone.TEMPLATE, location);
    }
  }

  /**
   * Returns the directory for owner files.
   *
   * <p>If the resource doesn't exist then an empty list is returned.
   *
   * @param location The location of the required file
   * @param format   The format for the directory (or null if there is no format)
   * @param filter   Only files matching the filter are included in the result.
   *
   * @return The array of matching files.
   *
   * @throws IllegalArgumentException If the resource is not a directory.
   */
  public List<File> getFiles(String location, String format, FileFilter filter) {
    File dir = getFile(location, format);

    // A directory that does not exist gives an empty immutable list rather than an error.
    if (!dir.exists()) return Collections.emptyList();

    // A location that exists but is a file is rejected.
    if (!dir.isDirectory()) throw new IllegalArgumentException("location");

    File[] files = dir.listFiles(filter);
    // The result is a fixed-size list backed by the array, in whatever order the filesystem lists
    // the entries.
    return Arrays.asList(files);
  }

  /**
   * Returns an unordered list of possible formats for this kit.
   *
   * @return A never <code>null</code> list format
   */
  public List<String> getPossibleFormats() {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(this._kit);
    List<String> formats = new ArrayList<String>();
    for (Kit kit : kits) {
      // Get the formats folder for the owner zone.
      File[] formatFolders = getOwnerDirectory(kit, this._webapp).listFiles(FORMATS_FILTER);
      if (formatFolders != null) {
        for (File f : formatFolders) {
          // The prefix is stripped, so "format-html" becomes "html" and "psml" stays as is.
          String format = f.getName().replaceAll("^"+FORMAT_PREFIX, "");
          // The same format in several kits is listed once, in the order first seen along the
          // chain.
          if (!formats.contains(format)) {
            formats.add(format);
          }
        }
      }
    }
    return formats;
  }

  /**
   * Fetch a list of all available document configurations for a specific format or all possible formats.
   *
   * @param format The format of the document to be configured.
   *
   * @return A list of all the document configurations based on the file location and naming convention.
   *         <ul>
   *          <li>/WEB-INF/template/[kit.id]/format-[format]/Document/[mapping]Config.xml
   *         </ul>
   */
  public List<File> getPossibleDocumentConfigs(String format) {
    List<String> formats = new ArrayList<String>();
    // A null format means every format found across the chain.
    if (format == null) {
      formats.addAll(getPossibleFormats());
    } else {
      formats.add(format);
    }
    // Locations are kept relative to the kit's template folder and deduplicated, so each config
    // name is resolved only once below.
    List<String> configLocations = new ArrayList<String>();
    // For each format we want to collect the different configs file
    for (String aformat : formats) {
      // Travel up the Kit chain
      List<Kit> kits = KitFactory.getChain(this._kit);
      for (Kit kit : kits) {
        // Find the Document folder
        File doc = get(kit, Zone.TEMPLATE, this._webapp, FORMAT_PREFIX+aformat+"/Document");
        if (doc.exists() && doc.isDirectory()) {
          // Get the [mapping]Config.xml file names
          File[] configFiles = doc.listFiles(CONFIGS_FILTER);
          if (configFiles != null) {
            for (File f : configFiles) {
              String location = FORMAT_PREFIX+aformat+"/Document/"+f.getName();
              if (!configLocations.contains(location)) {
                configLocations.add(location);
              }
            }
          }
        }
      }
    }

    // For each config found we want to see if it exists in a different kit to use the right kit's file.
    List<File> configs = new ArrayList<File>();
    for (String location : configLocations) {
      // Each config resolves to the first kit in the chain that holds it, so an overriding kit's
      // copy is used over its parent's.
      File f = find(Zone.TEMPLATE, location);
      if (f != null) {
        configs.add(f);
      }
    }
    return configs;
  }

  /**
   * Finds the specified {@code File} for the given location, starting with the closest Kit to <code>here</code>.
   *
   * <p>If the resource cannot be found in <code>here</code> then the inheritance chain is navigated until a
   * file to match the location is found or the parent kit doesn't exist anymore.</p>
   *
   * @param location The location of the required file
   *
   *  @return The file for the resource. Returns <code>null</code> if the file can't be found.
   *
   *  @see #findFile(String, String)
   */
  public File findFile(String location) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(this._kit);
    for (Kit kit : kits) {
      // Only the template zone is searched, and the closest kit holding the file wins.
      File f = getFile(kit, this._webapp, location);
      if (f.exists()) return f;
    }
    return null;
  }

  /**
   * Finds the specified {@code File} for the given location, starting with the closest Kit to <code>here</code>.
   *
   * <p>If the resource cannot be found in <code>here</code> then the inheritance chain is navigated until a
   * file to match the location is found or the parent kit doesn't exist anymore.</p>
   *
   * @param location The location of the required file
   * @param format   The format for the directory (or null if there is no format)
   *
   * @return The file for the resource. Returns <code>null</code> if the file can't be found.
   *
   * @see #getFile(String, String)
   * @see #findFile(String)
   */
  public File findFile(String location, String format) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(this._kit);
    for (Kit kit : kits) {
      // Every kit applies the same format folder, so the format stays fixed while the kit changes.
      File f = getFile(kit, this._webapp, location, format);
      if (f.exists()) return f;
    }
    return null;
  }

  /**
   * @return The web configuration directory for this Kit. It may not exist.
   */
  public File getWebDirectory() {
    return get(Zone.WEB);
  }

  /**
   *
   * @param location The location of the required file
   *
   * @return The directory for the Web Config zone - it may or may not exist.
   *
   * @deprecated Use {@link #get(KitZone, String)} with Zone.WEB
   */
  @Deprecated
  public File getWebFile(String location) {
    return get(Zone.WEB, location);
  }

  /**
   * Gets the Zone for a specific Kit and location.
   *
   * @param kit      The Kit to use.
   * @param location The location of the resource within that kit
   *
   * @return Information about the Zone for this Kit
   */
  public static Zone getZone(Kit kit, String location) {
    // Unlike the instance method, this always uses the standard enum zones, with TEMPLATE checked
    // first.
    for (Zone z : Zone.values()) {
      if (location.startsWith(z.folder(kit))) {
        return z;
      }
    }
    return null;
  }

  /**
   * Finds the specified resource in the specified Kit.
   *
   * @param kit      The specific Kit
   * @param zone     The specific zone in that kit (usually TEMPLATE or WEB)
   * @param webapp   The web application directory (including WEB-INF)
   * @param location The location in that zone
   * @return The file or directory for the resource for the specified kit and zone.
   *         <code>null</code> if it could not be located in the supplied zone.
   */
  public static File get(Kit kit, KitZone zone, File webapp, String location) {
    // No existence check is made; the file may not exist, and Locations.toFile can return null.
    return Locations.toFile(getDirectory(kit, zone, webapp), location);
  }

  /**
   * Finds the specified resource in the closest matching Kit for this zone and location.
   * <p>If the resource cannot be found in this Kit then the inheritance chain is navigated until a
   * file to match the location is found or the parent kit doesn't exist anymore.</p>
   *
   * @param kit      The specific Kit
   * @param zone     The specific zone in that kit (usually TEMPLATE or WEB)
   * @param webapp   The web application directory (including WEB-INF)
   * @param location The location in that zone
   *
   * @return The file or directory for the resource.
   *         Returns <code>null</code> if the file or directory could not be located.
   */
  public static File find(Kit kit, KitZone zone, File webapp, String location) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(kit);
    for (Kit k : kits) {
      File f = get(k, zone, webapp, location);
      if (f.exists()) return f;
    }
    return null;
  }

  /**
   * Returns a list of the available perspectives based on the perspectival directories present
   * in the webapp.
   *
   * @param owner  The name of the owner for which perspectives should be found.
   * @param webapp The path for the application root directory
   *
   * @return the list of available perspectives.
   */
  public static Set<String> getPerspectives(final String owner, File webapp) {
    final Set<String> perspectives = new HashSet<String>();
    // The filter is used for its side effect of collecting names, and the arrays returned by
    // listFiles are discarded.
    FileFilter collector = new FileFilter() {
      @Override
      public boolean accept(File file) {
        if (!file.isDirectory()) return false;
        String name = file.getName();
        if (name.startsWith(owner+".")) {
          // The owner prefix and the dot are dropped, so for owner "acme" the directory
          // "acme.blue" adds "blue"; a directory named just "acme" adds nothing.
          perspectives.add(name.substring(owner.length()+1));
          return true;
        } else {
          return false;
        }
      }
    };

    // Collect perspectives in the Template and Web zones
    File templates = new File(webapp, Zone.TEMPLATE.folder());
    File woconfig = new File(webapp, Zone.WEB.folder());
    if (templates != null) templates.listFiles(collector);
    // The web zone folder is optional, and a name found in both zones appears once in the set.
    if (woconfig != null && woconfig.exists()) woconfig.listFiles(collector);

    return perspectives;
  }


  /**
   * Returns the directory for the specified zone of the specified Kit.
   *
   * @param kit      The specific Kit
   * @param zone     The specific zone in that kit (usually TEMPLATE or WEB)
   * @param webapp   The web application directory (including WEB-INF)
   *
   * @return the directory for the specified zone of this Kit.
   */
  public static File getDirectory(Kit kit, KitZone zone, File webapp) {
    // The zone folder begins with "/" but is still resolved under the webapp directory.
    return new File(webapp, zone.folder(kit));
  }

  /**
   * Returns the web configuration directory for a given Kit.
   *
   * @param kit    The Kit
   * @param webapp The path for the application root directory
   *
   * @return The Kit's Web Directory
   */
  public static File getWebDirectory(Kit kit, File webapp) {
    return getDirectory(kit, Zone.WEB, webapp);
  }

  /**
   * Returns the directory for owner files for the specified Kit. This directory will point to
   * the location of the owner files for the specific Kit. If you need to check inherited directories
   * then you should use the {@link #findFile} method to locate the resource.
   *
   * <p>If you need to get the web directory for organisational's kit then use the
   * {@link #getDirectory} method.
   *
   * @param kit    The Kit
   * @param webapp The path for the application root directory
   *
   * @return The Kit's Owner Directory
   */
  public static File getOwnerDirectory(Kit kit, File webapp) {
    return getDirectory(kit, Zone.TEMPLATE, webapp);
  }

  /**
   *
   * @param kit      The Kit
   * @param webapp   The path for the application root directory
   * @param location The location of the required file
   *
   * @return The file for the Owner zone - it may or may not exist.
   */
  public static File getFile(Kit kit, File webapp, String location) {
    return Locations.toFile(getOwnerDirectory(kit, webapp), location);
  }

  /**
   * Returns the directory for owner files for a given location and format.
   *
   * <p>This only returns the file for a given content type and  or a specific
   * Kit. If you need to check inherited directories then you should use
   * {@link #findFile(String, String)} method to locate the resource.
   *
   * <p>If format is not set then this is the same as {@link #getFile(Kit, File, String)}
   *
   * @param kit      The Kit
   * @param webapp   The path for the application root directory
   * @param location The location of the required file
   * @param format   The format for the directory (or null if there is no format)
   *
   * @return The located file for the specified format in the specified kit -
   *         it may or may not exist.
   */
  public static File getFile(Kit kit, File webapp, String location, String format) {
    if (format != null) {
      // PSML lives in the unprefixed "psml" folder rather than in "format-psml".
      if (isPSML(format)) {
        return Locations.toFile(
            getOwnerDirectory(kit, webapp),
            PSML_FORMAT_FOLDER+File.separator+location);
      } else {
        return Locations.toFile(
            getOwnerDirectory(kit, webapp),
            FORMAT_PREFIX+format+File.separator+location);
      }
    } else {
      return Locations.toFile(getOwnerDirectory(kit, webapp), location);
    }
  }

  /**
   * Finds the specified {@code File} for the given location and Kit.
   * If the resource cannot be found in <code>here</code> then the inheritance chain is navigated
   * until a file to match the location is found or the parent kit doesn't exist anymore.
   *
   * @param kit      The Kit
   * @param webapp   The path for the application root directory
   * @param location The location of the required file
   *
   *  @return The file for the resource. Returns <code>null</code> if the file can't be found.
   */
  public static File findFile(Kit kit, File webapp, String location) {
    // Travel up the Kit chain
    List<Kit> kits = KitFactory.getChain(kit);
    for (Kit k : kits) {
      File f = getFile(k, webapp, location);
      if (f.exists()) return f;
    }
    return null;
  }

  /**
   * Returns an unordered set of kits installed in the supplied webapp.
   *
   * @param webapp The path for the application root directory
   *
   * @return A never <code>null</code> list of kit ID.
   */
  protected static Set<String> available(File webapp) {
    Set<String> kits = new HashSet<String>();

    // Template folder
    File templates = new File(webapp, Zone.TEMPLATE.folder());
    for (File f : templates.listFiles(KIT_FILTER)) {
      kits.add(f.getName());
    }

    // woconfig folder
    File woconfig = new File(webapp, Zone.WEB.folder());
    // The web zone folder is optional, so it is scanned only when it exists.
    if (woconfig.isDirectory()) {
      for (File f : woconfig.listFiles(KIT_FILTER)) {
        kits.add(f.getName());
      }
    }
    return kits;
  }

  /**
   * Get the Kit for the specified location if found using the supplied pattern.
   *
   * @param location The location supplied
   * @param p        The pattern to be used
   *
   * @return The kit for the specified directory or <code>null</code> if this isn't a Kit resource.
   */
  private static Kit forLocation(String location, Pattern p) {
    Matcher m = p.matcher(location);
    if (m.matches()) {
      // groupCount counts the groups in the pattern, not in the match; only the "mirirel/layout"
      // pattern has none, so it maps to Kit.DEFAULT.
      if (m.groupCount() == 0) return Kit.DEFAULT;

      String g = m.group(1);
      int dot = g.indexOf('.');
      // The group starts with a dot only for the "weborganic/layout/default" pattern; ".blue"
      // gives Kit("default", "blue").
      if (dot == 0) {
        return new Kit("default", g.substring(dot+1));
      } else if (dot > 0) {
        // The split is at the first dot, so "acme.blue.x" gives Kit("acme", "blue.x").
        return new Kit(g.substring(0, dot), g.substring(dot+1));
      } else {
        // With no dot, "standard" is used as the second argument, so "acme" gives Kit("acme",
        // "standard").
        return new Kit(g, "standard");
      }
    }
    return null;
  }

  /**
   * Indicates if the specified {@code format} corresponds to PSML
   * @param format The format to check
   * @return <code>true</code> if the format is PSML;
   *         <code>false</code> otherwise.
   */
  private static boolean isPSML(String format) {
    // The match is exact and case-sensitive, so only "psml" counts as PSML.
    return PSML_FORMAT_FOLDER.equals(format);
  }
}
