/*
 * Keeps a registry of named graph windows laid out in patch coordinates, paints a visible window
 * onto the NetLogo drawing layer, and supplies the extension commands and reporters that act on a
 * window by name. Each window holds its corner (xpos is the left edge, ypos the top edge, and the
 * window extends down to ypos - ysize), its size, graph ranges, zoom and colour names, plus lists
 * of equations, points and images. Nearly every nested command follows one path. It reads its
 * arguments and turns any LogoException into an ExtensionException, then calls findGrapherByName
 * and throws if no window matches. Finally it changes fields and, in most cases, calls redraw.
 * Inside a clip to the window, redraw fills the background and then paints images, axes, points
 * and equation curves in that order, so each later layer covers the earlier ones.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedList;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.nlogo.api.Argument;
import org.nlogo.api.Context;
import org.nlogo.api.DefaultCommand;
import org.nlogo.api.DefaultReporter;
import org.nlogo.api.ExtensionException;
import org.nlogo.api.LogoException;
import org.nlogo.api.LogoList;
import org.nlogo.api.LogoListBuilder;
import org.nlogo.api.Syntax;

/**
 * Instances register themselves in GrapherList when constructed, and the commands below reach them
 * only through findGrapherByName.
 */
public class Grapher {

    /**
     * Half-width of the default graph range: a new window and set_zoom both build ranges from
     * -DEFAULT_DIM to DEFAULT_DIM, which is -10 to 10 at zoom 1 and -5 to 5 at zoom 2.
     */
    private static double DEFAULT_DIM       = 10.0;
    /**
     * Default tick spacing in graph units; set_zoom divides it by zoom just as it divides
     * DEFAULT_DIM, so a full range always holds 20 tick intervals after set_zoom.
     */
    private static double DEFAULT_TICK_INT  = 1.0;

    /**
     * Lookup key for findGrapherByName, stored trimmed.
     */
    String name;
    /**
     * Checked by redraw, which paints nothing for this window while it is false; it starts false,
     * so a new window stays unpainted until Show sets it.
     */
    boolean visiblep;
    /**
     * Corner in patch coordinates: the window spans xpos to xpos + xsize across and ypos down to
     * ypos - ysize, which is the box InBoundsP tests and redraw clips to.
     */
    double xpos;
    double ypos;
    /**
     * Width and height in patch units; the draw code multiplies them by
     * Clickgraph.get_patch_size() to size the background fill and the frame.
     */
    double xsize;
    double ysize;
    /**
     * Axes and tick marks are drawn only while this is true; the frame around the window is drawn
     * either way.
     */
    boolean axes_visiblep;
    boolean axes_labelp;
    /**
     * Colour name, resolved through Clickgraph.findColor at every draw rather than kept as a
     * Color.
     */
    String axes_color;
    /**
     * Axis line width; draw_axes truncates it to an int for the BasicStroke, so the default 1.5
     * draws a width-1 line.
     */
    double axes_weight;
    String background_color;
    /**
     * Scale factor that set_zoom applies to both ranges and that the draw methods apply directly
     * to point offsets, point radii and images; 1.0 gives the default -10..10 view.
     */
    double zoom;
    /**
     * Graph-unit extent and tick step per axis; draw_axes and ToPatchCoord divide by gmax - gmin,
     * and draw_axes also divides by gstep, so these must not make either divisor zero.
     */
    GraphRange xrange;
    GraphRange yrange;
    /**
     * Gates draw_line_equations; line_eq_G and line_eq_Y hold the text it draws in the green and
     * yellow line colours.
     */
    boolean line_eq_visiblep;
    String line_eq_G;
    String line_eq_Y;

    /**
     * Drawn in list order by draw_equations; an equation's position decides which plotp flag it
     * gets and where its error text lands.
     */
    LinkedList<Equation> equations = new LinkedList<Equation>();
    /**
     * Points added by DrawPoint, held in graph units relative to the window centre.
     */
    LinkedList<GraphObj> graph_objects = new LinkedList<GraphObj>();
    /**
     * Images for this window; DrawImage appends, ClearImages empties, and CopyImage expects
     * exactly one in its source.
     */
    LinkedList<ImageObj> image_objects = new LinkedList<ImageObj>();


    /**
     * Mutable min, max and step for one axis; set_zoom and SetWindowRange write these fields in
     * place, so the Grapher keeps the same GraphRange objects throughout.
     */
    static class GraphRange
    {
        double gmin;
        double gmax;
        double gstep;

        public GraphRange (double min, double max, double step) {
            gmin = min;
            gmax = max;
            gstep = step;
        }
    };


    /**
     * Registry of all graphers, searched linearly by name; destroy removes one, initGraphers empties it.
     */
    static LinkedList<Grapher> GrapherList = new LinkedList<Grapher>();


    //*********************************************************************************************
    public Grapher(String _name, double _xpos, double _ypos, double _xsize, double _ysize)
    {
        // The name is trimmed, and so is the name that findGrapherByName is given.
        name = new String(_name.trim());

        xpos = _xpos;
        ypos = _ypos;
        xsize = _xsize;
        ysize = _ysize;
        visiblep = false;
        axes_visiblep = true;
        axes_color = "white";
        axes_labelp = false;
        background_color = "black";
        axes_weight = 1.5;
        zoom = 1.0;
        // Both axes start at -10..10 with step 1, the same ranges set_zoom(1.0) produces.
        xrange = new GraphRange(-DEFAULT_DIM, DEFAULT_DIM, DEFAULT_TICK_INT);
        yrange = new GraphRange(-DEFAULT_DIM, DEFAULT_DIM, DEFAULT_TICK_INT);
        line_eq_visiblep = false;
        line_eq_G = "";
        line_eq_Y = "";
        // A duplicate name is only logged: the new window is still registered, but
        // findGrapherByName returns the first match, so the newer window cannot be reached by
        // name.
        if (findGrapherByName(name) != null)
        {
            Clickgraph.debug(" ");
            Clickgraph.debug("******* Grapher Create - grapher with name "+name+" ALREADY EXISTS ********");
            Clickgraph.debug(" ");
        }
        // Registration comes last, so the duplicate check above sees only windows created earlier.
        GrapherList.add(this);
    }


