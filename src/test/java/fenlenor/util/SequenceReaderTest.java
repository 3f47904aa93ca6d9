/*
 * Writes the text to a temporary file, sets SequenceReader's static flags for whether records
 * carry a sequence and a type, reads the file back, and checks each Sequence's name, residues and
 * count. Each record is one line of fields separated by spaces or tabs. Blank lines are skipped,
 * and a missing count reads as 1.
 */
package fenlenor.util;

import static org.junit.Assert.*;

import fenlenor.dna.Sequence;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceReaderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  Object[] read(String text, boolean sequence, boolean type) throws Exception {
    File f = folder.newFile();
    Files.write(f.toPath(), text.getBytes());
    // The flags are static, so each call sets both before reading rather than relying on values
    // left behind by another test.
    SequenceReader.setHasSequence(sequence);
    SequenceReader.setHasType(type);
    return SequenceReader.read(f.getPath()).toArray();
  }

  static void check(Object o, String name, String residues, int count) {
    Sequence a = (Sequence) o;
    assertEquals(name, a.getName());
    assertEquals(residues, a.getSequence());
    assertEquals(count, a.getCount());
  }

  @Test
  public void readsRecordsWithTypeAndSequence() throws Exception {
    // Tabs and runs of spaces separate fields just as single spaces do, and the type field stays
    // out of the residues.
    Object[] s = read("h1 dna acgt 2\n\n  h2\tdna  ac-x\n", true, true);
    assertEquals(2, s.length);
    check(s[0], "h1", "acgt", 2);
    check(s[1], "h2", "ac-x", 1);

    s = read("h1 acgt 3\nh2 aggt\n", true, false);
    check(s[0], "h1", "acgt", 3);
    check(s[1], "h2", "aggt", 1);
  }

  @Test
  public void readsNamesAndCountsOnly() throws Exception {
    Object[] s = read("h1 3\nh2\n", false, false);
    assertEquals(2, s.length);
    // Without sequences, getSequence returns null.
    check(s[0], "h1", null, 3);
    check(s[1], "h2", null, 1);
  }
}
