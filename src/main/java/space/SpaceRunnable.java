/*
 * Serializable task whose spaceRun method returns its result as an Object.
 */
package space;

import java.io.Serializable;

public interface SpaceRunnable extends Serializable {
    public Object spaceRun();
}
