/*
 * Picks the log file to write to: a file in mDir named from the prefix plus the year, month, day,
 * hour and minute, replaced when that minute stamp changes, when the file reaches 4 MB, or when it
 * has disappeared from disk. getFile is the entry point; it creates a file when none is set and
 * then runs checkFile, which checks size and clock on separate call-count countdowns so most calls
 * skip the disk and the clock. Every switch goes through createNewFile, which builds the name with
 * getTime and getLogFileName and resets the countdowns. updatePath must be given a non-empty
 * directory and prefix before getFile, or getFile throws.
 */
package com.yy.mobile.util.log.logger.printer.filestrategy;

import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.logger.Utils;

import java.io.File;
import java.util.Calendar;

public class SectionFileStrategy implements IFileStrategy {

    /**
     * Whole-megabyte threshold: a file of more than one megabyte gets its size rechecked every 100
     * calls instead of every 300.
     */
    private static int FILE_SIZE_ONE_M = 1;

    private String mDir;

    private String mFileNamePrefix;

    private String mCurrentFileName;

    private File mCurrentFile;

    /**
     * Year, month (1-12), day, hour and minute behind mCurrentFileName; zeroing slot 0 ensures the
     * next comparison counts as changed.
     */
    private int[] mTimes = new int[5];

    private long mLastRenameTime;

    /**
     * Until this moment, the time check in checkFile returns without building a name.
     */
    private long mNextRenameCheckTime;

    /**
     * The three counters are countdowns in calls: a value of 150 lets 150 calls pass, and the
     * check runs on the 151st.
     */
    private int mCheckTimeAfterTimes = 150;

    private int mCheckFileSizeAfterTimes = 0;

    private int mCheckFileExistAfterTimes = 150;

    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Reuses the single mCalendar field, so each call overwrites its time; the fields follow the
     * default time zone.
     */
    private int[] getTime(long time) {
        int[] currTimes = new int[5];
        mCalendar.setTimeInMillis(time);
        currTimes[0] = mCalendar.get(Calendar.YEAR);
        currTimes[1] = mCalendar.get(Calendar.MONTH) + 1; // 0-11
        currTimes[2] = mCalendar.get(Calendar.DAY_OF_MONTH);
        currTimes[3] = mCalendar.get(Calendar.HOUR_OF_DAY);
        currTimes[4] = mCalendar.get(Calendar.MINUTE);

        return currTimes;
    }

    /**
     * Returns the name unchanged unless there is no name yet or any of the five fields differs; on
     * a change it stores currTimes as mTimes.
     */
    private String getLogFileName(int[] currTimes) {
        boolean isChanged = false;
        if (StringUtils.isEmpty(mCurrentFileName)) {
            isChanged = true;
        }
        if (!isChanged) {
            if (currTimes[0] != mTimes[0]) {
                isChanged = true;
            }

            if (currTimes[1] != mTimes[1]) {
                isChanged = true;
            }

            if (currTimes[2] != mTimes[2]) {
                isChanged = true;
            }

            if (currTimes[3] != mTimes[3]) {
                isChanged = true;
            }

            if (currTimes[4] != mTimes[4]) {
                isChanged = true;
            }
        }
        if (isChanged) {
            mTimes = currTimes;
            StringBuilder buffer = new StringBuilder();

            // Each field after the year gets a leading zero below 10: month 3 becomes "_03" and
            // minute 12 stays "_12".
            buffer.append(mFileNamePrefix + "_" + mTimes[0]);
            if (mTimes[1] > 9) {
                buffer.append("_");
                buffer.append(mTimes[1]);
            } else {
                buffer.append("_0");
                buffer.append(mTimes[1]);
            }

            if (mTimes[2] > 9) {
                buffer.append("_");
                buffer.append(mTimes[2]);
            } else {
                buffer.append("_0");
                buffer.append(mTimes[2]);
            }

            if (mTimes[3] > 9) {
                buffer.append("_");
                buffer.append(mTimes[3]);
            } else {
                buffer.append("_0");
                buffer.append(mTimes[3]);
            }

            if (mTimes[4] > 9) {
                buffer.append("_");
                buffer.append(mTimes[4]);
            } else {
                buffer.append("_0");
                buffer.append(mTimes[4]);
            }
            buffer.append(".txt");

            return buffer.toString();

        }

        return mCurrentFileName;
    }

