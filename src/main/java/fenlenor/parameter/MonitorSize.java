package fenlenor.parameter;

/**
 * The number of lineages below which a constrained genealogy picks its joins by the
 * compatibility test, an Integer.
 */
public class MonitorSize extends Parameter {
	public MonitorSize(int n) {
		// Boxed as an Integer; readers cast getValue back to Integer.
		super("MonitorSize", Integer.valueOf(n));
	}
}