    //*********************************************************************************************
    void destroy()
    {
        // Removes this instance by reference, as Grapher does not override equals; nothing already
        // painted is erased.
        GrapherList.remove(this);
    }


    //*********************************************************************************************
    void update_pos_size (double new_xpos, double new_ypos, double new_xsize, double new_ysize)
    {
        // Only stores the new geometry; nothing is redrawn here, so the caller must call redraw
        // for the change to show.
        xpos = new_xpos; ypos = new_ypos; xsize = new_xsize; ysize = new_ysize;
    }


    //*********************************************************************************************
    void set_zoom (double z)
    {
        // Rebuilds both ranges from the defaults rather than scaling the current ones, so a range
        // set by SetWindowRange is replaced. Example: z = 2 gives -5..5 with step 0.5 on each
        // axis, and z = 0.5 gives -20..20 with step 2.
        zoom = z;
        xrange.gmin = -DEFAULT_DIM/zoom;
        xrange.gmax = DEFAULT_DIM/zoom;
        xrange.gstep = DEFAULT_TICK_INT/zoom;
        yrange.gmin = -DEFAULT_DIM/zoom;
        yrange.gmax = DEFAULT_DIM/zoom;
        yrange.gstep = DEFAULT_TICK_INT/zoom;
    }

    //*********************************************************************************************
    void hide()
    {
        visiblep = false;
    }


    //*********************************************************************************************
    void redraw(Context cntx)
    {
       // A fresh Graphics2D on the drawing layer for each call, disposed at the end whether or not
       // anything was drawn.
       Graphics2D gg2d = cntx.getDrawing().createGraphics();
       gg2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

       // A hidden window draws nothing, and nothing in this method erases what an earlier call
       // painted.
       if (visiblep)
       {
           // Runs on the unclipped graphics before the clip is set, because this text is placed
           // above or below the window's span and the clip would cut it off.
           draw_line_equations (gg2d);

           Rectangle2D.Float clip_region;
           // The clip goes on a child copy so it never reaches gg2d; the finally block disposes
           // the copy even when a draw step throws.
           Graphics2D g2d = (Graphics2D) gg2d.create();
           try
           {
               clip_region = new Rectangle2D.Float();
               double clip_xpos = Clickgraph.convertXCoord(xpos);
               double clip_ypos = Clickgraph.convertYCoord(ypos);
               // The clip runs from the converted top-left corner to the converted far corner
               // (xpos + xsize, ypos - ysize), one larger in each dimension, leaving room for the
               // far edges of the frame that draw_axes draws with drawRect.
               clip_region.setRect ((int)clip_xpos,
                               (int)clip_ypos,
                               (int)(Clickgraph.convertXCoord(xpos + xsize) - clip_xpos + 1),
                               (int)(Clickgraph.convertYCoord(ypos - ysize) - clip_ypos + 1));
               g2d.clip(clip_region);

               // An unknown colour name yields null; the window then keeps whatever lay beneath
               // it, and the remaining layers still draw.
               Color bkgcolor = (Clickgraph.findColor (background_color));
               if (bkgcolor != null)
               {
                   g2d.setColor (bkgcolor);
                   // The fill's pixel size is window size times patch size, matching the frame
                   // rectangle drawn at the end of draw_axes.
                   g2d.fillRect ((int) Clickgraph.convertXCoord(xpos), (int) Clickgraph.convertYCoord(ypos), (int)(xsize*Clickgraph.get_patch_size()), (int)(ysize*Clickgraph.get_patch_size()));
               }
               else
               {
                   Clickgraph.debug("regraph - background_color "+background_color+" parsed to NULL!!!!");
               }
            // Layer order matters: images sit on the background, axes and grid go over images,
            // points over axes, and equation curves on top.
            draw_image_objects (g2d);
               draw_axes (g2d);
               draw_graph_objects (g2d);

               draw_equations (g2d);
           }
           finally
           {
               g2d.dispose();
           }
        }
        gg2d.dispose();
    }

    //*********************************************************************************************
    void draw_graph_objects(Graphics2D g2d)
    {
        // Each point is offset from the window centre by its graph coordinates times zoom, in
        // patch units. Example: xpos 0, xsize 20, point xloc 3 and zoom 2 give x = 0 + 10 + 6 =
        // 16.
        for (GraphObj gobj : graph_objects)
        {
            double xloc = xpos + 0.5*xsize + gobj.xloc*zoom;
            double yloc = ypos - 0.5*ysize + gobj.yloc*zoom;

            // Radius in graph units times zoom; radius 3 at zoom 2 gives rz 6 and a 12 by 12
            // bounding box.
            double rz = (gobj.radius*zoom);

            Shape cshape;
            // The ellipse is centred on the converted location, with rz as its radius in pixels.
            cshape = new Ellipse2D.Double ((int) (Clickgraph.convertXCoord(xloc) - rz), (int) (Clickgraph.convertYCoord(yloc) - rz), (int)(2*rz), (int)(2*rz));
            g2d.draw(cshape);
        }
    }

