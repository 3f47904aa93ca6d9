package space.shop;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import space.SpaceHost;
import space.SpaceUtility;

public class ManagerTest {
	/**
	 * An instruction without an object is passed over: the reader goes on to the next one and
	 * does not read it again and again. The Shop has no worker, so it takes no task.
	 */
	@Test(timeout = 120000)
	public void anInstructionWithoutObjectIsPassedOver() throws Exception {
		SpaceHost.start();
		File dir = Files.createTempDirectory("nullshop").toFile();
		Process shop = SpaceHost.start(dir, "space.shop.Shop", "nullshop", "0");
		try {
			while (!SpaceHost.output(dir).contains("Worker initilization done"))
				Thread.sleep(100);
			Thread.sleep(3000); // the reader has caught up with the tail
			// Only output after this point is checked, so older log lines do not count.
			int seen = SpaceHost.output(dir).length();
			SpaceUtility.sendInstruction("nulltest", "nullshop", null);
			// This second instruction marks the end: once the Shop logs it, the null one has been
			// passed over.
			SpaceUtility.sendInstruction("nulltest", "nullshop", "reportMore");
			while (!SpaceHost.output(dir).contains("\"nullshop reportMore\""))
				Thread.sleep(100);
			String out = SpaceHost.output(dir).substring(seen);
			// This message would show the reader failing on the null instruction.
			assertFalse(out.contains("Space instruction reader interrupted"));
		} finally {
			// Destroyed in finally so that a failed test leaves no Shop taking from the host.
			shop.destroy();
		}
	}
}
