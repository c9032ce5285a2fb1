/*
 * Defines a test job that logs the line count of the file named in its job data, plus helpers to
 * run it two ways. schedule registers one job per file on the default Quartz scheduler with
 * immediate triggers, starts it, and polls until no jobs remain. context builds a standalone
 * execution context for calling the job directly. main runs all files on the scheduler first, then
 * synchronously.
 */
package com.pribetix.tasklet;

import java.io.IOException;
import java.nio.file.*;

import org.apache.log4j.BasicConfigurator;
import org.quartz.*;
import org.quartz.impl.*;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.spi.*;

/**
 * The example: logs the line count of the file in its job data (key "file"); a missing file throws.
 */
public class LineCount extends Tasklet {

	protected void executeJob(JobExecutionContext ctx) {
		String file = ctx.getMergedJobDataMap().getString("file");
		try {
			LOGGER.info(file + ": " + Files.readAllLines(Paths.get(file)).size() + " lines");
		} catch (IOException e) {
			// Wrapping the IOException lets a missing file fail the job; the tests expect the
			// failure hook then.
			throw new RuntimeException(e);
		}
	}

	protected void successCommand() {
		LOGGER.info("success hook ran");
	}

	protected void failureCommand() {
		LOGGER.info("failure hook ran");
	}

	/**
	 * A thrown exception propagates here rather than becoming false.
	 */
	public boolean executeAndWait(JobExecutionContext ctx) {
		executeJob(ctx);
		return true;
	}

	static JobDetail job(String file) {
		// The identity has no group, so keys read like "DEFAULT.pom.xml"; the same file given
		// twice to schedule collides on that key.
		return JobBuilder.newJob(LineCount.class).withIdentity(file).usingJobData("file", file).build();
	}

	/** Runs each file once on a real scheduler; returns when all runs are done. */
	static void schedule(String... files) throws Exception {
		Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
		for (String file : files)
			scheduler.scheduleJob(job(file), TriggerBuilder.newTrigger().startNow().build());
		scheduler.start();
		// Non-durable jobs are deleted once their single trigger has fired, so an empty key set
		// means every run has been handed out.
		while (!scheduler.getJobKeys(GroupMatcher.anyJobGroup()).isEmpty())
			Thread.sleep(20);
		// Passing true waits for jobs still executing.
		scheduler.shutdown(true);
	}

	static JobExecutionContext context(String file) {
		OperableTrigger trigger = (OperableTrigger) TriggerBuilder.newTrigger().build();
		// No scheduler or job instance is supplied; getMergedJobDataMap still finds "file" through
		// the job detail.
		return new JobExecutionContextImpl(null,
				new TriggerFiredBundle(job(file), trigger, null, false, null, null, null, null), null);
	}

	public static void main(String[] files) throws Exception {
		BasicConfigurator.configure();
		schedule(files);
		for (String file : files)
			LOGGER.info(file + " synchronous: " + new LineCount().executeSynchronize(context(file)));
	}
}
