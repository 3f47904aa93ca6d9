package fenlenor.util;

import fenlenor.dna.Sequence;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Reads a plain sequence file, one record a line: <code>name [type] [sequence] [count]</code>,
 * separated by white space. Whether the type and sequence fields are present is set by the two
 * static switches, which hold for every later read.
 */
public class SequenceReader {
  static boolean hasSequence = true;
  static boolean hasType = false;

  public static void setHasSequence(boolean has) {
    hasSequence = has;
  }

  public static void setHasType(boolean has) {
    hasType = has;
  }

  /**
   * Returns the records as Sequence objects. The type field is read and skipped, blank lines are
   * skipped, and a missing count is 1. Any error is printed and the records read so far are
   * still returned.
   */
  public static Collection read(String file) {
    Collection col = new ArrayList();
    try (BufferedReader in = new BufferedReader(new FileReader(file))) {
      for (String line; (line = in.readLine()) != null; ) {
        String[] word = line.trim().split("\\s+");
        // A blank line trims to "", which splits into one empty word.
        if (word[0].length() == 0) {
          continue;
        }
        // Word 0 is the name, and the type, when present, is skipped. For example, "a DNA ACGT 3"
        // with both switches on gives name a, sequence ACGT and count 3.
        int k = (hasType ? 2 : 1);
        Sequence a = new Sequence(word[0], hasSequence ? word[k++] : null);
        if (k < word.length) {
          // A non-numeric count throws and ends the read; the records so far are kept.
          a.setCount(Integer.parseInt(word[k]));
        }
        col.add(a);
      }
    } catch (Exception e) {
      System.err.println(e);
    }
    return col;
  }
}
