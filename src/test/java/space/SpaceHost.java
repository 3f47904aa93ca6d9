package space;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the JavaSpace host (bin/space-host) once for the test JVM, unless one
 * already answers on localhost:4160, and one Shop, "testshop", that lives as long as the test
 * JVM (a Shop that stops leaves its pending takes in the host, which swallow the next tasks).
 * Runs the project's programs in child JVMs through bin/run, with the test classes on their
 * classpath.
 */
public class SpaceHost {
	/**
	 * Stays null when a host already listened before this JVM; only a host started here is
	 * destroyed at exit.
	 */
	static Process host;
	public static File shopDir;

	/** Starts the host and the Shop, if not yet started. */
	public static synchronized void startShop() throws Exception {
		start();
		if (shopDir != null)
			return;
		shopDir = Files.createTempDirectory("testshop").toFile();
		Process shop = start(shopDir, "space.shop.Shop", "testshop", "2");
		Runtime.getRuntime().addShutdownHook(new Thread(shop::destroy));
		// No limit here; the calling test's timeout ends a Shop that never gets ready.
		while (!output(shopDir).contains("Worker initilization done"))
			Thread.sleep(100);
	}

	public static synchronized void start() throws Exception {
		// Anything accepting connections on port 4160 counts as the host.
		if (host != null || listening())
			return;
		host = new ProcessBuilder("bin/space-host").redirectErrorStream(true)
				.redirectOutput(new File("target/space-host.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(host::destroy));
		// Gives up after about 20 s (100 tries, 200 ms apart) and returns without error.
		for (int i = 0; i < 100 && !listening(); i++)
			Thread.sleep(200);
	}

	static boolean listening() {
		try (Socket s = new Socket("localhost", 4160)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts a program in a child JVM with the given working folder; its output goes to dir/out.txt. */
	public static Process start(File dir, String... command) throws Exception {
		String[] cmd = new String[command.length + 1];
		// Absolute paths, since the child's working folder is dir, not the project folder.
		cmd[0] = new File("bin/run").getAbsolutePath();
		System.arraycopy(command, 0, cmd, 1, command.length);
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt"));
		pb.environment().put("CLASSPATH", new File("target/test-classes").getAbsolutePath());
		return pb.start();
	}

	/** Runs a program to its end, at most a minute, and returns what it printed. */
	public static String run(File dir, String... command) throws Exception {
		Process p = start(dir, command);
		// A program still running after a minute is killed, and its output so far is returned.
		if (!p.waitFor(60, TimeUnit.SECONDS))
			p.destroyForcibly();
		return output(dir);
	}

	public static String output(File dir) throws Exception {
		// Reads the whole file on each call; callers poll it for a marker line.
		return new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
	}
}
