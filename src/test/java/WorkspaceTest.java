/*
 * Checks workspace primitives against a 21 x 21 world, 10 pixels a patch. It covers the grid of
 * square graphers that create lays out, destroy and clear-workspaces, and which graphers show,
 * hide and regraph draw. It also covers margins and padding with their limits, added graphers,
 * show-lines and show-line-equations, and the dump output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class WorkspaceTest extends PrimitiveTest {

  @Test
  void createLaysOutANumberedGridOfSquares() throws Exception {
    call("workspace-create", "W", 2, 2);
    // Graphers are numbered row by row, so W2 is right of W1 and W3 below it.
    assertEquals("[\"W1\" \"W2\" \"W3\" \"W4\"]", show("workspace-get-grapher-names", "W"));
    // Four 8-patch squares, one patch of margin and half a patch of padding round each.
    assertEquals("[-8.5 8.5 8 8]", show("grapher-get-specs", "W1"));
    assertEquals("[0.5 8.5 8 8]", show("grapher-get-specs", "W2"));
    assertEquals("[-8.5 -0.5 8 8]", show("grapher-get-specs", "W3"));
    // Workspace names are unique, so a second create of W fails whatever its size.
    assertTrue(error("workspace-create", "W", 1, 1).contains("already a Workspace named 'W'"));
    // A 1 x 1 workspace's grapher takes the workspace's own name.
    call("workspace-create", "S", 1, 1);
    assertEquals("[\"S\"]", show("workspace-get-grapher-names", "S"));
    // Here the single square takes the full 18 patches between the one-patch margins.
    assertEquals("[-9 9 18 18]", show("grapher-get-specs", "S"));
  }

  @Test
  void destroyRemovesTheWorkspaceAndItsGraphers() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("workspace-destroy", "W");
    assertTrue(error("workspace-show", "W").contains("unable to find workspace"));
    assertTrue(error("grapher-get-specs", "W2").contains("could not find grapher"));
    assertTrue(error("equation-add-custom", "W1", "e", "x", "red", "thin").contains("unable to find grapher"));
    // A new workspace of the same name is not shadowed by the old graphers.
    call("workspace-create", "W", 2, 2);
    // The new W1 is the 2 x 2 grid's top-left square, not the old 1 x 2 one whose top was at y =
    // 4.
    assertEquals("[-8.5 8.5 8 8]", show("grapher-get-specs", "W1"));
  }

  @Test
  void clearWorkspaces() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("clear-workspaces");
    assertTrue(error("workspace-get-num-graphers", "W").contains("could not find workspace"));
    assertTrue(error("grapher-show", "W1").contains("unable to find grapher"));
  }

  @Test
  void showAndHideEraseAndRedraw() throws Exception {
    call("workspace-create", "A", 1, 1);
    call("workspace-create", "B", 1, 2);
    call("workspace-show", "A");
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 100));
    call("workspace-show", "B");
    // Showing B erases the whole drawing and draws B alone, so A's border at column 10 is gone
    // though A was never hidden.
    assertEquals(0, drawing().getRGB(10, 100));
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 70));
    call("workspace-hide", "B");
    assertEquals(0, count(Color.WHITE));
    call("regraph");
    // Regraph draws A, which is still shown, and not B; (15, 70), B's border before, now lies
    // inside A's black window.
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 100));
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(15, 70));
  }

  @Test
  void marginSpecsOfAnyCaseSetTheirSides() throws Exception {
    call("workspace-create", "W", 1, 1);
    call("workspace-set-margin", "W", "all", 0);
    assertEquals("[-10 10 20 20]", show("grapher-get-specs", "W"));
    call("workspace-set-margin", "W", "TOP", 4);
    // Top 4 moves the top to 6 and leaves 16 patches of height; the grapher stays square, so it is
    // 16 wide and centred at -8..8.
    assertEquals("[-8 6 16 16]", show("grapher-get-specs", "W"));
    call("workspace-set-margin", "W", "Horizontal", 6);
    // Left and right 6 leave 8 patches across; the 8-patch square is centred in the 16 patches
    // between 6 and -10, running from 2 down to -6.
    assertEquals("[-4 2 8 8]", show("grapher-get-specs", "W"));
    call("workspace-set-margin", "W", "vertical", 2);
    // Top and bottom 2 leave 16 patches of height, so the square is centred at 4..-4 while left
    // and right stay at 6.
    assertEquals("[-4 4 8 8]", show("grapher-get-specs", "W"));
    call("workspace-set-padding", "W", 2);
    assertEquals("[-2 2 5 5]", show("grapher-get-specs", "W"));
  }

  @Test
  void marginAndPaddingAreChecked() throws Exception {
    call("workspace-create", "W", 1, 1);
    assertTrue(error("workspace-set-margin", "W", "middle", 1).contains("invalid margin-specification 'middle'"));
    assertTrue(error("workspace-set-margin", "W", "left", 31).contains("between 0 and 30"));
    assertTrue(error("workspace-set-margin", "W", "left", -1).contains("between 0 and 30"));
    assertTrue(error("workspace-set-padding", "W", 10.5).contains("between 0.0 and 10.0"));
    assertTrue(error("workspace-set-padding", "W", -0.5).contains("between 0.0 and 10.0"));
    // Refused settings leave the layout as it was.
    assertEquals("[-9 9 18 18]", show("grapher-get-specs", "W"));
    // Both limits are inclusive: margin 30 and padding 10 are accepted.
    call("workspace-set-margin", "W", "all", 30);
    call("workspace-set-padding", "W", 10);
  }

  @Test
  void addGrapher() throws Exception {
    call("workspace-create", "W", 1, 1);
    call("workspace-add-grapher", "W", "free", 1, 2, 3, 4);
    assertEquals("[1 2 3 4]", show("grapher-get-specs", "free"));
    assertTrue(error("workspace-add-grapher", "W", "free", 0, 0, 1, 1).contains("already a grapher named free"));
  }

  @Test
  void namesInOrderAndTheGridsCount() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("workspace-add-grapher", "W", "free", 1, 2, 3, 4);
    assertEquals("[\"W1\" \"W2\" \"free\"]", show("workspace-get-grapher-names", "W"));
    // The count is 2, the grid's graphers only, though the names also list the added one.
    assertEquals("2", show("workspace-get-num-graphers", "W"));
  }

  @Test
  void showLines() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("workspace-show", "W");
    call("equation-add-custom", "W1", "a", "x", "red", "thick");
    call("equation-add-custom", "W2", "b", "-x", "red", "thick");
    call("workspace-show-lines", "W", false);
    assertEquals(0, count(RED));
    call("workspace-show-lines", "W", true);
    // W1 spans columns 15..95 and W2 spans 105..185, so each side of column 105 holds one
    // grapher's line.
    assertTrue(count(RED, 0, 0, 105, 210) > 100 && count(RED, 105, 0, 210, 210) > 100);
  }

  @Test
  void showLineEquations() throws Exception {
    call("workspace-create", "W", 1, 1);
    call("workspace-set-margin", "W", "top", 5);
    call("workspace-show", "W");
    // The grapher's top is at patch y 5: the green text sits a patch above it, the yellow three.
    call("grapher-set-group-equation", "W", "G", "y = 2x");
    call("grapher-set-group-equation", "W", "Y", "y = x");
    call("workspace-show-line-equations", "W", true);
    // The top margin of 5 puts the grapher's top at row 50, so the green text sits near row 40 and
    // the yellow near row 20, each in its line colour.
    assertTrue(count(new Color(89, 176, 60), 100, 25, 170, 45) > 5);
    assertTrue(count(new Color(237, 237, 47), 100, 5, 170, 25) > 5);
    call("workspace-show-line-equations", "W", false);
    assertEquals(0, count(new Color(89, 176, 60)) + count(new Color(237, 237, 47)));
    // R is refused as an equation colour.
    assertTrue(error("grapher-set-group-equation", "W", "R", "y").contains("invalid equation color: R"));
  }

  @Test
  void dumps() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("equation-add-custom", "W1", "e", "x/2", "red", "thin");
    String workspaces = stdout(() -> call("dump-workspaces"));
    // W2's position 0.5,4.0 is its top-left corner in patches.
    assertTrue(workspaces.contains("W is 1 rows x 2 cols") && workspaces.contains("W2 pos: 0.5,4.0"), workspaces);
    String equations = stdout(() -> call("grapher-dump-equations", "W1"));
    assertTrue(equations.contains("--- Equation: e") && equations.contains("expression: x/2"), equations);
    call("clear-workspaces");
    assertTrue(stdout(() -> call("dump-workspaces")).contains("WorkspaceList is EMPTY!"));
  }
}
