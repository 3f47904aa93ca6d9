/*
 * Abstract base for a plot axis: it holds the axis's drawing settings (tick style and size, label
 * and name fonts, colours and directions, line size and pattern, scale type) and its numeric
 * range, and turns that range into tick values and label strings. The central path is
 * findProperScale. With autoScale off it steps from min to max by the caller's step; otherwise it
 * calls the subclass's findValueRegion, then adjustValueRegion (which widens and rounds the range
 * through adjustMin and adjustMax), then findLinearScale, and finally changeArrayToLabels. Most
 * setters store a value and call setOptionChanged(true) only when it differs from the current one.
 * Subclasses supply hit testing, value-to-position mapping, repainting and updating.
 */
package fenlenor.plot;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.text.DecimalFormat;

/** 
 * This class can be used as superclass of other axis.
 *
 */
public abstract class JAxis extends ElementInPlot {

    /**
     * Tick mark styles accepted by setMajorTickmarksOption and setMinorTickmarksOption; any other
     * int is silently ignored there.
     */
    public static final int OFF = 0;
    public static final int OUTSIDE = 1;
    public static final int INSIDE = 2;
    public static final int CROSS = 3;

    /**
     * These DEFAULT_ values are static but not final, so each new axis copies whatever value they
     * hold when it is built.
     */
    protected static int DEFAULT_TICKMARKS_OPTION = OUTSIDE;
    protected int majorTickmarksOption = DEFAULT_TICKMARKS_OPTION;
    protected int minorTickmarksOption = DEFAULT_TICKMARKS_OPTION;
    protected static int DEFAULT_NUM_OF_MINOR_TICKMARKS = 3;
    protected int numOfMinorTickmarks = DEFAULT_NUM_OF_MINOR_TICKMARKS;
    protected static int DEFAULT_MAJOR_TICKMARKS_SIZE = 6;
    protected int majorTickmarksSize = DEFAULT_MAJOR_TICKMARKS_SIZE;
    protected static int DEFAULT_MINOR_TICKMARKS_SIZE = 3;
    protected int minorTickmarksSize = DEFAULT_MINOR_TICKMARKS_SIZE;

    /**
     * Tick values from the last findProperScale; changeArrayToLabels keeps majorTickmarksLabel the
     * same length and index-aligned with it.
     */
    protected double[] majorTickmarksArray;
    protected static int DEFAULT_PREFERRED_SPACE = 60;
    protected int preferredSpace = DEFAULT_PREFERRED_SPACE;

    protected boolean showLabelsOn = true;
    /**
     * Directions accepted by setLabelsDirection and setNameDirection; both direction fields start
     * at 0, which is PARELLEL.
     */
    public static final int PARELLEL = 0;
    public static final int VERTICAL = 1;
	protected static Font DEFAULT_LABELS_FONT = new Font("Arial", Font.PLAIN, 10);
    protected Font labelsFont = DEFAULT_LABELS_FONT;
    protected static Color DEFAULT_LABELS_COLOR = Color.black;
    protected Color labelsColor = DEFAULT_LABELS_COLOR;
    protected int labelsDirection;
    /**
     * Overwritten on each label pass while decimalCountAuto is true, so a value set by hand only
     * takes effect in manual mode.
     */
    protected int decimalCount = 0;
    protected boolean decimalCountAuto = true;
    protected boolean scientificNotation = false;
    protected String[] majorTickmarksLabel;
    protected static int DEFAULT_SPACE_LABELS_AND_AXIS = 5;
    protected int spaceLabelsAndAxis = DEFAULT_SPACE_LABELS_AND_AXIS;

