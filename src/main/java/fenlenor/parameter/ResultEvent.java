package fenlenor.parameter;

/**
 * A result handed to result listeners; its source is the result itself, and may be null.
 */
public class ResultEvent {
	/**
	 * A plain field instead of EventObject, whose constructor throws on a null source.
	 */
	protected Object source;

	public ResultEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
