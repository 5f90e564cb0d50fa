/*
 * Times an operation with two separate states: runningState (0 reset, 1 running, 2 stopped, 3
 * suspended) and splitState (10 when no split is held, 11 after a split). start is allowed only
 * from reset, and stop only from running or suspended; every call made in the wrong state logs a
 * warning and returns without changes. stopTime is shared: it holds the split moment while
 * running, the moment of suspension while suspended, and the end time after stop. split, unsplit,
 * suspend and getSplitTime all read or overwrite this one field. An optional Printer receives the
 * start, stop and split lines.
 */
package com.yy.mobile.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Printer;

import java.text.SimpleDateFormat;

/**个性跟踪器类
 * 在有的时候，为方便跟踪程序运行步骤，在各个步骤中打印时间日志：
 * 该驱动用于在程序运行的过程中输出时间日志。
 */
public final class StopWatch {
    private Printer printer;
    private int runningState = 0;
	/**
	 * 10 means no split is held and 11 means stopTime holds a split; reset and unsplit set it back
	 * to 10.
	 */
	private int splitState = 10;
	private long startTime = -1;
    private long stopTime = -1;

    public StopWatch() {
        super();
    }

    /**
     * 设置log输出器
     * <pre>
     * {@code
     * StopWatch sw = new StopWatch();
     * Printer printer = new LogPrinter(Log.INFO, "tag");
     * sw.setPrinter(printer);
     * }
     * </pre>
     * @param printer 日志输出器
     */
    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    /**
     * Starts the秒表 clock for a new operation. The operation can only be timed
     * if be called in the reset state.
     */
    public void start() {
        if (runningState == 2) {
        	Log.w("StopWatch", "Stopwatch must be reset before being restarted. ");
            return;
        }
        if (runningState != 0) {
        	Log.w("StopWatch", "Stopwatch already started. ");
            return;
        }

        stopTime = -1;
        startTime = System.currentTimeMillis();
        runningState = 1;
        if (printer != null) {
            printer.println("start");
        }
    }

    /**
     * 停止计时
     */
    public void stop() {
        if (runningState != 1 && runningState != 3) {
        	Log.w("StopWatch", "Stopwatch is not running. ");
            return;
        }
        if (runningState == 1) {
            stopTime = System.currentTimeMillis();
        }
        runningState = 2;
        if (printer != null) {
            printer.println("stopped time used " + (stopTime - startTime));
        }
    }

    /** 重置
     */
    public void reset() {
        runningState = 0;
        splitState = 10;
        startTime = -1;
        stopTime = -1;
    }

    /** 记录分时刻度
     */
    public void split() {
    	split(null);
    }

    /** 记录分时刻度
     */
    public void split(String splitTag) {
        if (runningState != 1) {
        	Log.w("StopWatch", "Stopwatch is not running. ");
            return;
        }
        // Before any split, stopTime is -1, so the first segment is measured from start. Example:
        // started at 1000, split("a") at 1200 prints [a] split 200/200, then split("b") at 1500
        // prints [b] split 300/500. A null tag prints as [null].
        long lastSpiltTime = stopTime == -1 ? startTime : stopTime;
        stopTime = System.currentTimeMillis();
        splitState = 11;
        if (printer != null) {
        	StringBuilder sb = new StringBuilder(16);
        	sb.append("[").append(splitTag).append("]")
              .append(" split ").append(stopTime - lastSpiltTime)
              .append("/").append(stopTime - startTime);
            printer.println(sb.toString());
        }
    }

    /**
     * 不记录分时
     */
    public void unsplit() {
        if (splitState != 11) {
        	Log.w("StopWatch", "Stopwatch has not been split. ");
            return;
        }
        // Clearing stopTime makes the next split measure its segment from start again;
        // runningState is left as is.
        stopTime = -1;
        splitState = 10;
    }

    /** 暂停跟踪
     */
    public void suspend() {
        if (runningState != 1) {
        	Log.w("StopWatch", "Stopwatch must be running to suspend. ");
            return;
        }

        stopTime = System.currentTimeMillis();
        runningState = 3;
    }

    /** 重启跟踪.
     */
    public void resume() {
        if (runningState != 3) {
        	Log.w("StopWatch", "Stopwatch must be suspended to resume. ");
            return;
        }

        // Moves startTime forward by the paused span so that getTime leaves it out; the state
        // check ensures stopTime holds the moment of suspension here.
        startTime += (System.currentTimeMillis() - stopTime);
        stopTime = -1;
        runningState = 1;
    }

    /** 获取秒表运行的时间
     */
    public long getTime() {
        if (runningState == 2 || runningState == 3) {
            return stopTime - startTime;
        } else if (runningState == 0) {
            return 0L;
        } else if (runningState == 1) {
            return System.currentTimeMillis() - startTime;
        }

        Log.e("StopWatch", "Illegal running state has occurred. ");
        return -1;
    }

    /** 获取分时间
     * @return 从开始到最近一次split的时间，未split时返回-1。
     */
    public long getSplitTime() {
    	// Returns -1 until a split is held; the value is measured from start, not from the
    	// previous split.
    	if (splitState != 11) {
        	Log.w("StopWatch", "Stopwatch must be split to get the split time. ");
            return -1;
        }

        return stopTime - startTime;
    }

    /**
     * 获取开始时间
     * @return 跟踪器的开始时刻。
     */
    public long getStartTime() {
        if (runningState == 0) {
        	Log.w("StopWatch", "Stopwatch has not been started");
        	return -1L;
        }

        return startTime;
    }

    @Override
    public String toString() {
        SimpleDateFormat sdf = CommonUtils.getSimpleDateFormat("mm:ss:SSS");
        long time = getTime();
        if(time <= 0){
            return "";
        }
        return sdf.format(getTime());
    }
    
    /**
     * 将时间格式化为 "分:秒:毫秒"
     */
    @SuppressLint("DefaultLocale")
	private static String formatTime(long time){
    	if(time <= 0){
            return "00:00:000";
	    }
    	long min, sec, ms;
        // Example: 125007 ms gives min 2, sec 5, ms 7, printed as 02:05:007.
        min = time/(60*1000);
        sec = (time - min*60l*1000)/1000l;
        ms = time%1000;
        return String.format("%02d:%02d:%03d", min, sec, ms);
    }

    /**
     * 格式化分时
     */
    public String toSplitString(){
    	return formatTime(getSplitTime());
    }

	/**
	 * Only state 1 counts, so a suspended or stopped watch reports false.
	 */
	public boolean isRunning() {
		return runningState == 1;
	}
}
