// Stand-in for the athena KLog SDK (not available here): the log service's settings builder.
package tv.athena.klog.api;

public interface ILogConfig {

    ILogConfig logCacheMaxSiz(long maxSize);

    ILogConfig singleLogMaxSize(int maxSize);

    /** Lowest level written: 1 verbose, 2 debug, 3 info, 4 warn, 5 error. */
    ILogConfig logLevel(int level);

    /** Log files are named after it. */
    ILogConfig processTag(String tag);

    ILogConfig logPath(String path);

    ILogConfig publicKey(String key);

    /** Echo each line to logcat too. */
    ILogConfig logcat(boolean visible);

    void apply();
}