    //*********************************************************************************************
    void draw_image_objects(Graphics2D g2d)
    {
        // Each image is sized from the window width alone and placed from the window's own corner,
        // so the ImageObj's stored location plays no part here; every redraw rescales from
        // iobj.image, which this method never replaces.
        for (ImageObj iobj : image_objects)
        {
            double rz = (Clickgraph.get_patch_size()*xsize);    // resized base image No-Zoom size
              int zdim = (int) (rz*zoom);                       // if zoomin', zoomed resized size
            // Zoom at or below 1 shrinks the whole image and centres it. Example: xsize 20 and
            // zoom 0.5 give zdim half of rz and an offset of 0.5 * (20 - 10) = 5 patches in from
            // the left edge and down from the top.
            if (zoom <= 1.0)
            {
                // offsets to find UL of scaled image
                double xloc = xpos+0.5*(xsize-(zoom*xsize));
                double yloc = ypos-0.5*(ysize-(zoom*ysize));
                  // Scalr.resize with a single size fits the image inside a square of that size
                  // and keeps its aspect ratio.
                  BufferedImage scaledImg = Scalr.resize (iobj.image, zdim);
                  g2d.drawImage (scaledImg, (int) Clickgraph.convertXCoord(xloc), (int) Clickgraph.convertYCoord(yloc), null);
            }
            else if (zoom > 1.0)
            {
                  BufferedImage scaledImg = Scalr.resize (iobj.image, (int) rz);
                  // The crop keeps the middle 1/zoom of each side of the resized image, whose
                  // shorter side may be less than rz when the image is not square.
                  double im_w = scaledImg.getWidth(), im_h = scaledImg.getHeight();
                  // Example: a 400 by 400 resized image at zoom 2 is cropped from (100, 100) with
                  // size 200 by 200, then resized back to 400.
                  BufferedImage scaleCroppedImg = Scalr.crop(scaledImg, (int)(0.5*(im_w - (im_w/zoom))), (int)(0.5*(im_h - (im_h/zoom))), (int)(im_w/zoom), (int) (im_h/zoom));
                  BufferedImage scaledUpImg = Scalr.resize(scaleCroppedImg, (int) rz);
                  g2d.drawImage (scaledUpImg, (int) Clickgraph.convertXCoord(xpos), (int) Clickgraph.convertYCoord(ypos), null);
            }
        }
    }

    //*********************************************************************************************
    void draw_equations(Graphics2D g2d)
    {
        // The flag passed to Equation.draw alternates by list position: the first equation gets
        // true, the second false, and so on; it flips even when a draw throws.
        boolean plotp = true;
        for (int idx = 0; idx < equations.size(); ++idx)
        {
            Equation eq = equations.get(idx);

            //*******
            try
            {
                // Any exception from one equation is caught, so the equations after it still draw.
                eq.draw (this, g2d, plotp);
            }
            catch (java.lang.Exception ex)
            {
                System.err.println("**** Exception Drawing Equation: " + ex.getMessage());
                // The error colour stays set on g2d for whatever draws after it in this loop.
                g2d.setColor (Clickgraph.text_error_color);
                String estr = new String ("Fn "+ (idx+1) + " Error: " + eq.expression);
                // Error lines start 2 patches right of the left edge and stack downward by list
                // index, index 0 at ypos - 3 and index 1 at ypos - 5; like the rest of g2d they
                // are cut by the window's clip.
                double sxpos = xpos + 2;
                double sypos = ypos - 3 - idx*2;
                g2d.drawString(estr, (int)Clickgraph.convertXCoord(sxpos), (int)Clickgraph.convertYCoord(sypos));
            }
            plotp = !plotp;
        }
    }

    //*********************************************************************************************
    void draw_line_equations (Graphics2D g2d)
    {
        if (line_eq_visiblep)
        {
            // Both strings are right-aligned to the window's right edge by subtracting each one's
            // pixel width from this x.
            double lxpos = Clickgraph.convertXCoord(xpos + xsize);
            FontMetrics fmet = g2d.getFontMetrics();

            // most of the time green and yellow will be offset from the top of this window
            // but for the PLOT grapher windows, we use a specialized layout
            int g_ypos = (int) Clickgraph.convertYCoord(ypos + 1.0);
            int y_ypos = (int) Clickgraph.convertYCoord(ypos + 3.0);
            // Only five-character names starting with PLOT are checked for the alternate layout,
            // and their fifth character goes through Integer.parseInt, so it has to be a digit.
            if ((name.length() == 5) && (name.substring(0,4).equals ("PLOT")))
            {
                int pnum = Integer.parseInt (name.substring(4,5));
                // PLOT5 to PLOT8 put the text 2 and 4 units below the bottom edge ypos - ysize;
                // PLOT1 to PLOT4 keep the default placement.
                if (pnum >= 5 && pnum <= 8)
                {
                    g_ypos = (int) Clickgraph.convertYCoord(ypos - ysize - 2.0);
                    y_ypos = (int) Clickgraph.convertYCoord(ypos - ysize - 4.0);
                }
            }
            g2d.setColor (Clickgraph.green_line_color);
            g2d.drawString(line_eq_G, (int)lxpos-fmet.stringWidth(line_eq_G), g_ypos);

            g2d.setColor (Clickgraph.yellow_line_color);
            g2d.drawString(line_eq_Y, (int)lxpos-fmet.stringWidth(line_eq_Y), y_ypos);
        }
    }

