/*
 * Sends one form-encoded POST through HttpURLConnection and returns the whole response body
 * decoded as UTF-8. It returns null after any failure, including timeouts and error statuses of
 * 400 and above, for which getInputStream throws. The connection is released in finally on both
 * paths.
 */
package tech.talbenor.icoachmon.farmework.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpRequest {
    /**
     * 以表单方式 POST 参数，返回响应内容；请求失败返回 null
     */
    public static String sendPost(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // Connecting and each read give up after 10 s, so an unreachable server yields null
            // instead of blocking the calling thread indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // param is sent as it is, so it must already be encoded key=value pairs joined by &,
            // e.g. czzdsbsbm=DEV102&zllx=0.
            out.write(param.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads 4 KB at a time until the end of the stream, so a body of any length is
            // collected whole.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            MyUtils.print("POST " + url + " 失败：" + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
