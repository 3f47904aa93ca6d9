package fenlenor.plot;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Holds either several one-dimensional series or several x/y pairs, never both. Pairs are stored
 * flat in data, so pair k has x at 2k and y at 2k + 1. Derived values (length, extremes, stacked
 * rows) are recomputed only while dataChangedFlag is set.
 */
public class JPlotData implements Serializable {

	/**
	 * Counter used only to build default names "data 1", "data 2", and so on. It is never
	 * decremented, so a name is not reused after a removal.
	 */
	protected int count;
	protected Vector data;
	/**
	 * Optional lower and upper bounds per series, by data index. Slots may be null where no region
	 * was set.
	 */
	protected Vector varLeft, varRight;
	protected Vector names;
	/**
	 * One entry per series, parallel to names. An entry may be null when a series was added
	 * without labels.
	 */
	protected Vector labels;
	protected boolean dataChangedFlag;
	protected int dataLength;
	protected double max, min;
	protected double maxStacked, minStacked;
	protected double maxX, maxY, minX, minY;
	/**
	 * Row d holds the running sum of series 0..d, cut to the common length.
	 */
	protected double[][] stackedData;
	/**
	 * A value of -1 means no series is selected. The single-index getValue, setValue and
	 * getStackedValue read this field.
	 */
	protected int workingDataIndex;
	protected boolean twoD;

	protected JPlot plot = null;

	public JPlotData() {
		count = 0;
		twoD = false;
		// Start with no working series, so the first next() moves to index 0.
		workingDataIndex = -1;
		// Start as changed, so the first query computes its values instead of reading zeroed
		// fields.
		dataChangedFlag = true;
		this.stackedData = null;

		final int defaultSize = 10;
		this.data = new Vector(defaultSize);
		this.names = new Vector(defaultSize);
		this.labels = new Vector(defaultSize);

		this.varLeft = new Vector(defaultSize); 
		this.varRight = new Vector(defaultSize);
	}

	/**
	 * Construct an instance of JPlotData and add the data.
	 * Supported data types are int[], double[] and List. If List is
	 * used, all elements in the list must be number objects for plotting. 
	 * @param data The data object to be added.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public JPlotData(final Object data) throws IllegalArgumentException {
		this();
		add(data);
	}

	/**
	 * Construct an instance of JPlotData and add the data.
	 * Supported data types are int[], double[] and List. If List is
	 * used, all elements in the list must be number objects for plotting. 
	 * @param data The data object to be added.
	 * @param labels The labels of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public JPlotData(final Object data, final String[] labels)
	throws IllegalArgumentException {
		this();
		add(data, labels);
	}

	/**
	 * Construct an instance of JPlotData and add the data with name.
	 * Supported data types are int[], double[] and List. If List is
	 * used, all elements in the list must be number objects for plotting. 
	 * @param name The name of data to be added.
	 * @param data The data object to be added.
	 */
	public JPlotData(final String name, final Object data) {
		this();
		add(name, data);
	}

	/**
	 * Construct an instance of JPlotData and add the data with name.
	 * Supported data types are int[], double[] and List. If List is
	 * used, all elements in the list must be number objects for plotting. 
	 * @param name The name of data to be added.
	 * @param data The data object to be added.
	 * @param labels The labels of data.
	 */
	public JPlotData(final String name, final Object data, final String[] labels) {
		this();
		add(name, data, labels);
	}

	/**
	 * Construct an instance of JPlotData and add a two-dimension data set.
	 * Both x and y must be int[], double[] or List.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 */
	public JPlotData(final Object x, final Object y) {
		this();
		add(x, y);
	}

	/**
	 * Construct an instance of JPlotData and add a two-dimension data set.
	 * Both x and y must be int[], double[] or List.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @param labels The labels of data.
	 */
	public JPlotData(final Object x, final Object y, final String[] labels) {
		this();
		add(x, y, labels);
	}

	/**
	 * Construct an instance of JPlotData and add a two-dimension data set.
	 * Both x and y must be int[], double[] or List.
	 * @param name The name of data set.
	 * @param x x-component of data.
	 * @param y y-component of data. 
	 */
	public JPlotData(final String name, final Object x, final Object y) {
		this();
		add(name, x, y);
	}

	/**
	 * Construct an instance of JPlotData and add a two-dimension data set.
	 * Both x and y must be int[], double[] or List.
	 * @param name The name of data set.
	 * @param x x-component of data.
	 * @param y y-component of data. 
	 * @param labels The labels of data.
	 */
	public JPlotData(final String name, final Object x, final Object y, final String[] labels) {
		this();
		add(name, x, y, labels);
	}