    @Override
    public void updatePath(String dir, String fileNamePrefix) {
        // Only a different directory or prefix drops the current file, so repeating the same
        // values keeps writing to it.
        if (!Utils.equal(dir, mDir) || !Utils.equal(fileNamePrefix, mFileNamePrefix)) {
            mCurrentFileName = null;
            mCurrentFile = null;
            mDir = dir;
            mFileNamePrefix = fileNamePrefix;
            mTimes[0] = 0;
        }

    }

    @Override
    public File getFile() {
        if (mCurrentFile != null) {
            if (mCheckFileExistAfterTimes > 0) {
                mCheckFileExistAfterTimes--;
            } else {
                // Losing the file clears the name and mTimes so the code below recreates it under
                // a fresh name.
                if (!mCurrentFile.exists()) {
                    mCheckFileExistAfterTimes = 150;
                    mCurrentFileName = null;
                    mCurrentFile = null;
                    mTimes[0] = 0;
                }
            }
        }

        if (mCurrentFile == null) {
            if (Utils.isEmpty(mDir) || Utils.isEmpty(mFileNamePrefix)) {
                throw new RuntimeException("SectionFileStrategylogDir and logName must be not empty!");
            }
            createNewFile();
        }

        checkFile();

        return mCurrentFile;
    }

    private void checkFile() {
        boolean needCheckTime = true;// 真表示还需要按时间检查
        // Size is read only when the countdown reaches zero; 2.5 MB shifts to 2, which is over 1,
        // so the next size check comes after 100 calls.
        if (mCheckFileSizeAfterTimes <= 0) {
            // 按文件大小判断，文件太大就重新生成
            long fileSizeM = (mCurrentFile.length() >>> 20);// 右移20位相当于除以1024*1024
            if (fileSizeM >= 4) {
                createNewFile();
                needCheckTime = false;// 已重新生成文件，不必再检查时间
            } else if (fileSizeM > FILE_SIZE_ONE_M) {
                mCheckFileSizeAfterTimes = 100;// 多于一兆，检查频率提高
            } else {
                mCheckFileSizeAfterTimes = 300;// 调整检查频率
            }
        } else {
            mCheckFileSizeAfterTimes--;
        }
        if (!needCheckTime) {
            return;
        }
        if (mCheckTimeAfterTimes > 0) {
            mCheckTimeAfterTimes--;
            return;
        }

        long currTime = System.currentTimeMillis();
        // Inside the window from the last rename to the next check time no new name can be due; a
        // clock set back before mLastRenameTime falls through and triggers a check.
        if (currTime >= 0 && currTime >= mLastRenameTime && currTime <= mNextRenameCheckTime) {
            return;
        }

        // The file changes only if the minute stamp differs; if it does not, mCheckTimeAfterTimes
        // stays at 0 and the clock is checked again on the next call.
        createNewFile();

    }

    @Override
    public File createNewFileForce() {
        createNewFile(true);
        return mCurrentFile;
    }

    private boolean createNewFile() {
        return createNewFile(false);
    }

    private boolean createNewFile(boolean isForce) {
        long currTime = System.currentTimeMillis();
        // 这个已经检查过是否变化了，所以只管改名就好
        boolean isSuccess = createNewFile(getLogFileName(getTime(currTime)), isForce);
        if (isSuccess) {
            mLastRenameTime = currTime;
            // A rename at minute 45 puts the next clock check 16 minutes later, at roughly one
            // minute past the next hour.
            if ((61 - mTimes[4]) > 0) {
                mNextRenameCheckTime = mLastRenameTime + (61 - mTimes[4]) * 60 * 1000;
            } else {
                mNextRenameCheckTime = mLastRenameTime + 30 * 60 * 1000;
            }
            mCheckTimeAfterTimes = 150;
        }
        return isSuccess;
    }

    /**
     * An unchanged name without force returns false and leaves all state alone; with force the
     * same file is reopened.
     */
    private boolean createNewFile(String name, boolean isForceChange) {
        if (Utils.equal(name, mCurrentFileName) && !isForceChange) {
            return false;
        }
        mCurrentFileName = name;
        mCurrentFile = new File(mDir, mCurrentFileName);
        Utils.ensureFileExist(mCurrentFile);
        // Zero makes the next checkFile measure the new file's size at once.
        mCheckFileSizeAfterTimes = 0;
        mCheckFileExistAfterTimes = 150;
        return true;
    }

}
