/*
 * Stand-in for com.sun.jini.mahout.ParseUtils, which no served jar holds: only what
 * space.DiscoveryLocator calls.
 */
package com.sun.jini.mahout;

public class ParseUtils {
    /**
     * Splits a group list "Group1,Group2,GroupN" into its group names; a malformed list (an
     * empty name) throws IllegalArgumentException.
     */
    public static String[] extractGroups(String groups) {
        String[] names = groups.split(",", -1);
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
            if (names[i].length() == 0)
                throw new IllegalArgumentException("malformed group list: " + groups);
        }
        return names;
    }
}
