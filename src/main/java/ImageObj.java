import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.LinkedList;

/**
 * An image whose upper-left corner is at (xloc, yloc). Each new instance is appended to the static
 * ImageObjList.
 */
public class ImageObj {
  double xloc, yloc;
  BufferedImage image;

  /**
   * Shared by every instance, and the constructor adds to it each time one is built.
   */
  static LinkedList<ImageObj> ImageObjList = new LinkedList<ImageObj> ();

  public ImageObj (double x, double y, BufferedImage image) {
    xloc = x;
    yloc = y;
    this.image = image;
    ImageObjList.add (this);
  } //---- ImageObj ----//

  /**
   * A copy of the image with pixels of its own.
   */
  static BufferedImage deepCopy (BufferedImage image) {
    ColorModel cm = image.getColorModel ();
    // Keeps the source's colour model and premultiplied state, so the copy's pixels read back the
    // same.
    return new BufferedImage (cm, image.copyData (null), cm.isAlphaPremultiplied (), null);
  } //---- deepCopy ----//
} //---- class ImageObj ----//
