package fenlenor.plot;

/**
 * Superclass of the elements a JPlot paints. optionChanged starts true, so a new element makes
 * the plot repaint completely instead of showing its backup image.
 */
public abstract class ElementInPlot {
	protected boolean optionChanged = true;

	public boolean isOptionChanged() {
		return optionChanged;
	}

	/**
	 * Setting the flag also tells every JPlot, which passes the event on to its option listeners
	 * when this element is its own.
	 */
	public void setOptionChanged(boolean value) {
		optionChanged = value;
		if (value) {
			OptionChangeEvent e = new OptionChangeEvent(this);
			// Every plot gets the event and decides itself whether the element is its own. Setting
			// the flag to false tells no one.
			for (int i = 0; i < JPlot.instances.size(); i++) {
				((JPlot) JPlot.instances.get(i)).fireOptionChangePerformed(e);
			}
		}
	}
}
