/*
 * Consumes entries from the owner's queue forever, blocking in take until one arrives, and writes
 * each one while holding FeedbackLogger.LOCK, so the append never overlaps other code that holds
 * the same lock.
 */
package app.core;

import com.customer.feedback.sdk.util.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Takes queued log entries and appends each one to the log file of its day.
public final class LogUpdaterTask implements Runnable {
    public final FeedbackLogger owner;

    public LogUpdaterTask(FeedbackLogger logger) {
        this.owner = logger;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                LogEntry entry = (LogEntry) owner.queue.take();
                synchronized (FeedbackLogger.LOCK) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(entry.getContent());
                    sb.append("\n");
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // Day names use GMT+8, so an entry stamped 23:30 UTC lands in the next day's
                    // file.
                    format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    LogFileWriter.append(sb.toString(), owner.logPath,
                            format.format(new Date(entry.timestamp)));
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes on taking entries.
                LogUtil.e("FbLogUpdater", "exceptionInfo：" + e);
            }
        }
    }
}
