/*
 * Base for Quartz jobs that wraps a subclass's work with timing and logging. execute runs
 * executeJob, then successCommand, and calls failureCommand if either throws. executeSynchronize
 * returns the result of executeAndWait, turning any exception into failureCommand and false. Both
 * store the start time in a shared field that their closing log line reads.
 */
package com.pribetix.tasklet;

import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;

public abstract class Tasklet implements Job {

	protected static final Logger LOGGER = Logger.getLogger(Tasklet.class);
	
    SimpleDateFormat time_formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Holds the start time of the latest run on this instance, overwritten by each call to either
     * entry point.
     */
    String start_time_str;
    
    /**
     * The job implementations will need to override
     */
    protected abstract void executeJob(JobExecutionContext jobCtx);
    
    /**
     * In case of succeeds this method will be called
     */
    protected abstract void successCommand();
    
    /**
     * In case of any exception this method will be called
     */
    protected abstract void failureCommand();
    
    /**
     * Runs the job and reports whether it succeeded.
     */
    public abstract boolean executeAndWait(JobExecutionContext jobCtx);
	
	public void execute(JobExecutionContext ctx) {
	    JobKey jobKey = ctx.getJobDetail().getKey();
	    try {
	    	start_time_str = time_formatter.format(System.currentTimeMillis());
	    	executeJob(ctx);
			LOGGER.info(jobKey +" started");
			// If successCommand itself throws, the catch below still calls failureCommand.
			successCommand();
	    } catch(Exception ex) {
	    	LOGGER.info(jobKey +" failed.", ex);
	        failureCommand();
	    } finally{
	    	LOGGER.info(jobKey +" execution finished. Job had been started at "+start_time_str + ".");
	    }
	}
	
	public boolean executeSynchronize(JobExecutionContext ctx) {
		boolean isSuccess = false;
		JobKey jobKey = ctx.getJobDetail().getKey();
	    try {
			LOGGER.info(jobKey +" started");
			start_time_str = time_formatter.format(System.currentTimeMillis());
			// A false result is returned as is, without calling failureCommand or successCommand.
			isSuccess = executeAndWait(ctx);
	    } catch(Exception ex) {
	    	LOGGER.info(jobKey +" failed.", ex);
	        failureCommand();
	        isSuccess = false;
	    } finally{
	    	LOGGER.info(jobKey +" execution finished. Job had been started at "+start_time_str + ".");
	    }
	    return isSuccess;
	}

}
