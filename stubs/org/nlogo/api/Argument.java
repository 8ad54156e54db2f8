// NetLogo's stand-in: one input of a primitive; numbers are Doubles, as in NetLogo.
package org.nlogo.api;

public class Argument {
  private final Object value;

  public Argument(Object value) {
    this.value = value;
  }

  private <T> T get(Class<T> type, String name) throws LogoException {
    if (!type.isInstance(value))
      throw new LogoException("expected a " + name + " input but got " + value);
    return type.cast(value);
  }

  public String getString() throws LogoException {
    return get(String.class, "string");
  }

  public double getDoubleValue() throws LogoException {
    return get(Double.class, "number");
  }

  public int getIntValue() throws LogoException {
    return get(Double.class, "number").intValue();
  }

  public Boolean getBoolean() throws LogoException {
    return get(Boolean.class, "true/false");
  }

  public boolean getBooleanValue() throws LogoException {
    return getBoolean();
  }

  public LogoList getList() throws LogoException {
    return get(LogoList.class, "list");
  }
}
