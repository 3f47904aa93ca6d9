package fenlenor.process;

import fenlenor.parameter.Simulator;
import fenlenor.tree.FenlenorTime;
import fenlenor.tree.Genealogy;

/**
 * <code>FenlenorProcess</code> defines a genealogic tree containing
 * some mutated sequences.
 *
 * 
 */
public interface FenlenorProcess
    extends Simulator {
  /**
   * Builds the tree topology only; branch lengths come from generateFenlenorTime.
   */
  Genealogy generateGenealogy();

  /**
   * Returns the genealogy as the final result of doing the
   * <code>simulate()</code> or <code>generateGenealogy()</code>
   */
  Genealogy getGenealogy();

  /**
   * Generate fenlenor time.
   *
   * @return the fenlenor time tree
   */
  FenlenorTime generateFenlenorTime();

  /**
   * generate mutation (default)
   */
  void generateMutation();

}
