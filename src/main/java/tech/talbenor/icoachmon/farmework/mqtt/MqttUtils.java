/*
 * Wraps one Paho MQTT client for a single topic. The constructor only stores the broker address,
 * credentials, topic and callback. connectMqtt builds the client on first use, then connects and
 * subscribes, and disconnectMqtt closes it when it is connected. Neither method throws: each
 * failure is logged with the topic, so callers cannot tell whether a connect worked.
 */
package tech.talbenor.icoachmon.farmework.mqtt;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import tech.talbenor.icoachmon.farmework.utils.MyUtils;

/**
 * 连接 MQTT 服务并订阅一个主题；失败只记录日志
 */
public class MqttUtils {
    private String host;
    private String clientId;
    private String username;
    private String password;
    private String topic;
    private MqttCallback callback;
    private MqttClient client;

    public MqttUtils(String host, String clientId, String username, String password, String topic, MqttCallback callback) {
        this.host = host;
        this.clientId = clientId;
        this.username = username;
        this.password = password;
        this.topic = topic;
        this.callback = callback;
    }

    public void connectMqtt() {
        try {
            // The client is created only on the first call, and later calls reuse it with the same
            // client id and in-memory persistence.
            if (client == null) {
                client = new MqttClient(host, clientId, new MemoryPersistence());
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // With a clean session the broker keeps no subscription across connections, which is
            // why subscribe follows every connect.
            options.setCleanSession(true);
            options.setUserName(username);
            // A null password throws NullPointerException here and ends up as a logged connect
            // failure.
            options.setPassword(password.toCharArray());
            client.setCallback(callback);
            client.connect(options);
            client.subscribe(topic);
            MyUtils.print(topic + "订阅成功");
        } catch (Exception e) {
            MyUtils.print(topic + "连接失败：" + e);
        }
    }

    public void disconnectMqtt() {
        try {
            // Calling this before any connect, or after a failed one, does nothing instead of
            // logging an error.
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (Exception e) {
            MyUtils.print(topic + "断开失败：" + e);
        }
    }
}
