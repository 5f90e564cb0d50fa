/*
 * Builds one log entry string, using YYLogDateFormat for the time and String.format for the
 * message.
 */
package com.yy.mobile.util.log.logger.printer.transformation;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 一行日志：时间 等级 [线程] 标签: 内容，有异常时附上堆栈
 */
public class GeneralTransformation implements ILogTransformation {

    private final YYLogDateFormat mDateFormat = new YYLogDateFormat();

    @Override
    public String log(String level, long time, String thread, String tag, Throwable throwable,
                      String msgWithFormat, Object... args) {
        String msg = msgWithFormat;
        // Without args the format is used verbatim, so literal percent signs survive; a format
        // error also falls back to the raw text.
        if (msg != null && args != null && args.length > 0) {
            try {
                msg = String.format(msgWithFormat, args);
            } catch (RuntimeException e) {
                // keep the format as it is
            }
        }
        StringBuilder sb = new StringBuilder(64);
        // For example, level I/:, thread main, tag Net and message ok give the formatted time,
        // then I/: [main] Net: ok and a newline.
        sb.append(mDateFormat.format(time)).append(' ').append(level)
                .append(" [").append(thread).append("] ")
                .append(tag).append(": ").append(msg).append('\n');
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            // The stack trace follows that newline, so it starts on its own line.
            sb.append(sw);
        }
        return sb.toString();
    }
}
