package fenlenor.tree;

import java.io.Serializable;

/**
 * The branch above a node: its length and the number of mutations on it.
 */
public class Branch implements Serializable {
	/**
	 * Both start at 0, and DefaultNode.fastClear sets them back to 0.
	 */
	protected double length;
	protected int mutation;

	public double getLength() {
		return length;
	}

	public void setLength(double length) {
		this.length = length;
	}

	public int getMutation() {
		return mutation;
	}

	public void setMutation(int mutation) {
		this.mutation = mutation;
	}
}
