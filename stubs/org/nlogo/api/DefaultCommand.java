// NetLogo's stand-in: a primitive that the host performs.
package org.nlogo.api;

public abstract class DefaultCommand implements Primitive {
  public abstract void perform(Argument args[], Context context) throws ExtensionException, LogoException;
}
