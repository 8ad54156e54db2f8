// NetLogo's stand-in: an error that an extension's primitive reports to the model.
package org.nlogo.api;

public class ExtensionException extends Exception {
  public ExtensionException(String message) {
    super(message);
  }
}
