/*
 * Holds a circle's position and radius; each new instance is appended to the static GraphObjList
 * registry.
 */
import java.util.LinkedList;

public class GraphObj {
  double xloc, yloc, radius;

  static LinkedList<GraphObj> GraphObjList = new LinkedList<GraphObj> ();

  public GraphObj (double x, double y, double radius) {
    xloc = x;
    yloc = y;
    this.radius = radius;
    GraphObjList.add (this);
  } //---- GraphObj ----//
} //---- class GraphObj ----//