    protected String name = null;
    protected boolean showNameOn = true;
    protected static Font DEFAULT_NAME_FONT = new Font("Arial", Font.PLAIN, 11);
    protected Font nameFont = DEFAULT_NAME_FONT;
    protected static Color DEFAULT_NAME_COLOR = Color.black;
    protected Color nameColor = DEFAULT_NAME_COLOR;
    protected int nameDirection;
    /**
     * Share of the current span added beyond the data range when autoscaling, so the default 0.1
     * widens each free end by ten percent.
     */
    protected static double DEFAULT_NAME_RELATIVE_POS = 1.05;
    protected double nameRelativePos = DEFAULT_NAME_RELATIVE_POS;
    protected static int DEFAULT_SPACE_NAME_AND_AXIS = 10;
    protected int spaceNameAndAxis = DEFAULT_SPACE_NAME_AND_AXIS;

    protected Line2D.Double line;
    protected static int DEFAULT_SIZE = 1;
    protected int size = DEFAULT_SIZE;
    protected static Color DEFAULT_FG = Color.black;
    protected Color fg = DEFAULT_FG;
    protected static int DEFAULT_PATTERN = 0;
    protected int pattern = DEFAULT_PATTERN;

    /**
     * Scale types accepted by setScaleType; any type other than LINEAR makes the range code keep
     * min and max above zero.
     */
    public static final int LINEAR = 0;
    public static final int LOG = 1;
    public static final int LOG10 = 2;
    protected static int DEFAULT_SCALE_TYPE = LINEAR;
    protected int scaleType = DEFAULT_SCALE_TYPE;

    protected int x1, y1, x2, y2;
    protected double fixedMin = 0;
    protected boolean fixedMinOn = false;
    protected double fixedMax = 0;
    protected boolean fixedMaxOn = false;
    protected boolean autoScale = true;
    protected double min, max, step;
    protected static double DEFAULT_EXTENSION_REGION = 0.1;
    protected double extensionRegion = DEFAULT_EXTENSION_REGION;
    protected int length, preLength;

    protected JPlot plot;
    protected Graphics2D g2;
    protected boolean axisOn = true;
    protected boolean setAsBase;
    protected boolean changedPosOn = false;
    protected double posAtAnotherAxis;

    /**
     * Delegates with a null name, so the axis starts without a name.
     */
    public JAxis(JPlot plot) throws IllegalArgumentException {

        this(plot, null);
    }

    public JAxis(JPlot plot, String name) throws IllegalArgumentException {

        // A plot is required because adjustValueRegion reads plot.getPlotOption on every autoscale
        // pass.
        if (plot == null) {
            throw new IllegalArgumentException();
        }

        this.plot = plot;
        this.name = name;
    }

    /**
     * Rounds max upward to a whole mantissa step: the mantissa from JPlotUtil is truncated to an
     * int and raised by one, then scaled back by its power of ten.
     */
    protected synchronized void adjustMax() {

        int maxPower = JPlotUtil.getScientificPower(max, 2);
        double maxMantissa = JPlotUtil.getScientificMantissa(max, 2);

        // For example, a mantissa of 5.5 at power 1 gives (5 + 1) * 10 = 60; a mantissa of exactly
        // 5.0 still goes to 60.
        max = ((int) maxMantissa + 1) * Math.pow(10, maxPower);

        // A non-linear scale cannot show a maximum at or below zero, so such a max is replaced by
        // 100.
        if (scaleType != LINEAR) {

            max = (max > 0) ? max : 100;
        }
    }

