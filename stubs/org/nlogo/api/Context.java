// NetLogo's stand-in: what a primitive runs in: the observer and the drawing layer.
package org.nlogo.api;

import java.awt.image.BufferedImage;

public class Context {
  private final Agent agent;
  private final BufferedImage drawing;

  /** The drawing is transparent, worldWidth * patchSize by worldHeight * patchSize pixels. */
  public Context(World world) {
    agent = new Agent(world);
    drawing = new BufferedImage((int) (world.worldWidth() * world.patchSize()),
        (int) (world.worldHeight() * world.patchSize()), BufferedImage.TYPE_INT_ARGB);
  }

  public Agent getAgent() {
    return agent;
  }

  public BufferedImage getDrawing() {
    return drawing;
  }
}
