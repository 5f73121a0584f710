package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Tests the inheritance chain, the kit of a location and the kits installed in a webapp.
 */
public class KitFactoryTest {

  /**
   * Resets the custom owner.
   */
  @After
  public void resetCustom() {
    KitFactory.setCustom(null);
  }

  /**
   * A kit inherits from its owner's standard kit, the custom owner's kits, then the default kits.
   */
  @Test
  public void testGetChain() {
    assertEquals(Arrays.asList("x.mobile", "x", "default.mobile", "default"), chain("x.mobile"));
    KitFactory.setCustom("corp");
    assertEquals(Arrays.asList("x.mobile", "x", "corp.mobile", "corp", "default.mobile", "default"), chain("x.mobile"));
    assertEquals(Arrays.asList("corp.mobile", "corp", "default.mobile", "default"), chain("corp.mobile"));
    assertEquals(Arrays.asList("default"), chain("default"));
    assertEquals(Arrays.asList("default.mobile", "default"), chain("default.mobile"));
  }

  /**
   * Returns the IDs of the chain of the specified kit.
   *
   * @param id The ID of the kit.
   *
   * @return The IDs of its chain.
   */
  private static List<String> chain(String id) {
    List<String> ids = new ArrayList<String>();
    for (Kit kit : KitFactory.getChain(KitFactory.getKit(id))) {
      ids.add(kit.id());
    }
    return ids;
  }

}
