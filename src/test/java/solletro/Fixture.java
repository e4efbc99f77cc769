package solletro;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** Lays out input files at the programs' own paths, reads what they wrote and removes it again. */
public class Fixture {

	public static void put(String path, String... lines) {
		try {
			Path p = Path.of(path);
			if (p.getParent() != null)
				Files.createDirectories(p.getParent());
			Files.writeString(p, lines.length == 0 ? "" : String.join("\n", lines) + "\n");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static String get(String path) {
		try {
			return Files.readString(Path.of(path));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void clean(String... paths) {
		for (String path : paths) {
			if (!new File(path).exists())
				continue;
			try (Stream<Path> walk = Files.walk(Path.of(path))) {
				walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Starts a program (JVM options may go before its class name) in its own JVM from the working
	 * folder and returns what it printed.
	 */
	public static String run(String program, String... args) throws Exception {
		ArrayList<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(program.split(" ")));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return out;
	}

	/** Starts the local web stand-in (stubs/WebStub.java) on a free port. */
	public static Process webStub() throws IOException {
		String stubs = Path.of(System.getProperty("basedir"), "stubs").toString();
		return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), stubs + "/WebStub.java", "0", stubs + "/webstub.tsv")
				.redirectErrorStream(true).start();
	}

	/** The JVM options that point a program at a started web stand-in. */
	public static String proxy(Process webStub) throws IOException {
		String started = new BufferedReader(new InputStreamReader(webStub.getInputStream())).readLine();
		return "-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + started.replaceAll(".*:", "");
	}

	/** The lines in sorted order, for outputs whose row order follows a hash table. */
	public static String[] sorted(String... lines) {
		String[] copy = lines.clone();
		Arrays.sort(copy);
		return copy;
	}

	public interface Job {
		void run() throws Exception;
	}

	/** Runs a job and returns what it printed. */
	public static String out(Job job) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			job.run();
		} finally {
			System.setOut(old);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
