/*
 * Collects messages in a StringBuilder and hands them to the base writer in one write, followed by
 * a flush, when the text passes 4096 characters, more than 2 seconds have passed since the last
 * flush, or buffering is off. The clock is read only on write or update calls, so buffered text
 * waits until one of them arrives. msgTime is not used.
 */
package com.yy.mobile.util.log.logger.printer.writer;

import android.util.Log;

import com.yy.mobile.util.log.PerfLog;
import com.yy.mobile.util.log.logger.printer.AndroidPrinter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * 日志先缓存在内存中，执行flush时再写入文件
 */
public class SectionFileWriter extends AbstractFileWriter {

	private long mLastFlushTime = -1;

	private long mCurrentTime = 0;

	private StringBuilder mMsgBuffer = new StringBuilder(5 * 1024);

	public SectionFileWriter() {
		this(null);
	}

	public SectionFileWriter(Writer fileWriter) {
		super(fileWriter);
	}

	@Override
	public Writer createWrite(File f) throws IOException {
		// FileWriter(File) opens the file from the start, replacing any existing content.
		return new FileWriter(f);
	}

	@Override
	public void writer(String msg, long msgTime) throws IOException {
		if (msg == null) {
			return;
		}
		mMsgBuffer.append(msg);
		flushIfNeed();
	}

	@Override
	public void writer(String msg) throws IOException {
		if (msg == null) {
			return;
		}
		mMsgBuffer.append(msg);
		flushIfNeed();
	}

	@Override
	public void update(Writer fileWriter) {
		super.update(fileWriter);
		try {
			// Gives text already buffered a chance to reach the new writer; failures are logged
			// and swallowed because update declares no exception.
			flushIfNeed();
		} catch (IOException e) {
			Log.e("SectionFileWriter", " error ignore: " + e.getMessage());
			PerfLog.webLog("mlog", "SectionFileWriter error ignore " + e.getMessage());
			// ignore
		}
	}

	private void flushIfNeed() throws IOException { // 刷新策略：缓存超过4k或距上次刷新超过2s

		if (!mUseBuffer) {
			flush();
			return;
		}
		if (mMsgBuffer.length() > 4 * 1024) {
			mLastFlushTime = System.currentTimeMillis();
			flush();
		} else {
			mCurrentTime = System.currentTimeMillis();
			// The first call only starts the timer, so nothing is flushed for age until 2 seconds
			// later.
			if (mLastFlushTime == -1) {
				mLastFlushTime = mCurrentTime;
			}
			if (mCurrentTime - mLastFlushTime > (2 * 1000)) {
				mLastFlushTime = mCurrentTime;
				flush();
			}
		}
	}

	@Override
	public void close() throws IOException {
		try {
			super.close();
		} catch (IOException e) {
			throw e;
		} catch (IllegalStateException e) {
			PerfLog.webLog("mlog", "SectionFileWriter close error " + e.getMessage());
			AndroidPrinter.log("E/:", "SectionFileWriter", e, " close error");
		}
	}

	@Override
	public void flush() throws IOException {
		try {
			// If super.writer throws, setLength is skipped and the text stays buffered for the
			// next flush.
			super.writer(mMsgBuffer.toString(), -1);
			mMsgBuffer.setLength(0);
			super.flush();
		} catch (IOException e) {
			PerfLog.webLog("mlog", "SectionFileWriter flush() " + e.getMessage());
			throw e;
		}
	}

}