    /**
     * Rounds min downward; trueMin is the data minimum before widening, used only to pick a
     * positive floor for non-linear scales.
     */
    protected synchronized void adjustMin(double trueMin) {

        int maxPower = JPlotUtil.getScientificPower(max, 1);
        int minPower = JPlotUtil.getScientificPower(min, 1);
        double minMantissa = JPlotUtil.getScientificMantissa(min, 1);

        if (min > 0) {

            // When max sits more than one power of ten above min, the axis is anchored at zero
            // instead of at a rounded min.
            if (maxPower > minPower + 1) {

                min = 0;
            } else {

                // Truncates the mantissa and subtracts one, so a mantissa of 3.7 at power 0 gives
                // (3 - 1) * 1 = 2.
                min = (((int) minMantissa) - 1) * Math.pow(10, minPower);
            }
        } else {

            // Zero stays zero; a negative min is truncated toward zero and then lowered by one
            // mantissa unit, so a mantissa of -2.5 at power 1 gives (-2 - 1) * 10 = -30.
            min = (min == 0) ? 0 : (((int) minMantissa) - 1) * Math.pow(10, minPower);
        }

        // A log scale needs a positive minimum, so a min rounded to zero or below is replaced by
        // one derived from the data or from max.
        if (scaleType != LINEAR && min <= 0) {

            if (trueMin <= 0 && max > 0) {

                // Data reaching zero or below with a positive max: the minimum becomes one tenth
                // of max, e.g. max 500 gives 50.
                min = max / 10.0;
            } else if (trueMin <= 0 && max <= 0) {

                // Both the data and max are non-positive; 10 is the fixed fallback.
                min = 10;
            } else {

                // Positive data whose rounded minimum fell to zero or below: one tenth of the true
                // minimum, e.g. 4 gives 0.4.
                min = trueMin / 10.0;
            }
        }
    }

    /**
     * Turns the raw min and max found by findValueRegion into the displayed range. Fixed ends are
     * used as they are, and only free ends are widened and rounded.
     */
    protected synchronized void adjustValueRegion() {

        // Both ends fixed: no widening or rounding, so the range is exactly what the caller set.
        if (fixedMinOn && fixedMaxOn) {

            min = fixedMin;
            max = fixedMax;
        } else if (fixedMinOn) {

            // Only the unfixed end is widened, by a share of the span from fixedMin.
            min = fixedMin;
            max += (max - min) * extensionRegion;
            adjustMax();
        } else if (fixedMaxOn) {

            // Example: fixedMax 100 and data min 20 with extension 0.1 lower min by 8 to 12 before
            // adjustMin rounds it; the true 20 is kept for the log fallback.
            max = fixedMax;
            double trueMin = min;
            min -= (max - min) * extensionRegion;
            adjustMin(trueMin);
        } else {

            // Min is widened and rounded first, and max is then widened by a share of the span
            // from that new min. Data 10..110 widens min to 0; if adjustMin keeps 0, max becomes
            // 110 + 11 = 121 before adjustMax.
            double trueMin = min;
            min -= (max - min) * extensionRegion;
            adjustMin(trueMin);
            max += (max - min) * extensionRegion;
            adjustMax();
        }

        // For any plot option except clustered, min is forced to 0 whatever was fixed or computed,
        // and a max left at or below zero becomes 10.
        if (plot.getPlotOption() != JPlot.OPTION_CLUSTERED) {

            min = 0;

            if (max <= min) {

                max = 10;
            }
        }

        // Runs last so that a log scale ends with max positive and min positive; a zero min from
        // the step above becomes max / 100, e.g. 2 for max 200.
        if (scaleType != LINEAR) {

            if (max <= 0) {
                max = 10;
            }
            if (min <= 0) {
                min = max / 100.0;
            }
        }
    }

    /**
     * Builds a DecimalFormat pattern from decimalCount and scientificNotation, then formats each
     * major tick value into majorTickmarksLabel.
     */
    protected synchronized void changeArrayToLabels(double[] array) {

        String format = "";

        if (decimalCountAuto) {

            // In auto mode the decimal count follows the step's power of ten plus one: a step with
            // power -2 gives 3 decimals, and any power of 0 or more gives 1.
            int power = JPlotUtil.getScientificPower(step, 1);
            decimalCount = (power >= 0) ? 0 : Math.abs(power);
            decimalCount++;
        }

        // Decimal count 2 gives the pattern "#.00", or "0.00E0" with scientific notation; a count
        // of 0 gives "#" or "0E0".
        if (decimalCount != 0) {

            if (scientificNotation) {

                format = "0.";
                for (int i = 0; i < decimalCount; i++) {
                    format += "0";
                }
                format += "E0";
            } else {

                format = "#.";
                for (int i = 0; i < decimalCount; i++) {
                    format += "0";
                }
            }
        } else {

            format = (scientificNotation) ? "0E0" : "#";
        }

        DecimalFormat decimal = new DecimalFormat(format);

        // The label array is reused when its length already matches, so a caller holding the array
        // from getMajorTickmarksLabel sees the new text.
        if (majorTickmarksLabel != null) {

            if (majorTickmarksLabel.length != majorTickmarksArray.length) {

                majorTickmarksLabel = new String[majorTickmarksArray.length];
            }
        } else {

            majorTickmarksLabel = new String[majorTickmarksArray.length];
        }

        for (int i = 0; i < majorTickmarksLabel.length; i++) {

            // Zero is written as a plain "0" because a "#." pattern would render it with no
            // leading digit, as in ".00".
            if (majorTickmarksArray[i] == 0) {

                majorTickmarksLabel[i] = "0";
            } else {

                majorTickmarksLabel[i] = decimal.format(majorTickmarksArray[i]);
            }
        }
    }

