/*
 * Checks the per-grapher primitives on one shown grapher G, reading drawing pixels or a reporter's
 * result. It covers visibility, specs, bounds and patch conversion, and the window's location,
 * size, zoom and range. It also covers background and axes, points, and images read from temporary
 * JPEG files or base64 data, then cleared and copied between graphers.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GrapherTest extends PrimitiveTest {

  @TempDir
  Path dir;

  /** One shown grapher G spanning pixels 10..190; its axes cross at pixel (100, 100). */
  @BeforeEach
  void shownGrapher() throws Exception {
    call("workspace-create", "G", 1, 1);
    call("workspace-show", "G");
  }

  /** A JPEG of one colour, 20 pixels high and the given width. */
  static byte[] jpeg(Color color, int width) throws Exception {
    // TYPE_INT_RGB has no alpha, so every pixel is opaque as count requires; JPEG is lossy, and
    // count's tolerance of 40 per channel absorbs that.
    BufferedImage image = new BufferedImage(width, 20, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(color);
    g.fillRect(0, 0, width, 20);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", bytes);
    return bytes.toByteArray();
  }

  String file(String name, byte[] content) throws Exception {
    // Files.write returns the path it wrote, and that path becomes the text after the file:
    // prefix.
    return "file:" + Files.write(dir.resolve(name), content);
  }

  @Test
  void showAndHide() throws Exception {
    call("workspace-create", "H", 1, 2);
    // H1's left edge at x = -8.5 maps to pixel column 15, and its 8 patches of height from y = 4
    // span rows 60..140, so (15, 70) lies on its border.
    call("grapher-show", "H1");
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(15, 70));
    call("grapher-hide", "G");
    // After G is hidden, regraph no longer draws G's left border at column 10.
    call("regraph");
    assertEquals(0, drawing().getRGB(10, 100));
  }

  @Test
  void specsBoundsAndPatchCoordinates() throws Exception {
    assertEquals("[-9 9 18 18]", show("grapher-get-specs", "G"));
    // The window takes its top and left edges, not its bottom and right ones.
    assertEquals("true", show("grapher-inboundsp", "G", -9, 9));
    // For specs [-9 9 18 18], (9, 0) lies on the right edge and (0, -9) on the bottom one.
    assertEquals("false", show("grapher-inboundsp", "G", 9, 0));
    assertEquals("false", show("grapher-inboundsp", "G", 0, -9));
    // -10..10 over 18 patches: 0.9 patches a unit from the window's centre.
    assertEquals("[4.5 -4.5]", show("grapher-to-patch-coord", "G", 5, -5));
  }

  @Test
  void windowSettings() throws Exception {
    call("grapher-set-location", "G", 2, 3);
    call("grapher-set-size", "G", 4, 5);
    assertEquals("[2 3 4 5]", show("grapher-get-specs", "G"));
    call("grapher-set-size", "G", 18, 18);
    call("grapher-set-zoom", "G", 2);
    // At size 18 from (2, 3) the centre is (11, -6); zoom 2 narrows -10..10 to -5..5, which is 1.8
    // patches a unit, so x = 5 lands at 11 + 9 = 20.
    assertEquals("[20 -6]", show("grapher-to-patch-coord", "G", 5, 0));
    call("grapher-set-window-range", "G", list(0, 20, 1, -10, 10, 1));
    // The range is a six-number list; with the zoom of 2 still set, x = 5 now maps to 15.5.
    assertEquals("[15.5 -6]", show("grapher-to-patch-coord", "G", 5, 0));
    // A three-number list is refused, and the message gives its length.
    assertTrue(error("grapher-set-window-range", "G", list(0, 20, 1)).contains("invalid number of arguments: 3"));
  }

  @Test
  void backgroundTakesColourNamesOfAnyCase() throws Exception {
    // Spaces and capitals are dropped before the colour is looked up; (50, 50) is inside the
    // window and away from the axes and the border.
    call("grapher-set-background", "G", " Blue ");
    assertEquals(BLUE.getRGB(), drawing().getRGB(50, 50));
    // An unknown name raises no error, and the next valid name still applies.
    call("grapher-set-background", "G", "nocolour");
    call("grapher-set-background", "G", "red");
    assertEquals(RED.getRGB(), drawing().getRGB(50, 50));
  }

  @Test
  void axes() throws Exception {
    // Column 100 is the y axis.
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(100, 50));
    call("grapher-show-axes", "G", false);
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(100, 50));
    call("grapher-show-axes", "G", true);
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(100, 50));
    call("grapher-hide-axes", "G");
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(100, 50));
    // The border stays.
    assertEquals(Color.WHITE.getRGB(), drawing().getRGB(10, 50));
    call("grapher-show-axes", "G", true);
    // The labels -5 and 5 go below the x axis.
    assertEquals(0, count(Color.WHITE, 40, 103, 70, 116) + count(Color.WHITE, 130, 103, 160, 116));
    call("grapher-label-axes", "G", true);
    // Labelling puts white text in both boxes, on either side of the y axis and just below the x
    // axis.
    assertTrue(count(Color.WHITE, 40, 103, 70, 116) > 5 && count(Color.WHITE, 130, 103, 160, 116) > 5);
    call("grapher-set-axes-color", "G", "red");
    assertEquals(RED.getRGB(), drawing().getRGB(100, 50));
    // At weight 1 the red axis covers column 100 but not 102; weight 5 widens it enough to reach
    // 102.
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(102, 50));
    call("grapher-set-axes-weight", "G", 5);
    assertEquals(RED.getRGB(), drawing().getRGB(102, 50));
  }

  @Test
  void drawPoint() throws Exception {
    // A circle of radius 8 pixels centred on (3, 4), pixel (130, 60).
    assertEquals(324, count(Color.BLACK, 121, 51, 139, 69));
    call("grapher-draw-point", "G", 3, 4, 8);
    assertTrue(count(Color.BLACK, 121, 51, 139, 69) < 270);
    assertTrue(count(Color.WHITE, 121, 58, 124, 63) > 0 && count(Color.WHITE, 128, 51, 133, 54) > 0);
    // The point is an outline: white pixels appear on its left and top edges while its centre
    // stays black.
    assertEquals(Color.BLACK.getRGB(), drawing().getRGB(130, 60));
  }

  @Test
  void drawAndClearImages() throws Exception {
    call("grapher-draw-image", "G", file("blue.jpg", jpeg(BLUE, 20)));
    // A 20 x 20 image stretched over the 180 x 180 window covers most of its 32400 pixels.
    assertTrue(count(BLUE, 10, 10, 190, 190) > 30000);
    call("grapher-clear-images", "G");
    assertEquals(0, count(BLUE));
    // The data prefix is matched in capitals too, and the MIME encoder's line breaks are accepted.
    call("grapher-draw-image", "G", "DATA:image/jpeg;base64," + Base64.getMimeEncoder().encodeToString(jpeg(RED, 20)));
    assertEquals(400, count(RED, 40, 40, 60, 60));
    // Zoomed in, a landscape image keeps its shape: 180 x 90 pixels from the window's top.
    call("grapher-clear-images", "G");
    call("grapher-draw-image", "G", file("wide.jpg", jpeg(BLUE, 40)));
    call("grapher-set-zoom", "G", 2);
    assertTrue(count(BLUE, 10, 10, 190, 100) > 15000);
    // Nothing blue lies below row 100, the bottom of the 90-pixel band that starts at row 10.
    assertEquals(0, count(BLUE, 10, 101, 190, 190));
  }

  @Test
  void imageErrors() throws Exception {
    // Only file: and data: prefixes are taken, and each failure has its own message: a bad prefix,
    // an empty file name, an unreadable file, bytes that are not an image, or base64 that does not
    // decode.
    assertTrue(error("grapher-draw-image", "G", "http://host/a.jpg").contains("invalid path or image prefix: 'http://host/a.jpg'"));
    assertTrue(error("grapher-draw-image", "G", "file:").contains("invalid filename after file:"));
    assertTrue(error("grapher-draw-image", "G", "file:" + dir.resolve("none.jpg")).contains("exception reading test image"));
    assertTrue(error("grapher-draw-image", "G", file("text.jpg", "text".getBytes())).contains("failed to get a valid image"));
    assertTrue(error("grapher-draw-image", "G", "data:image/jpeg;base64,dGV4dA==").contains("failed to get a valid image"));
    assertTrue(error("grapher-draw-image", "G", "data:image/jpeg;base64,A").contains("exception reading b64 data"));
  }

  @Test
  void copyImage() throws Exception {
    call("workspace-create", "H", 1, 1);
    assertTrue(error("grapher-copy-image", "G", "G").contains("src and dst graphers are the same"));
    // Copying from a grapher with no images raises no error.
    call("grapher-copy-image", "G", "H");
    call("grapher-draw-image", "G", file("blue.jpg", jpeg(BLUE, 20)));
    call("grapher-copy-image", "G", "H");
    call("grapher-clear-images", "G");
    assertEquals(0, count(BLUE));
    call("grapher-show", "H");
    // Clearing G left the copy in H, and it appears once H is shown.
    assertTrue(count(BLUE) > 30000);
    call("grapher-draw-image", "H", file("red.jpg", jpeg(RED, 20)));
    // With two images H cannot be a copy source, and the message gives the count.
    assertTrue(error("grapher-copy-image", "H", "G").contains("H has multiple images: 2"));
  }

  @Test
  void drawImageRejectsAPathShorterThanItsPrefix() {
    assertTrue(error("grapher-draw-image", "G", "pic.jpg").contains("invalid path or image prefix: 'pic.jpg'"));
  }
}
