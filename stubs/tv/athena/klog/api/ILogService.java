// Stand-in for the athena KLog SDK (not available here): the log service reached through Axis.
package tv.athena.klog.api;

import java.io.File;

public interface ILogService {

    /** The service's settings; change them and call apply(). */
    ILogConfig config();

    /** The log files written so far under the log path, oldest first. */
    File[] fileLogList();

    /** Forces the buffered lines into the file. */
    void flush();
}
