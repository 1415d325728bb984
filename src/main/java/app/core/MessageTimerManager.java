/*
 * Tracks one MsgTimeoutTimer per message ID in a concurrent map: add creates the timer and remove
 * cancels it. Each timer gets this manager as its remover and the client it works with. Every
 * change is logged through the client's logger under the MessageTimer tag.
 */
package app.core;

import com.heytap.connect.TapConnection;
import com.heytap.connect.message.timeout.MsgTimeoutTimer;

import io.netty.util.internal.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MessageTimerManager implements MessageRemovable {
    public final TapConnection client;
    public final ConcurrentHashMap<String, MsgTimeoutTimer> timers;

    public MessageTimerManager(TapConnection client) {
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
        this.timers = new ConcurrentHashMap<>();
    }

    public boolean contains(String msgId) {
        Intrinsics.checkNotNullParameter(msgId, "msgId");
        // An empty ID always reports false without touching the map.
        return msgId.length() != 0 && this.timers.containsKey(msgId);
    }

    public final void log(String message) {
        DnsLogger.log(this.client.getLogger(), "MessageTimer", message);
    }

    @Override
    public void remove(String msgId) {
        Intrinsics.checkNotNullParameter(msgId, "msgId");
        if (StringUtil.isNullOrEmpty(msgId)) {
            return;
        }
        // Removing an ID that is not tracked changes nothing, but the log line is still written.
        MsgTimeoutTimer remove = this.timers.remove(msgId);
        if (remove != null) {
            remove.cancel();
        }
        log("从发送消息管理器移除消息，messageID=" + msgId);
    }

    public void add(Message message) {
        if (message == null) {
            return;
        }
        ConcurrentHashMap<String, MsgTimeoutTimer> concurrentHashMap = this.timers;
        String messageId = message.getMessageId();
        // A duplicate ID keeps its existing timer, so adding the same message again does not
        // replace or restart it; the log line is still written.
        if (!concurrentHashMap.containsKey(messageId)) {
            concurrentHashMap.put(messageId, new MsgTimeoutTimer(this.client, this, message));
        }
        log("添加消息超发送超时管理器，message= " + messageId);
    }
}
