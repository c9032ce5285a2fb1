/*
 * Checks the outcome handling of Tasklet through LineCount by capturing the Tasklet logger's
 * output in memory. Each test instance attaches its own appender. logged asserts substrings and
 * clears the buffer, so each check sees only output since the previous call.
 */
package com.pribetix.tasklet;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class TaskletTest {

	StringWriter log = new StringWriter();
	{
		Logger.getLogger(Tasklet.class).addAppender(new WriterAppender(new PatternLayout(), log));
	}

	/** Checks and clears the log. */
	String logged(String... lines) {
		String text = log.toString();
		// Clearing keeps one run's lines from satisfying the next run's assertions.
		log.getBuffer().setLength(0);
		for (String line : lines)
			assertTrue(text, text.contains(line));
		return text;
	}

	@Test
	public void executeOnSchedulerCallsTheHookOfTheOutcome() throws Exception {
		LineCount.schedule("pom.xml");
		String ok = logged("DEFAULT.pom.xml started", "success hook ran", "Job had been started at 20");
		assertFalse(ok.contains("failed.") || ok.contains("failure hook"));
		// The missing file makes readAllLines throw, driving the failure path.
		LineCount.schedule("nofile");
		String failed = logged("DEFAULT.nofile failed.", "failure hook ran", "Job had been started at 20");
		assertFalse(failed.contains("success hook") || failed.contains("nofile started"));
	}

	@Test
	public void executeSynchronizeReturnsTheOutcome() {
		assertTrue(new LineCount().executeSynchronize(LineCount.context("pom.xml")));
		// The synchronous path runs no hook, even on success.
		assertFalse(logged("DEFAULT.pom.xml started", "execution finished").contains("hook"));
		// The exception from the missing file comes back as false here.
		assertFalse(new LineCount().executeSynchronize(LineCount.context("nofile")));
		assertFalse(logged("DEFAULT.nofile failed.", "failure hook ran").contains("success hook"));
	}
}
