package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests how a kit is identified.
 */
public class KitTest {

  /**
   * A kit is identified by its ID or by its owner and perspective, always as the same instance.
   */
  @Test
  public void testGetKit() {
    Kit kit = KitFactory.getKit("acme.mobile");
    assertEquals("acme", kit.owner());
    assertEquals("mobile", kit.perspective());
    // Both forms return the same cached instance, not just an equal one.
    assertSame(kit, KitFactory.getKit("acme", "mobile"));
    assertSame(kit, KitFactory.getKit("acme.mobile"));
    // The ID default yields the Kit.DEFAULT constant itself.
    assertSame(Kit.DEFAULT, KitFactory.getKit("default"));
  }

  /**
   * An invalid ID is refused.
   */
  @Test(expected = IllegalArgumentException.class)
  public void testGetKitInvalid() {
    KitFactory.getKit("bad id!");
  }

  /**
   * The ID is the owner alone for the standard perspective only; every kit of the default owner is a default kit.
   */
  @Test
  public void testIds() {
    // Kits built directly are compared only through their IDs here.
    Kit acme = new Kit("acme");
    assertEquals("acme", acme.id());
    assertTrue(acme.isStandard());
    assertFalse(acme.isDefault());
    Kit mobile = new Kit("default", "mobile");
    assertEquals("default.mobile", mobile.id());
    // The static form gives the same ID as an instance would.
    assertEquals("default.mobile", Kit.id("default", "mobile"));
    assertFalse(mobile.isStandard());
    assertTrue(mobile.isDefault());
    assertEquals("default", Kit.DEFAULT.id());
    // A null owner counts as the default owner.
    assertTrue(Kit.isDefault(null));
  }

  /**
   * An ID is an owner name, optionally followed by one dot and a perspective name.
   */
  @Test
  public void testIsValidID() {
    assertTrue(Kit.isValidID("acme"));
    // Hyphens, underscores and digits are allowed.
    assertTrue(Kit.isValidID("my-kit_2.mobile"));
    assertFalse(Kit.isValidID(null));
    assertFalse(Kit.isValidID(""));
    assertFalse(Kit.isValidID("acme mobile"));
    // An empty owner is not a valid ID, although forLocation maps the folder .mobile to
    // default.mobile.
    assertFalse(Kit.isValidID(".mobile"));
    // Only one dot is allowed.
    assertFalse(Kit.isValidID("acme.mobile.x"));
    assertFalse(Kit.isValidID("acme."));
  }

}
