// NetLogo's stand-in: the world's patch grid and patch size.
package org.nlogo.api;

/**
 * Only these five readers exist here; NetLogo's World has many more members.
 */
public class World {
  private final int minPxcor, maxPxcor, minPycor, maxPycor;
  private final double patchSize;

  public World(int minPxcor, int maxPxcor, int minPycor, int maxPycor, double patchSize) {
    this.minPxcor = minPxcor;
    this.maxPxcor = maxPxcor;
    this.minPycor = minPycor;
    this.maxPycor = maxPycor;
    this.patchSize = patchSize;
  }

  public int worldWidth() { return maxPxcor - minPxcor + 1; }
  public int worldHeight() { return maxPycor - minPycor + 1; }
  public int minPxcor() { return minPxcor; }
  public int maxPycor() { return maxPycor; }
  public double patchSize() { return patchSize; }
}
