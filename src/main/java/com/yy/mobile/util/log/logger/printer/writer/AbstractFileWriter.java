/*
 * Base for the log file writers: it holds the current Writer and an ILogProtection that, once
 * activated by an I/O failure, makes writer and flush return early while errWarning is true,
 * logging the message to AndroidPrinter instead. Subclasses supply createWrite to open a file and
 * may buffer on top of the writer methods here. update swaps in a new Writer after closing the old
 * one. mUseBuffer is volatile so a change made through setBuffered on one thread is seen by
 * writers on another.
 */
package com.yy.mobile.util.log.logger.printer.writer;

import com.yy.mobile.util.log.PerfLog;
import com.yy.mobile.util.log.logger.ILogProtection;
import com.yy.mobile.util.log.logger.LogProtection;
import com.yy.mobile.util.log.logger.printer.AndroidPrinter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

public abstract class AbstractFileWriter {

	protected Writer mFileWriter;
	protected volatile boolean mUseBuffer = true; // 是否使用缓存
	protected ILogProtection mLogProtection;

	public AbstractFileWriter() {
		this(null);
	}

	public AbstractFileWriter(Writer fileWriter) {
		mFileWriter = fileWriter;
		mLogProtection = new LogProtection();
	}

	public abstract Writer createWrite(File f) throws IOException;

	/**
	 * 输入日志
	 *
	 * @param msg
	 *            日志
	 * @param msgTime
	 *            日志生产时间
	 * @throws IOException
	 */
	public void writer(String msg, long msgTime) throws IOException {
		// The protection check comes first, so while it is active even a null message is logged
		// rather than written.
		if (mLogProtection.errWarning()) {
			AndroidPrinter.log("W/:", "AbstractFileWriter", null, "errWarning mFileWriter.write(msg,long) " + msg);
			return;
		}
		if (msg == null || mFileWriter == null) {
			return;
		}
		try {
			mFileWriter.write(msg);

		} catch (IOException e) {
			// Protection is activated before the single retry; if the retry fails too, its
			// IOException reaches the caller.
			mLogProtection.active();
			PerfLog.webLog("mlog", "mFileWriter.write(msg,long) " + e.getMessage());
			mFileWriter.write(msg);
		}
	}

	/**
	 * 写入日志 不带时间参数写入
	 *
	 * @param msg
	 * @throws IOException
	 */
	public void writer(String msg) throws IOException {
		if (mLogProtection.errWarning()) {
			AndroidPrinter.log("W/:", "AbstractFileWriter", null, "errWarning mFileWriter.write(msg) " + msg);
			return;
		}
		if (msg == null || mFileWriter == null) {
			return;
		}
		try {
			mFileWriter.write(msg);
		} catch (IOException e) {
			mLogProtection.active();
			PerfLog.webLog("mlog", "mFileWriter.write(msg) " + e.getMessage());
			mFileWriter.write(msg);
		}
	}

	public void flush() throws IOException {
		if (mLogProtection.errWarning()) {
			AndroidPrinter.log("W/:", "AbstractFileWriter", null, "errWarning mFileWriter.flush");
			return;
		}
		if (mFileWriter == null) {
			return;
		}

		try {
			mFileWriter.flush();
		} catch (IOException e) {
			mLogProtection.active();
			PerfLog.webLog("mlog", "mFileWriter.flush error " + e.getMessage());
			mFileWriter.flush();
		}
	}

	/**
	 * No-op here; BufferedFileWriter overrides it to force buffered data down to the file
	 * descriptor.
	 */
	public void flush(boolean forced) throws IOException {

	}

	public void close() throws IOException {
		if (mFileWriter == null) {
			return;
		}
		// If flush throws, close is still attempted once, and an exception from that close
		// propagates.
		try {
			mFileWriter.flush();
			mFileWriter.close();
		} catch (IOException e) {
			PerfLog.webLog("mlog", "mFileWriter.flush() mFileWriter.close() " + e.getMessage());
			mFileWriter.close();
		}
	}

	/**
	 * A null writer is ignored and the current one kept; close errors are logged and swallowed so
	 * the swap always completes.
	 */
	public void update(Writer fileWriter) {
		if (fileWriter == null) {
			return;
		}
		if (mFileWriter != null) {
			try {
				close();
			} catch (IOException e) {
				AndroidPrinter.log("E/:", "AbstractFileWriter", e, " close error");
				PerfLog.webLog("mlog", "AbstractFileWriter close error " + e.getMessage());
			}
		}

		mFileWriter = fileWriter;
	}

	/**
	 * Writer 是否允许缓存
	 * 
	 * @param useBuffer
	 */
	public void setBuffered(boolean useBuffer) {
		mUseBuffer = useBuffer;
	}

}