	/**
	 * Add a data object into this data set. However, adding and data object of
	 * different dimensionality is forbidden.
	 * @param subData Data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public synchronized void add(final Object subData) throws IllegalArgumentException {
		// The count rises before the add is checked, so a rejected add still uses up a default
		// name.
		count++;
		final String name = "data " + Integer.toString(count);
		add(name, subData, null);		
	}

	/**
	 * Add a data object into this data set. However, adding and data object of
	 * different dimensionality is forbidden.
	 * @param subData Data.
	 * @param labels The labels of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public synchronized void add(final Object subData, final String[] labels) {
		count++;
		final String name = "data " + Integer.toString(count);
		add(name, subData, labels);
	}

	/**
	 * Add a data object into this data set with name.
	 * @param name The name of data.
	 * @param subData Data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public synchronized void add(final String name, final Object subData) throws IllegalArgumentException {
		add(name, subData, null);
	}

	/**
	 * Add a data object into this data set with name.
	 * @param name The name of data.
	 * @param subData Data.
	 * @param labels of data.
	 * @exception IllegalArgumentException Unsupported data type or name is null.
	 */
	public synchronized void add(final String name, final Object subData, final String[] labels)
	throws IllegalArgumentException {

		// A null name or null data is rejected before any state changes.
		if (name == null) { throw new IllegalArgumentException(); }
		if (subData == null) { throw new IllegalArgumentException(); }

		// A one-dimensional series is accepted only while the set is one-dimensional or empty.
		// Adding one to a set that already holds pairs throws.
		boolean ok = false;
		if (!twoD) { ok = true; }
		else {
			if (this.data.isEmpty()) { ok = true; }
		}

		if (!ok) { throw new IllegalArgumentException(); }
		if (!isSupported(subData)) { throw new IllegalArgumentException(); }

		// This line is reached only when the set is empty or already one-dimensional, so it never
		// turns pairs into single series.
		twoD = false;
		this.data.add(subData);

		// Names and labels are appended in the same order as data, which keeps the three vectors
		// index-aligned.
		addName(name);
		addLabels(labels);

		// Marks cached values as stale and notifies every JPlot instance.
		setDataChangedFlag(true);
	}

	/**
	 * Add a two-dimension data set to this data set.
	 * Both x and y must be int[], double[] or List.
	 * However, adding and data object of different dimensionality is forbidden.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public synchronized void add(final Object x, final Object y)
	throws IllegalArgumentException {
		count++;
		final String name = "data " + Integer.toString(count);
		add(name, x, y, null);
	}

	/**
	 * Add a two-dimension data set to this data set.
	 * Both x and y must be int[], double[] or List.
	 * However, adding and data object of different dimensionality is forbidden.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @param labels of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 */
	public synchronized void add(final Object x, final Object y, final String[] labels)
	throws IllegalArgumentException {
		count++;
		final String name = "data " + Integer.toString(count);
		add(name, x, y, labels);
	}

	/**
	 * Add a two-dimension data set to this data set with a name.
	 * Both x and y must be int[], double[] or List.
	 * However, adding and data object of different dimensionality is forbidden.
	 * @param name The name of data set.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @exception IllegalArgumentException Unsupported data type
	 * or insufficient data.
	 */
	public synchronized void add(final String name, final Object x, final Object y)
	throws IllegalArgumentException {
		add(name, x, y, null);
	}

	/**
	 * Add a two-dimension data set to this data set with a name.
	 * Both x and y must be int[], double[] or List.
	 * However, adding and data object of different dimensionality is forbidden.
	 * @param name The name of data set.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @param labels of data.
	 * @exception IllegalArgumentException Unsupported data type
	 * or insufficient data.
	 */
	public synchronized void add(final String name, final Object x, final Object y, final String[] labels)
	throws IllegalArgumentException {

		// All three arguments must be non-null. Nothing is stored if any of them is null.
		if ((name == null) ||
				(x == null) ||
				(y == null)) { throw new IllegalArgumentException(); }

		// Pairs are accepted only when the set already holds pairs or is empty.
		boolean ok = false;
		if (twoD) { ok = true; }
		else {
			if (data.isEmpty()) { ok = true; }
		}

		if (!ok) { throw new IllegalArgumentException(); }

		// Both components are checked before either is stored, so a bad y leaves no orphan x in
		// data.
		if (!isSupported(x)) { throw new IllegalArgumentException(); }
		if (!isSupported(y)) { throw new IllegalArgumentException(); }
		// x is stored before y. This fixes the 2k / 2k + 1 layout that every two-dimensional
		// accessor relies on.
		this.data.add(x);
		this.data.add(y);
		twoD = true;

		// There is one name and one labels entry per pair, not per component.
		addName(name);
		addLabels(labels);

		setDataChangedFlag(true);
	}

	/**
	 * A null array is stored as is, so the labels vector stays aligned with names.
	 */
	protected synchronized void addLabels(final String[] labels) {
		this.labels.add(labels);
	}
	
	/**
	 * Add a name for a specific data member.
	 * @param name present name of a data object.
	 */
	protected synchronized void addName(final String name) {
		this.names.add(name);
	}

	/**
	 * Clear all data and relevances.
	 */
	public synchronized void clear() {
		// twoD is kept, but with data empty the next add of either kind is accepted and resets it.
		data.clear();
		names.clear();
		labels.clear();
		varLeft.clear();
		varRight.clear();
		workingDataIndex = -1;
		setDataChangedFlag(true);
	}

	/**
	 * Get the index of working data.
	 * @return the index of working data.
	 */
	public synchronized int getIndeOfWorkingData() {
		return workingDataIndex;
	}

	public synchronized String getLabel(final String name, final int index)
	throws IndexOutOfBoundsException, IllegalArgumentException {
		// Unknown names throw rather than return a value.
		final int dataIndex = this.indexOf(name);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		return getLabel(dataIndex, index);
	}
	
	public synchronized String getLabel(final int dataIndex, final int index)
	throws IndexOutOfBoundsException {
		// Throws if the series has no labels, because the stored entry is null.
		final String[] aimedLabel = (String[])labels.get(dataIndex);
		return aimedLabel[index];
	}

	public synchronized String[] getLabels(final int dataIndex) {
		return (String[])labels.get(dataIndex);
	}
	
