package com.yy.mobile.util.log.logger.printer.writer;

import android.util.Log;

import com.yy.mobile.util.log.PerfLog;
import com.yy.mobile.util.log.logger.printer.AndroidPrinter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 缓存会照成两个问题 1、应用退出前日志可能在缓存中遗失 2、内存占用问题
 */
public class BufferedFileWriter extends AbstractFileWriter {

	/**
	 * -1 means no write has been seen yet. The first write sets the baseline.
	 */
	private long mLastWriteMsgTime = -1;

	private long mCurrentTime = 0;

	/**
	 * Set when buffering is switched off, so the next write also does one forced flush.
	 */
	private volatile boolean mNextForceFlush = false;

	public BufferedFileWriter() {
		this(null);
	}

	public BufferedFileWriter(Writer fileWriter) {
		super(fileWriter);
	}

	@Override
	public void writer(String msg, long msgTime) throws IOException {
		if (msg == null) {
			return;
		}
		super.writer(msg, msgTime);

		// The flush decision uses the message time, not the wall clock.
		flushIfNeed(msgTime);
	}

	@Override
	public void writer(String msg) throws IOException {
		if (msg == null) {
			return;
		}
		super.writer(msg);
		flushIfNeed(System.currentTimeMillis());
	}

	@Override
	public void flush() throws IOException {
		super.flush();
	}

	@Override
	public void flush(boolean forced) throws IOException {
		if (forced) {
			// Only a MyBufferedWriter supports a forced flush. Any other writer ignores it.
			if (mFileWriter instanceof MyBufferedWriter) {
				((MyBufferedWriter) mFileWriter).flushFroce();
			}
		} else {
			flush();
		}
	}

	@Override
	public void update(Writer fileWriter) {
		super.update(fileWriter);
		try {
			flushIfNeed(System.currentTimeMillis());
		} catch (IOException e) {
			Log.e("BufferedFileWriter", " error ignore: " + e.getMessage());
			PerfLog.webLog("mlog", "error ignore: " + e.getMessage());
		}
	}

	@Override
	public Writer createWrite(File f) throws IOException {
		// Opens in append mode, so existing content in the file is kept. If the buffer cannot be
		// built, the stream is closed and an IOException is thrown.
		MyFileWriter fileWriter = new MyFileWriter(new FileOutputStream(f, true));
		MyBufferedWriter writer = null;
		try {
			writer = new MyBufferedWriter(fileWriter);
		} catch (Exception e) {
			fileWriter.close();
			PerfLog.webLog("mlog", "createWrite error " + e.getMessage());
			throw new IOException("createWrite error");
		}
		return writer;
	}

	private void flushIfNeed(long msgTime) throws IOException {
		// Without buffering, every write flushes, and the flush also syncs to disk.
		if (!mUseBuffer) {
			flush();
			if (mNextForceFlush) {
				flush(true);
				mNextForceFlush = false;
			}
			return;
		}
		if (msgTime < 0) { // 时间有可能不合理
			mCurrentTime = System.currentTimeMillis();
		} else {
			mCurrentTime = msgTime;
		}
		if (mLastWriteMsgTime == -1) {
			mLastWriteMsgTime = mCurrentTime;
		}
		// Flushes when more than 2000 ms have passed or the time went backwards. For example, last
		// 10000 and now 12001 flushes; 12000 does not. The baseline moves only when a flush
		// happens.
		if (mCurrentTime - mLastWriteMsgTime > 2 * 1000 || mCurrentTime - mLastWriteMsgTime < 0) { // 写入时间大于2s，或者写入时间出现了错乱，直接刷新到硬盘里
			mLastWriteMsgTime = mCurrentTime;
			flush();
		}
	}

	@Override
	public void setBuffered(boolean useBuffer) {
		super.setBuffered(useBuffer);
		if (!useBuffer) {
			mNextForceFlush = true;
		}
	}

	/**
	 * flush also calls FileDescriptor.sync, so data reaches the storage device and not only the OS
	 * cache.
	 */
	public class MyFileWriter extends OutputStreamWriter {

		private FileOutputStream mMyOut;

		public MyFileWriter(FileOutputStream out) throws IOException {
			super(out);
			mMyOut = out;
		}

		@Override
		public void flush() throws IOException {
			super.flush();
			if (mMyOut != null) {
				FileDescriptor fd = mMyOut.getFD();
				if (fd != null) {
					fd.sync();
				}
			}
		}

		public void flushForce() throws IOException {
			super.flush();
			if (mMyOut != null) {
				FileDescriptor fd = mMyOut.getFD();
				if (fd != null) {
					fd.sync();
				}
			}
		}

		/**
		 * An IllegalStateException on close is logged and swallowed. An IOException is rethrown.
		 */
		public void close() throws IOException {
			try {
				super.close();
			} catch (IOException e) {
				PerfLog.webLog("mlog", "createWrite error " + e.getMessage());
				throw e;
			} catch (IllegalStateException e) {
				PerfLog.webLog("mlog", "MyFileWriter close error " + e.getMessage());
				AndroidPrinter.log("E/:", "MyFileWriter", e, " close error");
			}
		}

	}

	/**
	 * Keeps a 4096-char buffer in front of MyFileWriter. flushBuffer only hands chars to out,
	 * while flush also syncs.
	 */
	private static class MyBufferedWriter extends Writer {

