/*
 * Tests two Swing monitor pieces without a space. ListTableModel with no names falls back to
 * JTable's default column headers. JMonitor.propertyChange turns received worker rows into its
 * choice list.
 */
package space.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

import org.junit.Test;

public class JMonitorTest {

	@Test
	public void tableWithoutNamesShowsDefaultHeaders() {
		List rows = new ArrayList();
		rows.add(new String[] { "a", "b" });
		// JTable names the first column "A" when the model gives no name.
		assertEquals("A", new JTable(new ListTableModel(rows)).getColumnName(0));
	}

	@Test
	public void optionListsAllAndEveryWorker() throws Exception {
		JMonitor jm = new JMonitor("jt", 0);
		List rows = new ArrayList();
		for (String n : new String[] { "w1", "w2", "Total" })
			rows.add(new String[] { n, "", "", "", "", "", "", "", "", "" });
		jm.propertyChange(new PropertyChangeEvent(this, "monitor", null, rows));
		jm.dispose();
		Field f = JMonitor.class.getDeclaredField("workerList");
		f.setAccessible(true);
		// The "Total" row is left out and "all" comes first.
		assertArrayEquals(new String[] { "all", "w1", "w2" }, (String[]) f.get(jm));
	}
}
