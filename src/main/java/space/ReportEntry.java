package space;

/**
 * A SpaceEntry containing report information
 */
public class ReportEntry extends OrderedEntry {

    /**
     * Ordered entry fixed to the "report" channel.
     */
    public ReportEntry () {
        super();
        channel = "report";
    }
}