	/**
	 * For one-dimensional data plot length meaning the length of
	 * a data object. For two-dimensional data plot, length means
	 * the common length of x- and y-components.
	 * @return The length of data.
	 */
	public synchronized int getLength() {

		// An empty set always reports 0, whatever the flag says.
		if (isEmpty()) {
			dataLength = 0;
			return dataLength;
		}

		if (dataChangedFlag) {

			// The result is the shortest length over all stored objects, including both components
			// of every pair. For example, lengths 5, 3 and 4 give 3. Any object that is not an
			// int[] or double[] is treated as a List.
			int length = Integer.MAX_VALUE;

			int i = 0;
			while (i < data.size()) {
				final Object dataInOrder = data.get(i);

				// Each object is locked while it is read, in case the caller changes the same
				// array or list elsewhere.
				synchronized (dataInOrder) {
					if (dataInOrder instanceof int[]) {
						length = length > ((int[])dataInOrder).length ?
								((int[])dataInOrder).length : length;
					} else if (dataInOrder instanceof double[]) {
						length = length > ((double[])dataInOrder).length ?
								((double[])dataInOrder).length : length;
					} else {
						length = length > ((List)dataInOrder).size() ?
								((List)dataInOrder).size() : length;
					}
					i++;
				}
			}

			// The cached value is reused while the flag stays clear.
			dataLength = length;
		}

		return dataLength;
	}

	/**
	 * Get the data max. The max is calculated when the data changes.
	 * @return The data max.
	 * @exception UnsupportedOperationException if the data is
	 * two-dimensional data.
	 */
	public synchronized double getMax() throws UnsupportedOperationException {

		// Pairs have no single range. Use getMaxX or getMaxY instead.
		if (twoD) { throw new UnsupportedOperationException(); }
		if (data.isEmpty()) {
			max = 0;
			return max;
		}

		if (dataChangedFlag) {
			// The scan starts at the most negative finite double rather than Double.MIN_VALUE,
			// which is the smallest positive value. This lets an all-negative series still set the
			// max.
			double max = -Double.MAX_VALUE;

			int i = 0;
			while (i < data.size()) {
				final Object obj = data.get(i);

				synchronized (obj) {
					final double temp = JPlotUtil.getMaxValue(obj);
					max = max < temp ? temp : max;
					i++;
				}
			}

			this.max = max;
		}

		// Returns the field, which may be a value computed earlier.
		return max;
	}

	/**
	 * Get the stacked data max. The stacked data max is calculated when
	 * the data changes.
	 * @return The stacked data max.
	 */
	public synchronized double getMaxStacked()
	throws UnsupportedOperationException {

		if (twoD) { throw new UnsupportedOperationException(); }
		// Empty data has no stacked rows; like getMax, it gives 0.
		if (data.isEmpty()) {
			maxStacked = 0;
			return maxStacked;
		}

		// Throws through getStackedData when any value is negative.
		final double[][] stackedData = getStackedData();

		// The last row is the sum of every series, so its max is the stacked max. For example,
		// series [1,2] and [3,4] give a last row of [4,6] and a max of 6.
		final int size = stackedData.length;
		maxStacked = JPlotUtil.getMaxValue(stackedData[size - 1]);

		return maxStacked;
	}

	/**
	 * Get the x-component max for two-dimension data plot.
	 * The x-component max is calculated when the data changes.
	 * @return The x-component max.
	 * @exception UnsupportedOperationException if the data is
	 * not two-dimensional data.
	 */
	public synchronized double getMaxX() throws UnsupportedOperationException {

		// Valid only for pairs.
		if (!twoD) { throw new UnsupportedOperationException(); }
		if (isEmpty()) {
			maxX = 0;
			return maxX;
		}

		if (isDataChanged()) {
			double maxX = -Double.MAX_VALUE;

			int i = 0;
			while (i < getSize()) {
				// Even slots hold the x components.
				final Object obj = data.get(i * 2);

				synchronized (obj) {
					final double temp = JPlotUtil.getMaxValue(obj);
					maxX = maxX < temp ? temp : maxX;
					i++;
				}
			}

			this.maxX = maxX;
		}

		return maxX;
	}

	/**
	 * Get the y-component max for two-dimensional data plot.
	 * The y-component max is calculated when the data changes.
	 * @return The y-component max.
	 * @exception UnsupportedOperationException if the data is
	 * not two-dimensional data.
	 */
	public synchronized double getMaxY() throws UnsupportedOperationException {

		if (!twoD) { throw new UnsupportedOperationException(); }
		if (isEmpty()) {
			maxY = 0;
			return maxY;
		}

		if (isDataChanged()) {
			double maxY = -Double.MAX_VALUE;

			int i = 0;
			while (i < getSize()) {
				// Odd slots hold the y components.
				final Object obj = data.get(i * 2 + 1);

				synchronized (obj) {
					final double temp = JPlotUtil.getMaxValue(obj);
					maxY = maxY < temp ? temp : maxY;
					i++;
				}
			}

			this.maxY = maxY;
		}

		return maxY;
	}

	/**
	 * Get the data min. The min is calculated when the data changes.
	 * @return The data min.
	 * @exception UnsupportedOperationException if the data is
	 * two-dimensional data.
	 */
	public synchronized double getMin() throws UnsupportedOperationException {

		if (twoD) { throw new UnsupportedOperationException(); }
		if (isEmpty()) {
			min = 0;
			return min;
		}

		if (dataChangedFlag) {
			// The scan starts at the largest double, so any finite value replaces it.
			double min = Double.MAX_VALUE;

			int i = 0;
			while (i < data.size()) {
				final Object obj = data.get(i);

				synchronized (obj) {
					final double temp = JPlotUtil.getMinValue(obj);
					min = min > temp ? temp : min;			
					i++;
				}
			}

			this.min = min;
		}

		return min;
	}

	/**
	 * Get the stacked data min.
	 * The stacked data min is calculated when
	 * the data changes.
	 * @return The stacked data min.
	 */
	public synchronized double getMinStacked()
	throws UnsupportedOperationException {

		if (twoD) { throw new UnsupportedOperationException(); }
		// Returns the plain minimum over all series, not a value taken from the stacked rows.
		minStacked = this.getMin();

		return minStacked;
	}

