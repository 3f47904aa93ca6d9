package space;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Update method will fetch new versions of the Space Worker
 * jar files from the server.
 */
public class Update {
	public static void main(String[] args) {
		long time = System.currentTimeMillis();
		boolean failed = false;
		try {
			String[] name = new String[] { "space-worker.jar" };
			if (args.length > 0)
				name = args;
			// Files go into c:\javaspace when that directory exists, otherwise into the working
			// directory.
			File f = new File("c:\\javaspace");
			HttpURLConnection huc = null;
			for (int i=0; i < name.length; i++) {
				File target;
				if (f.exists())
					target = new File("c:\\javaspace\\"+name[i]);
				else
					target = new File(name[i]);
				URL url = null;
				url = new URL(System.getProperty("space.update.server", "http://203.0.113.10:8080/")+name[i]); 
				huc = (HttpURLConnection)url.openConnection();
				// if the server is down, try the fallback server
				try {
					huc.connect();
				} catch(IOException e) {
					// The fallback connection is not opened here. Its errors surface at
					// getInputStream below, where they mark the run failed and the loop moves on.
					url = new URL(System.getProperty("space.update.fallback", "http://203.0.113.20:8080/")+name[i]); 
					huc = (HttpURLConnection)url.openConnection();
				}
								
				System.out.print("Dowloading \""+name[i]+"\" from server ...");
				// a failed download is reported and the next file is still fetched
				try (InputStream in = huc.getInputStream();
						FileOutputStream fos = new FileOutputStream(target)) {
					int b = -1;
					// The copy goes one byte at a time.
					while ((b = in.read()) != -1) {
						fos.write(b);
					}
					System.out.println("done.");
				} catch(IOException e) {
					e.printStackTrace();
					failed = true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			failed = true;
		}
		System.out.println("Duration:"+(System.currentTimeMillis() - time) + " ms.");
		// The exit status is 1 when any file failed. Otherwise main returns normally.
		if (failed)
			System.exit(1);
	}
}
