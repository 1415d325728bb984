/*
 * Collects notification settings in a mutable Builder of public fields and hands them to
 * NotificationAssembler to produce the platform Notification. The Builder starts from a fresh
 * Notification stamped with the current time. It keeps defaults for priority, visibility, color
 * and related flags.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

public abstract class NotificationCompatHelper {
    public abstract static class BubbleHelper{
        /**
         * Always returns null, whatever argument it is given.
         */
        public static Notification.BubbleMetadata getBubbleMetadata(BubbleHelper notification){
            return null;
        }
    }

    public abstract static class Style {
    }

    public static Bundle getExtras(Notification notification) {
        // Returns the notification's own extras Bundle, so changes made to it show on the
        // notification.
        return notification.extras;
    }

    public static class Builder{
        public boolean colorized;
        public String category;
        public Bundle extras;
        public Notification publicVersion;
        public RemoteViews contentView;
        public RemoteViews bigContentView;
        public RemoteViews headsUpContentView;
        public String shortcutId;
        public long timeout;
        public boolean silent;
        public Icon smallIcon;
        public CharSequence title;
        public CharSequence text;
        public PendingIntent contentIntent;
        public PendingIntent fullScreenIntent;
        public RemoteViews tickerView;
        public Bitmap largeIcon;
        public CharSequence contentInfo;
        public int number;
        public boolean usesChronometer;
        public CharSequence subText;
        public CharSequence tickerText;
        public CharSequence[] remoteInputHistory;
        public int progressMax;
        public int progress;
        public boolean progressIndeterminate;
        public String groupKey;
        public boolean groupSummary;
        public String sortKey;
        public boolean colorizedSet;
        public ArrayList actions = new ArrayList();
        public ArrayList people = new ArrayList();
        public ArrayList invisibleActions = new ArrayList();
        /**
         * Defaults: the time is shown, local-only is off, and color, visibility, badge icon, group
         * alert and foreground service behavior are all zero.
         */
        public boolean showWhen = true;
        public boolean localOnly = false;
        public int color = 0;
        public int visibility = 0;
        public int badgeIconType = 0;
        public int groupAlertBehavior = 0;
        public int foregroundServiceBehavior = 0;
        public Notification notification;
        public Context context;
        public String channelId;
        public int priority;
        public ArrayList remoteInputs;
        public boolean showWhenDefault;

        public Builder(Context context) {
            // Leaves the channel unset; setChannelId can fill it in later.
            this(context, (String) null);
        }

        public Builder(Context context, String channelId) {
            super();

            Notification notification = new Notification();
            this.notification = notification;
            this.context = context;
            this.channelId = channelId;

            notification.when = System.currentTimeMillis();
            // The stream type starts at -1 and remoteInputs as an empty list. The when field is
            // stamped at construction, not at build time.
            this.notification.audioStreamType = -1;
            this.priority = 0;
            this.remoteInputs = new ArrayList();
            this.showWhenDefault = true;
        }

        public Notification build() {
            // Each call creates a new NotificationAssembler over this builder, so the result
            // reflects the fields as they stand at call time.
            return new NotificationAssembler(this).build();
        }

        public Bundle getExtras() {
            // The Bundle is created on first request, and later calls return the same one so
            // callers can fill it in place.
            if (this.extras == null) {
                this.extras = new Bundle();
            }
            return this.extras;
        }

        public Builder setChannelId(String channelId) {
            // Returns this so setters can be chained.
            this.channelId = channelId;
            return this;
        }
    }
}
