package fenlenor.util;

import java.io.Serializable;

/**
 * A weighted histogram of 10 bins. A position x falls in bin (int)((x-1)*factor), kept within
 * 0..9, so with factor 10/L the positions 1..L spread over all 10 bins.
 */
public class Distribution implements Serializable {
  double factor = 1.0;
  double[] weight = new double[10];

  public void setFactor(double factor) {
    this.factor = factor;
  }

  /**
   * Empties the bins; the factor is kept.
   */
  public void clear() {
    for (int i = 0; i < weight.length; i++) {
      weight[i] = 0;
    }
  }

  public void put(int x, int w) {
    // For example, with factor 10/50, x=1 goes to bin 0, x=50 to (int)(49*0.2)=9, and x=0 to
    // (int)(-0.2)=0.
    int bin = (int) ( (x - 1) * factor);
    // Bins outside 0..9 are clamped, so no weight is dropped.
    weight[Math.max(0, Math.min(weight.length - 1, bin))] += w;
  }

  /**
   * Row 0 holds the bin numbers 0..9, row 1 the summed weights.
   */
  public double[][] getFrequency() {
    double[][] freq = new double[2][weight.length];
    for (int i = 0; i < weight.length; i++) {
      freq[0][i] = i;
      freq[1][i] = weight[i];
    }
    return freq;
  }
}
