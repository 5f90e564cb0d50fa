/*
 * Times a sequence of steps and writes elapsed-time log lines, keeping its state in an int: 0
 * reset, 1 running, 2 stopped, 3 suspended. start records the start time and the split baseline.
 * split logs the time since the previous split and since start. suspend and resume shift startTime
 * so that paused time is left out, and stop logs the final segment. Unlike StopWatch, start, stop
 * and resume only warn on a wrong state and carry on, and split logs through MLog rather than the
 * printer.
 */
package com.yy.mobile.util;

import android.util.Log;
import android.util.Printer;

import com.yy.mobile.util.log.MLog;

import java.text.SimpleDateFormat;

/**
 * 跟踪秒表类
 * 在有的时候，为方便跟踪程序运行步骤，在各个步骤中打印时间日志：
 * 该驱动用于在程序运行的过程中输出时间日志。
 */
public class LoggingStopWatch {
    private String name;
    private Printer mLogging;
    private int runningState = 0;
	private long startTime = -1;
    private long stopTime = -1;
    /**
     * Time of the previous split, or of start; the first figure in each split and stop line is
     * measured from here.
     */
    private long lastSpiltTime = -1;
	
    public LoggingStopWatch(String tag) {
    	this.name = tag;
    }

    /**
     * 设置log输出器
     * @param printer 用于输出开始和停止日志
     */
    public void setPrinter(Printer printer) {
        this.mLogging = printer;
    }

    /**
     * 开始计时；若不在重置状态只输出警告，仍重新开始计时。
     */
    public void start() {
        if (runningState == 2) {
        	Log.w("LoggingStopWatch", "Stopwatch must be reset before being restarted. ");
        }
        if (runningState != 0) {
        	Log.w("LoggingStopWatch", "Stopwatch already started. ");
        }

        stopTime = -1;
        startTime = System.currentTimeMillis();
        lastSpiltTime = startTime;
        runningState = 1;
        if (mLogging != null) {
            mLogging.println("start stopwatch [" + name + "]");
        }
    }

    /**
     * 停止计时
     */
    public void stop() {
        if (runningState != 1 && runningState != 3) {
        	Log.w("LoggingStopWatch", "Stopwatch is not running. ");
        }
        if (runningState == 1) {
            stopTime = System.currentTimeMillis();
        }
        runningState = 2;
        if (mLogging != null) {
            // Example: started at 1000 and split at 1300, the split logs 300/300; stopping at 1500
            // then logs 200/500. When stopped from the suspended state, stopTime keeps the moment
            // of suspension.
            mLogging.println("stop stopwatch [" + name + "] "+(stopTime-lastSpiltTime)+"/"+getSplitTime());
        }
    }

    /** 重置
     */
    public void reset() {
        // lastSpiltTime is not cleared here; start sets it again.
        runningState = 0;
        startTime = -1;
        stopTime = -1;
    }

    /** 记录分时刻度
     */
    public void split(String spiltTag) {
        if(runningState != 1) {
        	Log.w("LoggingStopWatch", "Stopwatch is not running. ");
        	return;
        }
        stopTime = System.currentTimeMillis();
        MLog.info("TimeCount", "split ["+name+"]["+spiltTag+"] "+(stopTime-lastSpiltTime)+"/"+getSplitTime());
        lastSpiltTime = stopTime;
    }

    /** 暂停跟踪
     */
    public void suspend() {
        if (runningState != 1) {
        	Log.w("LoggingStopWatch", "Stopwatch must be running to suspend. ");
        	return;
        }

        stopTime = System.currentTimeMillis();
        runningState = 3;
    }

    /** 重启跟踪.
     */
    public void resume() {
        if (runningState != 3) {
        	Log.w("LoggingStopWatch", "Stopwatch must be suspended to resume. ");
        }

        // Moves startTime forward by the paused span. Started at 1000, suspended at 2000 and
        // resumed at 2500 gives startTime 1500, so getTime at 3000 reports 1500.
        startTime += (System.currentTimeMillis() - stopTime);
        stopTime = -1;
        runningState = 1;
    }

    /**
     * 获取当前运行时间
     * @return 跟踪开始到现在的运行时间
     */
    public long getTime() {
        if (runningState == 2 || runningState == 3) {
            return stopTime - startTime;
        } else if (runningState == 0) {
            return 0L;
        } else if (runningState == 1) {
            return System.currentTimeMillis() - startTime;
        }

        Log.e("LoggingStopWatch", "Illegal running state has occurred. ");
        return -1;
    }

    /** 获取分时间
     * @return 从跟踪器开始到最近Split的执行时间。
     */
    public long getSplitTime() {
        return stopTime - startTime;
    }

    /**
     * 获取开始时间
     * @return 跟踪器的开始时刻。
     */
    public long getStartTime() {
        if (runningState == 0) {
        	Log.w("LoggingStopWatch", "Stopwatch has not been started");
        	return -1L;
        }

        return startTime;
    }

    @Override
    public String toString() {
        SimpleDateFormat sdf = CommonUtils.getSimpleDateFormat("mm:ss:SSS");
        long time = getTime();
        // An elapsed time of zero or less gives an empty string, not a formatted zero.
        if(time <= 0){
            return "";
        }
        return sdf.format(getTime());
    }
    
    /**
     * 将时间格式化为 "分:秒:毫秒"
     */
    private static String formatTime(long time){
    	if(time <= 0){
            return "00:00:000";
	    }
    	long min, sec, ms;
        // Example: 65432 ms gives min 1, sec 5, ms 432, printed as 01:05:432; minutes do not wrap
        // at 60.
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
}
