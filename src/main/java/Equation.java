/*
 * Models a graphed equation: a named expression in x, a color and a drawing type, evaluated with
 * the JEXL engine and drawn on a Grapher's Graphics2D. draw evaluates the expression at both ends
 * of the grapher's x range, draws the straight segment between those two values, and for the below
 * and above types hatches the region under or over it. Every constructed Equation is appended to
 * the static EquationList, and equation-add-custom also adds it to the named grapher's equations
 * list, which the primitives search by name. equation-delete only clears activep, keeping the
 * entry so a later equation-add-custom with that name revives it, while equation-delete-all
 * removes entries from both lists.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.nlogo.api.Argument;
import org.nlogo.api.Context;
import org.nlogo.api.DefaultCommand;
import org.nlogo.api.DefaultReporter;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoException;
import org.nlogo.api.Syntax;

public class Equation {
  /**
   * Key the primitives match against, case-sensitively, after trimming.
   */
  String name;
  String expression;
  /**
   * Lowercased color name, resolved by Clickgraph.findColor at each draw; a name it cannot resolve
   * leaves whatever color the Graphics2D already has.
   */
  String color;
  /**
   * Lowercased drawing type: thick and thin pick the line stroke, below and above add a fill, and
   * any other value draws with the current stroke.
   */
  String type;
  /**
   * Toggled by equation-show and equation-hide; draw skips the equation when false.
   */
  Boolean visiblep;
  /**
   * Cleared by equation-delete and set again by equation-add-custom; draw skips the equation when
   * false.
   */
  Boolean activep;

  /**
   * Stroke widths handed to BasicStroke; the below and above fills use THIN_STROKE.
   */
  public static final int THICK_STROKE = 3;
  public static final int THIN_STROKE = 1;

  /**
   * Registry of every Equation constructed, across all graphers; in this class only
   * equation-delete-all removes entries.
   */
  static LinkedList<Equation> EquationList = new LinkedList<Equation> ();  

  /**
   * Writes each field through Clickgraph.debug, one line per field.
   */
  public void dump () {
    Clickgraph.debug ("--- Equation: "+name);
    Clickgraph.debug ("    expression: "+expression);
    Clickgraph.debug ("    color: "+color);
    Clickgraph.debug ("    type: "+type);
    Clickgraph.debug ("    visiblep: "+visiblep);
    Clickgraph.debug ("    activep: "+activep);
  } //---- dump ----//

  /**
   * The sampled flag picks the fill method: sampled evaluates the expression at many x steps, so
   * fills follow the actual curve, whereas unsampled clips horizontal scan lines against the
   * straight endpoint segment alone. JEXL and conversion failures propagate to the caller.
   */
  public void draw (Grapher g, Graphics2D ng, boolean sampled)
  throws Exception {

    // Nothing to draw for an empty expression or a hidden or deleted equation; visiblep and
    // activep unbox here, and the constructor sets both to true.
    if (expression == null || "".equals (expression) || !visiblep || !activep) return;

    double xmin = g.xrange.gmin, ymin, xmax = g.xrange.gmax, ymax;

    // A fresh engine and compiled expression per draw; the context holds only x and X, so other
    // variable names are absent from it.
    JexlEngine jexl = new JexlEngine();
    Expression e = jexl.createExpression (floatExpression());  // use floating point math
    JexlContext jc = new MapContext();                         // to generate the "context" for the evaluation

    jc.set ("x", xmin);
    jc.set ("X", xmin);                                        // there are two possible names for the variable: lowercase or uppercase "x"
    // ymin and ymax are the values at the left and right edges of the x range, not the smaller and
    // larger y; either may be the larger.
    ymin = convertToDouble (e.evaluate (jc));                  // convert the resulting object to a double

    jc.set ("x", xmax);
    jc.set ("X", xmax);
    ymax = convertToDouble (e.evaluate (jc));

    // Only the sign of slope is used, by the unsampled fill; a zero-width range yields 1.0,
    // counting as rising and avoiding the division by zero.
    double slope = xmin == xmax ? 1.0 : (ymax - ymin) / (xmax - xmin);

    // Pixels per graph unit on each axis; for an xsize of 200 over x from -10 to 10, xscale is 10,
    // so delta is 0.05 graph units, half a pixel horizontally, which spaces the fill lines.
    double xscale = g.xsize / (g.xrange.gmax - g.xrange.gmin), yscale = g.ysize / (g.yrange.gmax - g.yrange.gmin);
    double delta = 1.0 / (xscale * 2.0);
    // Graph to pixel mapping is x*xscale + xpos + xsize/2 and y*yscale + ypos - ysize/2; with xpos
    // 0 and xsize 200, x = -10 lands at 0 and x = 10 at 200.
    double x1 = (xmin) * xscale + g.xpos + 0.5*g.xsize, y1 = (ymin) * yscale + g.ypos - 0.5*g.ysize;
    double x2 = (xmax) * xscale + g.xpos + 0.5*g.xsize, y2 = (ymax) * yscale + g.ypos - 0.5*g.ysize;

    Color color = Clickgraph.findColor (this.color);
    if (color != null) ng.setColor (color);

    if ("thick".equals (type)) ng.setStroke (new BasicStroke (THICK_STROKE));
    else if ("thin".equals (type)) ng.setStroke (new BasicStroke (THIN_STROKE));

    // The main line is drawn before any fill, with the stroke chosen above; the fills then switch
    // to the thin stroke and leave it set on ng after draw returns.
    g.drawGraphLine (ng, x1, y1, x2, y2);

    // "below" and "above" additionally fill the region under or over the line with thin strokes.
    if ("below".equals (type)) {
      ng.setStroke (new BasicStroke (THIN_STROKE));

      // Sampled: x and xx start at the range minimum and advance together, so each step draws a
      // vertical line from the bottom of the y range up to the expression's value at xx.
      if (sampled) {
        for (double x = xmin, xx = g.xrange.gmin, yy0 = g.yrange.gmin;
              x < g.xrange.gmax; x += delta, xx += delta) {

          jc.set ("x", xx); 
          jc.set ("X", xx);
          double yy = convertToDouble (e.evaluate (jc));

          g.drawGraphLine (ng,
                           x*xscale+g.xpos+0.5*g.xsize, yy0*yscale+g.ypos-0.5*g.ysize,
                           xx*xscale+g.xpos+0.5*g.xsize, yy*yscale+g.ypos-0.5*g.ysize);
        } //---- for all interesting x values ----//
      } //---- sampled if ----//
      else {
        // Unsampled: horizontal scan lines, spaced by delta even though delta comes from the x
        // scale, are clipped where they cross the straight segment between the endpoint values.
        Line2D.Double eq_line = new Line2D.Double (xmin, ymin, xmax, ymax);
        Line2D.Double g_line = new Line2D.Double ();
        Point2D.Double i;

        double xx0 = g.xrange.gmin, xx1 = g.xrange.gmax, yy1;

        double maxy = Math.max (ymin, ymax);

        // Scans from the bottom of the y range to the higher endpoint value; with ymin -2 and ymax
        // 4 the last line is near y = 4, since no part of the width above the segment's top lies
        // below it.
        for (double yy0 = g.yrange.gmin; yy0 <= maxy; yy0 += delta) {
          yy1 = yy0; // horizontal scan line, moving *upwards*

          g_line.x1 = xx0; g_line.y1 = yy0;
          g_line.x2 = xx1; g_line.y2 = yy1;

          // xx0 and xx1 carry over between scan lines; on a straight segment the crossing moves
          // steadily one way as y rises, so the narrowed span still holds the next crossing. A
          // scan line that misses the segment is drawn across its whole remaining span.
          if ((i = line_intersect (eq_line, g_line)) != null) {
            // Rising line: the region below lies right of the crossing, so the span starts there;
            // for y = x over -10..10, the scan at y = 3 crosses at x = 3 and draws from 3 to 10.
            // Falling line: the region lies left, so the span ends there. Setting yy0 to i.y also
            // moves the loop variable, which matches it up to rounding.
            if (slope >= 0.0) { xx0 = i.x; yy0 = i.y; }
            else { xx1 = i.x; yy1 = i.y; }

          } //---- if the two lines intersect ----//

          g.drawGraphLine (ng,
                           xx0*xscale+g.xpos+0.5*g.xsize,
                           yy0*yscale+g.ypos-0.5*g.ysize,
                           xx1*xscale+g.xpos+0.5*g.xsize,
                           yy1*yscale+g.ypos-0.5*g.ysize);
        }
      } //---- else if it is not sampled ----//
    } //---- below type eq ----//

    else if ("above".equals (type)) {
      ng.setStroke (new BasicStroke (THIN_STROKE));

      if (sampled) {
        // Mirror of the sampled below case: each vertical line runs from the top of the y range
        // down to the expression's value at xx.
        for (double x = xmin, xx = g.xrange.gmin, yy0 = g.yrange.gmax;
             x < g.xrange.gmax; x += delta, xx += delta) {

          jc.set ("x", xx); 
          jc.set ("X", xx);
          double yy = convertToDouble (e.evaluate (jc));

          g.drawGraphLine (ng,
                           x*xscale+g.xpos+0.5*g.xsize, yy0*yscale+g.ypos-0.5*g.ysize,
                           xx*xscale+g.xpos+0.5*g.xsize, yy*yscale+g.ypos-0.5*g.ysize);
        } //---- for all interesting x values ----//
      } //---- sampled if ----//
      else {
        Line2D.Double eq_line = new Line2D.Double (xmin, ymin, xmax, ymax);
        Line2D.Double g_line = new Line2D.Double ();
        Point2D.Double i;

        double xx0 = g.xrange.gmin, xx1 = g.xrange.gmax, yy1;

        double miny = Math.min (ymin, ymax);

        // Scans downward from the top of the y range to the lower endpoint value, the lowest y the
        // straight segment reaches.
        for (double yy0 = g.yrange.gmax; yy0 >= miny; yy0 -= delta) {
          yy1 = yy0; // horizontal scan line, moving *downwards*

          g_line.x1 = xx0; g_line.y1 = yy0;
          g_line.x2 = xx1; g_line.y2 = yy1;

          if ((i = line_intersect (eq_line, g_line)) != null) {
            // Rising line: the region above lies left of the crossing, so the span ends there;
            // falling line: it lies right, so the span starts there.
            if (slope >= 0.0) { xx1 = i.x; yy1 = i.y; }
            else { xx0 = i.x; yy0 = i.y; }
          } //---- if the two lines intersect ----//

          g.drawGraphLine (ng,
                           xx0*xscale+g.xpos+0.5*g.xsize,
                           yy0*yscale+g.ypos-0.5*g.ysize,
                           xx1*xscale+g.xpos+0.5*g.xsize,
                           yy1*yscale+g.ypos-0.5*g.ysize);
        }
      } //---- else if it is not sampled ----//
    } //---- above type eq ----//
  } //---- draw ----//


  /**
   * Trace: '(3*x)/2+x' becomes '(3.0*x)/2.0+x' and '.5' becomes '0.5'; '.0' is inserted only when
   * a digit run is ended by a character other than a digit or dot, so digits ending the string are
   * copied as they are.
   */
  public String floatExpression () {
    // Look for digits not followed by a dot and insert a dot and a zero, so that
    // the expression is evaluated with floating point math.

    int len = expression.length ();
    // Twice the input length leaves room for the inserted '.0' and '0' characters.
    StringBuffer sb = new StringBuffer (len * 2);
    char c;

    // digitp marks that the current number has digits or a supplied leading zero, dotp that it
    // already has a dot; any other character ends the number and resets both.
    boolean digitp = false;
    boolean dotp = false;

    for (int i = 0; i < len; i++) {
      c = expression.charAt (i);

      if (Character.isDigit (c)) {
        digitp = true;
        sb.append (c);
      } //---- digit if ----//
      else if (c == '.') {
        dotp = true;

        // A number starting with a dot gets a leading zero and then counts as having a digit.
        if (!digitp) {
          sb.append ('0');
          digitp = true;
        } //---- !digitp if ----//

        sb.append (c);
      } //---- dotp if ----//
      else {
        // The number just ended had no dot, so '.0' goes in before the character that ended it.
        if (digitp && !dotp) {
          sb.append ('.');
          sb.append ('0');

          sb.append (c);
        } //---- digitp && !dotp if ----//
        else {
          sb.append (c);
        } //---- !digitp || dotp else ----//

        digitp = false;
        dotp = false;
      } //---- !dotp else ----//
    } //---- for all characters ----//

    return (sb.toString ());
  } //---- floatExpression ----//


  /**
   * ua and ub are the positions along line1 and line2, 0 at the start and 1 at the end, where
   * their infinite lines cross; a point is returned only when both lie in [0, 1]. Example: line1
   * (0,0)-(10,10) and line2 (0,3)-(10,3) give denom -100, ua and ub both 0.3, and the point (3,3).
   */
  public Point2D.Double line_intersect (Line2D.Double line1, Line2D.Double line2) {
    /*
     * Intersection of two segments via their parametric forms.
     */

    Point2D.Double p = new Point2D.Double ();

    double x1 = line1.x1, y1 = line1.y1, x2 = line1.x2, y2 = line1.y2;
    double x3 = line2.x1, y3 = line2.y1, x4 = line2.x2, y4 = line2.y2;
    double denom = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1);
    double ua_num = (x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3);
    double ub_num = (x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3);

    // Collinear segments: the start point of line1 is returned.
    if (ua_num == 0.0 && ub_num == 0.0 && denom == 0.0) {
      /*
       * Coincident
       */
      p.x = line1.x1;
      p.y = line1.y1;
      return (p);
    } //---- collinear if ----//

    // Parallel and distinct lines have no crossing.
    if (denom == 0.0) {
      /*
       * Parallel
       */
      return (null);
    } //---- parallel if ----//

    double ua = ua_num / denom;
    double ub = ub_num / denom;

    // The crossing point is computed on line1 before the range test decides whether to return it.
    double x = x1+ua*(x2-x1);
    double y = y1+ua*(y2-y1);

    if (0 <= ua && 0 <= ub && ua <= 1 && ub <= 1) {
      p.x = x;
      p.y = y;
      return (p);
    } //---- intersect on both segments ----//

    // the segments do not intersect
    return (null);
  } //---- line_intersect ----//


  /**
   * Trims all four strings and lowercases color and type, so the thick, thin, below and above
   * tests ignore case, while name and expression keep their case. Registers the instance in
   * EquationList but in no grapher, which is left to the caller. A null argument throws from trim.
   */
  public Equation (String name, String expression, String color, String type) {
    this.name = new String (name.trim ());
    this.expression = new String (expression.trim ());
    this.color = new String (color.trim ().toLowerCase ());
    this.type = new String (type.trim ().toLowerCase ());
  
    visiblep = true;
    activep = true;

    EquationList.add (this);
  } //---- Equation ----//


  // if evaluate returns null, result.getClass () below throws a NullPointerException.

  public static double convertToDouble (Object result) throws Exception {
    double dResult;

    // Widens a Double, Integer or Float result to double; any other type, such as Long, raises an
    // Exception naming its class.
    if (result instanceof Double) {
      dResult = ((Double) result).doubleValue ();
    } //---- dResult if ----//
    else {
      if (result instanceof Integer) {
        dResult = ((Integer) result).doubleValue ();
      } //---- dResult if ----//
      else {
        if (result instanceof Float) {
          dResult = ((Float) result).doubleValue ();
        } //---- dResult if ----//
        else throw new Exception ("Unrecognized instance type from "+
                                  "evaluate; class = "+
                                  result.getClass ());
      } //---- !dResult if ----//
    } //---- !dResult if ----//

    return (dResult);
  } //---- convertToDouble ----//


  //
  // ... nlogo primitives ...
  //

  public static class AddCustom extends DefaultCommand {
    /**
     * Arguments: grapher name, equation name, expression, color and type.
     */
    public Syntax getSyntax() {
      return Syntax.commandSyntax 
        (new int[] {Syntax.StringType(),
                    Syntax.StringType(),
                    Syntax.StringType(),
                    Syntax.StringType(),
                    Syntax.StringType()});
    }
  
    /**
     * Reuses an equation of that name in the grapher, else creates one; either way it ends active
     * and the grapher is redrawn. If several share the name, the last one in the list is updated.
     */
    public void perform (Argument args[], Context context)
    throws ExtensionException, LogoException {
      String gname, eqname, expression, color, type;
      Equation eq = null;
      Grapher g;
  
      try {
        gname = args[0].getString ();
        eqname = args[1].getString ();
        expression = args[2].getString ();
        color = args[3].getString ();
        type = args[4].getString ();
      } catch (LogoException e) {
        // A failed argument read reaches the model as an extension error.
        throw new ExtensionException (e.getMessage ());
      }

      if ((g = Grapher.findGrapherByName (gname)) == null) {
        throw new ExtensionException ("equation-add-custom: unable to find grapher named '"+
                                      gname+"'");
      }

      for (Equation i : g.equations) {
        if (eqname.equals (i.name)) { eq = i; }
      } //---- for all equations in this grapher ----//

      if (eq != null) {
        // Stored color and type are trimmed and lowercased, so an argument differing only in case
        // or spacing counts as a change and is rewritten to the same normalised value. visiblep is
        // untouched, so a hidden equation stays hidden.
        if (!expression.equals (eq.expression) || 
            !color.equals (eq.color) ||
            !type.equals (eq.type)) {
          eq.expression = new String (expression.trim ());
          eq.color = new String (color.trim ().toLowerCase ());
          eq.type = new String (type.trim ().toLowerCase ());
        } //---- visible diffs if ----//

        // Revives an equation that equation-delete marked inactive.
        eq.activep = true;
      } //---- eq if ----//
      else {
        // The constructor already adds it to EquationList; adding it to the grapher's list makes
        // later primitives find it by name.
        eq = new Equation (eqname, expression, color, type);
        g.equations.add (eq);
      } //---- !eq if ----//

      g.redraw (context);
    } //---- perform ----//
  } //---- AddCustom ----//


  /**
   * Soft delete: marks every equation with the name inactive so draw skips it, yet keeps it in
   * both lists; an unknown equation name is ignored without error.
   */
  public static class Delete extends DefaultCommand {
    public Syntax getSyntax() {
      return Syntax.commandSyntax 
        (new int[] {Syntax.StringType(),
                    Syntax.StringType()});
    }
  
    public void perform (Argument args[], Context context)
    throws ExtensionException, LogoException {
      String gname, eqname;
      Grapher g;

      try {
        gname = args[0].getString ();
        eqname = args[1].getString ();
      } catch (LogoException e) {
        throw new ExtensionException (e.getMessage ());
      }

      if ((g = Grapher.findGrapherByName (gname)) == null) {
        throw new ExtensionException ("equation-delete: unable to find grapher named '"+
                                      gname+"'");
      }

      for (Equation i : g.equations) {
        if (eqname.equals (i.name)) i.activep = false;
      } //---- delete equation ----//
    } //---- perform ----//
  } //---- Delete ----//


  /**
   * Removes the grapher's equations from EquationList, matched by identity since Equation keeps
   * Object's equals, then empties the grapher's list; clearing last keeps the loop's source
   * intact.
   */
  public static class DeleteAll extends DefaultCommand {
    public Syntax getSyntax() {
      return Syntax.commandSyntax (new int[] {Syntax.StringType()});
    }
  
    public void perform (Argument args[], Context context)
    throws ExtensionException, LogoException {
      String gname;
      Grapher g;

      try {
        gname = args[0].getString ();
      } catch (LogoException e) {
        throw new ExtensionException (e.getMessage ());
      }

      if ((g = Grapher.findGrapherByName (gname)) == null) {
        throw new ExtensionException ("equation-delete-all: unable to find grapher named '"+
                                      gname+"'");
      }

      for (Equation i : g.equations) EquationList.remove (i);
      g.equations.clear ();
    } //---- perform ----//
  } //---- DeleteAll ----//


  /**
   * Makes every equation with the name visible and redraws once per match; throws if the grapher
   * has none by that name.
   */
  public static class Show extends DefaultCommand {
    public Syntax getSyntax() {
      return Syntax.commandSyntax 
        (new int[] {Syntax.StringType(),
                    Syntax.StringType()});
    }
  
    public void perform (Argument args[], Context context)
    throws ExtensionException, LogoException {
      String gname, eqname;
      Boolean found = false;
      Grapher g;

      try {
        gname = args[0].getString ();
        eqname = args[1].getString ();
      } catch (LogoException e) {
        throw new ExtensionException (e.getMessage ());
      }

      if ((g = Grapher.findGrapherByName (gname)) == null) {
        throw new ExtensionException ("equation-show: unable to find grapher named '"+
                                      gname+"'");
      }

      for (Equation i : g.equations) {
        if (eqname.equals (i.name)) {
          i.visiblep = true;
          g.redraw (context);
          found = true;
        } //---- if named eq ----//
      } //---- for all equations ----//

      if (!found) {
        throw new ExtensionException ("equation-show: unable to find equation named '"+
                                      eqname + "' in grapher "+gname);
      }
    } //---- perform ----//
  } //---- Show ----//


  /**
   * Same flow as equation-show, but sets visiblep to false.
   */
  public static class Hide extends DefaultCommand {
    public Syntax getSyntax() {
      return Syntax.commandSyntax 
        (new int[] {Syntax.StringType(),
                    Syntax.StringType()});
    }
  
    public void perform (Argument args[], Context context)
    throws ExtensionException, LogoException {
      String gname, eqname;
      Boolean found = false;
      Grapher g;

      try {
        gname = args[0].getString ();
        eqname = args[1].getString ();
      } catch (LogoException e) {
        throw new ExtensionException (e.getMessage ());
      }

      if ((g = Grapher.findGrapherByName (gname)) == null) {
        throw new ExtensionException ("equation-hide: unable to find grapher named '"+
                                      gname+"'");
      }

      for (Equation i : g.equations) {
        if (eqname.equals (i.name)) {
          i.visiblep = false;	   
          g.redraw (context);
          found = true;
        } //---- if named eq ----//
      } //---- for all equations ---//

      if (!found) {
        throw new ExtensionException ("equation-hide: unable to find equation named '"+
                                      eqname + "' in grapher "+gname);
      }
    } //---- perform ----//
  } //---- Hide ----//


  public static class GetValue extends DefaultReporter {
    public Syntax getSyntax() {
      return Syntax.reporterSyntax
        (new int[] {Syntax.StringType(),
                    Syntax.StringType(),
                    Syntax.NumberType(),
                    Syntax.NumberType()},
         Syntax.ListType());
    }
  
    public Object report (Argument args[], Context context)
    throws ExtensionException {
      String gname, eqname;
      int num, x;

      try {
        gname = args[0].getString ();
        eqname = args[1].getString ();
        num = args[2].getIntValue ();
        x = args[3].getIntValue ();
      } catch (LogoException e) {
        throw new ExtensionException (e.getMessage ());
      }

      throw new ExtensionException ("equation-get-value: No idea what parameters 3 & 4 do: "+
                                    gname+" eq_name = "+eqname+" number= "+num+" x = "+x);
    } //---- report ----//
  } //---- GetValue ----//
} //---- class Equation ----//
