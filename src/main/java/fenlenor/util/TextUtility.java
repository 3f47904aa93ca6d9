/*
 * Formats doubles as fixed-width text, splits lines into numbers and opens buffered files. Both
 * out methods choose one of seven shared DecimalFormat patterns from df by fraction-digit count n,
 * so n must be 0 to 6, and then pad back the trailing zeros the pattern drops.
 */
package fenlenor.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.StringTokenizer;

public class TextUtility {
	/**
	 * Any of these characters splits tokens, so "a=1, b:2" gives four tokens: a, 1, b and 2.
	 */
	static String delimi = " =:;,\t\n\r\f";
	public static java.text.DecimalFormat df0 = new java.text.DecimalFormat(
			"#");
	public static java.text.DecimalFormat df1 = new java.text.DecimalFormat(
			"#.#");
	public static java.text.DecimalFormat df2 = new java.text.DecimalFormat(
			"#.##");
	public static java.text.DecimalFormat df3 = new java.text.DecimalFormat(
			"#.###");
	public static java.text.DecimalFormat df4 = new java.text.DecimalFormat(
			"#.####");
	public static java.text.DecimalFormat df5 = new java.text.DecimalFormat(
			"#.#####");
	public static java.text.DecimalFormat df6 = new java.text.DecimalFormat(
			"#.######");

	public static String out(double d, int n) {
		// Example: out(1.5, 2) formats "1.5", dif is 2 - 1 = 1, so the text becomes "1.50" and
		// then " 1.50".
		String s = df[n].format(d);
		if (n == 0)
			return s;
		if (s.lastIndexOf('.') < 0) {
			s += ".";
		}
		int idot = s.lastIndexOf('.');
		int dif = n - (s.length() - (idot + 1));
		while (dif > 0) {
			s += "0";
			dif--;
		}

		// Non-negative values get a leading space where a minus sign would sit, which keeps
		// columns aligned.
		if (d < 0) {
			return s;
		}
		return " " + s;
	}

	public static java.text.DecimalFormat[] df = { df0, df1, df2, df3, df4,
			df5, df6 };
	public static String[] space = { "", " ", "  ", "   ", "    ", "     ",
			"      ", "       ", "        ", "         ", "          ",
			"           " };
	public static String[] zero = { "", "0", "00", "000", "0000", "00000",
			"000000", "0000000", "00000000", "000000000" };

	/**
	 * Example: out(2.0, 7, 2) turns "2" into "2.", zero[2] makes it "2.00", and space[3] pads it
	 * to "   2.00"; w minus the length must not exceed 11.
	 */
	public static String out(double d, int w, int n) {
		String re = df[n].format(d);
		if (n == 0) {
			if (w > re.length())
				return space[w - re.length()] + re;
			else
				return re;
		}
		int idot = re.lastIndexOf('.');
		if (idot < 0) {
			re += ".";
			idot = re.lastIndexOf('.');
		}
		int dif = n - (re.length() - (idot + 1));
		re += zero[(dif > 0) ? dif : 0];
		if (w > re.length()) {
			return space[w - re.length()] + re;
		} else {
			return re;
		}
	}

	public static int tokenCount(String str) {
		return (new StringTokenizer(str, delimi)).countTokens();
	}

	public static double[] getDouble(String str) {
		StringTokenizer token_it = new StringTokenizer(str, delimi);
		double[] labellist = new double[token_it.countTokens()];
		int i = 0;
		while (token_it.hasMoreTokens()) {
			labellist[i++] = Double.parseDouble(token_it.nextToken());
		}
		return labellist;
	}

	public static int[] getInt(String str) {
		double[] dd = getDouble(str);
		int n = dd.length;
		int[] re = new int[n];
		for (int i = 0; i < n; i++)
			re[i] = (int) dd[i];
		return re;
	}

	public static BufferedReader getReader(String fileName) {
		try {
			// A file that cannot be opened is printed and yields null, as getWriter does too.
			return new BufferedReader(new FileReader(fileName));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static BufferedWriter getWriter(String fileName) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new FileWriter(fileName));
		} catch (Throwable e) {
			System.err.println(e);
		}
		return out;
	}
}
