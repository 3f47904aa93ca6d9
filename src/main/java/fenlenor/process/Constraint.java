/*
 * Keeps two lists of constraints: Size items (a number, a size and a mutation count) and Relation
 * items (two numbers and a shared size). They are filled by add or parsed from a text file by
 * read. removeRedundancy first renumbers the items in ascending size order through renumber and
 * exchange. It then copies both lists into the relation and size arrays and drops each relation
 * that follows from the others: an exclusion (share 0) inferred through inclusion chains, or an
 * inclusion inferred transitively. The getters filter by size or share and return sorted arrays.
 */
package fenlenor.process;

import fenlenor.util.Input;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A Constraint class that stores different type of constraint information.
 * It can take an input file other than simulation parameter from commandline.
 */

public class Constraint implements Serializable {
  /**
   * Reused by getAll, which refills it on every call.
   */
  List all = new ArrayList();
  List sizes = new ArrayList();
  List relations = new LinkedList();
  /**
   * Scratch list cleared and refilled by getSizeBetween and getRelation; their results are copied
   * into new arrays, so a later call doesn't change an earlier result.
   */
  ArrayList tmp = new ArrayList();
  
  boolean debug = false;
  public void setDebug(boolean debug) {
      this.debug = debug;
  }

  public Constraint() {}

  /**
   * Each element goes through add(Object), so elements of any other type only print a message and
   * are skipped.
   */
  public void add(Collection col) {
      Iterator it = col.iterator();
      while (it.hasNext()) add(it.next());
  }

  /**
   * Returns the same list each time, holding the live sizes list at index 0 and the live relations
   * list at index 1, so later adds and removes show through it.
   */
  public List getAll() {
      all.clear();
      all.add(sizes); all.add(relations);
      return all;
  }
  
  public void add(Object obj) {
      if (obj instanceof Size)
          sizes.add(obj);
      else if (obj instanceof Relation)
          relations.add(obj);
      else
          System.out.println("Adding constraint failed: Wrong types");
  }

  
  /**
   * An object of another type, or one not present, leaves both lists unchanged.
   */
  public void remove(Object obj) {
      if (obj instanceof Size) sizes.remove(obj);
      if (obj instanceof Relation) relations.remove(obj);
  }

  public int size() {
    return sizes.size() + relations.size();
  }

  public void addSize(int number, int size, int mutation) {
    sizes.add(new Size(number, size, mutation));
  }
  public void addRelation(int A, int B, int shareSize) {
    relations.add(new Relation(A,B, shareSize));
  }

  public void clear() {
      sizes.clear();  relations.clear();
  }

  /**
   * Each record is a word followed by three numbers: "R" makes a Relation (a, b, share), and any
   * other word makes a Size (number, size, mutation) whose mutation count is added to the printed
   * total. Anything thrown while opening or parsing is printed, and the constraints read so far
   * are returned, so the result is never null.
   */
  public static Constraint read(String file) {
      Constraint col = new Constraint();
      try (Reader fin = new BufferedReader(new FileReader(file))) {
      StreamTokenizer in = new StreamTokenizer(fin); 
      
      int sum = 0;
      for (String s ; (s = Input.nextWord(in)) != null; ) {
          int a = (int)Input.nextNumb(in);
          int b = (int)Input.nextNumb(in);
          int c = (int)Input.nextNumb(in);
          if (s.equals("R")) col.add(new Relation(a, b, c));
          else { col.add(new Size(a, b, c)); sum += c;}
      }
      System.out.println("\nTotal number of mutation ="+ sum);
      
    } catch (Throwable e) {
        System.err.println(e);
      }
      return col;
  }
  
  public Size[] getSizes() {
     return getAllSize(sizes);
  }

  public Relation[] getRelations() {
     return getAllRelation(relations);
  }

    public Size[] getAllSize() { return getAllSize(sizes); }
    public Size[] getSingletonSize() { return getSingletonSize(sizes); }
    public Size[] getNonSingletonSize() { return getNonSingletonSize(sizes); }
    public Relation[] getSingletonRelation() { return getSingletonRelation(relations); }
    public Relation[] getNonSingletonRelation() { return getNonSingletonRelation(relations); }
    public Relation[] getAllRelation() { return getAllRelation(relations); }

