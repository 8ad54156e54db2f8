/*
 * Provides NetLogo extension commands and reporters that keep one shared list of named workspaces,
 * each a rows-by-cols grid of square graphers sized to fit the world. Each command class reads its
 * arguments, turning a LogoException into an ExtensionException, finds the workspace by trimmed
 * name through findWorkspaceByName, validates its input, and then changes the shared state. Layout
 * changes (create, margin, padding, add-grapher) go through updateGraphers, which recomputes sizes
 * from the world dimensions and either moves existing graphers or creates missing ones by name.
 * Visibility and line settings are copied onto the graphers and followed by a redraw, either of
 * the one workspace or of every visible workspace through Regraph.
 */
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Iterator;
import java.util.LinkedList;

import org.nlogo.api.Argument;
import org.nlogo.api.Context;
import org.nlogo.api.DefaultCommand;
import org.nlogo.api.DefaultReporter;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoException;
import org.nlogo.api.LogoListBuilder;
import org.nlogo.api.Syntax;

public class Workspace {
	/**
	 * Margins are in the same units as the world width and height read by updateGraphers;
	 * SetMargin accepts 0 through MAX_MARGIN_SIZE inclusive.
	 */
	private static int DEFAULT_MARGIN_SIZE = 1;
	private static int MAX_MARGIN_SIZE = 30;
	
	/**
	 * Padding is applied on both sides of every grapher, so each grapher takes its size plus twice
	 * the padding in each direction; SetPadding accepts 0.0 through MAX_PADDING_SIZE inclusive.
	 */
	private static double DEFAULT_PADDING_SIZE = 0.5;
	private static double MAX_PADDING_SIZE = 10.0;

	/**
	 * Margin names accepted by workspace-set-margin. TOP through LEFT carry the index of their
	 * slot in margins. HORIZONTAL, VERTICAL and ALL carry values past the end of that four-slot
	 * array, so they must go through mapMarginSpec, which expands them into real indexes.
	 */
	private enum MarginSpec {
        TOP(0), RIGHT(1), BOTTOM(2), LEFT(3), HORIZONTAL(4), VERTICAL(5), ALL(6); 

        private int value;

        private MarginSpec(int value) {
                this.value = value;
        }
		public int getValue() {
			return value;
		}
		/**
		 * Case-insensitive membership test on the constant names, so 'top', 'Top' and 'TOP' all
		 * match. SetMargin calls it before mapMarginSpec, because the valueOf call there throws
		 * IllegalArgumentException for an unknown name.
		 */
		public static boolean contains(String test) {
		    String test_uc = test.toUpperCase();
			for (MarginSpec m : MarginSpec.values())
		        if (m.name().equals(test_uc))
		            return true;
			return false;
		}
	};
	
	/**
	 * Indexed by the getValue() of TOP, RIGHT, BOTTOM and LEFT, which are 0 to 3.
	 */
	private int margins[] = new int [4];  // top, right, bottom, left
	private String name;
	private int rows;
	private int cols;
	private double padding;
	/**
	 * Regraph draws only workspaces that have this flag set; Show and Hide set it and copy it to
	 * every grapher.
	 */
	private boolean visiblep;
	private String background_color;
	/**
	 * Workspace-level record of the equation-display setting; ShowLineEquations also copies it
	 * onto each current grapher.
	 */
	private boolean line_eq_visiblep;

	/**
	 * Holds, in insertion order, both the grid graphers made by updateGraphers and any graphers
	 * appended by AddGrapher.
	 */
	private LinkedList<Grapher> graphers = new LinkedList<Grapher>();

	/**
	 * Shared by every command and every workspace; an entry stays until Destroy removes it or
	 * initWorkspaces clears the whole list.
	 */
	private static LinkedList<Workspace> WorkspaceList = new LinkedList<Workspace>();

