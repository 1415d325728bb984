/*
 * Turns an Intent into messages by reading its type extra and offering the intent to every parser
 * in ParserRegistry, collecting each non-null result.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageParser implements IntentMessageParser {
    public static List getMessageByIntent(Context context, Intent intent) {
        int type;
        if (intent == null) {
            return null;
        }
        try {
            // Any exception while reading or parsing the type extra falls back to type 4096.
            type = Integer.parseInt(com.heytap.mcssdk.utils.b.d(intent.getStringExtra("type")));
        } catch (Exception e) {
            com.heytap.mcssdk.utils.d.e("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
            type = 4096;
        }
        com.heytap.mcssdk.utils.d.b("MessageParser--getMessageByIntent--type:" + type);
        ArrayList arrayList = new ArrayList();
        // Null parsers and null results are skipped, so the list can be empty; null comes back
        // only for a null intent.
        List<IntentMessageParser> parsers = (List<IntentMessageParser>) ParserRegistry.getInstance().getParsers();
        for (IntentMessageParser parser : parsers) {
            if (parser != null) {
                com.heytap.msp.push.mode.a_2 message = parser.parseMessage(context, type, intent);
                if (message != null) {
                    arrayList.add(message);
                }
            }
        }
        return arrayList;
    }
}
