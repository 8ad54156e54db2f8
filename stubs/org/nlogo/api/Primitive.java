// NetLogo's stand-in: a command or reporter of an extension.
package org.nlogo.api;

public interface Primitive {
  Syntax getSyntax();
}
