// NetLogo's stand-in: what an extension's load registers its primitives with.
package org.nlogo.api;

public interface PrimitiveManager {
  void addPrimitive(String name, Primitive primitive);
}