  /**
   * Gives the i-th smallest item the number i+1 and applies each relabel to the relations too,
   * then re-sorts the relations. The returned table maps each new number to its old one, and index
   * 0 is unused. Example: No=1 size 5 and No=2 size 3 sort as [No=2, No=1], so trans = {0, 2, 1};
   * exchange(1, 2) turns them into No=1 size 3 and No=2 size 5, and the second item already holds
   * 2.
   */
  int[] renumber() {
      Collections.sort(sizes);
      int[] trans = new int[sizes.size()+1];
      int count = sizes.size();
      // The old numbers are read before any swap, as a swap may relabel a Size not yet reached.
      for (int i = 0; i < count; i++) trans[i+1] = ((Size)sizes.get(i)).number;
       
      for (int i = 0; i < count; i++) {
          int number = ((Size)sizes.get(i)).number;
          // Swaps the labels everywhere, so a Size not yet reached may be renamed by this swap.
          if (number != i+1) exchange(i+1, number);
      }
      Collections.sort(relations);
      return trans;
  }

  /**
   * Swaps the two labels in both directions rather than renaming one way, so two items never end
   * up with the same label. A relation whose ends cross is flipped back so numberA is not greater
   * than numberB.
   */
  void exchange(int oldNumber, int newNumber) {
      for (int i = 0; i < sizes.size(); i++) {
          Size s = (Size)sizes.get(i);
          if (s.number == oldNumber) s.number = newNumber;
          else if (s.number == newNumber) s.number = oldNumber;
      }
      for (int i = 0; i < relations.size(); i++) {
          Relation rel = (Relation)relations.get(i);
          if (rel.numberA == oldNumber) rel.numberA = newNumber;
          else if (rel.numberA == newNumber) rel.numberA = oldNumber;
          if (rel.numberB == oldNumber) rel.numberB = newNumber;
          else if (rel.numberB == newNumber) rel.numberB = oldNumber;
          if (rel.numberA > rel.numberB) rel.exchange();
      }
  }

  
  /**
   * renumber must run first, because reOrder indexes size by number-1, which matches only once
   * numbers follow the ascending order of the size array. While a relation is tested it is nulled
   * in the array so it can't prove itself. A redundant relation stays null so later tests can't
   * rely on it, and a kept one is restored. Returns renumber's new-to-old table.
   */
  public int[] removeRedundancy() {
      int[] trans = renumber();
      // Sorted copies, so removing from relations inside the loop doesn't disturb the iteration.
      relation = getAllRelation();
      size = getAllSize();
      int pre = relations.size();
      for (int k = 0; k < relation.length; k++) {
          Relation rel = relation[k];
          relation[k] = null;
          if (isRedundant(rel))
              relations.remove(rel);
          else
              relation[k] = rel;
      }
      if (debug) {
      System.out.println(pre - relations.size() + " relations have been removed.");
      System.out.println("Non redundent relations are: ");
      print(relations);      
      }
      return trans;
  }

    /**
     * A partial overlap (reOrder returns -1) is never redundant. reOrder may swap r's ends, so
     * afterwards numberA is the side whose whole size is shared.
     */
    boolean isRedundant(Relation r) {
        if (debug) System.out.println("Checking for relation r=("+r+")");
        int order = reOrder(r);
        if (order < 0) return false;
        if (order == 0 && isExclusive(r.numberA, r.numberB)) {
           if (debug) System.out.println("Yah, r=("+r+") is (exclusion) redundant\n");
           return true;
        }
        if (order > 0 && isRightOrder(r.numberA, r.numberB)) {
            if (debug) System.out.println("Yah, r=("+r+") is (inclusion) redundant\n");
            return true;
        }
        return false;
    }

    /**
     * Exclusion follows either from a direct share-0 relation in either orientation, or from an
     * inclusion first << X or second << X followed by an exclusion of X with the other. Each
     * recursive step replaces an argument with a strictly larger item, since reOrder returns 1
     * only when numberB's size exceeds the share that equals numberA's size, so the recursion
     * ends.
     */
    boolean isExclusive(int first, int second) {
        for (int i = 0; i < relation.length; i++) {
            if (relation[i] == null) continue;
            int order = reOrder(relation[i]);
            if (order == 0 && ((first == relation[i].numberA &&
                   second == relation[i].numberB) ||
                       (second == relation[i].numberA &&
                        first == relation[i].numberB))) {
                if (debug) System.out.println("Eeclusion find "+ relation[i].numberA + " X "+relation[i].numberB+" = 0");
                return true;
            }
            if (order > 0) {
                if (relation[i].numberA == first) {
                    if (debug) System.out.println("Exclusion find "+ first+" << "+relation[i].numberB);
                    if (isExclusive(relation[i].numberB, second)) return true;
                }
                if (relation[i].numberA == second) {
                    if (debug) System.out.println("Exclusion find " + second+" << "+relation[i].numberB);
                    if (isExclusive(first, relation[i].numberB)) return true;
                }
            }
        }
        return false;
    }

    

