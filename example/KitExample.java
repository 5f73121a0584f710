import java.io.File;

import com.mirirel.commons.io.Kit;
import com.mirirel.commons.io.KitFactory;
import com.mirirel.commons.io.KitPacker;
import com.mirirel.commons.io.KitResources;

/**
 * Uses the library as a web application would: lists the kits of a webapp, shows the chain of one kit and where a
 * template location resolves for it, then packs that kit into <code>&lt;kit id&gt;.jar</code> in the current folder.
 *
 * <p>Arguments: <code>&lt;webapp folder&gt; &lt;kit id&gt; &lt;template location&gt;</code>
 */
public final class KitExample {

  /**
   * Private constructor: only {@link #main(String[])} is used.
   */
  private KitExample() {
  }

  /**
   * Runs the example.
   *
   * @param args The webapp folder, the kit ID and the template location.
   *
   * @throws Exception If the kit cannot be read or packed.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.err.println("Usage: KitExample <webapp folder> <kit id> <template location>");
      System.exit(1);
    }
    File webapp = new File(args[0]);
    System.out.println("Available kits: " + KitFactory.available(webapp));
    Kit kit = KitFactory.getKit(args[1]);
    System.out.println("Chain of " + kit + ": " + KitFactory.getChain(kit));
    File file = new KitResources(kit, webapp).findFile(args[2]);
    System.out.println(args[2] + ": " + (file != null ? file.getPath() : "not found"));
    File pack = new File(kit.id() + ".jar");
    new KitPacker(webapp).pack(kit, pack);
    System.out.println("Packed " + pack + ", kit pack: " + KitPacker.isKitPack(pack));
  }

}
