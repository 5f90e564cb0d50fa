// Stand-in for the athena KLog SDK (not available here): the log service itself. Lines at or above the
// configured level are formatted with their args and appended, buffered, to <logPath>/<processTag>_<yyyy_MM_dd>.txt,
// and echoed to logcat when asked. Size limits and the encryption key are taken but not acted on here.
package tv.athena.klog.hide;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.athena.klog.api.ILogConfig;
import tv.athena.klog.api.ILogService;

public final class LogService implements ILogService {

    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private static final String LEVEL_CHARS = "?VDIWE";
    private static final int[] LOGCAT_PRIORITIES = {Log.VERBOSE, Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR};
    private static final String FILE_SUFFIX = ".txt";

    public static final LogService INSTANCE = new LogService();

    private final Config mConfig = new Config();
    private final SimpleDateFormat mLineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private final SimpleDateFormat mFileDay = new SimpleDateFormat("yyyy_MM_dd", Locale.US);

    private int mLevel = LEVEL_VERBOSE;
    private String mLogPath;
    private String mProcessTag;
    private boolean mLogcat;

    private File mFile;
    private Writer mWriter;

    private LogService() {
    }

    @Override
    public ILogConfig config() {
        return mConfig;
    }

    @Override
    public synchronized File[] fileLogList() {
        if (mLogPath == null || mProcessTag == null) {
            return new File[0];
        }
        File[] all = new File(mLogPath).listFiles();
        if (all == null) {
            return new File[0];
        }
        List<File> logs = new ArrayList<>();
        for (File f : all) {
            String name = f.getName();
            if (f.isFile() && name.startsWith(mProcessTag + "_") && name.endsWith(FILE_SUFFIX)) {
                logs.add(f);
            }
        }
        File[] ret = logs.toArray(new File[0]);
        Arrays.sort(ret);
        return ret;
    }

    @Override
    public synchronized void flush() {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.flush();
        } catch (IOException e) {
            Log.e("KLog", "flush failed", e);
        }
    }

    public synchronized void log(int level, String tag, String format, Throwable error, Object... args) {
        if (level < mLevel) {
            return;
        }
        String msg = format(format, args);
        if (error != null) {
            StringWriter sw = new StringWriter();
            error.printStackTrace(new PrintWriter(sw));
            msg = msg + "\n" + sw;
        }
        if (mLogcat) {
            Log.println(LOGCAT_PRIORITIES[level], tag, msg);
        }
        if (mLogPath == null || mProcessTag == null) {
            return;
        }
        Date now = new Date();
        String line = mLineTime.format(now) + " " + LEVEL_CHARS.charAt(level) + "/" + tag
                + " [" + Thread.currentThread().getName() + "]: " + msg + "\n";
        try {
            writerFor(now).write(line);
        } catch (IOException e) {
            Log.e("KLog", "write failed", e);
            closeWriter();
        }
    }

    private static String format(String format, Object[] args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format + " " + Arrays.toString(args);
        }
    }

    private Writer writerFor(Date now) throws IOException {
        File file = new File(mLogPath, mProcessTag + "_" + mFileDay.format(now) + FILE_SUFFIX);
        if (mWriter == null || !file.equals(mFile)) {
            closeWriter();
            file.getParentFile().mkdirs();
            mWriter = new BufferedWriter(new FileWriter(file, true));
            mFile = file;
        }
        return mWriter;
    }

    private void closeWriter() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.e("KLog", "close failed", e);
            }
        }
        mWriter = null;
        mFile = null;
    }

    private synchronized void apply(Config c) {
        if (!equal(c.logPath, mLogPath) || !equal(c.processTag, mProcessTag)) {
            closeWriter();
        }
        mLevel = c.level;
        mLogPath = c.logPath;
        mProcessTag = c.processTag;
        mLogcat = c.logcat;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private final class Config implements ILogConfig {
        int level = LEVEL_VERBOSE;
        String logPath;
        String processTag;
        boolean logcat;
        String publicKey;
        long cacheMaxSize;
        int singleLogMaxSize;

        @Override
        public ILogConfig logCacheMaxSiz(long maxSize) {
            cacheMaxSize = maxSize;
            return this;
        }

        @Override
        public ILogConfig singleLogMaxSize(int maxSize) {
            singleLogMaxSize = maxSize;
            return this;
        }

        @Override
        public ILogConfig logLevel(int level) {
            this.level = level;
            return this;
        }

        @Override
        public ILogConfig processTag(String tag) {
            processTag = tag;
            return this;
        }

        @Override
        public ILogConfig logPath(String path) {
            logPath = path;
            return this;
        }

        @Override
        public ILogConfig publicKey(String key) {
            publicKey = key;
            return this;
        }

        @Override
        public ILogConfig logcat(boolean visible) {
            logcat = visible;
            return this;
        }

        @Override
        public void apply() {
            LogService.this.apply(this);
        }
    }
}
