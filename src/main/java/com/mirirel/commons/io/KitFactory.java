package com.mirirel.commons.io;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A factory of kit to ensure that a kit identified by its unique ID returns the same kit during the entire session.
 *
 */
public final class KitFactory {

  /**
   * Private constructor as this is a utility class.
   */
  private KitFactory() {
  }

  /**
   * All cached kits.
   */
  private static final Map<String, Kit> KITS = new Hashtable<String, Kit>();

  static {
    // Seeds the cache so looking up the default ID always returns this same instance.
    KITS.put(Kit.DEFAULT.id(), Kit.DEFAULT);
  }

  /**
   * Tells the kit factory the name of the custom  kit to use when looking for resources.
   */
  private static String custom = null;

  /**
   * Returns the correct Kit for the supplied ID.
   *
   * @param value The unique identifier.
   *
   * @return The corresponding kit.
   */
  public static Kit getKit(final String value) {
    if (value == null) return null;
    Kit kit = KITS.get(value);
    if (kit == null) {
      // Check if value is Valid ID
      if (!Kit.isValidID(value)) throw new IllegalArgumentException("Invalid Kit ID: "+value);
      int dot = value.indexOf('.');
      // Splits at the first dot. For example, "acme.blue" gives owner "acme" and perspective
      // "blue", and "acme.x.y" gives perspective "x.y".
      kit = dot < 0 ? new Kit(value) : new Kit(value.substring(0, dot).intern(), value.substring(dot + 1).intern());
      KITS.put(value, kit);
    }
    return kit;
  }

  /**
   * Returns the correct Kit for the supplied "owner" and "perspective".
   *
   * @param owner       The name of the owner of the Factory.
   * @param perspective The nae of the perspective to which it belongs.
   *
   * @return The corresponding kit.
   */
  public static Kit getKit(final String owner, final String perspective) {
    Kit kit = KITS.get(Kit.id(owner, perspective));
    if (kit == null) {
      // A null owner or perspective throws NullPointerException at intern().
      kit = new Kit(owner.intern(), perspective.intern());
      KITS.put(kit.id(), kit);
    }
    return kit;
  }

  /**
   * Returns a list of all kits available in the specified webapp.
   *
   * @param webapp The location of the webapp directory.
   *
   * @return A collection of kits (possibly empty).
   */
  public static Collection<Kit> available(File webapp) {
    Collection<Kit> available = new ArrayList<Kit>();
    Set<String> ids = KitResources.available(webapp);
    for (String id : ids) {
      // Throws IllegalArgumentException if any listed ID is not a valid kit ID.
      available.add(getKit(id));
    }
    return available;
  }

  /**
   * Suggests the most probable chain of kits to use for a resource.
   *
   * @param kit         The kit to get the chain from. If its <code>owner == 'default'</code> and it's perspective
   *                    is <code>'standard'</code>, only the {@link Kit#DEFAULT default Kit} will be returned.
   *
   * @return The chain of kits to try. The first kit to contain the resource should be used.
   *
   * @throws NullPointerException If the specified kit is null
   */
  public static List<Kit> getChain(Kit kit) {
    // For a kit "acme.blue" that is neither standard nor default, with custom "corp", the order is
    // acme.blue, acme.standard, corp.blue, corp.standard, default.blue, default.standard.
    List<Kit> chain = new ArrayList<Kit>();
    // Kit inherits from its own standard
    chain.add(kit);
    if (!kit.isStandard()) {
      chain.add(getKit(kit.owner(), "standard"));
    }
    // Not in the default library, so continue from there
    if (!kit.isDefault()) {
      // When the kit's owner is the custom kit, its entries are already in the chain from the two
      // steps above.
      if (!Kit.isDefault(custom)
           // kit is different from custom
           && !kit.owner().equals(custom)) {
        // Inherits from custom standard
        // unless kit is already standard
        if (!kit.isStandard()) {
          chain.add(getKit(custom, kit.perspective()));
        }
        chain.add(getKit(custom, "standard"));
      }
      // Inherit from default standard
      // unless kit is already standard
      if (!kit.isStandard()) {
        chain.add(getKit("default", kit.perspective()));
      }
      chain.add(getKit("default", "standard"));
    }
    return chain;
  }

  /**
   * Sets the custom Kit to use when searching for resources.
   *
   * @param folder the name of the custom Kit.
   */
  public static void setCustom(String folder) {
    // Static state shared by every caller; it changes the chain returned by all later getChain
    // calls.
    custom = folder;
  }

  /**
   * Returns a Kit for the specified resource location.
   *
   * <p>This implementation:
   * <ul>
   *   <li>Identifies the kit in the template resource for this location.
   *   <li>It will always return a kit if the location is for an Woconfig resource (including those where the location
   *       only contains the eventual kit).
   * </ul>
   *
   * <p>This method will return <code>null</code> if the location is <code>null</code>:
   *
   * @param location The location for a template resource.
   *
   * @return The given Kit or <code>null</code> if it cannot be determined
   */
  public static Kit forLocation(String location) {
    if (location == null) return null;
    // Check for location in template
    Pattern p1 = Pattern.compile("/?WEB-INF/template/([^/]+)/.*");
    // Check for location in woconfig
    Pattern p2 = Pattern.compile("/?woconfig/([^/]+)/.*");
    // location for resource in mirirel
    Pattern p3 = Pattern.compile("/?mirirel/.*");
    // try each pattern in order
    for (Pattern p : new Pattern[] { p1, p2, p3 }) {
      Kit kit = forLocation(location, p);
      if (kit != null) return kit;
    }
    return null;
  }

  /**
   * Returns a Kit for the specified resource location using the specified pattern.
   *
   * @param location The location for a template resource.
   * @param p        A Pattern to try matching.
   *
   * @return The Kit suggested by the pattern, or <code>null</code> if it the location does not match.
   */
  private static Kit forLocation(String location, Pattern p) {
    Matcher m = p.matcher(location);
    if (m.matches()) {
      // pattern without a specific kit
      if (m.groupCount() == 0) {
        // Only the pattern for locations under mirirel has no group, so such locations map to the
        // default kit.
        return Kit.DEFAULT;
      }
      String g = m.group(1);
      int dot = g.indexOf('.');
      // ".blue" gives default.blue, "acme.blue" gives acme.blue, and "acme" gives acme.standard.
      // These kits are built directly, not taken from the cache, so they need not be the instances
      // getKit returns.
      if (dot == 0) {
        // Format: .name
        return new Kit("default", g.substring(dot + 1));
      } else if (dot > 0) {
        // Format: owner.name
        return new Kit(g.substring(0, dot), g.substring(dot + 1));
      } else {
        // No name
        return new Kit(g, "standard");
      }
    } else {
      return null;
    }
  }

}
