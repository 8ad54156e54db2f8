// NetLogo's stand-in: the input types of a primitive, and a reporter's result type.
package org.nlogo.api;

public class Syntax {
  public final int[] inputs;
  public final int result;

  private Syntax(int[] inputs, int result) {
    this.inputs = inputs;
    this.result = result;
  }

  public static int NumberType() { return 1; }
  public static int BooleanType() { return 2; }
  public static int StringType() { return 4; }
  public static int ListType() { return 8; }

  public static Syntax commandSyntax(int[] inputs) {
    return new Syntax(inputs, 0);
  }

  public static Syntax reporterSyntax(int[] inputs, int result) {
    return new Syntax(inputs, result);
  }
}
