/*
 * OrderedEntry whose no-argument constructor sets the channel to "SpaceReport".
 */
package space;

public class SpaceReportEntry extends OrderedEntry {
    public SpaceReportEntry() {
        super();
        channel = "SpaceReport";
    }
}
