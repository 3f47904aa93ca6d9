package fenlenor.process;

import fenlenor.parameter.Parameter;
import fenlenor.parameter.ParameterEvent;
import fenlenor.parameter.SampleSize;
import fenlenor.parameter.Theta;
import fenlenor.tree.DefaultGenealogy;
import fenlenor.tree.DefaultNode;
import fenlenor.tree.Genealogy;
import fenlenor.tree.Node;

/**
 * Kingman fenlenor process.
 */

public class KingmanFenlenor extends AbstractFenlenor
{
    static private final String parameters[] =
    {
        "Theta",
        "SampleSize"
    };

    protected int[] activeLine = new int[0];	// An array of nodes' index

    public KingmanFenlenor()
	{
		// Initialize the ParameterSet between the Simulator and its Constructors and it descendents.
		pset.clear();

		pset.allowParameter(parameters);
		setParameter(new Theta(1.0));
		setParameter(new SampleSize(5));
    }

	/**
	 * ParameterListener implementation
	 */
	public void parameterChanged(ParameterEvent e)
	{
		final Parameter parameter = (Parameter) e.getSource();

		if (parameter.getName().equals("Theta")) {
			theta = ((Double) parameter.getValue()).doubleValue();
			return;
		}

		if (parameter.getName().equals("SampleSize")) {
			setSampleSize(((Integer) parameter.getValue()).intValue());
			return;
		}
	}

	/**
	 * Sets the sample size and the rates of the coalescence times. Uses only inherited fields,
	 * since a subclass's parameterChanged calls it from this constructor.
	 */
	protected void setSampleSize(int n)
	{
		nseq = n;
		eventCount = nseq - 1;
		// rates[i+1] = n(n-1) while n lineages remain. With nseq = 4 this gives {0,12,6,2}.
		// Both arrays are rebuilt only when the sample size changes.
		if (times.length != eventCount+1) {
			times = new double[eventCount+1];
			rates = new double[eventCount+1];
			for (int i = 0; i < eventCount; i++)
				rates[i+1] = (nseq-i)*(nseq-i-1);
			rates[0] = 0.0;
		}
	}

    protected int getSampleSize()
	{
		return nseq;
    }

	DefaultNode nextNode = null;

	/**
	 * Generates a random genealogy by repeatedly merging two
	 * randomly picked lineages until one root remains.
	 */
    public Genealogy generateGenealogy()
	{
		int sampleSize = getSampleSize();
		// A single sequence cannot coalesce, so no genealogy is made.
		if (sampleSize < 2) return null;
		ensureArrayCapacity();

		// Clear the treeNodes
		for (int i = treeNodes.length-1; i >= 0; i--)
			treeNodes[i].fastClear();

		// Initialize treeNodes and activeLine
		for (int i = 0; i < sampleSize; i++)
		{
			activeLine[i] = i;
			treeNodes[i].setSize(1);
		}

		int nextEvent = 1;
		int numb = sampleSize;

		for (int n = sampleSize; n > 1; n--)
		{
			// Each merge chooses two distinct positions below n among the live lineages.
			int[] pick = Coalescence.pick2(n, rn);

			nextNode = treeNodes[numb];

			int size = 0;
			for (int k = 0 ; k < 2; k++) {
				Node child = treeNodes[activeLine[pick[k]]];
				size += child.getSize();
				nextNode.addChild(child);
			}
			nextNode.setSize(size);
			nextNode.setEventNumber(nextEvent++);

			// The parent takes the first slot. The last live entry moves into the second slot, so
			// slots 0..n-2 stay live for the next round.
			activeLine[pick[0]] = numb;
			activeLine[pick[1]] = activeLine[n-1];
			numb++;
		}
		eventCount = nextEvent-1;
		((DefaultGenealogy)genealogy).setRoot(nextNode, treeNodes);
		setGenealogy(genealogy);
		return genealogy;
    }

    /**
     * A binary tree over n leaves has 2n-1 nodes: leaves at 0..n-1, internal nodes after them, and
     * the root last.
     */
    public void ensureArrayCapacity()
	{
		final int sampleSize = getSampleSize();
		if (activeLine.length < sampleSize)
			activeLine = new int[sampleSize];
		if (treeNodes.length != 2*sampleSize-1) {
			treeNodes = new DefaultNode[2*sampleSize-1];
			for (int k = 0; k < treeNodes.length; k++)
				treeNodes[k] = new DefaultNode();
		}
    }
}
