/*
 * Logger that hands each line to a background queue so lines reach the printer one at a time, in
 * call order, with an optional synchronous copy to logcat. log() fills a pooled LoggerRunnable
 * with the line and the current printer and enqueues it on the executor. By default that executor
 * is a MyExcutor thread that takes tasks from an unbounded blocking queue and runs them, so with
 * it, lines are written to the printer only from that thread. flush() queues a flush task behind
 * the pending lines. stop() drops queued lines and detaches the executor, so later log() calls
 * reach logcat at most. Builder sets the printer's path, listener, output level and executor
 * before the logger is constructed.
 */
package com.yy.mobile.util.log.logger;

import android.os.Process;
import android.util.Log;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.PerfLog;
import com.yy.mobile.util.log.logger.printer.AndroidPrinter;
import com.yy.mobile.util.log.logger.printer.IPrinter;
import com.yy.mobile.util.log.logger.printer.IPrinterFactory;
import com.yy.mobile.util.log.logger.printer.LocalFilePrinter;
import com.yy.mobile.util.log.logger.printer.writer.IPrinterListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 默认logger，日志由单独的队列线程依次写入，从而保证写日志的原子性<br/>
 * 对于IQueueExecutor为上层传进来的情况，调用者需要保证该IQueueExecutor的原子性。
 *
 */
public class GeneralLogger extends AbstractLogger {
    /**
     * Null after stop(); log() checks it, so a stopped logger no longer queues file lines.
     */
    private IQueueExecutor mExecutor;
    /**
     * Each queued task captures this printer when it is enqueued, so reassigning the field does
     * not redirect lines already in the queue.
     */
    public IPrinter mPrinter;
    /**
     * When true, log() also writes every line to logcat on the caller's thread, independent of the
     * queue.
     */
    private boolean mOpenAndroidLog;
    private boolean mStoped;

    private GeneralLogger(IPrinter printer, IQueueExecutor executor) {
        mExecutor = executor;
        // With no executor from the builder, the logger creates and starts its own queue thread
        // here.
        if (mExecutor == null) {
            initExecutor();
        }
        mPrinter = printer;
    }

    /**
     * 更新日志存储路径
     *
     * @param dir
     * @param fileNamePrefix
     */
    public void updatePath(String dir, String fileNamePrefix) {
        // Forwarded directly on the caller's thread, not through the queue.
        mPrinter.updatePath(dir, fileNamePrefix);
    }
    
    /**
     * 设置日志路径变化回调
     * @param listener
     */
    public void setPrinterListener(IPrinterListener listener) {
        mPrinter.setListener(listener);
    }
    
    public String getCurrentLogFilePath() {
        return mPrinter.getCurrentLogFilePath();
    }

    /**
     * 强制flush，在日志线程中执行
     */
    @Override
    public void flush() {
    	// Only the built-in executor supports flushing; with a caller-supplied executor this
    	// method does nothing.
    	if (mExecutor != null && mExecutor instanceof MyExcutor) {
    		// The log thread drops to minimum priority until the flush task runs on it, where the
    		// priority is set back to normal.
    		if (mExecutor instanceof Thread) {
    			((Thread) mExecutor).setPriority(Thread.MIN_PRIORITY);
    		}
			((MyExcutor)mExecutor).flush(new Runnable(){
				@Override
				public void run() {
	    	    	// The marker lines appear only below DEBUG, i.e. at VERBOSE. log() here only
	    	    	// enqueues them, so both are written after the flush that follows runs, not
	    	    	// before it.
	    	    	if (mOutputLevel < Log.DEBUG) {
	    	    		log("I/:", System.currentTimeMillis(), "", "GeneralLogger", null, "flush!");
	    	    	}
	    			mPrinter.flush(true);
	    	    	if (mOutputLevel < Log.DEBUG) {
	    	    		log("I/:", System.currentTimeMillis(), "", "GeneralLogger", null, "flush end!");
	    	    	}
	    			Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
	    	    	
				}});
		}
    }

    @Override
    public void stop() {
    	// Drops the lines still waiting in the queue.
    	if (mExecutor instanceof MyExcutor) {
    		((MyExcutor)mExecutor).doStop();
    	}
    	// With the executor null, later log() calls reach at most logcat.
    	mExecutor = null;
    	mStoped = true;
    }
    
    @Override
    public void setOutputLevel(int level) {
    	super.setOutputLevel(level);
    }
    
    /**
     * 开启android日志开关，开启；关闭
     * @param open
     */
    public void setOpenAndroidLogFlag(boolean open) {
    	mOpenAndroidLog = open;
    }
    
    private void initExecutor() {
    	MyExcutor executor = new MyExcutor();
    	mExecutor = executor;
    	executor.start();
    }

