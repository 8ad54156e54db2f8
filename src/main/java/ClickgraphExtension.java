/*
 * Registers the extension's NetLogo primitives: load binds each primitive name to one command or
 * reporter instance drawn from the Clickgraph, Workspace, Grapher and Equation classes, grouped by
 * the object each acts on. The strings here are the names models call, so changing one changes
 * what models must call.
 */
import org.nlogo.api.DefaultClassManager;
import org.nlogo.api.PrimitiveManager;

/**
 * Keeps deprecation warnings from the NetLogo API types used in this class out of the build
 * output.
 */
@SuppressWarnings("deprecation")
public class ClickgraphExtension extends DefaultClassManager {

  /**
   * Called by NetLogo when the extension loads; each primitive is a single instance shared by
   * every call, so per-call data must stay in locals, as the Equation commands keep it.
   */
  public void load(PrimitiveManager primManager) {

    // Global primitives, implemented as nested classes of Clickgraph.
    primManager.addPrimitive("setup", new Clickgraph.Setup());
    primManager.addPrimitive("regraph", new Clickgraph.Regraph());
    
    // Workspace-level primitives, implemented as nested classes of Workspace.
    primManager.addPrimitive("dump-workspaces", new Workspace.DumpWorkspaces());
    primManager.addPrimitive("clear-workspaces", new Workspace.ClearWorkspaces());
    primManager.addPrimitive("workspace-create", new Workspace.Create());
    primManager.addPrimitive("workspace-destroy", new Workspace.Destroy());
    primManager.addPrimitive("workspace-show", new Workspace.Show());
    primManager.addPrimitive("workspace-hide", new Workspace.Hide());
    primManager.addPrimitive("workspace-set-margin", new Workspace.SetMargin());
    primManager.addPrimitive("workspace-set-padding", new Workspace.SetPadding());
    primManager.addPrimitive("workspace-show-line-equations", new Workspace.ShowLineEquations());
    primManager.addPrimitive("workspace-show-lines", new Workspace.ShowLines());
    primManager.addPrimitive("workspace-add-grapher", new Workspace.AddGrapher());
    primManager.addPrimitive("workspace-get-grapher-names", new Workspace.GetGrapherNames());
    primManager.addPrimitive("workspace-get-num-graphers", new Workspace.GetNumGraphers());
    
    // Grapher display and coordinate queries; the grapher setters follow below.
    primManager.addPrimitive("grapher-show", new Grapher.Show());
    primManager.addPrimitive("grapher-hide", new Grapher.Hide());
    primManager.addPrimitive("grapher-get-specs", new Grapher.GetSpecs());
    primManager.addPrimitive("grapher-inboundsp", new Grapher.InBoundsP());
    primManager.addPrimitive("grapher-to-patch-coord", new Grapher.ToPatchCoord());

    primManager.addPrimitive("grapher-set-location", new Grapher.SetLocation());
    primManager.addPrimitive("grapher-set-background", new Grapher.SetBackground());
    primManager.addPrimitive("grapher-set-window-range", new Grapher.SetWindowRange());
    primManager.addPrimitive("grapher-set-size", new Grapher.SetSize());
    primManager.addPrimitive("grapher-set-zoom", new Grapher.SetZoom());
    primManager.addPrimitive("grapher-show-axes", new Grapher.ShowAxes());
    primManager.addPrimitive("grapher-hide-axes", new Grapher.HideAxes());
    primManager.addPrimitive("grapher-label-axes", new Grapher.LabelAxes());
    primManager.addPrimitive("grapher-set-axes-color", new Grapher.SetAxesColor());
    primManager.addPrimitive("grapher-set-axes-weight", new Grapher.SetAxesWeight());

    // Drawing of points and images onto a grapher.
    primManager.addPrimitive("grapher-draw-point", new Grapher.DrawPoint());
    primManager.addPrimitive("grapher-draw-image", new Grapher.DrawImage());
    primManager.addPrimitive("grapher-clear-images", new Grapher.ClearImages());
    primManager.addPrimitive("grapher-copy-image", new Grapher.CopyImage());
    
    // Group-equation setting and equation dumping on a grapher.
    primManager.addPrimitive("grapher-set-group-equation", new Grapher.SetGroupEquation());
    primManager.addPrimitive("grapher-dump-equations", new Grapher.DumpEquations());
    
    // Equation primitives; each resolves a grapher by name, then finds the equation by name in
    // that grapher's list.
    primManager.addPrimitive("equation-add-custom", new Equation.AddCustom());
    primManager.addPrimitive("equation-delete", new Equation.Delete());
    primManager.addPrimitive("equation-delete-all", new Equation.DeleteAll());
    primManager.addPrimitive("equation-show", new Equation.Show());
    primManager.addPrimitive("equation-hide", new Equation.Hide());
  
    primManager.addPrimitive("equation-get-value", new Equation.GetValue());
  }

}
