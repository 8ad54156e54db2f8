// NetLogo's stand-in: an error of the host, such as an input of the wrong type.
package org.nlogo.api;

public class LogoException extends Exception {
  public LogoException(String message) {
    super(message);
  }
}
