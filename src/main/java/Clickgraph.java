/*
 * Keeps the world's size, corner and patch size in static fields that Setup reads from NetLogo, so
 * Setup must run before anything is laid out or drawn. Every other class reads them through the
 * getters and the two coordinate converters. Regraph hands the whole redraw to Workspace, and
 * eraseWorld wipes the drawing to transparent. The colour table backs findColor and the shared
 * line, mesh, error and stroke colours.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import org.nlogo.api.Argument;
import org.nlogo.api.Context;
import org.nlogo.api.DefaultCommand;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoException;
import org.nlogo.api.World;

/**
 * The world's geometry as setup read it, the conversion from patch coordinates to drawing pixels,
 * and the colours and strokes the graphers draw with.
 */
public class Clickgraph {
	/**
	 * These stay zero until Setup runs; while patch_size is still 0.0, both converters return 0
	 * for any finite coordinate.
	 */
	private static int world_width;
	private static int world_height;
	private static int min_pxcor;
	private static int max_pycor;
	private static double patch_size;

	/* NetLogo's colour names and their RGB values */
	private static HashMap<String, Color> colors = new HashMap<String, Color>();
	static {
		colors.put("black", new Color(0, 0, 0));
		colors.put("white", new Color(255, 255, 255));
		colors.put("gray", new Color(141, 141, 141));
		colors.put("red", new Color(215, 50, 41));
		colors.put("orange", new Color(241, 105, 19));
		colors.put("brown", new Color(156, 109, 70));
		colors.put("yellow", new Color(237, 237, 47));
		colors.put("green", new Color(89, 176, 60));
		colors.put("lime", new Color(44, 209, 59));
		colors.put("turquoise", new Color(29, 159, 120));
		colors.put("cyan", new Color(84, 196, 196));
		colors.put("sky", new Color(45, 141, 190));
		colors.put("blue", new Color(52, 93, 169));
		colors.put("violet", new Color(124, 80, 164));
		colors.put("magenta", new Color(167, 27, 106));
		colors.put("pink", new Color(224, 127, 150));
	}

	/**
	 * These fields are initialised after the static block above, in textual order, so the table is
	 * already filled; placed above it, findColor would return null for each of them.
	 */
	static Color text_error_color = findColor("red");
	static Color green_line_color = findColor("green");
	static Color yellow_line_color = findColor("yellow");
	static Color mesh_color = findColor("gray");
	static Color stroke_color = findColor("white");
	/**
	 * One pixel wide.
	 */
	static BasicStroke stroke = new BasicStroke(1);
	static boolean draw_meshp = false;

	public static class Setup extends DefaultCommand {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {};
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			// Setup takes no inputs and reads the geometry from the running agent's world; these
			// fields are set nowhere else, so a resized world needs setup again.
			World world = context.getAgent().world();
			world_width = world.worldWidth();
			world_height = world.worldHeight();
			min_pxcor = world.minPxcor();
			max_pycor = world.maxPycor();
			patch_size = world.patchSize();
			Clickgraph.debug("setup: world is " + world_width + " x " + world_height
						   + " from (" + min_pxcor + ", " + max_pycor + ")"
						   + " patch size " + patch_size);

			// Workspaces are rebuilt only after the geometry is stored; ClickgraphTest checks that
			// a workspace created before setup is gone after it.
			Workspace.initWorkspaces();
		}
	}

	public static class Regraph extends DefaultCommand {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {};
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			Workspace.Regraph(context);
		}
	}

	static int get_world_width() {
		return world_width;
	}

	static int get_world_height() {
		return world_height;
	}

	static int get_min_pxcor() {
		return min_pxcor;
	}

	static int get_max_pycor() {
		return max_pycor;
	}

	static double get_patch_size() {
		return patch_size;
	}

	/* patch x to drawing pixels: the world spans min-pxcor .. min-pxcor + width */
	static double convertXCoord(double x) {
		// With min-pxcor -10 and 10 pixels a patch, x = -9 gives (-9 + 10) * 10 = 10.
		return (x - min_pxcor) * patch_size;
	}

	/* patch y to drawing pixels: pixel rows run down from max-pycor */
	static double convertYCoord(double y) {
		// With max-pycor 10 and 10 pixels a patch, y = 9 gives (10 - 9) * 10 = 10 and y = -9 gives
		// 190, so y grows upward while pixel rows grow downward.
		return (max_pycor - y) * patch_size;
	}

	static void eraseWorld(Context context) {
		BufferedImage drawing = context.getDrawing();
		Graphics2D g2d = drawing.createGraphics();
		// Clear sets every pixel the fill covers to fully transparent, so getRGB then returns 0,
		// rather than painting a colour over it.
		g2d.setComposite(AlphaComposite.Clear);
		g2d.fillRect(0, 0, drawing.getWidth(), drawing.getHeight());
		g2d.dispose();
	}

	/**
	 * A NetLogo colour name of any case, surrounding spaces ignored; null for any other name.
	 */
	static Color findColor(String name) {
		// A null name throws NullPointerException from trim.
		return colors.get(name.trim().toLowerCase());
	}

	static void debug(String message) {
		// Printed on standard output every time, with no switch to turn it off.
		System.out.println(message);
	}
}
