/*
 * Writes formatted log lines to files: a transformation turns each line into text, a file strategy
 * chooses the file and a file writer writes to it. When the strategy hands back a different File
 * than the current one, the writer is reopened on it and the listener gets the new path. A failed
 * open is counted in LogProtection and retried once on a file the strategy creates by force; while
 * the protection warns, lines are dropped. The factory supplies custom parts, and any null part
 * gets a default.
 */
package com.yy.mobile.util.log.logger.printer;

import com.yy.mobile.util.log.PerfLog;
import com.yy.mobile.util.log.logger.ILogProtection;
import com.yy.mobile.util.log.logger.LogProtection;
import com.yy.mobile.util.log.logger.Utils;
import com.yy.mobile.util.log.logger.printer.filestrategy.IFileStrategy;
import com.yy.mobile.util.log.logger.printer.filestrategy.SectionFileStrategy;
import com.yy.mobile.util.log.logger.printer.transformation.GeneralTransformation;
import com.yy.mobile.util.log.logger.printer.transformation.ILogTransformation;
import com.yy.mobile.util.log.logger.printer.writer.AbstractFileWriter;
import com.yy.mobile.util.log.logger.printer.writer.BufferedFileWriter;
import com.yy.mobile.util.log.logger.printer.writer.IPrinterListener;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public class LocalFilePrinter implements IPrinter {

	/**
	 * Told the new absolute path whenever the current file changes.
	 */
	private IPrinterListener mListener;
	
	private ILogTransformation mLogTransformer;
	
	private IFileStrategy mFileStrategy;
	
	private AbstractFileWriter mWiter;
	
	/**
	 * File the writer has open; null before the first line and after both open attempts fail.
	 */
	private File mCurruntLogFile;
	
	/**
	 * Fed only by failures to open a file; write and flush failures do not count.
	 */
	private ILogProtection mLogProtection;
	
    public LocalFilePrinter() {
		this(null, null, null);
	}

	private LocalFilePrinter(IFileStrategy fileStrategy, AbstractFileWriter fileWriter, ILogTransformation logTransformation) {
    	if (fileStrategy == null) {
    		mFileStrategy = new SectionFileStrategy();
    	} else {
    		mFileStrategy = fileStrategy;
    	}
    	if (fileWriter == null) {
    		mWiter = new BufferedFileWriter();
    	} else {
    		mWiter = fileWriter;
    	}
		
    	if (logTransformation == null) {
    		mLogTransformer = new GeneralTransformation();
    	} else {
    		mLogTransformer = logTransformation;
    	}
    	
    	mLogProtection = new LogProtection();
    }

	@Override
	public void log(String level, long time, String thread, String tag, Throwable throwable,
			String msgWithFormat, Object... args) {
		// While more than three open failures are counted, every line is dropped with a logcat
		// note, until the protection's timer resets the count.
		if(mLogProtection.errWarning()){
			AndroidPrinter.log("I/:", "LocalFilePrinter", null, "mLogProtection.errWarning()");
			return;
		}
		String msg = mLogTransformer.log(level, time, thread, tag, throwable, msgWithFormat, args);
		// A transformation that returns null or empty text skips the line.
		if (msg == null || msg.length() <= 0) {
			return;
		}
		File file = mFileStrategy.getFile();
		if (file == null) {
			return;
		}
		
		// Compared by reference, so a strategy returning a new File object for the same path also
		// reopens the writer.
		if (file != mCurruntLogFile) {
			updateNewFile(file);
			// No callback when both open attempts failed and no file is current.
			if (mListener != null && mCurruntLogFile != null) {
				mListener.onLogFileNameChanged(mCurruntLogFile.getAbsolutePath());
			}
		}
		
		try {
			mWiter.writer(msg, time);
		} catch (IOException e) {
			AndroidPrinter.log("E/:", "LocalFilePrinter", e, " writer error %s", file.getAbsolutePath());
	    	PerfLog.webLog("mlog", "写日志失败，再建新文件 " + e.getMessage());
			// The writer is reopened on the current file; the listener is told only when that
			// reopen fell back to a forced new file.
			File olderFile = mCurruntLogFile;
			updateNewFile(mCurruntLogFile);
			if (mListener != null && mCurruntLogFile != null && olderFile != mCurruntLogFile) {
				mListener.onLogFileNameChanged(mCurruntLogFile.getAbsolutePath());
			}
		}
	}
	
	@Override
	public void updatePath(String dir, String fileNamePrefix) {
		if (Utils.isEmpty(dir) || Utils.isEmpty(fileNamePrefix)) {
			throw new RuntimeException("LocalFilePrinter" + "logDir and logName must be not empty!");
		}
		
		mFileStrategy.updatePath(dir, fileNamePrefix);
	}
	
	@Override
	public String getCurrentLogFilePath() {
		if (mCurruntLogFile != null) {
			return mCurruntLogFile.getAbsolutePath();
		}
		return "";
	}
	
	@Override
	public void setListener(IPrinterListener listener) {
		mListener = listener;
	}
	
	@Override
	public void setBuffered(boolean buffered) {
		if (mWiter != null) {
    		mWiter.setBuffered(buffered);
		}
	}

	@Override
	public void flush(boolean forceFlush) {
		if (mWiter != null) {
			try {
				mWiter.flush(forceFlush);
			} catch (IOException e) {
				// The error goes through this printer's own log() with time 0, so it reaches the
				// file if the writer still works.
				log("E/:", 0, "", "LocalFilePrinter", e, " flush error" + (forceFlush ? "true" : "false"));
		    	PerfLog.webLog("mlog", "flush error " + (forceFlush ? "true" : "false") + " " + e.getMessage());
				AndroidPrinter.log("E/:", "LocalFilePrinter", e, " flush error" + (forceFlush ? "true" : "false"));
			}
		}
	}

	private void updateNewFile(File file) {
		if (file == null) {
			return;
		}
		ensureFileExist(file);
		
		Writer writter = null;
		try {
			// Set before opening so a failure can reset it to null.
			mCurruntLogFile = file;
			writter = mWiter.createWrite(mCurruntLogFile);
		} catch (IOException e) {
			mLogProtection.active();
	    	PerfLog.webLog("mlog", "updateNewFile error " + e.getMessage());
			AndroidPrinter.log("E/:", "LocalFilePrinter", e, " updateNewFile error %s", file.getAbsolutePath());
			mCurruntLogFile = null;
			// One retry on a file the strategy creates by force; a second failure leaves no
			// current file.
			file = createNewFile();
			if (file != null) {
				try {
					mCurruntLogFile = file;
					writter = mWiter.createWrite(mCurruntLogFile);
				} catch (IOException e1) {
					mCurruntLogFile = null;
			    	PerfLog.webLog("mlog", " updateNewFile error retry " + e1.getMessage());
					AndroidPrinter.log("E/:", "LocalFilePrinter", e1, " updateNewFile error retry %s", file.getAbsolutePath());
				}
			}
		}
		// When both attempts fail, the writer keeps whatever it had before.
		if (writter != null) {
			mWiter.update(writter);
		}
	}

	private void ensureFileExist(File file) {
		Utils.ensureFileExist(file);
	}

	private File createNewFile() {
		return mFileStrategy.createNewFileForce();
	}

	/**
	 * Each getPrinter() call builds a new printer around the same strategy, writer and
	 * transformation objects; null parts get the defaults.
	 */
	public static class LocalFilePrinterFactory implements IPrinterFactory {
		private AbstractFileWriter mWiter;
		private ILogTransformation mLogTransformer;
		private IFileStrategy mFileStrategy;

        private LocalFilePrinterFactory(IFileStrategy fileStrategy, AbstractFileWriter fileWriter, ILogTransformation logTransformation) {
        	mFileStrategy = fileStrategy;
        	mWiter = fileWriter;
        	mLogTransformer = logTransformation;
        }
		
		@Override
		public IPrinter getPrinter() {
			return new LocalFilePrinter(mFileStrategy, mWiter, mLogTransformer);
		}
	}

}