  /**
   * Follows inclusion chains upward from first, through relations whose numberA is first, or
   * downward from second, through relations whose numberB is second. Example: with 1<<2 and 2<<3
   * remaining, isRightOrder(1,3) steps to isRightOrder(2,3) and finds 2<<3 directly. Each step
   * narrows the size gap, so the recursion ends.
   */
  boolean isRightOrder(int first, int second) {
      for (int i = 0; i < relation.length; i++) {
      if (relation[i] == null) continue;
      int order = reOrder(relation[i]);
      if (order <= 0) continue;
      if (relation[i].numberA == first) {
         if (debug) System.out.println("Inclusion find "+ first+" << "+relation[i].numberB);
         if (relation[i].numberB == second) return true;
         if (isRightOrder(relation[i].numberB, second)) return true;
      }
      if (relation[i].numberB == second) {
         if (debug) System.out.println("Inclusion find " + second+" >> "+relation[i].numberA);
         if (relation[i].numberA == first) return true;
         if (isRightOrder(first, relation[i].numberA)) return true;
      }
    }
    return false;
    }

    /**
     * Arrays set by removeRedundancy and read by reOrder, isExclusive, isRightOrder and
     * getRelation with a positive type; they stay null until removeRedundancy runs.
     */
    Relation[] relation;
    Size[] size;
    // -1 not comparable, 0 Exclusive, 1 comparable
    int reOrder(Relation r) {
        int first = r.numberA;
        int second = r.numberB;
        
        // A share of 0 means exclusion whatever the sizes.
        if (r.shareSize == 0 ) return 0;
        // Inclusion needs one side's size to equal the share and the other side to be strictly
        // larger. Example: sizes 3 and 5 with share 3 give 1, while sizes 4 and 4 with share 4
        // give -1.
        if (size[first-1].size == r.shareSize
            && size[second-1].size > r.shareSize)
        {
            return 1;
        }
        else if (size[second-1].size == r.shareSize
            && size[first-1].size > r.shareSize)
        {
            // Swaps the stored Relation in place, so callers can read numberA as the included
            // side; the object in the relations list changes too and may then hold numberA >
            // numberB.
            r.exchange(); return 1;
        }
        return -1;
    }

    public String toString() {
        // A leading newline, then one line per Size and one per Relation, in list order.
        StringBuffer sb = new StringBuffer(); sb.append("\n");
        int count = sizes.size();
        for (int k = 0; k < count; k++)
               sb.append(sizes.get(k).toString() + "\n");
        int relationCount = relations.size();        
        for (int k = 0; k < relationCount; k++)
               sb.append(relations.get(k).toString() + "\n");
        return sb.toString();
    }

    public static void print(Collection a) {
        Iterator it = a.iterator();
        while (it.hasNext()) {
            Object obj = it.next();
            // Null entries, such as relations nulled during removeRedundancy, are skipped.
            if (obj != null) System.out.println(obj);
        }
    }

    public static void print(Object[] obj) {
        for (int i = 0; i < obj.length; i++)
            if (obj[i] != null) System.out.println(obj[i]); 
    }

    public static class Size implements Comparable, Serializable{
        public int number;
        public int size;
        public int mutation;
        public int[] loc;
        

        
        public Size(int number, int size, int mutation) {
            this.number = number;
            this.size = size;
            this.mutation = mutation;
        }

        public String toString() {
            return "No="+number+" B.size="+size+" Mut.#="+mutation;
        }

        /**
         * A Size sorts before any Relation; Sizes sort by size, then by number.
         */
        public int compareTo(Object obj) {
            if (obj instanceof Relation) return -1;
            Size cc = (Size)obj;
            if (size != cc.size) return size < cc.size ? -1 : 1;
            if (number != cc.number) return number < cc.number ? -1 : 1;
            return 0;
        }
    }