	/**
	 * Get the x-component min for two-dimensional data plot.
	 * The x-component min is calculated when the data changes.
	 * @return The x-component min.
	 * @exception UnsupportedOperationException if the data is
	 * not two-dimensional data.
	 */
	public synchronized double getMinX() throws UnsupportedOperationException {

		if (!twoD) { throw new UnsupportedOperationException(); }
		if (isEmpty()) {
			minX = 0;
			return minX;
		}

		if (isDataChanged()) {
			double minX = Double.MAX_VALUE;

			int i = 0;
			while (i < getSize()) {
				final Object obj = data.get(i * 2);

				synchronized (obj) {
					final double temp = JPlotUtil.getMinValue(obj);
					minX = minX > temp ? temp : minX;			
					i++;
				}
			}

			this.minX = minX;
		}

		return minX;
	}

	/**
	 * Get the y-component min for two-dimensional data plot.
	 * The y-component min is calculated when the data changes.
	 * @return The y-component min.
	 * @exception UnsupportedOperationException if the data is
	 * not two-dimensional data.
	 */
	public synchronized double getMinY() throws UnsupportedOperationException {

		if (!twoD) { throw new UnsupportedOperationException(); }
		if (isEmpty()) {
			minY = 0;
			return minY;
		}

		if (isDataChanged()) {
			double minY = Double.MAX_VALUE;

			int i = 0;
			while (i < getSize()) {
				final Object obj = data.get(i * 2 + 1);

				synchronized (obj) {
					final double temp = JPlotUtil.getMinValue(obj);
					minY = minY > temp ? temp : minY;			
					i++;
				}
			}

			this.minY = minY;
		}

		return minY;
	}

	/**
	 * Get the name of a specific data object.
	 * @param index The index of the name object.
	 * @return The name of index specific data object.
	 * @exception IndexOutOfBoundsException if the index is larger
	 * the size of names.
	 */
	public synchronized String getName(int index) throws IndexOutOfBoundsException {
		return (String)names.get(index);
	}

	/**
	 * Get the i-specific value in a data object.
	 * @param i It is i-specific.
	 * @param obj An object to be tested.
	 * @return The i-specific value, or NaN if it does not exist.
	 */
	protected double getValueInObject(final int i, final Object obj) {

		// Returns NaN when the index is past the end or the object is not a supported type.
		// Callers can test for NaN rather than catch an exception.
		double value = Double.NaN;

		if (obj instanceof int[]) {

			final int[] array = (int[])obj;
			if (i < array.length) { value = array[i]; }

		} else if (obj instanceof double[]) {

			final double[] array = (double[])obj;
			if (i < array.length) { value = array[i]; }

		} else if (obj instanceof List) {

			final List list = (List)obj;
			if (i < list.size()) {
				// List elements must be Number instances. isSupported enforces this when a list is
				// stored.
				value = ((Number)list.get(i)).doubleValue();
			}

		}

		return value;
	}

	/**
	 * Get the value of which is the left bound of variance, indexed i,
	 * in a specific data object.
	 * @param dataIndex The index of data object.
	 * @param i It is i-specific.
	 * @return The value of which is the left bound of variance, indexed i,
	 * in a specific data object.
	 */
	public synchronized double getVarLeft(final int dataIndex, final int i) {
		double result = Double.NaN;
		// A series with no region set, or past the grown size, gives NaN.
		if (dataIndex < varLeft.size()) {
			final Object obj = varLeft.get(dataIndex);
			if (obj != null) {
				result = getValueInObject(i, obj);
			}
		}

		return result;
	}

	/**
	 * Get the value of which is the right bound of variance, indexed i,
	 * in a specific data object.
	 * @param dataIndex The index of data object.
	 * @param i It is i-specific.
	 * @return The value of which is the right bound of variance, indexed i,
	 * in a specific data object.
	 */
	public synchronized double getVarRight(final int dataIndex, final int i) {
		double result = Double.NaN;
		if (dataIndex < varRight.size()) {
			final Object obj = varRight.get(dataIndex);
			if (obj != null) {
				result = getValueInObject(i, obj);
			}
		}

		return result;
	}

	/**
	 * Get the size of data. For two-dimension data plot,
	 * size means the number of x- and y-component pairs.
	 * @return The size of data.
	 */
	public synchronized int getSize() {
		// Each pair takes two slots. For example, 6 stored objects give a size of 3.
		if (twoD) { return data.size() / 2; }
		return data.size();
	}

	/**
	 * Get a two-dimension array of stacked data.
	 * The stacked data is calculated when the data changes.
	 * @return A two-dimension array of stacked data.
	 * @exception UnsupportedOperationException if the data is
	 * two-dimensional data.
	 */
	public synchronized double[][] getStackedData()
	throws UnsupportedOperationException {

		if (twoD) { throw new UnsupportedOperationException(); }
		// Stacking is refused when any value is below zero.
		if (!isNonNegative()) { throw new UnsupportedOperationException(); }

		// Empty data caches null, so callers that index the result must check for it.
		if (data.isEmpty()) {
			this.stackedData = null;
		} else if (dataChangedFlag) {

			final int length = getLength();
			final int size = getSize();
			// Rows are cut to the common length, so longer series lose their tail values.
			stackedData = new double[size][];
			for (int i = 0; i < size; i++) { stackedData[i] = new double[length]; }
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < length; j++) { stackedData[i][j] = 0; }
			}