    /**
     * Collects settings for one logger; obtain() rejects an empty directory or prefix, so build()
     * always has a path to hand the printer.
     */
    public static class Builder {
        private String mDir;
        private String mFileNamePrefix;
        /**
         * Stays 0 unless setOutputLevel is called; build() passes it on unchanged.
         */
        private int mLogLevel;
        private IQueueExecutor mExecutor;
        private IPrinterListener mPrinterListener;
        private IPrinter mPrinter;

        private Builder(String dir, String fileNamePrefix) {
            mDir = dir;
            mFileNamePrefix = fileNamePrefix;
        }
        
        private boolean mOpenAndroidLog;

        /**
         * 创建一个GeneralLogger.Builder对象，设置要创建的GeneralLogger的目录和文件名前缀。
         * 然后调用build()，创建出GeneralLogger对象。
         * 
         * @param logDir 存放日志文件的目录
         * @param logNamePrefix 日志文件名的前缀
         * @return
         */
        public static Builder obtain(String logDir, String logNamePrefix) {
        	if (Utils.isEmpty(logDir) || Utils.isEmpty(logNamePrefix)) {
        		throw new RuntimeException("GeneralLogger"+"logDir and logName must be not empty!");
        	}
        	return new Builder(logDir, logNamePrefix);
        }

        /**
         * 开启android日志开关。建议只在分析本localFile日志时开启，才能查看到android日志。生产环境下建议关闭
         * @param open true开启， false关闭，默认false
         * @return
         */
        public Builder setOpenAndroidLogFlag(boolean open) {
        	mOpenAndroidLog = open;
        	return this;
        }
        
        /**
         * @param level 输出等级
         * @see Log
         */
        public Builder setOutputLevel(int level) {
            mLogLevel = level;
            return this;
        }
        
        /**
         * 设置执行日志打印的任务执行者
         * @param executor
         * @return
         */
        public Builder setExecutor(IQueueExecutor executor) {
            mExecutor = executor;
            return this;
        }
        
        /**
         * 设置Printer来自哪个工厂
         * @param factory 如{@link LocalFilePrinter.LocalFilePrinterFactory}
         * @return
         */
        public Builder setPrinterFactory(IPrinterFactory factory) {
            if (factory != null) {
            	// The factory is asked for a printer at once, so each call creates a new printer;
            	// null falls back to the LocalFilePrinter that build() creates.
            	mPrinter = factory.getPrinter();
            } else {
            	mPrinter = null;
            }
            return this;
        }
        
        /**
         * 设置日志路径变化回调
         * @param listener
         * @return
         */
        public Builder setPrinterListener(IPrinterListener listener) {
        	mPrinterListener = listener;
        	return this;
        }

        public GeneralLogger build() {
        	if (mPrinter == null) {
                mPrinter = new LocalFilePrinter();
        	}
			// Path and listener are set before the logger exists, so the first queued line already
			// has a target. Example: obtain(dir, prefix).build() gives a LocalFilePrinter on that
			// dir and prefix plus a freshly started MyExcutor thread.
			mPrinter.updatePath(mDir, mFileNamePrefix);
			mPrinter.setListener(mPrinterListener);
            GeneralLogger loggerImpl = new GeneralLogger(mPrinter, mExecutor);
            loggerImpl.setOutputLevel(mLogLevel);
            loggerImpl.setOpenAndroidLogFlag(mOpenAndroidLog);
            return loggerImpl;
        }
    }
    
    @Override
    public void log(String level, long time, String thread, String tag, Throwable throwable,
            String msgWithFormat, Object... args) {
		if (mOpenAndroidLog) {
			AndroidPrinter.log(level, tag, throwable, msgWithFormat, args);
		}
		if (mExecutor != null && mPrinter != null) {		
            // Pooled tasks avoid one allocation per line; each task returns itself to the pool
            // after printing.
            final LoggerRunnable runnable = LoggerRunnable.obtain();
            runnable.throwable = throwable;
            runnable.level = level;
            runnable.time = time;
    		runnable.thread = thread;
            runnable.tag = tag;
            runnable.msgWithFormat = msgWithFormat;
            runnable.args = args;
            runnable.printer = mPrinter;
            
            mExecutor.execute(runnable);
		}
    }

    /**
     * Carries one line's fields to the log thread; instances are reused through a static free list
     * holding at most 500.
     */
    private static class LoggerRunnable implements Runnable {
        // 线程名称
        public String thread;
        // 日志等级
        public String level;
        // 标签
        public String tag;
        // 日志格式
        public String msgWithFormat;
        // 参数
        public Object[] args;
        // 日志时间
        public long time;
        // 异常对象
        public Throwable throwable;
        public IPrinter printer;
        