    //*********************************************************************************************
    void draw_axes (Graphics2D g2d)
    {
        if (axes_visiblep)
        {
            double half_xcross, half_ycross;
            // With Clickgraph.draw_meshp set, each tick line spans the whole window and the ticks
            // form a grid; otherwise each tick is a short mark reaching 1% of the window size on
            // each side of its axis.
            if (Clickgraph.draw_meshp)
            {
                g2d.setColor (Clickgraph.mesh_color);
                half_xcross = 0.5*xsize;
                half_ycross = 0.5*ysize;
            }
            else
            {
                g2d.setColor (Clickgraph.findColor(axes_color));
                half_xcross = 0.01*xsize;
                half_ycross = 0.01*ysize;
            }

            // Patch distance between ticks, and how many ticks to draw. Example with the defaults:
            // xsize 20, range -10..10 and step 1 give xtick 1 and ntickx 21, so ticks fall at
            // xpos, xpos + 1, up to xpos + 20, covering both edges.
            double xtick = xsize * xrange.gstep / (xrange.gmax - xrange.gmin);
            double ntickx = (xrange.gmax - xrange.gmin + 1)/xrange.gstep;
            // ycrossa and ycrossb are the two ends of each vertical tick, centred on the
            // horizontal axis at ypos - 0.5 * ysize.
            double ycrossa = ypos - 0.5*ysize + half_ycross;
            double ycrossb = ypos - 0.5*ysize - half_ycross;
            // Ticks step rightward from the left edge xpos; with the defaults the tick at idx 10
            // lands on the vertical axis at xpos + 10.
            for (double idx = 0; idx < ntickx; idx += 1.0)
            {
                drawGraphLine (g2d,  (xpos+idx*xtick), ycrossa,  (xpos+idx*xtick), ycrossb);
            }


            // The same computation for y, stepping downward from the top edge ypos, with each
            // horizontal tick centred on the vertical axis at xpos + 0.5 * xsize.
            double ytick = ysize * yrange.gstep / (yrange.gmax - yrange.gmin);
            double nticky = (yrange.gmax - yrange.gmin + 1)/yrange.gstep;
            double xcrossa = xpos + 0.5*xsize + half_xcross;
            double xcrossb = xpos + 0.5*xsize - half_xcross;
            for (double idx = 0; idx < nticky; idx += 1.0)
            {
                drawGraphLine (g2d,  xcrossa,  (ypos-idx*ytick),  xcrossb,  (ypos-idx*ytick));
            }


            // draw actual X and Y axes (not really a mesh!)
            g2d.setColor (Clickgraph.findColor(axes_color));

            // The ticks and grid above were already drawn with the stroke g2d carried on entry;
            // only the two axis lines use axes_weight, truncated to an int.
            BasicStroke axes_stroke = new BasicStroke ((int) axes_weight);
            g2d.setStroke (axes_stroke);
            // The vertical axis runs through the window's centre column from top to bottom, then
            // the horizontal axis through its centre row.
            drawGraphLine (g2d, (xpos + 0.5*xsize), ypos, (xpos + 0.5*xsize), (ypos - ysize));
            drawGraphLine (g2d, xpos, (ypos - 0.5*ysize), (xpos + xsize), (ypos - 0.5*ysize) );

            if (axes_labelp)
                drawAxesLabels (g2d);

            g2d.setColor (Clickgraph.stroke_color);

        }           // end --->   if (axes_visiblep)

        // Colour and stroke are reset to Clickgraph's values on every call, so the frame and the
        // points that redraw paints next both use them.
        g2d.setColor (Clickgraph.stroke_color);
        g2d.setStroke (Clickgraph.stroke);
        // The frame is drawn whether or not the axes are visible.
        g2d.drawRect ((int) Clickgraph.convertXCoord(xpos), (int) Clickgraph.convertYCoord(ypos), (int)(xsize*Clickgraph.get_patch_size()), (int)(ysize*Clickgraph.get_patch_size()));
    }

    //*********************************************************************************************
    void drawGraphLine (Graphics2D g2d, double x1, double y1, double x2, double y2)
    {
        // Both endpoints are converted from patch coordinates through Clickgraph and truncated to
        // ints before the line is drawn.
        g2d.drawLine ((int) Clickgraph.convertXCoord(x1), (int) Clickgraph.convertYCoord(y1),
                      (int) Clickgraph.convertXCoord(x2), (int) Clickgraph.convertYCoord(y2));
    }

    void drawAxesLabels(Graphics2D g2d)
    {
        // This font stays set on g2d, so any error text draw_equations writes later in the same
        // redraw uses it too.
        g2d.setFont (new Font ("SansSerif", Font.BOLD, 10));
        Clickgraph.debug("axes xrange.gmin = "+xrange.gmin+" gmax = "+xrange.gmax);
        // Labels mark the quarter points of each range. Example: the default -10..10 gives drange
        // 20, leftx -5 and rightx 5; at zoom 3 the range is about -3.33..3.33 and leftx is about
        // -1.67.
        double drange = xrange.gmax - xrange.gmin;
        double leftx = xrange.gmin + (0.25 * drange);
        double rightx = xrange.gmin + (0.75 * drange);

        // Whole values print as integers and others with one decimal, so -5 prints as -5 and -1.67
        // as -1.7.
        String leftstr = leftx == (int) leftx ? String.format("%d", (int) leftx):String.format("%2.1f", leftx);
        String rightstr = rightx == (int) rightx ? String.format("%d", (int) rightx):String.format("%2.1f", rightx);
        Clickgraph.debug("drawing axes dx = "+drange);
        Clickgraph.debug("   x left val: "+leftx+"  x right val: "+rightx);
        // The x labels sit just below the horizontal axis, at 0.58 of the height down, and at 0.2
        // and 0.75 of the width across; the right label's offset is truncated to whole patches, so
        // xsize 20 gives 15.
        double lxpos = xpos + 0.2*xsize;
        double lypos = ypos - 0.58*ysize;
        g2d.drawString(leftstr, (int)Clickgraph.convertXCoord(lxpos), (int)Clickgraph.convertYCoord(lypos));
        g2d.drawString(rightstr, (int)Clickgraph.convertXCoord(xpos + (int)(0.75*xsize)), (int)Clickgraph.convertYCoord(lypos));

        drange = yrange.gmax - yrange.gmin;
        // topy and bottomy count down from gmax, so topy is the upper quarter value: 5 for
        // -10..10, with bottomy -5.
        double topy = yrange.gmax - (0.25 * drange);
        double bottomy = yrange.gmax - (0.75 * drange);

        // %2d pads one-digit values to width two, so 5 prints with a leading space.
        String topstr = topy == (int) topy ? String.format("%2d", (int) topy):String.format("%2.1f", topy);
        String botstr = bottomy == (int) bottomy ? String.format("%2d", (int) bottomy):String.format("%2.1f", bottomy);
        Clickgraph.debug("drawing axes dy = "+drange);
        Clickgraph.debug("   y top val: "+topy+"  y bottom val: "+bottomy);
        // The y labels sit just right of the vertical axis, at 0.52 of the width, and at 0.28 and
        // a truncated 0.78 of the height below the top.
        lxpos = xpos + 0.52*xsize;
        lypos = ypos - 0.28*ysize;
        g2d.drawString(topstr, (int)Clickgraph.convertXCoord(lxpos), (int)Clickgraph.convertYCoord(lypos));
        lypos = ypos - (int)(0.78*ysize);
        g2d.drawString(botstr, (int)Clickgraph.convertXCoord(lxpos), (int)Clickgraph.convertYCoord(lypos));
    }
    //*********************************************************************************************
    void dump()
    {
        // Logs only the name and corner; ranges, zoom and contents are not printed.
        Clickgraph.debug("   ---- Grapher ----");
        Clickgraph.debug("   "+name+" pos: "+xpos+","+ypos);
    }

