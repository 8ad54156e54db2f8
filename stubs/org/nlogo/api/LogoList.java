// NetLogo's stand-in: an immutable NetLogo list.
package org.nlogo.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Only size and get are offered here; NetLogo's LogoList has many more list operations.
 */
public class LogoList {
  private final List<Object> items;

  LogoList(List<Object> items) {
    this.items = new ArrayList<Object>(items);
  }

  public int size() {
    return items.size();
  }

  public Object get(int index) {
    return items.get(index);
  }
}
