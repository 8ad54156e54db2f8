/*
 * Checks the extension's top-level primitives through PrimitiveTest's helpers. Load must register
 * exactly the expected set of primitive names. Setup must reread the world and drop every
 * workspace, and regraph must redraw only the workspaces that are shown. Every primitive given an
 * unknown workspace or grapher name must fail with an ExtensionException that names it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nlogo.api.Primitive;

class ClickgraphTest extends PrimitiveTest {

  @Test
  void loadRegistersEveryPrimitive() {
    Map<String, Primitive> primitives = new HashMap<String, Primitive>();
    // The registration callback is the map's put, so each name the extension registers becomes a
    // key; a name registered twice would simply overwrite its earlier entry and go unnoticed here.
    new ClickgraphExtension().load(primitives::put);
    // Set equality fails on a missing name and on an extra one alike.
    assertEquals(new HashSet<String>(Arrays.asList("setup", "regraph", "dump-workspaces", "clear-workspaces",
        "workspace-create", "workspace-destroy", "workspace-show", "workspace-hide", "workspace-set-margin",
        "workspace-set-padding", "workspace-show-line-equations", "workspace-show-lines", "workspace-add-grapher",
        "workspace-get-grapher-names", "workspace-get-num-graphers", "grapher-show", "grapher-hide",
        "grapher-get-specs", "grapher-inboundsp", "grapher-to-patch-coord", "grapher-set-location",
        "grapher-set-background", "grapher-set-window-range", "grapher-set-size", "grapher-set-zoom",
        "grapher-show-axes", "grapher-hide-axes", "grapher-label-axes", "grapher-set-axes-color",
        "grapher-set-axes-weight", "grapher-draw-point", "grapher-draw-image", "grapher-clear-images",
        "grapher-copy-image", "grapher-set-group-equation", "grapher-dump-equations", "equation-add-custom",
        "equation-delete", "equation-delete-all", "equation-show", "equation-hide", "equation-get-value")),
        primitives.keySet());
  }


  @Test
  void setupReadsTheWorldAndClearsTheWorkspaces() throws Exception {
    // Created under the default world so that the second setup has a workspace to remove.
    call("workspace-create", "W", 1, 2);
    // 41 x 21 patches: two 18-patch squares side by side, centred across, one patch of margin.
    world(-20, 20, -10, 10, 10);
    // The world call runs setup again, and that discards W.
    assertTrue(error("workspace-get-num-graphers", "W").contains("could not find workspace"));
    call("workspace-create", "W", 1, 2);
    // Two 18-patch squares starting at x = -18.5 and x = 0.5 leave one patch between them, from
    // -0.5 to 0.5.
    assertEquals("[-18.5 9 18 18]", show("grapher-get-specs", "W1"));
    assertEquals("[0.5 9 18 18]", show("grapher-get-specs", "W2"));
    // The patch size and the world's corner place the grapher's border in the drawing.
    call("workspace-show", "W");
    // W1's left edge x = -18.5 maps to pixel (-18.5 + 20) * 10 = 15 and its top y = 9 to (10 - 9)
    // * 10 = 10, so (15, 50) lies on the left border and (15, 10) is its corner.
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 50));
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 10));
  }

  @Test
  void regraphRedrawsVisibleWorkspacesOnly() throws Exception {
    call("workspace-create", "A", 1, 1);
    call("workspace-create", "B", 1, 1);
    call("workspace-show", "A");
    Graphics2D g = drawing().createGraphics();
    // A transparent background makes clearRect blank A's border, so the white pixel checked after
    // regraph can only come from the redraw.
    g.setBackground(new Color(0, true));
    g.clearRect(0, 0, 210, 210);
    call("regraph");
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 100));
    call("workspace-hide", "A");
    call("regraph");
    // Once A is hidden, regraph leaves its border blank; B was never shown, so it draws nothing
    // there either.
    assertEquals(0, drawing().getRGB(10, 100));
  }

  @Test
  void unknownWorkspaceAndGrapherNamesAreErrors() throws Exception {
    call("workspace-create", "W", 1, 1);
    // Each entry is a primitive name followed by its inputs; the two copy-image entries put the
    // unknown name in each position in turn.
    Object[][] calls = {{"workspace-destroy", "X"}, {"workspace-show", "X"}, {"workspace-hide", "X"},
        {"workspace-set-margin", "X", "all", 1}, {"workspace-set-padding", "X", 1},
        {"workspace-show-line-equations", "X", true}, {"workspace-show-lines", "X", true},
        {"workspace-add-grapher", "X", "g", 0, 0, 1, 1}, {"workspace-get-grapher-names", "X"},
        {"workspace-get-num-graphers", "X"}, {"grapher-show", "X"}, {"grapher-hide", "X"},
        {"grapher-get-specs", "X"}, {"grapher-inboundsp", "X", 0, 0}, {"grapher-to-patch-coord", "X", 0, 0},
        {"grapher-set-location", "X", 0, 0}, {"grapher-set-size", "X", 1, 1}, {"grapher-set-background", "X", "red"},
        {"grapher-set-zoom", "X", 1}, {"grapher-set-window-range", "X", list(-1, 1, 1, -1, 1, 1)},
        {"grapher-show-axes", "X", true}, {"grapher-hide-axes", "X"}, {"grapher-label-axes", "X", true},
        {"grapher-set-axes-color", "X", "red"}, {"grapher-set-axes-weight", "X", 1}, {"grapher-draw-point", "X", 0, 0, 1},
        {"grapher-draw-image", "X", "file:a.jpg"}, {"grapher-clear-images", "X"}, {"grapher-copy-image", "X", "W"},
        {"grapher-copy-image", "W", "X"}, {"grapher-set-group-equation", "X", "G", "y"}, {"grapher-dump-equations", "X"},
        {"equation-add-custom", "X", "e", "x", "red", "thin"}, {"equation-show", "X", "e"}, {"equation-hide", "X", "e"},
        {"equation-delete", "X", "e"}, {"equation-delete-all", "X"}};
    for (Object[] c : calls) {
      // Call turns the Integer inputs into Doubles, as NetLogo would pass them.
      String message = error((String) c[0], Arrays.copyOfRange(c, 1, c.length));
      // Both words are required because the messages vary between "could not find" and "unable to
      // find"; the message also serves as the failure text.
      assertTrue(message.contains("find") && message.contains("X"), message);
    }
  }
}
