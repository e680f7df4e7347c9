/*
 * Sends one HTTP POST on a thread of its own and reports the outcome to the Observable's
 * observers. The caller builds it with a URL and field names. It then sets either params, matched
 * to names by position, or a Packable payload, which wins when both are set, and calls execute.
 * send builds the body, posts it with 10-second timeouts, reads the whole response and delivers
 * either the text or a Failure.
 */
package com.obvivex.analyticssdk.net;

import com.obvivex.analyticssdk.data.ConfigRegistry;
import com.obvivex.analyticssdk.data.Packable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Observable;

/**
 * One POST to the collector on its own thread: named form parameters, or a packed payload. Its
 * observers get the response text, or a Failure (HTTP code, or -1 when the server cannot be
 * reached).
 */
public class AsyncRequest extends Observable {
  private final String url;
  private final String[] names;
  /**
   * Starts empty, so a form request whose params were never set posts an empty body instead of
   * failing on a null array.
   */
  private String[] params = new String[0];
  private Packable payload;

  AsyncRequest(String url, String... names) {
    this.url = url;
    this.names = names;
  }

  public void setParams(String... params) {
    this.params = params;
  }

  public void setPayload(Packable payload) {
    this.payload = payload;
  }

  /**
   * Returns at once, and observers are notified on the new thread, not on the caller's.
   */
  public void execute() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        send();
      }
    }, "AnalyticsRequest").start();
  }

  private void send() {
    Object result;
    try {
      if (url == null) {
        throw new IllegalStateException("collector url not set");
      }
      byte[] body;
      String type;
      if (payload != null) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(payload.getSerializedSize());
        payload.writeTo(new ConfigRegistry(bos));
        body = bos.toByteArray();
        type = "application/octet-stream";
      } else {
        StringBuilder sb = new StringBuilder();
        // Pairs stop at the shorter array and a null param sends an empty value: names {a,b,c}
        // with params {"x y", null} give a=x+y&b=.
        for (int i = 0; i < params.length && i < names.length; i++) {
          if (i > 0) sb.append('&');
          sb.append(names[i]).append('=')
              .append(URLEncoder.encode(params[i] == null ? "" : params[i], "UTF-8"));
        }
        body = sb.toString().getBytes(StandardCharsets.UTF_8);
        type = "application/x-www-form-urlencoded";
      }
      HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(10000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", type);
      OutputStream os = conn.getOutputStream();
      os.write(body);
      os.close();
      int code = conn.getResponseCode();
      // Codes of 400 and up carry their body on the error stream, which can be null, and text then
      // stays empty.
      InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
      String text = "";
      if (is != null) {
        ByteArrayOutputStream res = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = is.read(buf)) != -1; ) {
          res.write(buf, 0, n);
        }
        is.close();
        text = res.toString("UTF-8");
      }
      conn.disconnect();
      // Only 200 counts as success; any other code, 204 or 302 included, becomes a Failure
      // carrying the body.
      result = code == HttpURLConnection.HTTP_OK ? text : new Failure(code, text);
    } catch (Exception e) {
      // Every exception, a null URL included, ends here as code -1; a null message becomes the
      // text "null".
      result = new Failure(-1, String.valueOf(e.getMessage()));
    }
    // Without setChanged, notifyObservers delivers nothing.
    setChanged();
    notifyObservers(result);
  }

  /** What observers get when the request did not succeed. */
  public static class Failure {
    public final int code;
    public final String message;

    Failure(int code, String message) {
      this.code = code;
      this.message = message;
    }
  }
}
