// NetLogo's stand-in: a primitive whose result the host reports.
package org.nlogo.api;

public abstract class DefaultReporter implements Primitive {
  public abstract Object report(Argument args[], Context context) throws ExtensionException, LogoException;
}
