/*
 * Stand-in for the iCoachMon backend, which is not in this repository and is not reachable here.
 * An HTTP server on 127.0.0.1 that answers the two paths the app posts to, from the data in
 * stubs/backend-data.json. The app reaches it through the JVM's proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so the fixed address in the code is never called.
 * A good brake or release is published as the vehicle's new sczt on ICOACHMON_VEHDATA through the
 * MQTT broker (system property mqtt.host, default tcp://127.0.0.1:1883).
 */

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.talbenor.icoachmon.farmework.utils.MD5Util;

public class BackendStub {
    static final String BROKER = System.getProperty("mqtt.host", "tcp://127.0.0.1:1883");
    private static final String SALT = "SALT_PLACEHOLDER";

    private final HttpServer server;
    private final JSONObject data = data();
    /** Every request served: its path, a space and its form body. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    static JSONObject data() {
        try {
            return JSONObject.parseObject(new String(Files.readAllBytes(new File("stubs/backend-data.json").toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server on 127.0.0.1 at the port (0: any free port). */
    public BackendStub(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + form);
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JSONObject res = path.equals("/icoachmon/init/getVehsByXlcdddh") ? vehs(params)
                : path.equals("/icoachmon/brake/dobrake") ? brake(params) : null;
        byte[] body = (res == null ? "not found" : res.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(res == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject vehs(Map<String, String> p) {
        String xlcdddh = p.get("xlcdddh");
        if (!MD5Util.MD5(xlcdddh + SALT).equals(p.get("jyw"))) {
            return refuse("校验失败");
        }
        JSONObject point = point(xlcdddh);
        if (point == null) {
            return refuse("训练场不存在：" + xlcdddh);
        }
        JSONObject res = new JSONObject();
        res.put("success", true);
        res.put("vehs", point.getJSONArray("vehs"));
        res.put("hycls", point.getJSONArray("hycls"));
        res.put("hzsjs", point.getJSONObject("hzsjs"));
        return res;
    }

    private JSONObject brake(Map<String, String> p) {
        String token = p.get("appToken"), czzdsbsbm = p.get("czzdsbsbm"), zllx = p.get("zllx");
        if (!MD5Util.MD5(token + SALT + czzdsbsbm).equals(p.get("jyw"))) {
            return refuse("校验失败");
        }
        if (!data.getString("appToken").equals(token)) {
            return refuse("登录已失效，请重新登录");
        }
        if (!deviceKnown(czzdsbsbm)) {
            return refuse("设备不存在：" + czzdsbsbm);
        }
        if (!"0".equals(zllx) && !"1".equals(zllx)) {
            return refuse("指令类型错误");
        }
        JSONObject state = new JSONObject();
        state.put("czzdsbsbm", czzdsbsbm);
        state.put("sczt", zllx);
        try {
            publish("ICOACHMON_VEHDATA", state.toJSONString());
        } catch (Exception e) {
            return refuse("指令下发失败：" + e);
        }
        JSONObject res = new JSONObject();
        res.put("success", true);
        return res;
    }

    /** Publishes one message on the broker. */
    static void publish(String topic, String payload) throws Exception {
        MqttClient client = new MqttClient(BROKER, "backend-stub-" + System.nanoTime(), new MemoryPersistence());
        client.connect();
        client.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        client.disconnect();
        client.close();
    }

    private JSONObject point(String xlcdddh) {
        for (Object o : data.getJSONArray("points")) {
            if (((JSONObject) o).getString("xlcdddh").equals(xlcdddh)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private boolean deviceKnown(String czzdsbsbm) {
        for (Object o : data.getJSONArray("points")) {
            for (Object v : ((JSONObject) o).getJSONArray("vehs")) {
                if (((JSONObject) v).getString("czzdsbsbm").equals(czzdsbsbm)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject refuse(String msg) {
        JSONObject res = new JSONObject();
        res.put("success", false);
        res.put("msg", msg);
        return res;
    }
}
