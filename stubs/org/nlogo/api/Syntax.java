// NetLogo's stand-in: the input types of a primitive.
package org.nlogo.api;

public class Syntax {
  public final int[] inputs;

  private Syntax(int[] inputs) {
    this.inputs = inputs;
  }

  public static int NumberType() { return 1; }
  public static int BooleanType() { return 2; }
  public static int StringType() { return 4; }
  public static int ListType() { return 8; }

  public static Syntax commandSyntax(int[] inputs) {
    return new Syntax(inputs);
  }

  /**
   * The result type is ignored here; NetLogo's Syntax keeps it.
   */
  public static Syntax reporterSyntax(int[] inputs, int result) {
    return new Syntax(inputs);
  }
}
