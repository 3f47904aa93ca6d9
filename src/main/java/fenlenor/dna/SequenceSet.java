package fenlenor.dna;

import java.util.ArrayList;

/**
 * A list of Sequence objects.
 */
public class SequenceSet extends ArrayList {
}