	/**
	 * workspace-create name rows cols: rejects a name already in use and a grid smaller than 1x1,
	 * then builds the workspace. The constructor itself lays out the graphers and adds the
	 * workspace to WorkspaceList.
	 */
	public static class Create extends DefaultCommand  {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
		  		org.nlogo.api.Syntax.NumberType(), 
		  		org.nlogo.api.Syntax.NumberType()};
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name; int rows; int cols;
			
			// A failure to parse an argument is rethrown as an ExtensionException carrying the
			// same message; every command below follows the same pattern.
			try {
				name = args[0].getString();
				rows = args[1].getIntValue();
				cols = args[2].getIntValue();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-create: "
						   + "name:" + name + " "
						   + "rows: " + rows + " "
						   + "cols: " + cols);

			/* verify that the workspace doesn't already exist. */
			Workspace workspace = Workspace.findWorkspaceByName(name);
			// The duplicate-name check runs before the grid-size check, so a taken name is
			// reported even when rows or cols are also invalid.
			if (null != workspace)
				throw new ExtensionException("There is already a Workspace named '"+ name +"'");

			/* validate the grid size */
			if ((rows < 1) || (cols < 1))
				throw new ExtensionException("workspace-create: "
											 + "rows and cols need to be at least 1");
			
			new Workspace(name, rows, cols);
		}
	}

	/**
	 * workspace-destroy name: calls destroy on each of the workspace's graphers, then drops the
	 * workspace from WorkspaceList. Later lookups by that name then fail, and the name can be used
	 * again by Create.
	 */
	public static class Destroy extends DefaultCommand  {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			
			try {
				name = args[0].getString();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-destory: "
						   + "name:" + name);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException(
						  "workspace-destory: "
						+ "unable to find workspace named '"
						+ name + "'");

			/* now destory all the graphers in this workspace. */
			Iterator<Grapher> iter;
			iter = workspace.graphers.iterator();
			while (iter.hasNext()) {
				Grapher grapher = iter.next();
				grapher.destroy();
			}

			/* remove/destroy the workspace */
			Workspace.WorkspaceList.remove(workspace);
		}
	}

	/**
	 * workspace-show name: marks the workspace and each of its graphers visible, then redraws only
	 * this workspace.
	 */
	public static class Show extends DefaultCommand  {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			
			try {
				name = args[0].getString();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-show: "
						   + "name:" + name);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException("workspace-show "
						+ "unable to find workspace named '"
						+ name + "'");

			/* set the visibility of the workspace */
			workspace.visiblep = true;

			/* set the visibility of all the graphers in the workspace. */
			Iterator<Grapher> iter;
			iter = workspace.graphers.iterator();
			while (iter.hasNext()) {
				Grapher grapher = iter.next();
				grapher.visiblep = true;
			}

			// redraw calls eraseWorld before drawing this workspace's graphers; other visible
			// workspaces are not redrawn by this call.
			workspace.redraw(context);
		}
	}

	/**
	 * workspace-hide name: clears the visible flag on the workspace and on each of its graphers.
	 * It still calls redraw, which erases the world and then calls each grapher's redraw with the
	 * flags now false.
	 */
	public static class Hide extends DefaultCommand  {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;

			try {
				name = args[0].getString();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-hide: "
						   + "name:" + name);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException(
						  "workspace-hide: "
						+ "unable to find workspace named '"
						+ name + "'");
			
			/* hide the workspace */
			workspace.visiblep = false;

			/* hide all the graphers in the workspace. */
			Iterator<Grapher> iter;
			iter = workspace.graphers.iterator();
			while (iter.hasNext()) {
				Grapher grapher = iter.next();
				grapher.visiblep = false;
			}

			workspace.redraw(context);
		}
	}

	/**
	 * workspace-set-margin name spec size: spec is a MarginSpec name in any letter case, and size
	 * is an integer from 0 to MAX_MARGIN_SIZE. For example, 'horizontal' 3 sets both the left and
	 * right margins to 3 and lays out the grid again.
	 */
	public static class SetMargin extends DefaultCommand 
	{
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
			  org.nlogo.api.Syntax.StringType(), 
			  org.nlogo.api.Syntax.NumberType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			String margin_spec;
			int margin_size;
			
			try {
				name = args[0].getString();
				// Lowercased here and uppercased again by MarginSpec.contains and mapMarginSpec,
				// so any letter case is accepted.
				margin_spec = args[1].getString().toLowerCase();
				margin_size = args[2].getIntValue();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-set-margin: "
						   + "name:" + name + " "
						   + "margin_spec: " + margin_spec + " "
						   + "margin_size: " + margin_size);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException("workspace-set-margin: "
											 + "unable to find workspace named '"
											 + name + "'");

			/* validate margin-spec */
			if (!Workspace.MarginSpec.contains(margin_spec))
				throw new ExtensionException("workspace-set-margin: "
											 + "invalid margin-specification '"
											 + margin_spec + "'");

			/* validate margin size */
			if ((margin_size < 0) || (margin_size > Workspace.MAX_MARGIN_SIZE))
				throw new ExtensionException("workspace-set-margin: "
											 + "margin-size needs to be between 0 and "
											 + Workspace.MAX_MARGIN_SIZE);
			
			/* update the margins for the workspace. */
			workspace.updateMargins(margin_spec, margin_size);
			
			/* recalc all the graph sizes */
			workspace.updateGraphers();
		}
	}

	/**
	 * workspace-set-padding name size: size is a number from 0.0 to MAX_PADDING_SIZE. It is stored
	 * as given and used by updateGraphers to recompute the grid.
	 */
	public static class SetPadding extends DefaultCommand 
	{
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
						   org.nlogo.api.Syntax.NumberType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			double padding_size;
			
			try {
				name = args[0].getString();
				padding_size = args[1].getDoubleValue();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-set-padding: "
						   + "name:" + name + " "
						   + "padding_size: " + padding_size);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException("workspace-set-padding: "
											 + "unable to find workspace named '"
											 + name + "'");

			/* validate padding size */
			if ((padding_size < 0.0) || (padding_size > Workspace.MAX_PADDING_SIZE))
				throw new ExtensionException("workspace-set-padding: "
											 + "padding-size needs to be between 0.0 and "
											 + Workspace.MAX_PADDING_SIZE);
			
			/* update the padding for the workspace. */
			workspace.padding = padding_size;
			
			/* recalc all the graph sizes */
			workspace.updateGraphers();
		}
	}

	/**
	 * workspace-show-line-equations name flag: stores the flag on the workspace, copies it onto
	 * every current grapher, then redraws every visible workspace through Regraph.
	 */
	public static class ShowLineEquations extends DefaultCommand
	{
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
			  org.nlogo.api.Syntax.BooleanType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			Boolean show_or_not; 

			try {
				name = args[0].getString();
				show_or_not = args[1].getBoolean();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-show-line-equations: "
						   + "name:" + name + " "
						   + "showornot: " + show_or_not);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException("workspace-show "
						+ "unable to find workspace named '"
						+ name + "'");

			/* record setting for workspace */
			workspace.line_eq_visiblep = show_or_not;

			/* show line equations for all graphers in workspace */
			Iterator<Grapher> iter;
			iter = workspace.graphers.iterator();
			while (iter.hasNext()) {
				Grapher grapher = iter.next();
				grapher.line_eq_visiblep = show_or_not;
			}

			/* redraw the graph */
			Workspace.Regraph(context);
		}
	}
	
	/**
	 * workspace-show-lines name flag: sets the visible flag on every equation of every grapher in
	 * the workspace. Unlike ShowLineEquations, nothing is stored on the workspace itself.
	 */
	public static class ShowLines extends DefaultCommand
	{
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
			  org.nlogo.api.Syntax.BooleanType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String name;
			Boolean show_or_not; 

			try {
				name = args[0].getString();
				show_or_not = args[1].getBoolean();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-show-lines: "
						   + "name:" + name + " "
						   + "showornot: " + show_or_not);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(name)) == null)
				throw new ExtensionException("workspace-show "
						+ "unable to find workspace named '"
						+ name + "'");

			/* show/hide the lines of all graphers in workspace */
			Iterator<Grapher> grapher_iter;
			grapher_iter = workspace.graphers.iterator();
			while (grapher_iter.hasNext()) {
				Grapher grapher = grapher_iter.next();
				Iterator<Equation> equation_iter;
				equation_iter = grapher.equations.iterator();
				while (equation_iter.hasNext()) {
					Equation equation = equation_iter.next();
					equation.visiblep = show_or_not;
				}
			}

			/* redraw the graph */
			Workspace.Regraph(context);
		}
	}

	/**
	 * workspace-add-grapher workspace grapher x y width height: appends a grapher with the given
	 * position and size. It rejects any name that findGrapherByName already finds in the
	 * workspace.
	 */
	public static class AddGrapher extends DefaultCommand {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {org.nlogo.api.Syntax.StringType(), 
				org.nlogo.api.Syntax.StringType(), 
				org.nlogo.api.Syntax.NumberType(), 
				org.nlogo.api.Syntax.NumberType(),
				org.nlogo.api.Syntax.NumberType(),
				org.nlogo.api.Syntax.NumberType() };
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			String workspace_name;
			String graph_name;
			double x;
			double y;
			double width;
			double height;
			
			try {
				workspace_name = args[0].getString();
				graph_name = args[1].getString();
				x = args[2].getDoubleValue();
				y = args[3].getDoubleValue();
				width = args[4].getDoubleValue();
				height = args[5].getDoubleValue();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			Clickgraph.debug("workspace-add-grapher: adding "
						   + "(" + width + " x " + height +") "
						   + "grapher:" + graph_name + " "
						   + "to workspace: " + workspace_name);
			
			/* verify that the workspace exists. */
			Workspace workspace;
			if ((workspace = Workspace.findWorkspaceByName(workspace_name)) == null)
				throw new ExtensionException("workspace-add-grapher: "
						+ "unable to find workspace named '"
						+ workspace_name + "'");

			/* verify/ensure that the grapher doesnt already exist. */
			Grapher g = workspace.findGrapherByName(graph_name);
			if (g != null)
				throw new ExtensionException("workspace-add-grapher: "
						+ "there is already a grapher named " + graph_name
						+ " in workspace " + workspace_name);

			/* all is well. create the grpaher and add it to this workspace. */
			workspace.graphers.add(new Grapher(graph_name, x, y, width, height));
			
			/* 'rebuild' the workspace */
			workspace.updateGraphers();
		}
	}

	/**
	 * workspace-get-grapher-names name: reports the names of all graphers in list order. The grid
	 * graphers made at creation come first, in row-major order, followed by any that were added
	 * later.
	 */
	public static class GetGrapherNames extends DefaultReporter {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = { org.nlogo.api.Syntax.StringType() };
			return  org.nlogo.api.Syntax.reporterSyntax(arguments,
					org.nlogo.api.Syntax.ListType());
		}
		public Object report(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			Workspace workspace;
			LogoListBuilder list = new LogoListBuilder();
			String workspace_name;
			
			try {
				workspace_name = args[0].getString();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			
			/* find the workspace */
			if ((workspace = Workspace.findWorkspaceByName(workspace_name)) == null)
				throw new ExtensionException("workspace-get-grapher-names: "
						+ "could not find workspace ["
						+ workspace_name + "]");

			/* iterate over all of the grapher names. */
			Iterator<Grapher> iter;
			iter = workspace.graphers.iterator();
			while (iter.hasNext()) {
				Grapher grapher = iter.next();
				list.add(new String(grapher.name));
			}
			return list.toLogoList();
		}
	}
	
	/**
	 * workspace-get-num-graphers name: reports rows times cols as a NetLogo number, which is a
	 * double; for example, a 2x3 workspace reports 6.0. The value comes from the grid dimensions,
	 * not from the length of graphers.
	 */
	public static class GetNumGraphers extends DefaultReporter {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = { org.nlogo.api.Syntax.StringType() };
			return  org.nlogo.api.Syntax.reporterSyntax(arguments,
					org.nlogo.api.Syntax.NumberType());
		}
		public Object report(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			Workspace workspace;
			String workspace_name;
			
			try {
				workspace_name = args[0].getString();
			} catch (org.nlogo.api.LogoException e) {
				throw new ExtensionException(e.getMessage());
			}
			
			/* find the workspace */
			if ((workspace = Workspace.findWorkspaceByName(workspace_name)) == null)
				throw new ExtensionException("workspace-get-num-graphers: "
						+ "could not find workspace ["
						+ workspace_name + "]");

			Clickgraph.debug("workspace-get-num-graphers: "
					+ (workspace.rows * workspace.cols));

			return (double)(workspace.rows * workspace.cols);
		}
	}

	/**
	 * workspace-dump: writes every workspace and its graphers to the debug output, or a note that
	 * the list is empty.
	 */
	public static class DumpWorkspaces extends DefaultCommand {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {};
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			Clickgraph.debug("Dump of all workspaces: ");
			if (Workspace.WorkspaceList.isEmpty())
				Clickgraph.debug("  WorkspaceList is EMPTY!");
			else {
				Iterator<Workspace> iter;
				Workspace workspace;
				iter = WorkspaceList.iterator();
				while (iter.hasNext()) {
					workspace = iter.next();
					workspace.dump();
				}
			}
		}
	}
	
	/**
	 * workspace-clear: drops all workspaces and resets the Grapher class state through
	 * initWorkspaces; unlike Destroy, it does not call destroy on each grapher.
	 */
	public static class ClearWorkspaces extends DefaultCommand {
		public org.nlogo.api.Syntax getSyntax() {
			int arguments[] = {};
			return  org.nlogo.api.Syntax.commandSyntax(arguments);
		}
		public void perform(Argument args[], Context context) 
			throws ExtensionException, LogoException
		{
			Clickgraph.debug("clearing all workspaces: ");
			Workspace.initWorkspaces();
		}

	}

	/* Workspace constructor */
	public Workspace(String n, int r, int c) {
		// The name is stored trimmed, and findWorkspaceByName trims the name it is given.
		name = new String(n.trim());
		// Order matters here: rows, cols, padding and margins are all read by updateGraphers, so
		// they are set before it runs. The workspace joins WorkspaceList only after its graphers
		// exist.
		rows = r;
		cols = c;
		// New workspaces start hidden, so Regraph skips them until Show is called.
		visiblep = false;
		line_eq_visiblep = true;

		padding = Workspace.DEFAULT_PADDING_SIZE;
		background_color = "black";

		// Only the four real slots are written, so every side starts at DEFAULT_MARGIN_SIZE.
		margins[MarginSpec.TOP.getValue()] 
				= Workspace.DEFAULT_MARGIN_SIZE;
		margins[MarginSpec.BOTTOM.getValue()] 
				= Workspace.DEFAULT_MARGIN_SIZE;
		margins[MarginSpec.LEFT.getValue()] 
				= Workspace.DEFAULT_MARGIN_SIZE;
		margins[MarginSpec.RIGHT.getValue()] 
				= Workspace.DEFAULT_MARGIN_SIZE;

		/* create graphers */
		updateGraphers();
		
		/* add the WorkspaceList */
		WorkspaceList.add(this);
	}

	/**
	 * 	Private Workspace methods
	 */

	private Grapher findGrapherByName(String name) {
		// Linear search that compares the trimmed argument exactly, including letter case, with
		// each stored grapher name. It returns the first match, or logs the miss and returns null.
		Clickgraph.debug("Workspace.findGrapherByName: "
				       + "search workspace " + this.name + " "
				       + "for grapher '" + name + "'");
		Iterator<Grapher> iter;
		iter = graphers.iterator();
		while (iter.hasNext()) {
			Grapher grapher = iter.next();
			if (name.trim().equals(grapher.name)) {
				return grapher;
			}
		}
		Clickgraph.debug("Workspace.findGrapherByName: "
			       + "Unable to find graph by name '" + name + "'");
		return null;
	}

	/* Regenerate all of the graphers in this workspace based on
	 * the settings applied to the workspace & computed constraints */
	private void updateGraphers() {
		// Fits a rows x cols grid of equal squares into the world after margins and padding,
		// centres it, and walks it row by row from the top, reusing graphers whose generated name
		// already exists. The traced example below uses a world 33 wide and 33 high, margins of 1,
		// padding of 0.5, 2 rows and 3 cols.
		Boolean numbered = true;

		int avail_width = Clickgraph.get_world_width();
		int avail_height = Clickgraph.get_world_height(); 
		int margin_top = margins[MarginSpec.TOP.getValue()];
        int margin_bottom = margins[MarginSpec.BOTTOM.getValue()];
        int margin_left = margins[MarginSpec.LEFT.getValue()];
        int margin_right = margins[MarginSpec.RIGHT.getValue()];
        
        Clickgraph.debug("world is " + avail_width + " wide x "
				           + avail_height + " high - with padding " + padding);
		Clickgraph.debug("**** VT margins"
				       + " TOP: " + margin_top + " and"
				       + " BOTTOM: " + margin_bottom);
		Clickgraph.debug("**** HZ margins"
   				       + " LEFT: " + margin_left + " and"
   				       + " RIGHT: " + margin_right);
		
		/* Compute the square width in each dimension */
		int width_per_grapher = (
				(avail_width
					/* subtract all widthwise margins */
					- margin_left
					- margin_right
					/* subtract horizontal padding */
					- (int)(padding * (cols * 2)))
				/* divide amonst all the cols */
				/ cols);

		// Integer division is done on each axis. In the example, the width is (33 - 1 - 1 -
		// (int)3.0) / 3 = 28 / 3 = 9, and the height is (33 - 1 - 1 - (int)2.0) / 2 = 29 / 2 = 14.
		// If margins and padding use up the world, the result is zero or negative and is passed on
		// as the size.
		int height_per_grapher = (
				(avail_height
					/* subtract all heightwise margins */
					- margin_top
					- margin_bottom
					/* subtract vertical padding */
					- (int)(padding * (rows * 2)))
				/* divide amonst all the rows */
				/ rows);

		// Graphers are square, so the smaller per-axis size is used: min(9, 14) = 9, which leaves
		// spare room in the other direction.
		int sq_grapher_size = Math.min(width_per_grapher, height_per_grapher);

		Clickgraph.debug("final graph size = " + sq_grapher_size + " x "
				       + sq_grapher_size + " (does not include padding)");
		
		/* find the amount of space left over in x & y directions - each
		 * line of graphers needs to be centered on the same x and y line.
		 * So we need to reduce the width & heigh by margins & padding,
		 * divide by # of squares & find remainder/2 for offsets
		 */
		
		double extra_vertical = avail_height
           - (margin_top + margin_bottom)
		                       - (int)(rows * (sq_grapher_size+(2.0 * padding)));
		
		// Spare space left after placing the grid: vertical is 33 - 2 - (int)(2 * 10.0) = 11, and
		// horizontal is 33 - 2 - (int)(3 * 10.0) = 1. Half of each is added on both sides to
		// centre the grid.
		double extra_horizontal = avail_width
           - (margin_left + margin_right)
		                       - (int)(cols * (sq_grapher_size+(2.0 * padding)));

		Clickgraph.debug("extra space on top/bottom = " + (extra_vertical/2.0));
		Clickgraph.debug("extra space on left/right = " + (extra_horizontal/2.0));
		
		/* build the graphers */
		int grapher_num = 1;
		String grapher_name;
		Grapher grapher;

		/* If there is only one grapher in a workspace, *don't* put
		 * a '1' on it */
		if ((rows == 1) && (cols == 1)) {
			numbered = false;
			Clickgraph.debug("This workspace is 1x1 - turning off "
						   + "grapher numbering");
		}
		
		// The first row starts at the top of the world, moved down by half the spare height, the
		// truncated padding and the top margin. With max_pycor at 16, that is 16 - 5.5 - 0 - 1 =
		// 9.5, since (int)0.5 is 0.
		double ystart = Clickgraph.get_max_pycor()
			- (extra_vertical/2.0)
			- (int)padding
         - margin_top;
        
		// Columns start from the left edge, moved right by half the spare width, the truncated
		// padding and the left margin. With min_pxcor at -16, that is -16 + 0.5 + 0 + 1 = -14.5.
		double xstart = Clickgraph.get_min_pxcor()
			+ (extra_horizontal/2.0)
			+ (int)padding
                 + margin_left;

		double x = xstart;
		double y = ystart;

		// Row-major walk: x returns to xstart at each row, and y falls by one cell per row because
		// NetLogo y grows upward. grapher_num keeps counting across rows, so a 2x3 workspace 'w'
		// yields w1 to w3 on the top row and w4 to w6 below.
		for (int r=0; r<rows; r++) {
			for (int c=0; c<cols; c++) {
				if (numbered)
					grapher_name = String.format("%s%d", name, grapher_num);
				else
					grapher_name = String.format("%s", name);
				Clickgraph.debug("updateGraphers: creating grapher with "
						       + "name '" + grapher_name + "'");
				// Matching by name lets a re-layout after a margin or padding change move and
				// resize the same grapher objects instead of adding duplicates.
				if ((grapher = findGrapherByName(grapher_name)) == null)
					graphers.add(new Grapher(
							grapher_name,
							x, y,
							sq_grapher_size,
							sq_grapher_size
							));
				else
					grapher.update_pos_size(
							x, y,
							sq_grapher_size,
							sq_grapher_size
							);
				// Both steps add padding * 2 unrounded, as the centering above counts it.
				x += sq_grapher_size + (padding * 2.0);
				grapher_num++;
			}
			x = xstart;
			// In the example, each row and each column advances by 9 + 1.0 = 10.
			y -= sq_grapher_size + (padding*2.0);
		}
	}
	
	/**
	 * Sets each margin slot named by margin_spec to margin_size; for example, 'vertical' writes
	 * margins[0] and margins[2]. The spec must already have passed MarginSpec.contains. This
	 * method does not lay out the grid again, so SetMargin calls updateGraphers afterwards.
	 */
	private void updateMargins(String margin_spec, int margin_size) {
		int i, margin_indexes[];

		/* map the margin_spec into an array of margin indexes */
		margin_indexes = mapMarginSpec(margin_spec);
		Clickgraph.debug("margin_spec: " + margin_spec + " => "
				       + "array of length: " + margin_indexes.length);
	
		/* config the margins */
		for (i = 0; i < margin_indexes.length; i++) {
			margins[margin_indexes[i]] = margin_size;
			Clickgraph.debug(" update margins[" + margin_indexes[i] + "] "
					       + "= " + margin_size);
		}
	}
	
	/**
	 * Erases the world, then asks each grapher, in list order, to draw itself through the context.
	 * A Graphics2D is created from the drawing with antialiasing on and is disposed at the end.
	 */
	private void redraw(Context context) {
		/* Set general characteristics */
		Graphics2D g2d = context.getDrawing().createGraphics();
		/* set edge smoothing for axes */
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		/* erase the world */
		Clickgraph.eraseWorld(context);

		/* Draw each of the graphers */
		Iterator<Grapher> iter;
		iter = graphers.iterator();
		while (iter.hasNext()) {
			Grapher grapher = iter.next();
			grapher.redraw(context);
		}	
		g2d.dispose();
	}

	/**
	 * 	Public Workspace methods
	 */

	void dump() {
		// Logs the workspace name and grid size, then each grapher's own dump.
		Clickgraph.debug("---- Workspace ----");
		Clickgraph.debug(name + " is " + rows + " rows x " + cols + " cols");
		Iterator<Grapher> iter;
		iter = graphers.iterator();
		while (iter.hasNext()) {
			Grapher grapher = iter.next();
			grapher.dump();
		}

	}

	/**
	 * Resets all extension state, both the workspace list and the Grapher class state;
	 * ClearWorkspaces calls it.
	 */
	public static void initWorkspaces() {
		/* clear the workspace list */
		Workspace.WorkspaceList.clear();
	
		/* clear the grapher list */
		Grapher.initGraphers();
	}

	/**
	 * Redraws every visible workspace in list order and skips hidden ones; each of these redraws
	 * begins with eraseWorld.
	 */
	public static void Regraph(Context context) {
		Iterator<Workspace> iter;
		Workspace workspace;

		iter = Workspace.WorkspaceList.iterator();
		while (iter.hasNext()) {
			workspace = iter.next();
			/* iff this workspace is not visible, don't draw it */
			if (workspace.visiblep)
				workspace.redraw(context);
		}
	}

	/**
	 * Linear, case-sensitive search by trimmed name; returns null when nothing matches, which Create
	 * relies on to detect a free name.
	 */
	static Workspace findWorkspaceByName(String name) {
		// Returns the first match in list order.
		for (int i = 0; i < WorkspaceList.size(); i ++ ) {
			Workspace workspace = WorkspaceList.get(i);
			if (name.trim().equals(workspace.name))
				return workspace;
		}
		Clickgraph.debug("findWorkspaceByName: did not find workspace "
				       + "'" + name + "' - (this is correct at create time)");
		return null;
	}
	
	/**
	 * Expands a margin name into the margins indexes it covers. A single side gives one index,
	 * HORIZONTAL gives LEFT and RIGHT (3, 1), VERTICAL gives TOP and BOTTOM (0, 2), and ALL gives
	 * all four.
	 */
	static int [] mapMarginSpec(String marginSpec) {
		// valueOf throws IllegalArgumentException for a name that is not a constant, so callers
		// check MarginSpec.contains first, as SetMargin does.
		MarginSpec m = MarginSpec.valueOf(marginSpec.toUpperCase());
		int [] ret;

		switch (m) {
			case TOP:
				ret = new int[1];
				ret[0] = MarginSpec.TOP.getValue();
				break;
			case BOTTOM:
				ret = new int[1];
				ret[0] = MarginSpec.BOTTOM.getValue();
				break;
			case LEFT:
				ret = new int[1];
				ret[0] = MarginSpec.LEFT.getValue();
				break;
			case RIGHT:
				ret = new int[1];
				ret[0] = MarginSpec.RIGHT.getValue();
				break;
			case HORIZONTAL:
				ret = new int[2];
				ret[0] = MarginSpec.LEFT.getValue();
				ret[1] = MarginSpec.RIGHT.getValue();
				break;
			case VERTICAL:
				ret = new int[2];
				ret[0] = MarginSpec.TOP.getValue();
				ret[1] = MarginSpec.BOTTOM.getValue();
				break;
			case ALL:
				ret = new int[4];
				ret[0] = MarginSpec.TOP.getValue();
				ret[1] = MarginSpec.BOTTOM.getValue();
				ret[2] = MarginSpec.LEFT.getValue();
				ret[3] = MarginSpec.RIGHT.getValue();
				break;
			default:
				ret = new int[0];
		}
		return ret;
	}
}
