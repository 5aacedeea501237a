/*
 * Shows an app-update prompt and, once confirmed, downloads the package on a background thread
 * into a folder on external storage, then hands it to the system installer. The constructor stores
 * the update settings. onCreate inflates the layout, and initViews wires the two buttons and fills
 * the message through refreshContent. The OK button runs startDownload, whose worker thread writes
 * the file and posts to progressHandler: message 1 copies the shared progress field into the bar,
 * and message 2 calls installApk on the handler's thread. In forced mode (forceUpdate 1) the
 * cancel button and message area are hidden and the back key is intercepted.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateDialog extends Dialog {
    private TextView tvMessage;
    private TextView btnCancel, btnOk;
    private View layoutMessage;
    private ProgressBar progressBar;
    private Context context;
    private String downloadDir;
    private String downloadUrl;
    private String fileName;

    /**
     * Value 1 means a forced update, which hides cancel and intercepts back; any other value
     * leaves the cancel button in place.
     */
    private int forceUpdate;

    /**
     * Percentage written by the download thread and read by progressHandler; it travels only
     * through this field, not inside the message.
     */
    private int progress;
    private String updateDesc;
    /**
     * Set by the first back press in forced mode, so the next press while it is still true ends
     * the process; exitHandler clears it when it handles a message.
     */
    private boolean exitPending = false;
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            exitPending = false;
        }
    };

    /**
     * Only stores the arguments; the views are looked up in onCreate, so refreshContent cannot run
     * before the dialog has been created.
     */
    public UpdateDialog(@NonNull Context context, int forceUpdate, String updateDesc, String downloadUrl, String fileName) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.forceUpdate = forceUpdate;
        this.downloadUrl = downloadUrl;
        this.fileName = fileName;
        this.updateDesc = updateDesc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initViews();
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.update_dialog_progress);
        progressBar.setProgress(0);
        btnCancel = (TextView) findViewById(R.id.update_dialog_message_cancel);
        btnOk = (TextView) findViewById(R.id.update_dialog_message_ok);
        layoutMessage = findViewById(R.id.update_dialog_message_view);
        tvMessage = (TextView) findViewById(R.id.update_dialog_message);
        btnCancel.setOnClickListener(clickListener);
        btnOk.setOnClickListener(clickListener);
        refreshContent();
    }

    /**
     * Hides the cancel button and message layout when forced but never shows them again. A null or
     * empty description falls back to a fixed default text.
     */
    public void refreshContent() {
        if (forceUpdate == 1) {
            btnCancel.setVisibility(View.GONE);
            layoutMessage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(updateDesc) && updateDesc != null) {
            tvMessage.setText(updateDesc);
        } else {
            tvMessage.setText("修复已知bug");
        }
    }

    /**
     * Calls show() only while the dialog is not already visible, so repeated calls leave a single
     * dialog on screen.
     */
    public void showIfNeeded() {
        if (!isShowing()) {
            show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        //如果是强制更新，拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && forceUpdate == 1) {
            if (!exitPending) {
                exitPending = true;
                ToastUtils.showToast("再按一次退出应用程序");
                return false;
            } else {
                System.exit(0);
                return true;
            }
        }
        return false;
    }

    /**
     * cancelled is checked on each loop turn of the download; downloadThread is kept so the click
     * handler can tell whether a download is still running.
     */
    private boolean cancelled = false;
    private Thread downloadThread;

    private void startDownload() {
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // When external storage is not mounted, nothing is downloaded and no message
                    // is posted, so the bar stays at 0.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdpath = Environment.getExternalStorageDirectory() + "/";
                        downloadDir = sdpath + "jikedownload";
                        File file = new File(downloadDir);
                        if (!file.exists()) {
                            file.mkdir();
                        }

                        File apkFile = new File(downloadDir, fileName);
                        // A fileName that resolves outside the download folder, for example one
                        // containing "../", makes the thread return before any network access.
                        if (!isInsideDir(file, apkFile)) {
                            return;
                        }

                        URL url = new URL(downloadUrl);

                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        // Total size from the response, used as the denominator of the percentage.
                        int length = conn.getContentLength();

                        FileOutputStream fos = new FileOutputStream(apkFile);

                        int count = 0;
                        byte buf[] = new byte[1024];

                        while (!cancelled) {
                            int numRead = is.read(buf);
                            count += numRead;

                            // For example, 512000 of 1024000 bytes gives 0.5 * 100 = 50.
                            progress = (int) (((float) count / length) * 100);
                            progressHandler.sendEmptyMessage(1);
                            //下载完毕，通知安装
                            if (numRead < 0) {
                                progressHandler.sendEmptyMessage(2);
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        }

                        fos.close();
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        downloadThread.start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.update_dialog_message_ok) {
                // A tap while a download still runs starts no second one into the same file.
                if (downloadThread == null || !downloadThread.isAlive()) {
                    startDownload();
                }
            } else if (v.getId() == R.id.update_dialog_message_cancel) {
                dismiss();
            }
        }
    };

    /**
     * Runs on the thread whose looper it was created with, so view updates and the install intent
     * happen there rather than on the download thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
            }
        }
    };

    protected void installApk() {
        File apkfile = new File(downloadDir, fileName);
        if (!apkfile.exists() || !isInsideDir(new File(downloadDir), apkfile)) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uriForFile = FileProvider.getUriForFile(context, "com.example.admin.zm", apkfile);
            i.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    /**
     * Compares canonical paths so ".." segments and symbolic links are resolved before the prefix
     * test. The trailing separator keeps "/x/jikedownload2/a" from matching the base
     * "/x/jikedownload/". An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
