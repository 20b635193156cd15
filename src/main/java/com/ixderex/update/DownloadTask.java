/*
 * Downloads the file at the first execute argument into an Apk folder, under app storage on
 * Android N and later or under external storage before that, while a progress dialog tracks it.
 * doInBackground returns null on success and an error text otherwise. onPostExecute runs the
 * installer on null and toasts the text otherwise. installAPK rebuilds the same path by the same
 * version rule, so the two must stay in step.
 */
package com.ixderex.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ixderex.vivancut3pro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private CommonProgressDialog pBar;
    private Activity mActivity;

    public DownloadTask(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    protected String doInBackground(String... params) {
        // Declared outside the try so the finally block can close whatever was opened.
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // response接收返回的内容
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // Is -1 when the server sends no length. In that case no progress is published and the
            // dialog stays indeterminate.
            int fileLength = connection.getContentLength();
            String filePath;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = mActivity.getFilesDir().toString();
            } else {
                filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).toString();
            }
            if (filePath.equals("-1")) {
                Toast.makeText(mActivity, "SD card not mounted", Toast.LENGTH_LONG).show();
                return null;
            }

            File apkDir = new File(filePath + "/Apk");

            if (!apkDir.exists()) {//如果文件夹不存在
                apkDir.mkdirs();//创建文件夹
            }

            // An old copy is deleted and FileOutputStream creates the file again, so every
            // download starts from an empty file.
            File file = new File(apkDir + "/" + UrlDataUtil.apkName);
            if (file.exists())
                file.delete();
            else
                file.createNewFile();

            input = connection.getInputStream();
            // 输出流输出到文件
            output = new FileOutputStream(file);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // After cancel(), onPostExecute is not called by AsyncTask, and the partly written
                // file is left on disk.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // total is a long, so total * 100 cannot overflow. For example, 2048000 bytes of
                // 4096000 gives 204800000 / 4096000 = 50 percent.
                if (fileLength > 0) {
                    // 一个回调,引发进度更新事件,传入的参数就是更新进度
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            // This text becomes the toast shown by onPostExecute.
            return e.toString();
        } finally {
            // 关闭资源
            try {
                // Runs on every return path, including the early HTTP error and a cancel, so both
                // streams are closed and the connection is released.
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    // doinbackground()用来执行下载任务，完成下载工作，他有一个回调onProgressUpdate（）他会在另一线更新中被调用，用来更新进度条
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The dialog stays indeterminate until the
        // first percentage arrives.
        pBar = new CommonProgressDialog(mActivity);
        pBar.setCanceledOnTouchOutside(false);
        pBar.setTitle(mActivity.getString(R.string.show_state66) + "...");
        pBar.setCustomTitle(LayoutInflater.from(mActivity).inflate(R.layout.title_dialog, null));
        pBar.setMessage(mActivity.getString(R.string.show_state66) + "...");
        pBar.setIndeterminate(true);
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setCancelable(true);
        pBar.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        pBar.setIndeterminate(false);
        pBar.setMax(100);
        pBar.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        pBar.dismiss();
        // null means the download finished normally. Any other value is an error text.
        if (result == null) {
            installAPK();
        } else {
            Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
        }
    }

    private void installAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            filePath = mActivity.getFilesDir().toString();

            File fPath = new File(filePath + "/Apk", UrlDataUtil.apkName);
            Uri apkUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", fPath);//在AndroidManifest中的android:authorities值

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI without holding any storage permission of
            // its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before Android N a plain file URI to the external storage copy is passed directly.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Apk",
                    UrlDataUtil.apkName);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mActivity.startActivity(intent);
    }
}
