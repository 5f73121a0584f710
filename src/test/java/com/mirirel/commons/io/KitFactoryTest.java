package com.mirirel.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Tests the inheritance chain, the kit of a location and the kits installed in a webapp.
 */
public class KitFactoryTest {

  /**
   * The folder in which the webapp is built.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Resets the custom owner.
   */
  @After
  public void resetCustom() {
    // The custom owner is static state shared by every test. Without the reset, the first chain in
    // testGetChain would depend on test order.
    KitFactory.setCustom(null);
  }

  /**
   * A kit inherits from its owner's standard kit, the custom owner's kits, then the default kits.
   */
  @Test
  public void testGetChain() {
    assertEquals(Arrays.asList("x.mobile", "x", "default.mobile", "default"), chain("x.mobile"));
    KitFactory.setCustom("corp");
    // The order is the kit itself, its owner's standard kit, the custom owner's same perspective
    // and standard kit, then the default kits.
    assertEquals(Arrays.asList("x.mobile", "x", "corp.mobile", "corp", "default.mobile", "default"), chain("x.mobile"));
    // When the kit's owner is the custom owner, its kits are not repeated in the chain.
    assertEquals(Arrays.asList("corp.mobile", "corp", "default.mobile", "default"), chain("corp.mobile"));
    assertEquals(Arrays.asList("default"), chain("default"));
    assertEquals(Arrays.asList("default.mobile", "default"), chain("default.mobile"));
  }

  /**
   * The kit of a location is named by its folder in either zone; a location of no kit has none.
   */
  @Test
  public void testForLocation() {
    assertEquals("acme.mobile", KitFactory.forLocation("/WEB-INF/template/acme.mobile/x.xsl").id());
    assertEquals("acme", KitFactory.forLocation("/woconfig/acme/x.css").id());
    // Without a leading slash, the location is still read. An empty owner, as in .mobile, maps to
    // the default owner.
    assertEquals("default.mobile", KitFactory.forLocation("woconfig/.mobile/x.css").id());
    // /mirirel is the web zone of the default kit.
    assertSame(Kit.DEFAULT, KitFactory.forLocation("/mirirel/x"));
    assertNull(KitFactory.forLocation("/other/x"));
    assertNull(KitFactory.forLocation(null));
    assertEquals("acme.mobile", KitResources.forLocation("/WEB-INF/template/acme.mobile/x.xsl").id());
    assertEquals("acme", KitResources.forLocation("/woconfig/acme/x.css").id());
    assertEquals("default.mobile", KitResources.forLocation("/WEB-INF/template/.mobile/x.xsl").id());
    assertEquals("default.mobile", KitResources.forLocation("/weborganic/layout/default.mobile/x").id());
    assertSame(Kit.DEFAULT, KitResources.forLocation("/mirirel/layout/x"));
    assertNull(KitResources.forLocation("/other/x"));
  }

  /**
   * The kits installed are the valid, visible folders of both zones.
   */
  @Test
  public void testAvailable() {
    File webapp = this.folder.getRoot();
    // .svn is hidden and "bad id" is not a valid ID, so neither may appear among the kits.
    for (String dir : new String[] {"acme", "acme.mobile", "default", ".svn", "bad id"}) {
      new File(webapp, "WEB-INF/template/" + dir).mkdirs();
    }
    new File(webapp, "woconfig/beta.print").mkdirs();
    Set<String> ids = new HashSet<String>();
    for (Kit kit : KitFactory.available(webapp)) {
      ids.add(kit.id());
    }
    assertEquals(new HashSet<String>(Arrays.asList("acme", "acme.mobile", "default", "beta.print")), ids);
    // The perspectives of an owner come from its kit folders in either zone: acme.mobile under
    // template, beta.print under woconfig.
    assertEquals(Collections.singleton("mobile"), KitResources.getPerspectives("acme", webapp));
    assertEquals(Collections.singleton("print"), KitResources.getPerspectives("beta", webapp));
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
