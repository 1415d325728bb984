/*
 * Supplies the same fixed MQTT message each time it is invoked.
 */
package com.heytap.connect

import com.heytap.push.codec.mqtt.MqttMessage

class SendMessageSupplier(val message : MqttMessage) : ()->MqttMessage {
    override fun invoke(): MqttMessage {
       return message
    }
}
