/*
 * Rejection handler that only prints the rejected task's string form, so the task is not run and
 * no exception reaches the submitter.
 */
package solletro;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class MyRejectedExecutionHandlerImpl implements RejectedExecutionHandler {

	    @Override
	    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

	        System.out.println(r.toString() + " : I've been rejected ! " );

	    }

	 }