    //*********************************************************************************************
    public static void initGraphers()
    {
        // Empties the registry without touching the drawing; Grapher objects still referenced
        // elsewhere keep their state but can no longer be found by name.
        GrapherList.clear();
    }

    //*********************************************************************************************
    public static Grapher findGrapherByName(String _name)
    {
        // Linear scan in creation order that compares the trimmed argument with names stored
        // trimmed, case-sensitively; the first match wins, so of two windows sharing a name the
        // older one is returned.
        for(Grapher g : GrapherList)
        {
            if (_name.trim().equals(g.name))
            {
                return (g);
            }
        }
        // A miss is logged and reported as null; every command in this class turns that null into
        // an ExtensionException.
        Clickgraph.debug("Grapher.findGrapherByName: Unable to find graph by name '"+_name+"'");
        return (null);
    }


    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************
    //*********************************************************************************************

    public static class Show extends DefaultCommand
    {
        /**
         * One string argument, the window name.
         */
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;

            // A LogoException from reading an argument is rethrown as an ExtensionException with
            // the same message; the other commands below use the same pattern.
            try
            {
                grapherName = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-show: name:"+grapherName);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Visibility must be set before redraw, because redraw paints nothing while
                // visiblep is false.
                grapher.visiblep = true;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-show unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************

    public static class Hide extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            try
            {
                grapherName = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-hide: name:"+grapherName);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Only clears the flag; this command does not redraw, so it does not erase what
                // was already painted.
                grapher.visiblep = false;
            }
            else
            {
                throw new ExtensionException("grapher-hide: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class GetSpecs extends DefaultReporter
    {
        //****
        public Syntax getSyntax()
        {
            int [] arguments = new int []{Syntax.StringType()};
            // Reports the list [xpos ypos xsize ysize] in patch units.
            return Syntax.reporterSyntax(arguments, Syntax.ListType());
        }

        //****
        public Object report (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            LogoListBuilder list = new LogoListBuilder();

            String grapherName;

            try
            {
                grapherName = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName (grapherName)) != null)
            {
                // The order of these adds fixes the list positions that callers index into.
                list.add (grapher.xpos);
                list.add (grapher.ypos);
                list.add (grapher.xsize);
                list.add (grapher.ysize);

                return (list.toLogoList());
            }
            else
            {
                throw new ExtensionException("GetSpecs: could not find grapher ["+grapherName+"]");
            }
        }
    };

    //*********************************************************************************************
    //*********************************************************************************************
    public static class InBoundsP extends DefaultReporter
    {
        //****
        public Syntax getSyntax()
        {
            // Arguments: window name, then x and y in patch coordinates.
            int [] arguments = new int []{Syntax.StringType(), Syntax.NumberType(), Syntax.NumberType()};
            return Syntax.reporterSyntax(arguments, Syntax.BooleanType());
        }

        //****
        public Object report (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            double xloc;
            double yloc;

            try
            {
                grapherName = args[0].getString();
                // Both coordinates are read with getIntValue, so the test compares whole-number
                // values.
                xloc = args[1].getIntValue();
                yloc = args[2].getIntValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName (grapherName)) != null)
            {
                // Left and top edges count as inside, right and bottom edges as outside. Example:
                // xpos 0, xsize 20, ypos 10 and ysize 20 accept x from 0 to 19 and y from -9 to
                // 10.
                if ((yloc <= grapher.ypos) && (yloc > (grapher.ypos-grapher.ysize))
                     && (xloc >= grapher.xpos) && (xloc < (grapher.xpos + grapher.xsize)))
                {
                    return (true);
                }
                else
                {
                    // Out-of-bounds details are logged only for the window named PLOT1.
                    if (grapher.name.equals("PLOT1"))
                    {
                        Clickgraph.debug("inboundsp: grapher "+grapher.name+" IS OUT OF BOUNDS");
                        Clickgraph.debug("   xpos-left: "+grapher.xpos+" xpos-right: "+(grapher.xpos + grapher.xsize));
                        Clickgraph.debug("   ypos-top:  "+grapher.ypos+" ypos-bottom: "+(grapher.ypos - grapher.ysize));
                        Clickgraph.debug(" turt: xpos: "+xloc+" ypos: "+yloc);
                    }

                    return (false);
                }
            }
            else
            {
                throw new ExtensionException("InBoundsP: could not find grapher ["+grapherName+"]");
            }
        }
    };

    //*********************************************************************************************
    //*********************************************************************************************
    public static class ToPatchCoord extends DefaultReporter
    {
        //****
        public Syntax getSyntax()
        {
            // Arguments: window name, then a point in graph units; the reporter returns [patchx
            // patchy].
            int [] arguments = new int []{Syntax.StringType(), Syntax.NumberType(), Syntax.NumberType()};
            return Syntax.reporterSyntax(arguments, Syntax.ListType());
        }

        //****
        public Object report (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            LogoListBuilder list = new LogoListBuilder();

            String grapherName;
            double gxpos;
            double gypos;

            try
            {
                grapherName = args[0].getString();
                gxpos = args[1].getDoubleValue();
                gypos = args[2].getDoubleValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName (grapherName)) != null)
            {
                // Graph units are scaled by window size over range and measured from the window
                // centre. Example: xpos -10, xsize 20 and range -10..10 give scale 1, so gx 3 maps
                // to -10 + 10 + 3 = 3; at zoom 2 the range is -5..5, the scale is 2 and gx 3 maps
                // to 6.
                double xrscale = grapher.xsize / (grapher.xrange.gmax - grapher.xrange.gmin);
                double patchx = grapher.xpos + 0.5*grapher.xsize + (gxpos*xrscale);
                double yrscale = grapher.ysize / (grapher.yrange.gmax - grapher.yrange.gmin);
                double patchy = grapher.ypos - 0.5*grapher.ysize + (gypos*yrscale);

                list.add (patchx);
                list.add (patchy);

                return (list.toLogoList());
            }
            else
            {
                throw new ExtensionException("grapher-to-patch-coords: could not find grapher ["+grapherName+"]");
            }
        }
    };

