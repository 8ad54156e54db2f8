import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.nlogo.api.Context;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoList;
import org.nlogo.api.LogoListBuilder;
import org.nlogo.api.World;
import org.nlogo.stub.Runner;

/**
 * Calls the extension's primitives as NetLogo does: ClickgraphExtension's load registers them, and
 * each call runs in the stand-in's Context with its Arguments.
 */
abstract class PrimitiveTest {
  /**
   * The same RGB values as red and blue in Clickgraph's colour table; change them together.
   */
  static final Color RED = new Color(215, 50, 41);
  static final Color BLUE = new Color(52, 93, 169);

  /**
   * JUnit builds a new instance for each test, so every test gets its own runner.
   */
  Runner netlogo = new Runner(new ClickgraphExtension());

  /** A world of 21 x 21 patches (-10..10), 10 pixels a patch: a 1 x 1 workspace's grapher spans pixels 10..190. */
  @BeforeEach
  void setupWorld() throws Exception {
    world(-10, 10, -10, 10, 10);
  }

  void world(int minPxcor, int maxPxcor, int minPycor, int maxPycor, double patchSize) throws Exception {
    // A new context for each world, so setup reads the new geometry and the drawing starts empty.
    netlogo.context = new Context(new World(minPxcor, maxPxcor, minPycor, maxPycor, patchSize));
    call("setup");
  }

  /** Runs clickgraph:NAME; whole numbers are passed as Doubles, as NetLogo passes every number. */
  Object call(String name, Object... inputs) throws Exception {
    // This converts the caller's array in place, since varargs hands it over as it is.
    for (int i = 0; i < inputs.length; i++)
      if (inputs[i] instanceof Integer)
        inputs[i] = ((Integer) inputs[i]).doubleValue();
    return netlogo.call(name, inputs);
  }

  /** A reporter's result in NetLogo's notation. */
  String show(String name, Object... inputs) throws Exception {
    return Runner.format(call(name, inputs));
  }

  String error(String name, Object... inputs) {
    // The test fails if the call returns normally or throws any other type.
    return assertThrows(ExtensionException.class, () -> call(name, inputs)).getMessage();
  }

  static LogoList list(Object... items) {
    LogoListBuilder list = new LogoListBuilder();
    for (Object item : items)
      list.add(item instanceof Integer ? ((Integer) item).doubleValue() : item);
    return list.toLogoList();
  }

  BufferedImage drawing() {
    return netlogo.context.getDrawing();
  }

  /** Opaque pixels of the drawing in the box [x0, x1) x [y0, y1) within 40 of the colour in each channel. */
  int count(Color color, int x0, int y0, int x1, int y1) {
    int n = 0;
    for (int y = y0; y < y1; y++)
      for (int x = x0; x < x1; x++) {
        // True keeps the alpha, so erased pixels, whose alpha is 0, never count.
        Color c = new Color(drawing().getRGB(x, y), true);
        // A tolerance of 40 in each channel still counts pixels changed by antialiasing and JPEG
        // compression.
        if (c.getAlpha() == 255 && Math.abs(c.getRed() - color.getRed()) < 40
            && Math.abs(c.getGreen() - color.getGreen()) < 40 && Math.abs(c.getBlue() - color.getBlue()) < 40)
          n++;
      }
    return n;
  }

  int count(Color color) {
    return count(color, 0, 0, drawing().getWidth(), drawing().getHeight());
  }

  interface Primitives {
    void run() throws Exception;
  }

  /** What the primitives print to standard output. */
  static String stdout(Primitives primitives) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream text = new ByteArrayOutputStream();
    // Auto-flush, so every line printed is in the buffer before it is read.
    System.setOut(new PrintStream(text, true, "UTF-8"));
    try {
      primitives.run();
    } finally {
      // Put back even when a primitive throws, so later tests still print to the console.
      System.setOut(out);
    }
    return text.toString("UTF-8");
  }
}
