/*
 * Downloads a plugin APK over HTTP into a fixed file under the app's storage directory and starts
 * installing it when the download succeeds. download builds the target path, then runs a
 * DownloadTask off the main thread. The task picks a proxy on mobile networks, retries once at the
 * Location of a 301 or 302 response and copies the body to the file. It then reports to the
 * PayCallback on the main thread before calling ApkInstaller.installApk. The proxy is stored on
 * the outer downloader, so it carries over to later tasks from the same instance.
 */
package com.baidu.platformsdk.wxpay.install;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.baidu.platformsdk.wxpay.PayCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class ApkDownloader
{
  Context context;
  private int connectTimeout = 30000;
  private int readTimeout = 30000;
  /**
   * Only configureProxy assigns this, and only with a non-null value, so once set it stays for
   * later downloads from this instance.
   */
  Proxy proxy = null;

  /**
   * Creates <storage>/com.baidu.gamesdk/wxpay one level at a time with mkdir, so the storage root
   * must already exist; every download targets the same file name.
   */
  public String getApkFilePath()
  {
    File wxpayPluginDir = new File(ApkInstaller.getStorageDir(this.context) + File.separator + "com.baidu.gamesdk");

    if (!wxpayPluginDir.exists())
      wxpayPluginDir.mkdir();
    File wxpayDir = new File(wxpayPluginDir.getAbsolutePath() + File.separator + "wxpay");

    if (!wxpayDir.exists()) {
      wxpayDir.mkdir();
    }

    return wxpayDir.getAbsolutePath() + File.separator + "bdpwxpayplugin.apk";
  }

  public ApkDownloader(Context context) {
    this.context = context;
  }

  public void download(String url, final PayCallback callback) {
    String filePath = getApkFilePath();
    DownloadTask task = new DownloadTask(this.context, url, filePath, callback);

    // From API 11, execute runs tasks serially, so the thread pool executor lets this download run
    // alongside other tasks.
    if (Build.VERSION.SDK_INT >= 11)
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    else
      task.execute(new Void[0]);
  }

  private static class DownloadResult
  {
    /**
     * Starts false and becomes true only after the whole body has been written and both streams
     * closed.
     */
    boolean success;
    String errorMessage;
  }

  private class DownloadTask extends AsyncTask<Void, Void, ApkDownloader.DownloadResult>
  {
    private String url;
    private String filePath;
    private Context context;
    private PayCallback callback;

    public DownloadTask(Context context, String url, String filePath, PayCallback callback)
    {
      this.context = context;
      this.url = url;
      this.filePath = filePath;
      this.callback = callback;
    }

    // Uses the system's default proxy when on a mobile network
    private void configureProxy() {
      ConnectivityManager connManager = (ConnectivityManager)ApkDownloader.this.context.getSystemService("connectivity");
      NetworkInfo info = connManager.getActiveNetworkInfo();
      if ((info == null) || (!info.isAvailable())) {
        return;
      }
      // Type 0 is the mobile connection type; other networks leave the stored proxy unchanged.
      if (info.getType() == 0) {
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        if (host != null) {
          InetSocketAddress address = new InetSocketAddress(host, port);
          ApkDownloader.this.proxy = new Proxy(Proxy.Type.HTTP, address);
        }
      }
    }
    @Override
    protected ApkDownloader.DownloadResult doInBackground(Void[] params) {
      // Without a callback nothing is downloaded and null is returned; onPostExecute returns early
      // before reading the result.
      if (this.callback == null) {
        return null;
      }
      ApkDownloader.DownloadResult result = new ApkDownloader.DownloadResult();
      result.success = false;

      configureProxy();
      try
      {
        URL mUrl = new URL(this.url);
        HttpURLConnection conn = null;
        if (ApkDownloader.this.proxy != null) {
          conn = (HttpURLConnection)mUrl.openConnection(ApkDownloader.this.proxy);
        } else {
          conn = (HttpURLConnection)mUrl.openConnection();
        }
        conn.setConnectTimeout(ApkDownloader.this.connectTimeout);
        conn.setReadTimeout(ApkDownloader.this.readTimeout);
        conn.setInstanceFollowRedirects(true);
        conn.connect();

        InputStream is = conn.getInputStream();

        // The redirect target is opened directly, without the proxy or the timeouts set above.
        if ((conn.getResponseCode() == 301) || (conn.getResponseCode() == 302)) {
          String location = conn.getHeaderField("Location");
          if (location != null) {
            mUrl = new URL(location);
            conn = (HttpURLConnection)mUrl.openConnection();
            conn.connect();
            is = conn.getInputStream();
          }
        }

        File file = new File(this.filePath);
        // Any earlier copy is deleted first, so the file holds only this download's bytes.
        if (file.exists()) {
          file.delete();
        }
        file.createNewFile();

        FileOutputStream out = new FileOutputStream(file);

        byte[] buffer = new byte[1024];
        int readCount = 0;

        // The copy ends when read returns -1 at end of stream.
        while ((readCount = is.read(buffer)) > 0) {
          out.write(buffer, 0, readCount);
        }
        out.close();
        is.close();
        result.success = true;
      } catch (IOException e) {
        e.printStackTrace();
        result.errorMessage = e.getMessage();
      }

      return result;
    }
    @Override
    protected void onPostExecute(ApkDownloader.DownloadResult result) {
      super.onPostExecute(result);
      if (this.callback == null) {
        return;
      }
      // Code 0 reports success and 1 failure; errorMessage is null on success.
      if (!result.success)
        this.callback.onResult(1, result.errorMessage);
      else
        this.callback.onResult(0, result.errorMessage);
      // Installation starts only after the callback has been told of success.
      if (result.success)
        ApkInstaller.installApk(this.context, this.filePath);
    }
  }
}