    //*********************************************************************************************
    public static class SetLocation extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.NumberType(), Syntax.NumberType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            double xpos;
            double ypos;
            try
            {
                   grapherName = args[0].getString();
                // Position values go through getIntValue, so the new corner lands on a whole patch
                // value.
                xpos    = args[1].getIntValue();
                ypos    = args[2].getIntValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-position: name:"+grapherName+" xpos: "+xpos+" ypos: "+ypos);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Only the corner moves, while size, ranges and contents stay; redraw paints at
                // the new place and does not clear the old area.
                grapher.xpos = xpos;
                grapher.ypos = ypos;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-set-position: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetSize extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.NumberType(), Syntax.NumberType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            double xsize;
            double ysize;

            try
            {
                grapherName = args[0].getString();
                // Sizes also go through getIntValue, so they are whole patch counts.
                xsize = args[1].getIntValue();
                ysize = args[2].getIntValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-size: name:"+grapherName+" xsize: "+xsize+" ysize: "+ysize);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // The ranges are kept, so ToPatchCoord and the tick spacing in draw_axes scale
                // with the new size: a wider window gives each graph unit more patches.
                grapher.xsize = xsize;
                grapher.ysize = ysize;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-set-size: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetZoom extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.NumberType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            double new_zoom;

            try
            {
                grapherName = args[0].getString();
                // Read as a double; set_zoom divides the default range and step by it.
                new_zoom = args[1].getDoubleValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-zoom: name:"+grapherName+" zoom: "+new_zoom);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                grapher.set_zoom (new_zoom);     // sets xrange and yrange
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-set-zoom: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetBackground extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            String clrstr;

            try
            {
                grapherName = args[0].getString();
                clrstr = args[1].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-background: name:"+grapherName+" color: "+clrstr);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Only the name is stored; redraw resolves it, and if the name is unknown it logs
                // and skips the fill.
                grapher.background_color = new String(clrstr);
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-set-background: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetWindowRange extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            // Arguments: window name and a six-number list of xmin, xmax, xstep, ymin, ymax and
            // ystep.
            int [] arguments = new int[]{Syntax.StringType(), Syntax.ListType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            LogoList range;

            try
            {
                grapherName = args[0].getString();
                range = args[1].getList();                    // get the list
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-window-range: name:"+grapherName+" + some list of stuff ");

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // The length is checked before any field is written, so a list of the wrong length
                // leaves both ranges unchanged.
                if (range.size() == 6)
                {
                    // Each element is cast to Double, the type NetLogo numbers take inside a
                    // LogoList; zoom is left unchanged, and a later SetZoom replaces these ranges.
                    grapher.xrange.gmin = (Double) range.get(0);
                    grapher.xrange.gmax = (Double) range.get(1);
                    grapher.xrange.gstep = (Double) range.get(2);
                    grapher.yrange.gmin = (Double) range.get(3);
                    grapher.yrange.gmax = (Double) range.get(4);
                    grapher.yrange.gstep = (Double) range.get(5);
                }
                else
                {
                    throw new ExtensionException("grapher-set-window-range: invalid number of arguments: "+range.size());
                }

                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-set-window-range: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class ShowAxes extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            // Arguments: window name and a boolean; false hides the axes, so this command can both
            // show and hide them.
            int [] arguments = new int[]{Syntax.StringType(), Syntax.BooleanType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            Boolean visible;

            try
            {
                grapherName = args[0].getString();
                visible = args[1].getBooleanValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-show-axes: name:"+grapherName+" set to visible.");

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                grapher.axes_visiblep = visible;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-show-axes: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class HideAxes extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;

            try
            {
                grapherName = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-hide-axes: name:"+grapherName+" set to invisible.");

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Only the axes and ticks go; draw_axes still draws the frame.
                grapher.axes_visiblep = false;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-hide-axes: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class LabelAxes extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.BooleanType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            Boolean labelp;

            try
            {
                grapherName = args[0].getString();
                labelp = args[1].getBooleanValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-label-axes: name:"+grapherName+" set to "+labelp);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Labels appear only while axes_visiblep is also true, since draw_axes calls
                // drawAxesLabels only inside that branch.
                grapher.axes_labelp = labelp;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-label-axes: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetAxesColor extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            String cname;

            try
            {
                grapherName = args[0].getString();
                cname = args[1].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-axes-color: name:"+grapherName+" set to "+cname);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Stored as a name and looked up again at each draw.
                grapher.axes_color = new String (cname);
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-show-axes-color: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class SetAxesWeight extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.NumberType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            double axes_weight;

            try
            {
                grapherName = args[0].getString();
                axes_weight = args[1].getDoubleValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-set-axes-weight: name:"+grapherName+" set to "+axes_weight);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) != null)
            {
                // Truncated to an int when the stroke is built, so any value below 1 gives a
                // stroke of width 0.
                grapher.axes_weight = axes_weight;
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-show-axes-weight: unable to find grapher named '"+grapherName+"'");
            }
        }
    }

    //*********************************************************************************************
    public static class DrawPoint extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            // Arguments: window name, then x, y and radius, all in graph units.
            int [] arguments = new int[]{Syntax.StringType(), Syntax.NumberType(), Syntax.NumberType(), Syntax.NumberType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String g_name;
            double xloc;
            double yloc;
            double radius;

            try
            {
                g_name = args[0].getString();
                xloc = args[1].getDoubleValue();
                yloc = args[2].getDoubleValue();
                radius = args[3].getDoubleValue();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Clickgraph.debug("grapher-draw-point: name:"+g_name+" xloc: "+xloc+" yloc: "+yloc+ " radius: "+radius);

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(g_name)) != null)
            {
                // Points accumulate: each call appends and redraws, and no command in this class
                // removes them.
                GraphObj gobj = new GraphObj (xloc, yloc, radius);
                grapher.graph_objects.add(gobj);
                grapher.redraw (cntx);
            }
            else
            {
                throw new ExtensionException("grapher-draw-point: unable to find grapher named '"+g_name+"'");
            }
        }
    }


    //*********************************************************************************************
    public static class DrawImage extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            // Arguments: window name and an image source, either a file: path or a
            // data:image/jpeg;base64, URL.
            int [] arguments = new int[]{Syntax.StringType(), Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String gname = "";
            String imagePath = "";
            BufferedImage newimg = null;

            try
            {
                gname = args[0].getString();
                imagePath = args[1].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            // The window is looked up before the source is parsed, so an unknown name is reported
            // first.
            if ((grapher = Grapher.findGrapherByName(gname)) == null)
            {
                throw new ExtensionException("grapher-draw-image: unable to find grapher named '"+gname+"'");
            }

            // The prefix check takes at most the first five characters, so a shorter path falls
            // through to the invalid prefix error; the comparison is case-insensitive because only
            // the prefix is lowercased.
            String scheme = imagePath.substring(0, Math.min(imagePath.length(), "file:".length())).toLowerCase();
            if (scheme.equals("file:"))
            {
                // Everything after file: is used as a local path, and a relative path resolves the
                // way java.io.File resolves it, against the working directory.
                imagePath = new String (imagePath.substring ("file:".length()));
                if (imagePath.length() > 0)
                {
                    try
                    {
                        Clickgraph.debug("grapher-draw-image: load JPG image file "+imagePath+" into "+grapher.name);
                        File f = new File (imagePath);
                        // ImageIO.read returns null when no installed reader understands the file;
                        // that null reaches the check below and becomes an error, and any format
                        // ImageIO can read is accepted here.
                        newimg = ImageIO.read(f);
                    }
                    catch (IOException ex)
                    {
                        // Any I/O error while reading becomes an ExtensionException naming the
                        // path.
                        throw new ExtensionException("grapher-draw-image: exception reading test image: '"+imagePath+"'");
                    }
                }
                else
                {
                    throw new ExtensionException("grapher-draw-image: invalid filename after file: '"+imagePath+"'");
                }
            }
            else
            {
                // Same pattern for the 23-character "data:image/jpeg;base64," prefix; only the
                // prefix is lowercased, so the base64 body keeps its case.
                scheme = imagePath.substring(0, Math.min(imagePath.length(), "data:image/jpeg;base64,".length())).toLowerCase();
                if (scheme.equals ("data:image/jpeg;base64,"))
                {
                    String image_data_b64 = new String(imagePath.substring ("data:image/jpeg;base64,".length()));
                    Clickgraph.debug("grapher-draw-image: "+image_data_b64.length()+" byte (base64) image into "+grapher.name);
                    byte[] imageByte;
                    try
                    {
                        // The MIME decoder skips characters outside the base64 alphabet, such as
                        // line breaks, and throws IllegalArgumentException on bad padding, which
                        // is caught together with I/O errors.
                        imageByte = Base64.getMimeDecoder().decode(image_data_b64);
                        // The decoded bytes go through ImageIO just like a file, so any format
                        // ImageIO reads passes, whatever the prefix says.
                        newimg = ImageIO.read(new ByteArrayInputStream(imageByte));
                   }
                    catch (IOException | IllegalArgumentException ex)
                    {
                        throw new ExtensionException("grapher-draw-image: exception reading b64 data");
                    }
                }
                else
                {
                    // The message shows only the prefix that was taken, so a long data URL is not
                    // copied into it.
                    throw new ExtensionException("grapher-draw-image: invalid path or image prefix: '"+scheme+"'");
                }
            }

            if (newimg != null)
            {
                // The image records the window's current corner, but draw_image_objects places it
                // from the window's position at each redraw; images accumulate, so a second
                // DrawImage paints over the first.
                ImageObj iobj = new ImageObj (grapher.xpos, grapher.ypos, newimg);
                grapher.image_objects.add(iobj);
                grapher.redraw (cntx);
            }
            else
            {
                // Reached when ImageIO found no reader for the file or the decoded bytes.
                throw new ExtensionException("grapher-draw-image: failed to get a valid image");
            }
        }
    }


    //*********************************************************************************************
    public static class ClearImages extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String grapherName;
            try
            {
                grapherName = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(grapherName)) == null)
            {
                throw new ExtensionException("grapher-clear-images: unable to find grapher named '"+grapherName+"'");
            }

            Clickgraph.debug("grapher-clear-images: name:"+grapherName);

            // Entries are removed from the shared ImageObj.ImageObjList first, while this window's
            // list can still be walked; clearing it first would leave nothing to remove.
            for (ImageObj iobj : grapher.image_objects)
            {
                ImageObj.ImageObjList.remove(iobj);          // remove this ImageObj from the global list
            }

            grapher.image_objects.clear();              // empty this grapher's image list

            // The redraw paints the background over the old images' area, provided the window is
            // visible and its background colour resolves.
            grapher.redraw (cntx);
        }
    }


    //*********************************************************************************************
    public static class CopyImage extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType(), Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            BufferedImage newimg = null;

            String src_name, dst_name;
            try
            {
                src_name = args[0].getString();
                dst_name = args[1].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher src_grapher;
            if ((src_grapher = Grapher.findGrapherByName(src_name)) == null)
            {
                throw new ExtensionException("grapher-copy-image: unable to find grapher named '"+src_name+"'");
            }

            Grapher dst_grapher;
            if ((dst_grapher = Grapher.findGrapherByName(dst_name)) == null)
            {
                throw new ExtensionException("grapher-copy-image: unable to find grapher named '"+dst_name+"'");
            }

            // Copying a window onto itself is refused outright.
            if (src_grapher == dst_grapher)
            {
                throw new ExtensionException("grapher-copy-image: src and dst graphers are the same!");
            }


            // Exactly one source image is copied. With zero images the command only logs, leaving
            // the destination untouched and not redrawing it, and more than one image is an error.
            int num_images = src_grapher.image_objects.size();
            if (num_images == 1)
            {
                ImageObj src_iobj = (src_grapher.image_objects.get (0));            // get src image
                // The destination's existing images are dropped from its own list before the copy
                // is added, so it ends up holding exactly one image.
                dst_grapher.image_objects.clear();                                  // clear dst image
                // The new image comes from ImageObj.deepCopy and keeps the source's stored
                // location.
                newimg = ImageObj.deepCopy (src_iobj.image);                        // create a deep copy of src image
                ImageObj iobj = new ImageObj (src_iobj.xloc, src_iobj.yloc, newimg);
                dst_grapher.image_objects.add(iobj);
                dst_grapher.redraw (cntx);

                Clickgraph.debug("grapher-copy-image: src_name:"+src_name+" to dst_name: "+dst_name);
            }
            else if (num_images == 0)
            {
                Clickgraph.debug("grapher-copy-image: src_grapher: "+src_name+" has NO images to copy - ignoring");
            }
            else       // unexpected - more than one image here?
            {
                Clickgraph.debug("grapher-copy-image: src_grapher: "+src_name+" has multiple images: "+num_images);
                throw new ExtensionException("grapher-copy-image: "+src_name+" has multiple images: "+num_images+" Please notify developer!");
            }
        }
    }


    //*********************************************************************************************
    public static class SetGroupEquation extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            // Arguments: window name, colour tag and equation text.
            int [] arguments = new int[]{Syntax.StringType(), Syntax.StringType(), Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String gname;
            String line_color;
            String eq_text;

            try
            {
                gname = args[0].getString();
                line_color = args[1].getString();
                eq_text = args[2].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(gname)) == null)
            {
                throw new ExtensionException("grapher-draw-group-equation: unable to find grapher named '"+gname+"'");
            }
            Clickgraph.debug("grapher-set-group-equation: grapher: "+gname+" color: ["+line_color+"] equation: "+eq_text);

            // Tags are matched exactly and case-sensitively: G sets the green text, Y the yellow,
            // and anything else is an error. Nothing is redrawn here, so the text appears at the
            // next redraw while line_eq_visiblep is true.
            if (line_color.equals ("G"))
            {
                grapher.line_eq_G = new String (eq_text);
            }
            else
            {
                if (line_color.equals ("Y"))
                {
                    grapher.line_eq_Y = new String (eq_text);
                }
                else
                {
                    throw new ExtensionException("grapher-draw-group-equation: invalid equation color: "+line_color+" wanted G or Y!");
                }
            }
        }
    }


    //*********************************************************************************************
    public static class DumpEquations extends DefaultCommand
    {
        public Syntax getSyntax()
        {
            int [] arguments = new int[]{Syntax.StringType()};
            return Syntax.commandSyntax (arguments);
        }

        public void perform (Argument args [], Context cntx) throws ExtensionException, LogoException
        {
            String gname;

            try
            {
                gname = args[0].getString();
            }
            catch (LogoException ex)
            {
                throw new ExtensionException(ex.getMessage());
            }

            Grapher grapher;
            if ((grapher = Grapher.findGrapherByName(gname)) == null)
            {
                throw new ExtensionException("grapher-dump-equation: unable to find grapher named '"+gname+"'");
            }
            // Logs the count, then lets each Equation log itself in list order; the drawing is not
            // touched.
            Clickgraph.debug("grapher-dump-equation: grapher: "+gname+" has "+grapher.equations.size()+" equations.");
            for (Equation eq : grapher.equations)
            {
                eq.dump();
            }
        }
    }

}