			// Row d adds series 0 through d. For example, [1,2], [3,4] and [0,1] give [1,2], [4,6]
			// and [4,7].
			for (int d = 0; d < size; d++) {
				for (int i = 0; i <= d; i++) {
					for (int j = 0; j < length; j++) {
						// getValue returns an Integer, a Double or a list element, so the result
						// is read through Number.
						stackedData[d][j] += ((Number)getValue(i, j)).doubleValue();
					}
				}
			}

		}

		return stackedData;
	}

	/**
	 * Get a stacked value.
	 * @param index i-specific.
	 * @return The stacked value.
	 * @exception IndexOutOfBoundsException Unsupported operation.
	 */
	public synchronized double getStackedValue(final int index)
	throws IndexOutOfBoundsException, UnsupportedOperationException {
		return getStackedValue(workingDataIndex, index);
	}

	/**
	 * Get a stacked value.
	 * @param dataName The given data name.
	 * @param index i-specific.
	 * @return The stacked value.
	 * @exception IndexOutOfBoundsException, UnsupportedOperationException,
	 *            IllegalArgumentException Failure name finding.
	 */
	public synchronized double getStackedValue(final String dataName, final int index)
	throws IndexOutOfBoundsException, IllegalArgumentException, UnsupportedOperationException {
		final int dataIndex = indexOf(dataName);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		return getStackedValue(dataIndex, index);
	}	

	/**
	 * Get a stacked value in dataIndex-specific iteration.
	 * @param dataIndex The given data index.
	 * @param index i-specific.
	 * @return The stacked value.
	 * @exception IndexOutOfBoundsException, UnsupportedOperationException
	 */
	public synchronized double getStackedValue(final int dataIndex, final int index)
	throws IndexOutOfBoundsException, UnsupportedOperationException {
		if (twoD) { throw new UnsupportedOperationException(); }
		// The stacked rows are rebuilt only when data changed. Otherwise the earlier array is
		// used.
		if (isDataChanged()) { this.stackedData = this.getStackedData(); }
		// A negative dataIndex, such as the -1 working index, throws here.
		return stackedData[dataIndex][index];
	}

	/**
	 * Get a value, Integer or Double object, given i-specific iteration.
	 * @param index The index of the value in the working data.
	 * @return A value of number object stored in data member.
	 * @exception IndexOutOfBoundsException Unsupported operation. 
	 */
	public synchronized Object getValue(final int index)
	throws IndexOutOfBoundsException {
		return getValue(workingDataIndex, index);
	}

	/**
	 * Get a value, Integer or Double object, given i-specific iteration.
	 * @param dataName The given name.
	 * @param index The index of the value in the named data.
	 * @return A value of number object stored in data member.
	 * @exception IndexOutOfBoundsException Unsupported operation,
	 *            IllegalArgumentException Failure name finding.
	 */
	public synchronized Object getValue(final String dataName, final int index)
	throws IndexOutOfBoundsException, IllegalArgumentException {
		final int dataIndex = indexOf(dataName);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		return getValue(dataIndex, index);
	}

	/**
	 * Get a value, Integer or Double object, given dataIndex and i-specific iteration.
	 * @param dataIndex The index of data object.
	 * @param index The index of the value in the data object.
	 * @return A value of number object stored in data member,
	 * or an array of value in case of two-dimension data plot.
	 * @exception IndexOutOfBoundsException Unsupported operation.
	 */
	public synchronized Object getValue(final int dataIndex, final int index)
	throws IndexOutOfBoundsException {

		// Pairs come back as a new double[2] of {x, y}. Single series come back as a Number.
		if (twoD) {
			final double[] point = new double[2];
			final Object x = data.get(dataIndex * 2);
			final Object y = data.get(dataIndex * 2 + 1);

			synchronized (x) {
				if (x instanceof int[]) {
					point[0] = ((int[])x)[index];
				} else if (x instanceof double[]) {
					point[0] = ((double[])x)[index];
				} else {
					point[0] = ((Number)((List)x).get(index)).doubleValue();
				}			
			}

			synchronized (y) {
				if (y instanceof int[]) {
					point[1] = ((int[])y)[index];
				} else if (y instanceof double[]) {
					point[1] = ((double[])y)[index];
				} else {
					point[1] = ((Number)((List)y).get(index)).doubleValue();
				}					
			}

			return point;
		}

		final Object aimedData = data.get(dataIndex);

		synchronized (aimedData) {
			if (aimedData instanceof int[]) {
				// Array elements are boxed into new objects, while list elements are returned as
				// stored.
				return new Integer(((int[])aimedData)[index]);
			} else if (aimedData instanceof double[]) {
				return new Double(((double[])aimedData)[index]);
			} else {
				return ((List)aimedData).get(index);
			}
		}

	}

	/**
	 * Get the minimum space between two x-components for calculating
	 * xScale. Supports only one dataset.
	 * @return Minimun space.
	 * @exception UnsupportedOperationException Operation unsupported
	 * for multiple datasets and one dimensional data plot.
	 */
	public synchronized double getXMinSpace() throws UnsupportedOperationException {

		// Valid only for exactly one pair. Any other case throws.
		if (isTwoDimensionPlot() &&
				getSize() == 1) {

			final Object oldX = data.get(0);
			final int length = this.getLength();
			double minSpace = Double.MAX_VALUE;

			// With one point or none there is no gap, and 0 is returned.
			if (length > 1) {
				if (oldX instanceof int[]) {

					// Only the first length values are copied, and the copy is sorted. The stored
					// order of x stays untouched.
					final int[] x = new int[length];
					for (int i = 0; i < length; i++) { x[i] = ((int[])oldX)[i]; }
					JPlotUtil.quicksortMinToMax(x);
					for (int i = 1; i < length; i++) {
						// The smallest gap between neighbours after sorting. For example, x = 5,
						// 1, 3 sorts to 1, 3, 5 and gives 2. Repeated values give 0.
						minSpace = x[i] - x[i - 1] < minSpace ? x[i] - x[i - 1] : minSpace;
					}

				} else if (oldX instanceof double[]) {

					final double[] x = new double[length];
					for (int i = 0; i < length; i++) { x[i] = ((double[])oldX)[i]; }
					JPlotUtil.quicksortMinToMax(x);
					for (int i = 1; i < length; i++) {
						minSpace = x[i] - x[i - 1] < minSpace ? x[i] - x[i - 1] : minSpace;
					}

				} else {

					final Vector x = new Vector(length);
					for (int i = 0; i < length; i++) { x.add(((List)oldX).get(i)); }
					JPlotUtil.quicksortMinToMax(x);
					for (int i = 1; i < length; i++) {
						final double previous = ((Number)x.get(i - 1)).doubleValue();
						final double later = ((Number)x.get(i)).doubleValue();
						if (later - previous < minSpace) { minSpace = later - previous; }
					}
				}
			} else { minSpace = 0; }

			return minSpace;
		}

		throw new UnsupportedOperationException();
	}

	/**
	 * Get index related to a name.
	 * @param name The given name.
	 * @return The index, or -1 if the name is not found.
	 */
	public synchronized int indexOf(String name) { return names.indexOf(name); }

	/**
	 * Check the states of data.
	 * @return true for data being changed.
	 */
	public synchronized boolean isDataChanged() { return dataChangedFlag; }

	/**
	 * Check if the labels of data is empty.
	 */
	public synchronized boolean isLabelsEmpty() {
		// Counts the series that have labels. The result is true when none do, including when
		// there are no series at all.
		int count = 0;
		for (int i = 0; i < this.labels.size(); i++) {
			if (this.labels.get(i) != null) { count ++; }
		}
		
		return (count == 0);
	}
	
	/**
	 * Check if the data is empty.
	 */
	public synchronized boolean isEmpty() { return data.isEmpty(); }

	/**
	 * Check the values in data member being non-negative.
	 * @return true if no value is negative.
	 */
	public synchronized boolean isNonNegative() {

		// An empty set reports min 0, which counts as non-negative.
		if (isTwoDimensionPlot()) {
			if (getMinX() < 0) { return false; }
			if (getMinY() < 0) { return false; }
		} else {
			if (getMin() < 0) { return false; }
		}

		return true;
	}

	/**
	 * Check the values in data member being positive.
	 * @return true if the minimum is positive.
	 */
	public synchronized boolean isPositive() {
		// For pairs, both components' minimums must be above zero.
		if (isTwoDimensionPlot()) {
			if (getMinX() > 0 && getMinY() > 0) { return true; }
		} else {
			if (getMin() > 0) { return true; }
		}

		return false;
	}

	/**
	 * Check if the data type is supported.
	 * @param obj An object of data to be checked.
	 * @return true if the data type is supported.
	 */
	public static synchronized boolean isSupported(final Object obj) {
		// An empty List is supported, since there is no element to test.
		boolean supported = true;
		if (!(obj instanceof int[]) &&
				!(obj instanceof double[]) &&
				!(obj instanceof List)) { supported = false; }
		else {
			if (obj instanceof List) {
				for (int i = 0; i < ((List)obj).size(); i++) {
					// Returns at the first non-Number element.
					if (!(((List)obj).get(i) instanceof Number)) {
						supported = false;
						return supported;
					}
				}
			}
		}

		return supported;
	}

	/**
	 * Check if it is a two-dimensional data plot.
	 * @return true for two-dimensional data.
	 */
	public boolean isTwoDimensionPlot() { return twoD; }

	/**
	 * Loop i-specific data object. However, the returned value not
	 * a big deal as Enumeration or Iterator but only display a possible
	 * scenario.
	 * For two-dimensional data plot, next() means x- and y-components.
	 * @return Returns the index of next data object.
	 * Returns -1 if the next data object does not given.
	 */
	public synchronized int next() {
		workingDataIndex++;

		// Stepping past the last series wraps to -1, so a loop of next() calls yields 0, 1, ...,
		// size - 1 and then -1.
		if (workingDataIndex >= getSize()) {
			workingDataIndex = -1;
		}
		return workingDataIndex;
	}

	/**
	 * Remove a data object.
	 * @param dataName The name of data object to be removed.
	 * @return true for removing successfully.
	 */
	public synchronized boolean remove(final String dataName) {
		final int dataIndex = indexOf(dataName);
		if (dataIndex == -1) { return false; }

		remove(dataIndex);
		return true;
	}

	/**
	 * Remove data. For two-dimensional data plot,
	 * remove(0) means removing first x- and y-component data.
	 * @param dataIndex The index of data object to be removed.
	 */
	public synchronized void remove(final int dataIndex)
	throws IndexOutOfBoundsException {

		// Names, labels and regions are indexed per series or pair, so dataIndex is used on them
		// directly; the region vectors may be shorter, as they only grow when a region is set.
		names.remove(dataIndex);
		labels.remove(dataIndex);
		if (dataIndex < varLeft.size()) { varLeft.remove(dataIndex); }
		if (dataIndex < varRight.size()) { varRight.remove(dataIndex); }
		if (twoD) {
			synchronized (data) {
				// y at 2k + 1 is removed before x at 2k, so the x index is not shifted by the
				// first removal.
				data.remove(dataIndex * 2 + 1);
				data.remove(dataIndex * 2);
			}
		} else {
			synchronized (data) {
				data.remove(dataIndex);
			}
		}

		setDataChangedFlag(true);
	}

	/**
	 * Set a data object.
	 * The data type is int[], double[] or List.
	 * For two-dimensional data plot,
	 * set(0, x, y) means setting data of first pair x- and y-components.
	 * However, setting two dimensional data object to a one dimensional
	 * data range is forbidden.
	 * @param index The index of wanting data.
	 * @param data An object of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 */
	public synchronized void set(final int index, final Object data)
	throws IllegalArgumentException,
	IndexOutOfBoundsException {

		if (!isSupported(data)) { throw new IllegalArgumentException(); }
		// No dimension check is made here. The index addresses a raw slot in data.
		this.data.set(index, data);
		setDataChangedFlag(true);
	}

	/**
	 * Set a data object.
	 * The data type is int[], double[] or List.
	 * For two-dimensional data plot,
	 * set(0, x, y) means setting data of first pair x- and y-components.
	 * However, setting two dimensional data object to a one dimensional
	 * data range is forbidden.
	 * @param index The index of wanting data.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 */
	public synchronized void set(final int index, final Object x, final Object y)
	throws IllegalArgumentException,
	IndexOutOfBoundsException {

		if (!isSupported(x)) { throw new IllegalArgumentException(); }
		if (!isSupported(y)) { throw new IllegalArgumentException(); }
		// Pairs may not be set into one-dimensional series.
		if (!twoD) { throw new IllegalArgumentException(); }
		// Pair k is written to slots 2k and 2k + 1.
		data.set(index * 2, x);
		data.set(index * 2 + 1, y);
		setDataChangedFlag(true);
	}

	/**
	 * Set a data object.
	 * The data type is int[], double[] or List.
	 * However, setting two dimensional data object to a one dimensional
	 * data range is forbidden.
	 * @param name The name of wanting data.
	 * @param x x-component of data.
	 * @param y y-component of data.
	 * @exception IllegalArgumentException Unsupported data type.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 */
	public synchronized void set(final String name, final Object x, final Object y)
	throws IllegalArgumentException,
	IndexOutOfBoundsException {

		if (!isSupported(x)) { throw new IllegalArgumentException(); }
		if (!isSupported(y)) { throw new IllegalArgumentException(); }

		final int dataIndex = indexOf(name);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		set(dataIndex, x, y);
		setDataChangedFlag(true);
	}

	/**
	 * Set the states of data to be changed or not.
	 * true for data being changed, which also notifies every JPlot instance.
	 * false for data being not changed.
	 * @param state The new state.
	 */
	public synchronized void setDataChangedFlag(final boolean state) {
		dataChangedFlag = state;

		if (state) {
			final DataChangeEvent e = new DataChangeEvent(this);
			// Every registered JPlot is notified, not only those that show this data.
			for (int i = 0; i < JPlot.instances.size(); i++) {
				JPlot graph = (JPlot)JPlot.instances.get(i);
				graph.fireDataChangePerformed(e);
			}
		}
	}

	/**
	 * Set the name of a specific data object.
	 * @param index i-specific.
	 * @param name New name.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 */
	public synchronized void setName(int index, String name)
	throws IndexOutOfBoundsException { names.set(index, name); }
	
	/**
	 * Set a variance region for i-specific data object.
	 * Both the left and the right must be int[], double[] or List
	 * and the length of region is less or equal to the length of data object.
	 * @param dataIndex The index of data object.
	 * @param left The left department of variance region.
	 * @param right The right department of variance region.
	 */
	public synchronized void setValueRegion(final int dataIndex,
			final Object left, final Object right) {
		
		if (!isSupported(left)) { throw new IllegalArgumentException(); }
		if (!isSupported(right)) { throw new IllegalArgumentException(); }
		// A region may be set only for an existing series or pair.
		if (dataIndex >= getSize()) { throw new IllegalArgumentException(); }

		// grow the region vectors so the index can be set
		if (varLeft.size() < getSize()) { varLeft.setSize(getSize()); }
		if (varRight.size() < getSize()) { varRight.setSize(getSize()); }

		varLeft.set(dataIndex, left);
		varRight.set(dataIndex, right);
	}
	
	/**
	 * Set a value to specific data at specific i-specific iteration.
	 * @param name The given name.
	 * @param index The index of value to be set.
	 * @param value The new value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception IllegalArgumentException Failure name finding
	 * @exception UnsupportingOperationException The operation used for
	 *            two-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final String name, final int index, final double value)
	throws IndexOutOfBoundsException,
	IllegalArgumentException, UnsupportedOperationException {

		final int dataIndex = indexOf(name);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		setValue(dataIndex, index, value);
	}

	/**
	 * Set a value to working data at specific i-specific iteration.
	 * @param index The index of value to be set.
	 * @param value The new value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception UnsupportingOperationException The operation used for
	 *            two-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final int index, final double value)
	throws IndexOutOfBoundsException, IllegalArgumentException {
		// Uses the working index, so this throws while it is -1.
		setValue(workingDataIndex, index, value);
	}

	/**
	 * Set a value to specific data at specific i-specific iteration.
	 * @param dataIndex The index of wanting data.
	 * @param index The index of value to be set.
	 * @param value The new value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception UnsupportingOperationException The operation used for
	 *            two-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final int dataIndex, final int index, final double value)
	throws IndexOutOfBoundsException, UnsupportedOperationException {

		// Single values can be written only to one-dimensional data.
		if (twoD) { throw new UnsupportedOperationException(); }
		final	Object dataInOrder = data.get(dataIndex);

		synchronized (dataInOrder) {
			if (dataInOrder instanceof int[]) {
				((int[])dataInOrder)[index] = (int)value;
			} else if (dataInOrder instanceof double[]) {
				((double[])dataInOrder)[index] = value;
			} else if (dataInOrder instanceof List) {
				((List)dataInOrder).set(index, new Double(value));
			}
		}
		
		setDataChangedFlag(true);
	}

	/**
	 * Set a pair of values to specific two-dimensional data at specific
	 * i-specific iteration.
	 * @param name The name of two-dimensional data.
	 * @param index The index of values to be set.
	 * @param xValue The new x-component value.
	 * @param yValue The new y-component value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception IllegalArgumentException Failure name finding
	 * @exception UnsupportingOperationException The operation used for
	 *            one-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final String name, final int index,
			final double xValue, final	double yValue)
	throws IndexOutOfBoundsException, IllegalArgumentException, UnsupportedOperationException {

		final int dataIndex = indexOf(name);
		if (dataIndex == -1) { throw new IllegalArgumentException(); }
		setValue(dataIndex, index, xValue, yValue);
	}

	/**
	 * Set a pair of values to working two-dimensional data at specific
	 * i-specific iteration.
	 * @param index The index of values to be set.
	 * @param xValue The new x-component value.
	 * @param yValue The new y-component value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception UnsupportingOperationException The operation used for
	 *            one-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final int index, final double xValue,
			final double yValue)
	throws IndexOutOfBoundsException, IllegalArgumentException, UnsupportedOperationException {
		setValue(workingDataIndex, index, xValue, yValue);
	}

	/**
	 * Set a pair of values to specific two-dimensional data at specific
	 * i-specific iteration.
	 * @param dataIndex The index of wanting data.
	 * @param index The index of values to be set.
	 * @param xValue The new x-component value.
	 * @param yValue The new y-component value.
	 * @exception IndexOutOfBoundsException Unsupported set.
	 * @exception UnsupportingOperationException The operation used for
	 *            one-dimensional data which is unsupported operation.
	 */
	public synchronized void setValue(final int dataIndex, final int index,
			final double xValue, final	double yValue)
	throws IndexOutOfBoundsException, IllegalArgumentException, UnsupportedOperationException {

		if (!twoD) { throw new UnsupportedOperationException(); }
		final	Object x = data.get(dataIndex * 2);
		final	Object y = data.get(dataIndex * 2 + 1);

		synchronized (x) {
			if (x instanceof int[]) {
				((int[])x)[index] = (int)xValue;
			} else if (x instanceof double[]) {
				((double[])x)[index] = xValue;
			} else {
				((List)x).set(index, new Double(xValue));
			}
		}

		synchronized (y) {
			if (y instanceof int[]) {
				((int[])y)[index] = (int)yValue;
			} else if (y instanceof double[]) {
				((double[])y)[index] = yValue;
			} else {
				((List)y).set(index, new Double(yValue));
			}
		}
		
		setDataChangedFlag(true);
	}

	/**
	 * Does nothing.
	 * @param i It is i-specific.
	 * @param obj A data object.
	 */
	protected void setValueInObject(final int i, final Object obj) {
	}
	
	/**
	 * Set the index of working data.
	 * @param index Working data index.
	 */
	public synchronized void setWorkingDataIndex(int index) { workingDataIndex = index; }

	/**
	 * Print a data object as space-separated values.
	 * @param obj A data object.
	 * @return The string form of the data object.
	 */
	protected synchronized String toString(final Object obj) {
		String str = "";
		if (obj instanceof int[]) {

			// Arrays print only up to the common length. Lists print in full through their own
			// toString.
			for (int j = 0; j < getLength(); j++) {
				str = str + Integer.toString(((int[])obj)[j]) + " ";
			}

		} else if (obj instanceof double[]) {

			for (int j = 0; j < getLength(); j++) {
				str = str + Double.toString(((double[])obj)[j]) + " ";
			}

		} else {
			str = str + obj.toString();
		}

		return str;
	}
	
	/**
	 * Print the JPlotData object.
	 * The format looks like:
	 * name label:
	 *      1 2 3 4 5 ...
	 * or like
	 * name label: 
	 *       x = 2 3 4 5 6 ...
	 *       y = 3 4 5 6 7 ...
	 */
	public synchronized String toString() {

		String str = "";

		if (data.isEmpty()) { return "Empty"; }
		if (twoD) {

			for (int i = 0; i < getSize(); i++) {
				str = str + getName(i) + ":" + '\n' + "   x = ";

				Object obj = data.get(i * 2);
				synchronized (obj) {
					str = str + toString(obj);
				}
				
				str = str + "\n   y = ";

				synchronized (obj) {
					obj	= data.get(i * 2 + 1);
				}

				str = str + toString(obj) + '\n';

			}

		} else {
			
			for (int i = 0; i < getSize(); i++) {
				str = str + getName(i) + ":" + '\n' + "     ";

				Object obj = data.get(i);
				synchronized (obj) {
					str = str + toString(obj) + '\n';
				}

			}

		}

		return str;
	}

	/**
	 * Update data refresh.
	 */
	public synchronized void update() {
		if (isDataChanged()) {

			dataLength = getLength();

			if (isTwoDimensionPlot()) {

				maxX = getMaxX();
				maxY = getMaxY();
				minX = getMinX();
				minY = getMinY();

			} else {

				max = this.getMax();
				min = this.getMin();

				// getStackedData throws for negative values. In that case the stacked fields keep
				// their earlier values while the plain max and min are still refreshed.
				try {
					maxStacked = this.getMaxStacked();
					minStacked = this.getMinStacked();
					stackedData = this.getStackedData();
				} catch (UnsupportedOperationException e) { }

			}
		}
	}

}
