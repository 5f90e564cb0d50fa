/*
 * Counts errors passed to active() and warns once more than three are counted; the first error
 * while no timer runs schedules a task, delayed by 600*1000 on YYTaskExecutor, that resets the
 * count.
 */
package com.yy.mobile.util.log.logger;

import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

public class LogProtection implements ILogProtection {

	private volatile int errorCount = 0;
	public volatile boolean timerRunning = false;
	
	@Override
	public void active() {
		errorCount ++;	
		if(!timerRunning){
			startCoutDownTimer();
		}
		
	}

	  public void clear(){
		  errorCount = 0;
	  }
	@Override
	public boolean errWarning() {
	    if (errorCount > 3) {
	      return true;
	    }
	    return false;
	}
	
	private void startCoutDownTimer() {
		timerRunning =true;
		YYTaskExecutor.execute(new Runnable(){
			@Override
			public void run() {
		    	clear();
		    	timerRunning =false;
			}
		}, 600*1000);
	}

}
