/*
 * Checks equations drawn on one shown grapher by counting coloured pixels in boxes of the drawing.
 * Equations are added, replaced, deleted, shown and hidden, and drawn with thin and thick strokes
 * and both fill styles. It also covers an expression that fails and equation-get-value's input
 * checks. The Equation methods floatExpression and line_intersect are called directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EquationTest extends PrimitiveTest {

  /** One shown grapher G spanning pixels 10..190, over -10..10 both ways: y = 5 is pixel row 55. */
  @BeforeEach
  void shownGrapher() throws Exception {
    call("workspace-create", "G", 1, 1);
    call("workspace-show", "G");
  }

  @Test
  void addDeleteAndRevive() throws Exception {
    // At 9 pixels a unit about pixel 100, the box at columns 20..50 and rows 150..180 is about x
    // -8.9..-5.6 and y -5.6..-8.9, on y = x in the bottom left; rows 20..50 mirror it in the top
    // left.
    call("equation-add-custom", "G", "e", "x", "red", "thick");
    // y = x runs from the bottom left to the top right.
    assertTrue(count(RED, 20, 150, 50, 180) > 20 && count(RED, 20, 20, 50, 50) == 0);
    // Adding the name again updates the equation.
    call("equation-add-custom", "G", "e", "-x", "red", "thick");
    // The second add with name e replaced the first rather than adding a second curve, so only -x
    // is drawn.
    assertTrue(count(RED, 20, 150, 50, 180) == 0 && count(RED, 20, 20, 50, 50) > 20);
    call("equation-delete", "G", "e");
    call("regraph");
    assertEquals(0, count(RED));
    // A deleted name can be added again, and the dump then counts it once.
    call("equation-add-custom", "G", "e", "-x", "red", "thick");
    assertTrue(count(RED) > 100);
    String dump = stdout(() -> call("grapher-dump-equations", "G"));
    assertTrue(dump.contains("has 1 equations"), dump);
    call("equation-delete-all", "G");
    call("regraph");
    assertEquals(0, count(RED));
    assertTrue(stdout(() -> call("grapher-dump-equations", "G")).contains("has 0 equations"));
  }

  @Test
  void showAndHide() throws Exception {
    call("equation-add-custom", "G", "e", "x", "red", "thick");
    assertTrue(count(RED) > 100);
    call("equation-hide", "G", "e");
    // Hiding removes the curve from the drawing without a regraph call, and showing puts it back.
    assertEquals(0, count(RED));
    call("equation-show", "G", "e");
    assertTrue(count(RED) > 100);
    assertTrue(error("equation-show", "G", "f").contains("unable to find equation named 'f'"));
    assertTrue(error("equation-hide", "G", "f").contains("unable to find equation named 'f'"));
  }

  @Test
  void thickAndThinLines() throws Exception {
    // Style names tolerate capitals and surrounding spaces, so "Thin " still draws.
    call("equation-add-custom", "G", "e", "5", "red", "Thin ");
    // y = 5 is row 55, so when thin, each of the 70 columns from 20 to 90 within rows 50..60 holds
    // one or two red pixels.
    int thin = count(RED, 20, 50, 90, 60);
    call("equation-add-custom", "G", "e", "5", "red", "thick");
    int thick = count(RED, 20, 50, 90, 60);
    // Thick must cover at least three rows in each of the same 70 columns.
    assertTrue(thin >= 70 && thin <= 140 && thick >= 3 * 70, thin + " " + thick);
  }

  /** Below y = x fills the bottom right of the window, above it the top left. */
  void assertFills() {
    // Pixels 130..185 are about x 3.3..9.4 and y -3.3..-9.4, all below y = x; the box 15..70 lies
    // the same distance above it.
    assertTrue(count(BLUE, 130, 130, 185, 185) > 100 && count(BLUE, 15, 15, 70, 70) == 0);
    assertTrue(count(RED, 15, 15, 70, 70) > 100 && count(RED, 130, 130, 185, 185) == 0);
  }

  @Test
  void belowAndAboveFillTheirSideSampledOrNot() throws Exception {
    // Equations alternate between the sampled fill (first, third...) and the scan-line fill.
    call("equation-add-custom", "G", "b", "x", "blue", "below");
    call("equation-add-custom", "G", "a", "x", "red", "above");
    assertFills();
    call("equation-delete-all", "G");
    // The hidden pad equation shifts b and a one place along, so each gets the other fill method
    // from the first round.
    call("equation-add-custom", "G", "pad", "0", "white", "thin");
    call("equation-hide", "G", "pad");
    call("equation-add-custom", "G", "b", "x", "blue", "below");
    call("equation-add-custom", "G", "a", "x", "red", "above");
    assertFills();
  }

  @Test
  void anExpressionThatFailsDrawsItsError() throws Exception {
    call("equation-add-custom", "G", "ok", "x", "blue", "thin");
    call("equation-add-custom", "G", "bad", "x +* 2", "red", "thin");
    // "Fn 2 Error: x +* 2" starts two patches in from the window's left, five below its top.
    assertTrue(count(RED, 30, 45, 150, 65) > 20);
    // Nothing red lies below row 65, so the bad expression draws no curve, and the good equation
    // is still drawn in blue.
    assertEquals(0, count(RED, 0, 65, 210, 210));
    assertTrue(count(BLUE) > 50);
  }

  @Test
  void getValueReadsItsInputsAndReportsItsError() throws Exception {
    // 3.7 is reported as number 3, so the number input loses its fraction before it is echoed in
    // the error.
    assertTrue(error("equation-get-value", "G", "e", 3.7, 4).endsWith("number= 3 x = 4"));
    assertTrue(error("equation-get-value", "G", "e", "three", 4).contains("expected a number"));
  }

  @Test
  void floatExpressionMakesEveryIntegerLiteralFloating() {
    // Integer literals gain ".0" and a bare ".5" gains a leading 0, but x/2, which has no decimal
    // literal, comes back unchanged.
    assertEquals("x/2.0+1.5", new Equation("e", "x/2+1.5", "red", "thin").floatExpression());
    assertEquals("0.5*x-3.0*x", new Equation("e", ".5*x-3*x", "red", "thin").floatExpression());
    assertEquals("x/2", new Equation("e", "x/2", "red", "thin").floatExpression());
  }

  @Test
  void lineIntersect() {
    Equation eq = new Equation("e", "x", "red", "thin");
    Line2D.Double diagonal = new Line2D.Double(-1, -1, 1, 1);
    Point2D.Double p = eq.line_intersect(diagonal, new Line2D.Double(-1, 0.5, 1, 0.5));
    // The diagonal from (-1, -1) to (1, 1) meets y = 0.5 at x = 0.5.
    assertEquals(new Point2D.Double(0.5, 0.5), p);
    // Past the end of the second segment, past the end of the first, parallel.
    assertNull(eq.line_intersect(diagonal, new Line2D.Double(-1, 0.5, 0, 0.5)));
    // These lines cross at (3, 3), beyond the diagonal's end at (1, 1).
    assertNull(eq.line_intersect(diagonal, new Line2D.Double(2, 3, 4, 3)));
    // This segment has slope 1 like the diagonal, so the two are parallel and apart.
    assertNull(eq.line_intersect(diagonal, new Line2D.Double(-1, 0, 0, 1)));
    // Coincident: the first segment's start.
    assertEquals(new Point2D.Double(-1, -1), eq.line_intersect(diagonal, new Line2D.Double(0, 0, 2, 2)));
  }
}
