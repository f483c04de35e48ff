package com.elvator.runner;

import com.elvator.stub.CloudServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (./run): runs the app in Robolectric as a phone would. Its words (one a line in the file
 * named by -Drunner.args) are a first command (default: start Notepad) and, last, a file of commands; without
 * that file the commands come from standard input. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void run() throws Exception {
		List<String> args = new ArrayList<>();
		String argFile = System.getProperty("runner.args");
		if (argFile != null && new File(argFile).isFile()) {
			for (String l : Files.readAllLines(new File(argFile).toPath(), StandardCharsets.UTF_8)) {
				if (!l.isEmpty()) {
					args.add(l);
				}
			}
		}
		InputStream in = System.in;
		// Only a last word that names an existing file is taken as the command file and removed
		// from the first command. Any other last word stays in it.
		if (!args.isEmpty() && new File(args.get(args.size() - 1)).isFile()) {
			in = new FileInputStream(args.remove(args.size() - 1));
		}
		// The cloud stand-in (backups, cloud clipboard) on loopback: the code names cloud.clipsync.example:8080,
		// which -Djdk.net.hosts.file maps to 127.0.0.1.
		CloudServer server = new CloudServer();
		try {
			server.start(8080);
		} catch (IOException e) {
			System.out.println("! cloud stand-in not started: " + e);
		}
		// The clips are printed and the server stopped even when the commands throw.
		try {
			runCommands(args, in);
		} finally {
			// What the cloud stand-in kept: the cloud clipboard's entries.
			for (CloudServer.Clip c : server.getClips()) {
				System.out.println("cloud kept clip " + c.id + ": type=" + c.type + " token=" + c.token + " content=" + c.content);
			}
			server.stop();
		}
	}

	private void runCommands(List<String> args, InputStream in) throws Exception {
		Host host = new Host(System.out);
		String first = args.isEmpty() ? "start Notepad" : quote(args);
		System.out.println("> " + first);
		host.exec(first);
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = r.readLine()) != null) {
			// Blank lines and comment lines are neither echoed nor run.
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			System.out.println("> " + line.trim());
			// Only unchecked throws are caught, so one crashing command does not end the run. A
			// checked exception from exec does end it.
			try {
				host.exec(line);
			} catch (RuntimeException | Error e) {
				// The app crashed here: say why; the whole trace goes to target/run.log.
				for (Throwable t = e; t != null; t = t.getCause()) {
					System.out.println("! " + t);
				}
				e.printStackTrace();
				host.report();
			}
		}
	}

	/**
	 * Joins the words back into one command line. A word that is empty or holds whitespace or a
	 * double quote is quoted, with its quotes escaped, so [start, two words] gives start "two
	 * words".
	 */
	private static String quote(List<String> args) {
		StringBuilder sb = new StringBuilder();
		for (String a : args) {
			sb.append(sb.length() == 0 ? "" : " ");
			sb.append(a.isEmpty() || a.matches(".*[\\s\"].*") ? "\"" + a.replace("\"", "\\\"") + "\"" : a);
		}
		return sb.toString();
	}

	public static void main(String[] argv) {
		Result res = new JUnitCore().run(AppRunner.class);
		for (Failure f : res.getFailures()) {
			System.out.println("! " + f.getTrace());
		}
		// The exit status tells a shell whether the run failed.
		System.exit(res.wasSuccessful() ? 0 : 1);
	}
}
