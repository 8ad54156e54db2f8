// NetLogo's stand-in: the class an extension's Class-Manager extends; the host calls load.
package org.nlogo.api;

public abstract class DefaultClassManager {
  public abstract void load(PrimitiveManager primManager);
}