        @Override
        public void run() {
        	if (printer == null) {
        		return;
        	}
        	// Fields are read before recycle() clears them, so the task must not be touched after
        	// it is handed to execute().
        	printer.log(level, time, thread, tag, throwable, msgWithFormat, args);
            recycle();
        }
        private void reset() {
            thread = null;
            level = null;
            tag = null;
            msgWithFormat = null;
            args = null;
            time = 0;
            throwable = null;
            printer = null;
    	}
        
        /**
         * Link in the free list; only meaningful while the instance sits in the pool.
         */
        private LoggerRunnable mNext;
        private static int sPoolSize = 0;
        private static final Object sPoolSync = new Object();
        private static LoggerRunnable sPool;
        
        /**
         * Pops the head of the free list under sPoolSync, or allocates a new task when the pool is
         * empty.
         */
        public static LoggerRunnable obtain() {
            synchronized (sPoolSync) {
                if (sPool != null) {
            		LoggerRunnable m = sPool;
            		sPool = m.mNext;
            		m.mNext = null;
            		sPoolSize--;
                    return m;
                }
            }
            return new LoggerRunnable();
        }
        
        /**
         * Fields are cleared first so pooled tasks hold no messages or printers; once 500 are
         * pooled, further tasks are left to the garbage collector.
         */
        void recycle() {
            reset();
            synchronized (sPoolSync) {
                if (sPoolSize < 500) {
                    mNext = sPool;
                    sPool = this;
                    sPoolSize++;
                }
            }
        }
    }
    
	/**
	 * Single worker thread draining an unbounded queue in FIFO order, which keeps lines in the
	 * order they were enqueued.
	 */
	private static class MyExcutor extends Thread implements IQueueExecutor {
		private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
        private Runnable mRunnableToRun;
        /**
         * Counts unexpected failures in run(); above 5 the thread ends and execute() discards
         * every new task.
         */
        private int mCatchNum = 0;

		public MyExcutor() {
		}

		@Override
		public void start() {
			super.start();
		}
		
		public void doStop() {
            try {
            	mQueue.clear();
            } catch (Exception t) {
            	Log.e("GeneralLogger", "doStop() error", t);
            	PerfLog.webLog("mlog", "doStop() error " + t.getMessage());
            }
		}
		
		private volatile Runnable mFlushRunable = null;
		
		public void flush(Runnable flushRunable) {
			execute(flushRunable); // queued behind the pending lines, and wakes the idle thread
		}
		
		@Override
		public void execute(Runnable runnable) {
			// Example: after the sixth unknown failure mCatchNum is 6 and run() has exited, so
			// each later line is dropped with only a logcat error.
			if (mCatchNum > 5) {
				Log.e("GeneralLogger", "GeneralLogger is stop working !");
				return;
			}
            try {
                // put never waits for space on an unbounded LinkedBlockingQueue; on interrupt the
                // line is lost and reported only in debuggable builds.
                mQueue.put(runnable);
            } catch (InterruptedException ex) {
    			if (BasicConfig.getInstance().isDebuggable()) {
    				Log.e("GeneralLogger", "put log runnable error", ex);
    			}
            } 			
		}

		@Override
		public void run() {
			this.setName("GeneralLog Thread");
			while(true){
				if (mFlushRunable != null) {
					mFlushRunable.run();
					mFlushRunable = null;
				}
	            try {
	            	
            		// 阻塞等待下一条日志
            		mRunnableToRun = mQueue.take();
            		
            		if (mRunnableToRun != null) {
						mRunnableToRun.run();
            		}
	
	            } catch (InterruptedException ex) {
    				// Interrupts and null pointer failures are logged and the loop goes on without
    				// counting them.
    				Log.e("GeneralLogger", "run error 1", ex);
	            	PerfLog.webLog("mlog", "run error 1 " + safeParse(ex));
	            } catch (NullPointerException ex) {
    				Log.e("GeneralLogger", "run error 2", ex);
	            	PerfLog.webLog("mlog", "run error 2 " + safeParse(ex));
	            } catch (Throwable ex) {
	            	// Other failures are counted: the first five are swallowed and the loop
	            	// continues, the sixth ends the thread.
	            	mCatchNum++;
	            	if (mCatchNum > 5) {
        				Log.e("GeneralLogger", "error MAX_UNKNOWN_EXCEPTION", ex);
	            		PerfLog.webLog("mlog", "error MAX_UNKNOWN_EXCEPTION " + safeParse(ex));
	            		break;
	            	}
	            }
			}
		}
	}	
	
	/**
	 * Returns "" for null; a throwable without a message still yields null, which concatenation
	 * prints as "null".
	 */
	public static String safeParse(Throwable e) {
		if (e == null) {
			return "";
		}
		return e.getMessage();		
	}
}