    public abstract boolean contains(double x, double y);

    protected abstract void findValueRegion();

    /**
     * Picks a round step so the ticks fall roughly preferredSpace pixels apart along length, then
     * lists every tick value from min up to max.
     */
    protected synchronized double[] findLinearScale() {

        // Example: a length of 300 with preferredSpace 60 asks for 5 ticks; a length shorter than
        // preferredSpace gives 0, raised to 1 so the division below is valid.
        int preferredNumTicks = length / preferredSpace;
        preferredNumTicks = (preferredNumTicks == 0) ? 1 : preferredNumTicks;

        int powerNumTicks = JPlotUtil.getScientificPower(preferredNumTicks, 1);

        double space = max - min;

        // The span is split into mantissa and power at a precision tied to the size of the tick
        // count, so larger counts keep more mantissa digits for the division.
        double mantissaSpace = JPlotUtil.getScientificMantissa(space, powerNumTicks + 2);

        int power = JPlotUtil.getScientificPower(space, powerNumTicks + 2);

        double divide = mantissaSpace / (double) preferredNumTicks;
        // The share per tick is rounded to a whole mantissa unit, and 0 is raised to 1 so the step
        // is never zero. Example: mantissa 12.0 at power 1 over 5 ticks gives 2.4, rounded to 2,
        // so step is 20.
        divide = (int) Math.round(divide);
        divide = (divide == 0) ? 1 : divide;

        step = divide * Math.pow(10, power);

        int index = 0;

        // Counts the ticks, including min and any tick equal to max, by repeated addition.
        for (double sum = min; sum <= max; sum += step) {

            index++;
        }

        double[] array = new double[index];

        for (int i = 0; i < array.length; i++) {

            // Each value is computed from min and the index rather than by adding up steps, so
            // rounding error does not build up from tick to tick.
            array[i] = min + step * i;
        }

        return array;
    }

    /**
     * Computes tick values and labels. With autoScale off, the
     * user-set min, max and step are used as they are. Otherwise the range is found, widened and
     * given a linear step.
     */
    protected synchronized void findProperScale() {

        // In this branch step comes from setStep or setRegion. Only setRegion checks that it is
        // positive and that min is below max; a step that is not positive gives no ticks.
        if (!autoScale) {
            double sum = min;
            int index = 0;

            // The step > 0 test keeps the loop from running forever; with it false the arrays are
            // empty.
            for (; step > 0 && sum <= max; sum += step) {

                index++;
            }

            majorTickmarksArray = new double[index];
            // A fresh label array of matching length is made here so changeArrayToLabels reuses it
            // rather than allocating again.
            majorTickmarksLabel = new String[index];

            for (int i = 0; i < majorTickmarksArray.length; i++) {

                majorTickmarksArray[i] = min + step * i;
            }
        } else {

            // Order matters: findValueRegion must set min and max from the data before
            // adjustValueRegion widens them, and findLinearScale needs the final range and the
            // current length.
            findValueRegion();
            adjustValueRegion();

            majorTickmarksArray = findLinearScale();
        }

        // Both branches end here, so labels always match the tick values just computed.
        changeArrayToLabels(majorTickmarksArray);
    }