		private MyFileWriter out;

		private char[] cb;
		private int nChars; // 缓存大小
		private int nextChar;
		private static int defaultCharBufferSize = 4096;

		/**
		 * Creates a buffered character-output stream that uses a
		 * default-sized output buffer.
		 *
		 * @param out
		 *            A Writer
		 */
		public MyBufferedWriter(MyFileWriter out) {
			this(out, defaultCharBufferSize, null);
		}

		/**
		 * Creates a new buffered character-output stream that uses an
		 * output buffer of the given size.
		 *
		 * @param out
		 *            A Writer
		 * @param sz
		 *            Output-buffer size, a positive integer
		 *
		 * @exception IllegalArgumentException
		 *                If {@code sz <= 0}
		 */
		public MyBufferedWriter(MyFileWriter out, int sz, IFlushCallBack flushCallBack) {
			if (sz <= 0) {
				throw new IllegalArgumentException("Buffer size <= 0");
			}
			this.out = out;
			cb = new char[sz];
			nChars = sz;
			nextChar = 0;
		}

		public void flushFroce() throws IOException {
			flushBuffer();
			out.flushForce();
		}

		/**
		 * Flushes the output buffer to the underlying character stream, without flushing the stream itself.
		 */
		void flushBuffer() throws IOException {
			if (nextChar == 0) {
				return;
			}
			out.write(cb, 0, nextChar);
			nextChar = 0;
		}

		/**
		 * Writes a single character.
		 *
		 * @exception IOException
		 *                If an I/O error occurs
		 */
		public void write(int c) throws IOException {
			// Flushes only when the buffer is full, before storing the next char.
			if (nextChar >= nChars)
				flushBuffer();
			cb[nextChar++] = (char) c;
		}

		private int min(int a, int b) {
			if (a < b) {
				return a;
			}
			return b;
		}

		/**
		 * Writes a portion of an array of characters.
		 *
		 * <p>
		 * Ordinarily this method stores characters from the given array into this stream's buffer, flushing the buffer to the underlying stream as needed. If the
		 * requested length is at least as large as the buffer, however, then this method will flush the buffer and write the characters directly to the underlying
		 * stream. Thus redundant {@code BufferedWriter}s will not copy data unnecessarily.
		 *
		 * @param cbuf
		 *            A character array
		 * @param off
		 *            Offset from which to start reading characters
		 * @param len
		 *            Number of characters to write
		 *
		 * @exception IOException
		 *                If an I/O error occurs
		 */
		public void write(char cbuf[], int off, int len) throws IOException {
			if ((off < 0) || (off > cbuf.length) || (len < 0) || ((off + len) > cbuf.length) || ((off + len) < 0)) {
				throw new IndexOutOfBoundsException();
			} else if (len == 0) {
				return;
			}

			// 一次只拷贝能拷贝的
			if (len >= nChars) {
				// 超出当前缓存尺寸，清空缓存
				flushBuffer();
				// Arrays at least as large as the buffer skip it. Pending chars are flushed first
				// so output order is kept.
				out.write(cbuf, off, len);
				// 拷贝到缓存里面,分多段
			} else {
				// Copies in chunks. For example, with 4000 of 4096 used, 200 chars copy 96, flush,
				// then copy 104.
				int b = off, t = off + len;
				while (b < t) {
					int d = min(nChars - nextChar, t - b);
					System.arraycopy(cbuf, b, cb, nextChar, d);
					b += d;
					nextChar += d;
					if (nextChar >= nChars) {
						flushBuffer();
					}
				}
			}
		}

		/**
		 * Writes a portion of a String.
		 *
		 * <p>
		 * If the value of the {@code len} parameter is negative then no characters are written. This is contrary to the specification of this method in the
		 * {@linkplain java.io.Writer#write(java.lang.String,int,int) superclass}, which requires that an {@link IndexOutOfBoundsException} be thrown.
		 *
		 * @param s
		 *            String to be written
		 * @param off
		 *            Offset from which to start reading characters
		 * @param len
		 *            Number of characters to be written
		 *
		 * @exception IOException
		 *                If an I/O error occurs
		 */
		public void write(String s, int off, int len) throws IOException {
			// Uses the same chunked copy without bounds checks. Out-of-range offsets fail inside
			// String.getChars.
			int b = off, t = off + len;
			while (b < t) {
				int d = min(nChars - nextChar, t - b);
				s.getChars(b, b + d, cb, nextChar);
				b += d;
				nextChar += d;
				if (nextChar >= nChars) {
					flushBuffer();
				}
			}
		}

		/**
		 * Writes a single newline ('\n') character.
		 *
		 * @exception IOException
		 *                If an I/O error occurs
		 */
		public void newLine() throws IOException {
			write('\n');
		}

		/**
		 * Flushes the stream.
		 *
		 * @exception IOException
		 *                If an I/O error occurs
		 */
		public void flush() throws IOException {
			flushBuffer();
			out.flush();
		}

		/**
		 * A second close returns at once because out is null. out is closed even if flushBuffer
		 * throws.
		 */
		public void close() throws IOException {
			if (out == null) {
				return;
			}
			try {
				flushBuffer();
			} finally {
				out.close();
				out = null;
				cb = null;
			}
		}

		interface IFlushCallBack {
			void onFlushed();
		}
	}
}
