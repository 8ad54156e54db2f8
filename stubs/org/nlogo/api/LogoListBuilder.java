// NetLogo's stand-in: builds a LogoList one item at a time.
package org.nlogo.api;

import java.util.ArrayList;
import java.util.List;

public class LogoListBuilder {
  private final List<Object> items = new ArrayList<Object>();

  public void add(Object item) {
    items.add(item);
  }

  public LogoList toLogoList() {
    return new LogoList(items);
  }
}
