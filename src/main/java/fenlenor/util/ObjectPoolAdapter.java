package fenlenor.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
  * <code>ObjectPoolAdapter</code> is a free list: released objects are
  * handed out again by borrow, new ones are made by construct.
  *
  */
public abstract class ObjectPoolAdapter
    implements Serializable {
  private ArrayList free = new ArrayList();

  public ObjectPoolAdapter() {}

  /**
    * @return a new object for the pool
    */
  public abstract Object construct();

  /**
    * @return a released object, or a new one when none is left
    */
  public Object borrow() {
    int n = free.size();
    if (n == 0) {
      return construct();
    }
    // Taking from the end shifts nothing, and the last released object comes back first.
    return free.remove(n - 1);
  }

  /**
    * give an object back to the pool.
    * @param obj the object
    */
  public void release(Object obj) {
    // Release each object once; a second release would hand it to two borrowers.
    free.add(obj);
  }
}
