import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EquationTest extends PrimitiveTest {
  static final Color RED = new Color(215, 50, 41);

  /** One shown grapher G spanning pixels 10..190, over -10..10 both ways. */
  @BeforeEach
  void shownGrapher() throws Exception {
    call("workspace-create", "G", 1, 1);
    call("workspace-show", "G");
  }

  @Test
  void showAndHide() throws Exception {
    call("equation-add-custom", "G", "e", "x", "red", "thick");
    assertTrue(count(RED) > 100);
    call("equation-hide", "G", "e");
    assertEquals(0, count(RED));
    call("equation-show", "G", "e");
    assertTrue(count(RED) > 100);
    assertTrue(error("equation-show", "G", "f").contains("unable to find equation named 'f'"));
    assertTrue(error("equation-hide", "G", "f").contains("unable to find equation named 'f'"));
  }
}
