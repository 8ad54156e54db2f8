import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;

import org.junit.jupiter.api.Test;

class ClickgraphTest extends PrimitiveTest {

  @Test
  void setupReadsTheWorldAndClearsTheWorkspaces() throws Exception {
    call("workspace-create", "W", 1, 2);
    // 41 x 21 patches: two 18-patch squares side by side, centred across, one patch of margin.
    world(-20, 20, -10, 10, 10);
    assertTrue(error("workspace-get-num-graphers", "W").contains("could not find workspace"));
    call("workspace-create", "W", 1, 2);
    assertEquals("[-18.5 9 18 18]", show("grapher-get-specs", "W1"));
    assertEquals("[0.5 9 18 18]", show("grapher-get-specs", "W2"));
    // The patch size and the world's corner place the grapher's border in the drawing.
    call("workspace-show", "W");
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 50));
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 10));
  }

  @Test
  void regraphRedrawsVisibleWorkspacesOnly() throws Exception {
    call("workspace-create", "A", 1, 1);
    call("workspace-create", "B", 1, 1);
    call("workspace-show", "A");
    Graphics2D g = drawing().createGraphics();
    g.setBackground(new Color(0, true));
    g.clearRect(0, 0, 210, 210);
    call("regraph");
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 100));
    call("workspace-hide", "A");
    call("regraph");
    assertEquals(0, drawing().getRGB(10, 100));
  }
}