    public static class Relation implements Comparable, Serializable {
        public int numberA;
        public int numberB;
        public int shareSize;

        public Relation(int numberA, int numberB, int share) {
            // The smaller number goes to numberA; equal numbers are stored as given.
            if (numberA < numberB) {
                this.numberA = numberA;
                this.numberB = numberB;
            } else {
                this.numberB = numberA;
                this.numberA = numberB;
            }
            shareSize = share;
        }
        public void exchange() {
            int k = numberA; numberA = numberB; numberB = k;
        }
        
        public String toString() {
            return "A="+numberA+" B="+numberB+" share="+shareSize;
        }

        /**
         * A Relation sorts after any Size; Relations sort by numberA, then by numberB.
         */
        public int compareTo(Object obj) {
            if (obj instanceof Size) return 1;
            Relation cc = (Relation)obj; 
            if (numberA != cc.numberA)
                return numberA < cc.numberA ? -1 : 1;
            if (numberB != cc.numberB) return numberB < cc.numberB ? -1 : 1;
            return 0;
        }
    }


    static Size[] emptySize = new Size[0];

    /**
     * Keeps Size items with min <= size <= max, sorted by compareTo; items of other types are
     * ignored, and an empty result is the shared emptySize array.
     */
    public Size[] getSizeBetween(int min, int max, Collection col) {
        Iterator it = col.iterator(); tmp.clear();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof Size) {
                Size sz = (Size)item;
                if (sz.size >= min && sz.size <= max) tmp.add(item);
            }
        }
        if (tmp.size() == 0) return emptySize;
        Collections.sort(tmp);
        return (Size[])tmp.toArray(new Size[tmp.size()]);
    }

    /**
     * Removes entries in place through the iterator: Sizes of size 1 and Relations sharing exactly
     * 1.
     */
    public static void removeSingleton(Collection col) {
        Iterator it = col.iterator(); 
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof Size) {
                Size sz = (Size)item;
                if (sz.size == 1) it.remove();
            } else if (item instanceof Relation){
                Relation rel = (Relation)item;
                if (rel.shareSize == 1) it.remove();
            }
        }
    }

    public Size[] getAllSize(Collection col) {
        // The bounds are inclusive, so an item of size 0 or above 100000 is left out.
        return  getSizeBetween(1, 100000, col);
    }

    public Size[] getSingletonSize(Collection col) {
        return  getSizeBetween(1, 1, col);
    }
    public Size[] getNonSingletonSize(Collection col) {
        return  getSizeBetween(2, 100000, col);
    }
    /**
     * The sizes come out in ascending order, following getSizeBetween's sort.
     */
    public int[] getNonSingletonSizeArray(Collection col) {
        Size[] sizeArr = getSizeBetween(2, 100000, col);
        if (sizeArr == null) return null;
        int[] result = new int[sizeArr.length];
        for (int i = 0; i < sizeArr.length; i++) result[i] = sizeArr[i].size;
        return result;
    }

    static Relation[] emptyRelation = new Relation[0];

    /**
     * A negative type keeps all relations, 0 keeps only shared size 1, and a positive type keeps
     * shared size greater than 1 and shared size 0 when the smaller set, numberA once
     * removeRedundancy has numbered the sizes in order, is not a singleton.
     */
    public Relation[] getRelation(int type, Collection col) {
        Iterator it = col.iterator(); tmp.clear();
        while (it.hasNext()) {
            Object item = it.next();
            if (item instanceof Relation) {
                Relation rel = (Relation)item;
                if (type < 0) tmp.add(item);
                if (type == 0 && rel.shareSize == 1) tmp.add(item);
                // Reads the size array, which removeRedundancy fills, whenever a share-0 relation
                // is met.
                if (type > 0 && (rel.shareSize > 1
                    || rel.shareSize == 0 && size[rel.numberA-1].size > 1)) tmp.add(item);
            }
        }
        if (tmp.size() == 0) return emptyRelation;
        Collections.sort(tmp);
        return (Relation[])tmp.toArray(new Relation[tmp.size()]);
    }

    public Relation[] getSingletonRelation(Collection col) {
        return  getRelation(0, col);
    }

    public Relation[] getNonSingletonRelation(Collection col) {
        return  getRelation(1, col);
    }

    public Relation[] getAllRelation(Collection col) {
        return  getRelation(-1, col);
    }
}
