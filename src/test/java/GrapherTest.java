import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GrapherTest extends PrimitiveTest {

  /** One shown grapher G spanning pixels 10..190; its axes cross at pixel (100, 100). */
  @BeforeEach
  void shownGrapher() throws Exception {
    call("workspace-create", "G", 1, 1);
    call("workspace-show", "G");
  }

  @Test
  void hideAxes() throws Exception {
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(100, 50));
    call("grapher-hide-axes", "G");
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(100, 50));
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 50));
  }

  @Test
  void drawImageRejectsAPathShorterThanItsPrefix() {
    assertTrue(error("grapher-draw-image", "G", "pic.jpg").contains("invalid path or image prefix: 'pic.jpg'"));
    assertTrue(error("grapher-draw-image", "G", "").contains("invalid path or image prefix"));
  }
}
