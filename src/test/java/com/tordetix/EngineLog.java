/*
 * Reads the whole log file on every call and returns only the lines written after those present at
 * construction.
 */
package com.tordetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the native engine stand-in received: the lines it appends to MANGO_ENGINE_LOG. */
public class EngineLog {
	/**
	 * MANGO_ENGINE_LOG must be set; Paths.get throws NullPointerException when the variable is
	 * missing.
	 */
	private final Path path = Paths.get(System.getenv("MANGO_ENGINE_LOG"));
	private int start;

	/** Starts reading from the lines written after now. */
	public EngineLog() {
		start = read().size();
	}

	public List<String> lines() {
		List<String> all = read();
		// e.g. 5 lines at construction and 8 now gives the last 3; if the file has shrunk below
		// start, the list is empty.
		return new ArrayList<String>(all.subList(Math.min(start, all.size()), all.size()));
	}

	private List<String> read() {
		try {
			// A missing file reads as no lines, and any other read error becomes a
			// RuntimeException.
			return Files.exists(path) ? Files.readAllLines(path, StandardCharsets.UTF_8) : new ArrayList<String>();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
