// NetLogo's stand-in: the agent running a primitive (here the observer), which knows its world.
package org.nlogo.api;

public class Agent {
  private final World world;

  Agent(World world) {
    this.world = world;
  }

  public World world() {
    return world;
  }
}