    public synchronized double getFixedMin() {

        return fixedMin;
    }

    public synchronized Color getColor() {

        return fg;
    }

    public int getDecimalCount() {

        return decimalCount;
    }

    public static double getDefaultExtensionRegion() {

        return DEFAULT_EXTENSION_REGION;
    }

    public static Color getDefaultFg() {

        return DEFAULT_FG;
    }

    public static Color getDefaultLabelsColor() {

        return DEFAULT_LABELS_COLOR;
    }

    public static Font getDefaultLabelsFont() {

        return DEFAULT_LABELS_FONT;
    }

    public static int getDefaultMajorTickmarksSize() {

        return DEFAULT_MAJOR_TICKMARKS_SIZE;
    }

    public static int getDefaultMinorTickmarksSize() {

        return DEFAULT_MINOR_TICKMARKS_SIZE;
    }

    public static Color getDefaultNameColor() {

        return DEFAULT_NAME_COLOR;
    }

    public static Font getDefaultNameFont() {

        return DEFAULT_NAME_FONT;
    }

    public static double getDefaultNameRelativePos() {

        return DEFAULT_NAME_RELATIVE_POS;
    }

    public static int getDefaultNumOfMinorTickmarks() {

        return DEFAULT_NUM_OF_MINOR_TICKMARKS;
    }

    public static int getDefaultPattern() {

        return DEFAULT_PATTERN;
    }

    public static int getDefaultPreferredSpace() {

        return DEFAULT_PREFERRED_SPACE;
    }

    public static int getDefaultScaleType() {

        return DEFAULT_SCALE_TYPE;
    }

    public static int getDefaultSize() {

        return DEFAULT_SIZE;
    }

    public static int getDefaultSpaceLabelsAndAxis() {

        return DEFAULT_SPACE_LABELS_AND_AXIS;
    }

    public static int getDefaultSpaceNameAndAxis() {

        return DEFAULT_SPACE_NAME_AND_AXIS;
    }

    public static int getDefaultTickmarksOption() {

        return DEFAULT_TICKMARKS_OPTION;
    }

    public synchronized double getExtensionRegionPara() {

        return extensionRegion;
    }

    public synchronized double getFixedMax() {

        return fixedMax;
    }

    public synchronized Font getLabelsFont() {

        return labelsFont;
    }

    public synchronized int getLength() {

        return length;
    }

    public synchronized Line2D.Double getLine() {

        return line;
    }

    public synchronized Color getLabelsColor() {

        return labelsColor;
    }

    public synchronized int getLabelsDirection() {

        return labelsDirection;
    }

    /**
     * Returns the internal array itself, which is overwritten in place when the tick count stays
     * the same.
     */
    public synchronized String[] getMajorTickmarksLabel() {

        return majorTickmarksLabel;
    }

    public synchronized double[] getMajorTickmarksValue() {

        return majorTickmarksArray;
    }

    public synchronized int getMajorTickmarksOption() {

        return majorTickmarksOption;
    }

    public synchronized int getMajorTickmarksSize() {

        return majorTickmarksSize;
    }

    public synchronized double getMax() {

        return max;
    }

    public synchronized double getMin() {

        return min;
    }

    public synchronized int getMinorTickmarksOption() {

        return minorTickmarksOption;
    }

    public synchronized int getMinorTickmarksSize() {

        return minorTickmarksSize;
    }

    public synchronized String getName() {

        return name;
    }

    public synchronized Font getNameFont() {

        return nameFont;
    }

    public synchronized Color getNameColor() {

        return nameColor;
    }

    public synchronized int getNameDirection() {

        return nameDirection;
    }

    public synchronized int getNumOfMinorTickmarks() {

        return numOfMinorTickmarks;
    }

    public synchronized double getNameRelativePos() {

        return nameRelativePos;
    }

    public synchronized int getPattern() {

        return pattern;
    }

    /**
     * Maps a value on this axis to a drawing position; the mapping is given by each subclass.
     */
    public abstract double getPos(double value);

    public synchronized double getPosAtAnotherAxis() {

        return posAtAnotherAxis;
    }

