// NetLogo's stand-in: the host's part. It loads an extension folder as NetLogo does, runs a file
// of commands against it and writes the view to a PNG.
//   java -cp target/clickgraph-netlogo.jar org.nlogo.stub.Runner EXTENSION-FOLDER COMMAND-FILE PNG
package org.nlogo.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;

import org.nlogo.api.Argument;
import org.nlogo.api.Context;
import org.nlogo.api.DefaultClassManager;
import org.nlogo.api.DefaultCommand;
import org.nlogo.api.DefaultReporter;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoException;
import org.nlogo.api.LogoList;
import org.nlogo.api.LogoListBuilder;
import org.nlogo.api.Primitive;
import org.nlogo.api.World;

public class Runner {
  private final Map<String, Primitive> primitives = new HashMap<String, Primitive>();
  private int minPxcor = -16, maxPxcor = 16, minPycor = -16, maxPycor = 16;
  private double patchSize = 13;
  public Context context = new Context(new World(minPxcor, maxPxcor, minPycor, maxPycor, patchSize));

  public Runner(DefaultClassManager manager) {
    manager.load(primitives::put);
  }

  /** Runs one primitive, as a model's clickgraph:NAME does; a reporter's result is returned. */
  public Object call(String name, Object... inputs) throws ExtensionException, LogoException {
    Primitive primitive = primitives.get(name);
    if (primitive == null)
      throw new LogoException("Nothing named clickgraph:" + name + " has been defined");
    // Input counts are checked when the line runs; NetLogo checks them when the code is compiled.
    if (primitive.getSyntax().inputs.length != inputs.length)
      throw new LogoException("clickgraph:" + name + " expected " + primitive.getSyntax().inputs.length
          + " inputs but got " + inputs.length);
    Argument[] args = new Argument[inputs.length];
    for (int i = 0; i < inputs.length; i++)
      args[i] = new Argument(inputs[i]);
    if (primitive instanceof DefaultReporter)
      return ((DefaultReporter) primitive).report(args, context);
    ((DefaultCommand) primitive).perform(args, context);
    return null;
  }

  /** Runs one line of a command file; a reporter's result is printed. */
  void run(String line) throws ExtensionException, LogoException {
    List<Object> words = new Parser(line).words();
    if (words.isEmpty())
      return;
    String command = String.valueOf(words.get(0));
    Object[] inputs = words.subList(1, words.size()).toArray();
    // Only resize-world and set-patch-size with literal numbers, and clickgraph: primitives, are
    // understood; any other command, or one with another input count, ends in the unknown-name
    // error.
    if (command.equals("resize-world") && inputs.length == 4) {
      minPxcor = (int) number(inputs[0]); maxPxcor = (int) number(inputs[1]);
      minPycor = (int) number(inputs[2]); maxPycor = (int) number(inputs[3]);
    } else if (command.equals("set-patch-size") && inputs.length == 1) {
      patchSize = number(inputs[0]);
    } else if (command.startsWith("clickgraph:")) {
      Object result = call(command.substring("clickgraph:".length()), inputs);
      // In NetLogo a reporter alone on a line is an error; here its result is printed in NetLogo's
      // notation instead.
      if (result != null)
        System.out.println(format(result));
      return;
    } else {
      throw new LogoException("Nothing named " + command + " has been defined");
    }
    // Resizing the world clears the drawing, as in NetLogo.
    context = new Context(new World(minPxcor, maxPxcor, minPycor, maxPycor, patchSize));
  }

  private static double number(Object input) throws LogoException {
    if (!(input instanceof Double))
      throw new LogoException("expected a number but got " + input);
    return (Double) input;
  }

  /** A value in NetLogo's notation: whole numbers without a decimal point, strings quoted. */
  public static String format(Object value) {
    if (value instanceof Double) {
      double d = (Double) value;
      return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
    }
    if (value instanceof String)
      return "\"" + value + "\"";
    if (value instanceof LogoList) {
      LogoList list = (LogoList) value;
      StringBuilder text = new StringBuilder("[");
      for (int i = 0; i < list.size(); i++)
        text.append(i > 0 ? " " : "").append(format(list.get(i)));
      return text.append("]").toString();
    }
    return String.valueOf(value);
  }

