/*
 * Contract for a log sink that writes entries, moves to a new directory and file prefix, reports
 * its current file, notifies a listener and flushes, optionally buffered.
 */
package com.yy.mobile.util.log.logger.printer;

import com.yy.mobile.util.log.logger.printer.writer.IPrinterListener;

public interface IPrinter {

    void log(String level, long time, String thread, String tag, Throwable throwable,
             String msgWithFormat, Object... args);

    void updatePath(String dir, String fileNamePrefix);

    String getCurrentLogFilePath();

    void setListener(IPrinterListener listener);

    void setBuffered(boolean buffered);

    void flush(boolean forceFlush);
}
