package space.shop;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

import space.ReportEntry;
import space.SpaceHost;
import space.SpaceUtility;

public class ShopTest {
	/**
	 * Working hours that end this minute and begin again in two: the time checker (once a
	 * minute) finds the Shop in hours, out of hours, and in hours again, when the Shop opens
	 * again. The Shop has no worker, so it takes no task.
	 */
	@Test(timeout = 240000)
	public void aShopClosedAfterItsHoursOpensWhenTheyBeginAgain() throws Exception {
		SpaceHost.start();
		// Waits for second 45 or earlier so that the Shop starts within this minute and end is
		// still the current minute.
		while (Calendar.getInstance().get(Calendar.SECOND) > 45)
			Thread.sleep(1000);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		Calendar now = Calendar.getInstance();
		String end = hhmm.format(now.getTime());
		now.add(Calendar.MINUTE, 2);
		File dir = Files.createTempDirectory("hourshop").toFile();
		// Hours begin in two minutes and end this minute: at 10:30, begin is 10:32 and end is
		// 10:30.
		Process shop = SpaceHost.start(dir, "space.shop.Shop", "hourshop", "0", hhmm.format(now.getTime()), end);
		try {
			while (!SpaceHost.output(dir).contains("Worker initilization done"))
				Thread.sleep(100);
			// 122 s lets the once-a-minute checker reach the begin minute, two minutes ahead, with
			// 2 s to spare.
			Thread.sleep(122000);
			SpaceUtility.sendInstruction("hours", "hourshop", "reportMore");
			ReportEntry template = new ReportEntry();
			template.sender = "hourshop";
			template.receiver = "hours";
			ReportEntry r = (ReportEntry) SpaceUtility.space.take(template, null, 30000);
			// "A/" marks an open Shop, as in A/T/D after "open" and S/T/D after "close".
			assertEquals("A/", ((Shop.TimeCard) r.get()).status.substring(0, 2));
		} finally {
			shop.destroy();
		}
	}
}
