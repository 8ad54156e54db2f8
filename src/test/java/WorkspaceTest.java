import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WorkspaceTest extends PrimitiveTest {

  @Test
  void destroyRemovesTheWorkspaceAndItsGraphers() throws Exception {
    call("workspace-create", "W", 1, 2);
    call("workspace-destroy", "W");
    assertTrue(error("workspace-show", "W").contains("unable to find workspace"));
    assertTrue(error("grapher-get-specs", "W2").contains("could not find grapher"));
    assertTrue(error("equation-add-custom", "W1", "e", "x", "red", "thin").contains("unable to find grapher"));
    // A new workspace of the same name is not shadowed by the old graphers.
    call("workspace-create", "W", 2, 2);
    assertEquals("[-8.5 8.5 8 8]", show("grapher-get-specs", "W1"));
  }
}
