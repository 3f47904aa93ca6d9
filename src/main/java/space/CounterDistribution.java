/*
 * Collects Counter objects as a list with one element per channel, and prints them as a table of
 * strings. add merges a counter whose channel is already present into the stored one, using
 * Counter.equals, which compares channels. summary sorts the list by channel through
 * Counter.compareTo and rebuilds the table on every call, with a totals row at the end.
 */
package space;

import java.util.ArrayList;
import java.util.Collections;

public class CounterDistribution extends ArrayList {
    String[][] table;
    String[][] zeroTable;
    public CounterDistribution() {
        super();
    }
    /**
     * A non-Counter is rejected with false. The first counter for a channel is stored as given,
     * and later ones are summed into it: adding A with done 2, then A with done 3, leaves one
     * element with done 5.
     */
    public boolean add(Object o) {
        if( !(o instanceof Counter) )
            return false;
        else if( !contains(o)) {
            super.add(o);
        }
        else { // element already contained
            Counter ccc = (Counter)(get(indexOf(o)));
            ccc.combine((Counter)o);
        }
        return true;
    }

    public String[][] summary() {
        // An empty list gives a single six-column row, created once and reused.
        if( size()==0 ) { // need to be printed slightly differently
            if( zeroTable==null ) {
                // set up the table for the first time
                zeroTable = new String[1][];
                zeroTable[0] = new String[] {"No task ","is found","","","","" };
            }
            return zeroTable;
        }
        // There is one row per counter plus the totals row, with columns for channel, total, in
        // space, running, done, result taken and error.
        table = new String[size()+1][7];
        Collections.sort(this);
        int totalInSpace = 0;
        int totalRunning = 0;
        int totalDone = 0;
        int totalTaken = 0;
        int totalError = 0;
        Counter cc;
        for(int i=0, s=size(); i<s; i++) {
            cc = (Counter)(get(i));
            table[i][0] = cc.channel;
            // The total leaves out resultTaken: inSpace 1, running 2, done 3 and error 1 give 7.
            table[i][1] = "" + (cc.inSpace + cc.running + cc.done + cc.error) ;
            table[i][2] = "" + cc.inSpace ;
            table[i][3] = "" + cc.running ;
            table[i][4] = "" + cc.done ;
            table[i][5] = "" + cc.resultTaken ;
            table[i][6] = "" + cc.error ;

            totalInSpace += cc.inSpace;
            totalRunning += cc.running;
            totalDone += cc.done;
            totalTaken += cc.resultTaken;
            totalError += cc.error;
        }
        // Index size() is the extra row reserved when the array was allocated.
        int s = size();
        table[s][0] = "Total";
        table[s][1] = "" + (totalInSpace + totalRunning + totalDone + totalError);
        table[s][2] = "" + totalInSpace;
        table[s][3] = "" + totalRunning;
        table[s][4] = "" + totalDone;
        table[s][5] = "" + totalTaken;
        table[s][6] = "" + totalError;
        return table;
    }
}
