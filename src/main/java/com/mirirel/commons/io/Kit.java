package com.mirirel.commons.io;

import java.util.regex.Pattern;

/**
 * A kit: the resources of an owner for a perspective.
 *
 * <p>Its ID is the owner alone for the <code>standard</code> perspective, <code>owner.perspective</code> otherwise;
 * it names the kit's folder in each zone.
 *
 * <p>Use the {@link KitFactory} to get the same instance for the same ID.
 */
public final class Kit {

  /**
   * The name of the default owner.
   */
  private static final String DEFAULT_OWNER = "default";

  /**
   * The name of the standard perspective.
   */
  private static final String STANDARD_PERSPECTIVE = "standard";

  /**
   * A valid kit ID: an owner name, optionally followed by a dot and a perspective name.
   */
  private static final Pattern VALID_ID = Pattern.compile("[\\w\\-]+(\\.[\\w\\-]+)?");

  /**
   * The default kit: the default owner for the standard perspective.
   */
  public static final Kit DEFAULT = new Kit(DEFAULT_OWNER, STANDARD_PERSPECTIVE);

  /**
   * The name of the owner.
   */
  private final String _owner;

  /**
   * The name of the perspective.
   */
  private final String _perspective;

  /**
   * Creates the kit of the specified owner for the standard perspective.
   *
   * @param owner The name of the owner.
   */
  public Kit(String owner) {
    this(owner, STANDARD_PERSPECTIVE);
  }

  /**
   * Creates the kit of the specified owner for the specified perspective.
   *
   * @param owner       The name of the owner.
   * @param perspective The name of the perspective.
   */
  public Kit(String owner, String perspective) {
    this._owner = owner;
    this._perspective = perspective;
  }

  /**
   * @return The name of the owner.
   */
  public String owner() {
    return this._owner;
  }

  /**
   * @return The name of the perspective.
   */
  public String perspective() {
    return this._perspective;
  }

  /**
   * @return The ID of this kit.
   */
  public String id() {
    return id(this._owner, this._perspective);
  }

  /**
   * Returns the ID of the kit of the specified owner and perspective.
   *
   * @param owner       The name of the owner.
   * @param perspective The name of the perspective.
   *
   * @return The owner for the standard perspective; <code>owner.perspective</code> otherwise.
   */
  public static String id(String owner, String perspective) {
    return STANDARD_PERSPECTIVE.equals(perspective)? owner : owner+'.'+perspective;
  }

  /**
   * @return <code>true</code> if this kit is for the standard perspective.
   */
  public boolean isStandard() {
    return STANDARD_PERSPECTIVE.equals(this._perspective);
  }

  /**
   * @return <code>true</code> if this kit belongs to the default owner, whatever its perspective.
   */
  public boolean isDefault() {
    return isDefault(this._owner);
  }

  /**
   * Indicates whether the specified owner is the default owner.
   *
   * @param owner The name of the owner (may be <code>null</code>).
   *
   * @return <code>true</code> if the owner is <code>null</code> or the default owner.
   */
  public static boolean isDefault(String owner) {
    return owner == null || DEFAULT_OWNER.equals(owner);
  }

  /**
   * Indicates whether the specified text is a valid kit ID.
   *
   * <p>An owner name, optionally followed by a dot and a perspective name; each name is made of letters,
   * digits, <code>_</code> or <code>-</code>.
   *
   * @param id The text to check (may be <code>null</code>).
   *
   * @return <code>true</code> if it is a valid kit ID.
   */
  public static boolean isValidID(String id) {
    return id != null && VALID_ID.matcher(id).matches();
  }

  /**
   * @return The ID of this kit.
   */
  @Override
  public String toString() {
    return id();
  }

}