  /** Splits a line into its first word and NetLogo literals: "text", numbers, true/false, [lists]. */
  static class Parser {
    private final String text;
    private int pos;

    Parser(String text) {
      this.text = text;
    }

    List<Object> words() throws LogoException {
      List<Object> words = new ArrayList<Object>();
      if (skip())
        words.add(bare());
      while (skip())
        words.add(value());
      return words;
    }

    /** Steps over spaces; false at the end of the line or at a ';' comment. */
    private boolean skip() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
        pos++;
      return pos < text.length() && text.charAt(pos) != ';';
    }

    private String bare() {
      int start = pos;
      while (pos < text.length() && " \t[]\";".indexOf(text.charAt(pos)) < 0)
        pos++;
      return text.substring(start, pos);
    }

    private Object value() throws LogoException {
      char c = text.charAt(pos);
      if (c == '"') {
        StringBuilder s = new StringBuilder();
        for (pos++; pos < text.length() && text.charAt(pos) != '"'; pos++) {
          // A backslash keeps the next character as it is, so \n gives the letter n rather than
          // NetLogo's newline.
          if (text.charAt(pos) == '\\' && pos + 1 < text.length())
            pos++;
          s.append(text.charAt(pos));
        }
        if (pos++ >= text.length())
          throw new LogoException("closing quote missing");
        return s.toString();
      }
      if (c == '[') {
        pos++;
        LogoListBuilder list = new LogoListBuilder();
        while (skip() && text.charAt(pos) != ']')
          list.add(value());
        if (pos >= text.length() || text.charAt(pos++) != ']')
          throw new LogoException("closing bracket missing");
        return list.toLogoList();
      }
      // Inputs can only be literals; a variable or reporter name fails here, where NetLogo would
      // evaluate it.
      String word = bare();
      if (word.equals("true") || word.equals("false"))
        return Boolean.valueOf(word);
      try {
        return Double.valueOf(word);
      } catch (NumberFormatException e) {
        throw new LogoException("Nothing named " + word + " has been defined");
      }
    }
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 3) {
      System.err.println("usage: Runner EXTENSION-FOLDER COMMAND-FILE PNG");
      System.exit(2);
    }
    // Every jar of the extension's folder goes on one class loader; the folder's own jar names
    // the Class-Manager.
    File folder = new File(args[0]).getAbsoluteFile();
    List<URL> jars = new ArrayList<URL>();
    for (File jar : folder.listFiles())
      if (jar.getName().endsWith(".jar"))
        jars.add(jar.toURI().toURL());
    String manager;
    try (JarFile jar = new JarFile(new File(folder, folder.getName() + ".jar"))) {
      manager = jar.getManifest().getMainAttributes().getValue("Class-Manager");
    }
    ClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), Runner.class.getClassLoader());
    Runner runner = new Runner((DefaultClassManager) loader.loadClass(manager).getDeclaredConstructor().newInstance());

    for (String line : Files.readAllLines(new File(args[1]).toPath(), StandardCharsets.UTF_8)) {
      try {
        runner.run(line);
      } catch (ExtensionException | LogoException e) {
        System.out.println("ERROR: " + line.trim() + ": " + e.getMessage());
      }
    }

    // The view: the drawing over black patches.
    BufferedImage drawing = runner.context.getDrawing();
    BufferedImage view = new BufferedImage(drawing.getWidth(), drawing.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = view.createGraphics();
    g.setColor(Color.BLACK);
    g.fillRect(0, 0, view.getWidth(), view.getHeight());
    g.drawImage(drawing, 0, 0, null);
    g.dispose();
    ImageIO.write(view, "png", new File(args[2]));
  }
}