    public synchronized int getScaleType() {

        return scaleType;
    }

    public synchronized int getSize() {

        return size;
    }

    public synchronized double getStep() {

        return step;
    }

    public synchronized int getX1() {

        return x1;
    }

    public synchronized int getX2() {

        return x2;
    }

    public synchronized int getY1() {

        return y1;
    }

    public synchronized int getY2() {

        return y2;
    }

    public synchronized boolean isAutoScale() {

        return autoScale;
    }

    public synchronized boolean isChangedPos() {
        return changedPosOn;
    }

    public synchronized boolean isFixedMinOn() {

        return fixedMinOn;
    }

    public synchronized boolean isLabelOn() {

        return showLabelsOn;
    }

    public synchronized boolean isFixedMaxOn() {

        return fixedMaxOn;
    }

    public synchronized boolean isNameOn() {

        return showNameOn;
    }

    public synchronized boolean isSetAsBase() {
        return setAsBase;
    }

    protected abstract void repaint();

    /**
     * The only setter that validates the manual range: min must be below max and step positive, or
     * nothing is changed and an exception is thrown. These values are used only while autoScale is
     * off.
     */
    public synchronized void setRegion(double min, double max, double step) throws IllegalArgumentException {
        if (min >= max || step <= 0) {
            throw new IllegalArgumentException();
        }

        this.min = min;
        this.max = max;
        this.step = step;

        setOptionChanged(true);
    }

    /**
     * Flags a change only when the value actually differs.
     */
    public synchronized void setAsBase(boolean value) {
        if (setAsBase != value) {
            setAsBase = value;
            setOptionChanged(true);
        }
    }

    protected synchronized void setGraphics(Graphics2D g2) {
        this.g2 = g2;
    }

    public synchronized void setPosAtAnotherAxis(double value) {
        posAtAnotherAxis = value;
        setOptionChanged(true);
    }

    /**
     * Also switches fixedMinOn on; adjustValueRegion then keeps min at this value in place of the
     * widened data minimum.
     */
    public synchronized void setFixedMin(double value) {

        fixedMin = value;
        fixedMinOn = true;
        setOptionChanged(true);
    }

    /**
     * Also switches fixedMaxOn on, so adjustValueRegion keeps max at this value.
     */
    public synchronized void setFixedMax(double value) {

        fixedMax = value;
        fixedMaxOn = true;
        setOptionChanged(true);
    }

    /**
     * Switching auto off keeps whatever decimalCount the last label pass computed until
     * setDecimalCount changes it.
     */
    public void setAutoDecimalCountOn(boolean on) {

        if (decimalCountAuto != on) {

            decimalCountAuto = on;
            setOptionChanged(true);
        }
    }

    public synchronized void setAutoScaleOn(boolean on) {

        if (autoScale != on) {
            autoScale = on;
            setOptionChanged(true);
        }
    }

    /**
     * The value is stored in either mode, but a change is flagged only in manual mode, because
     * auto mode overwrites decimalCount on the next label pass.
     */
    public void setDecimalCount(int count) {

        if (decimalCount != count) {

            decimalCount = count;

            if (!decimalCountAuto) {

                setOptionChanged(true);
            }
        }
    }

    /**
     * Zero is accepted and stops the widening, but adjustMin and adjustMax still round the free
     * ends.
     */
    public synchronized void setExtensionRegion(double ext) throws IllegalArgumentException {

        if (ext < 0) {
            throw new IllegalArgumentException();
        }

        if (extensionRegion != ext) {

            extensionRegion = ext;
            setOptionChanged(true);
        }
    }

    /**
     * The line must be at least 1 wide; tick sizes below, by contrast, may be 0.
     */
    public synchronized void setSize(int size) throws IllegalArgumentException {

        if (size < 1) {
            throw new IllegalArgumentException();
        }

        if (this.size != size) {

            this.size = size;
            setOptionChanged(true);
        }

    }

    /**
     * Stored without validation; a change is flagged only while autoScale is off, since
     * autoscaling recomputes step itself.
     */
    public void setStep(double step) {

        if (this.step != step) {
            this.step = step;

            if (!autoScale) {
                setOptionChanged(true);
            }
        }
    }

    /**
     * Unknown scale types and the current type are both ignored without an exception.
     */
    public synchronized void setScaleType(int value) {
        if ((!(value == LINEAR || value == LOG || value == LOG10) || scaleType == value)) {
            return;
        }

        scaleType = value;
        setOptionChanged(true);
    }

    /**
     * Invalid options are dropped silently, as in setMinorTickmarksOption.
     */
    public synchronized void setMajorTickmarksOption(int option) {
        if ((!(option == OFF || option == OUTSIDE || option == INSIDE || option == CROSS) || majorTickmarksOption == option)) {
            return;
        }

        majorTickmarksOption = option;
        setOptionChanged(true);
    }

    public synchronized void setMinorTickmarksOption(int option) {
        if ((!(option == OFF || option == OUTSIDE || option == INSIDE || option == CROSS) || minorTickmarksOption == option)) {
            return;
        }

        minorTickmarksOption = option;
        setOptionChanged(true);
    }

    public synchronized void setMajorTickmarksSize(int size) throws IllegalArgumentException {

        if (size < 0) {
            throw new IllegalArgumentException();
        }

        if (majorTickmarksSize != size) {

            majorTickmarksSize = size;
            setOptionChanged(true);
        }
    }

    /**
     * Like setStep: the value is stored in either mode, but a change is flagged only when
     * autoScale is off.
     */
    public void setMax(double max) {

        if (this.max != max) {

            this.max = max;

            if (!autoScale) {
                setOptionChanged(true);
            }
        }
    }

    public void setMin(double min) {

        if (this.min != min) {
            this.min = min;

            if (!autoScale) {
                setOptionChanged(true);
            }
        }
    }

    public synchronized void setMinorTickmarksSize(int size) throws IllegalArgumentException {

        if (size < 0) {
            throw new IllegalArgumentException();
        }

        if (minorTickmarksSize != size) {

            minorTickmarksSize = size;
            setOptionChanged(true);
        }
    }

    public synchronized void setLabelsDirection(int direction) {

        if ((direction != PARELLEL && direction != VERTICAL) || labelsDirection == direction) {

            return;
        }

        labelsDirection = direction;
        setOptionChanged(true);
    }

    /**
     * Null is rejected, so labelsFont is never null and the equals comparison below is always safe
     * to call.
     */
    public synchronized void setLabelsFont(Font font) throws IllegalArgumentException {

        if (font == null) {
            throw new IllegalArgumentException();
        }

        if (!labelsFont.equals(font)) {
            labelsFont = font;
            setOptionChanged(true);
        }
    }

    public void setLabelsOn(boolean labelsOn) {

        if (showLabelsOn != labelsOn) {

            showLabelsOn = labelsOn;
            setOptionChanged(true);
        }
    }

    /**
     * Compares names in a null-aware way so that changing between null and a name, either way,
     * counts as a change.
     */
    public synchronized void setName(String name) {

        boolean update = false;

        if (this.name == null) {

            if (name != null) {
                update = true;
            }
        } else if (name == null) {
            update = true;
        } else if (!this.name.equals(name)) {
            update = true;
        }

        if (update) {
            this.name = name;
            setOptionChanged(true);
        }
    }

    public synchronized void setNameDirection(int direction) {

        if ((direction != PARELLEL && direction != VERTICAL) || nameDirection == direction) {

            return;
        }

        nameDirection = direction;
        setOptionChanged(true);

    }

    /**
     * Zero is allowed; negative counts are rejected.
     */
    public synchronized void setNumOfMinorTickmarks(int num) throws IllegalArgumentException {

        if (num < 0) {
            throw new IllegalArgumentException();
        }

        if (numOfMinorTickmarks != num) {

            numOfMinorTickmarks = num;
            setOptionChanged(true);
        }
    }

    protected abstract void update();
}
