/*
 * Checks a remote text file for a newer app version and, when one is found, walks the user through
 * download and install. startCheck fetches the file on a background thread via down_file, which
 * hands the body to sendMsg. The handler built in the constructor then splits the body into a
 * version and a download address, compares the version against the installed versionName, and
 * shows the update dialog. Pressing update starts an InstallUtils download whose callback drives a
 * single progress notification and, on completion, the install-permission check and installApk.
 * The constructor must run on a thread with a Looper, since the handler and dialogs are bound to
 * it.
 */
package version;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.baoying.R;
import com.sytanix.baoying.UrlConfigs;
import com.sytanix.baoying.utils.InstallUtils;
import com.sytanix.baoying.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLConnection;

public class CheckVersion {

    /**
     * Shared id for the progress notification: onLoading and onFail post under it and onComplete
     * cancels it, so every update replaces the same single entry.
     */
    private final int NotificationID = 100;
    private Handler handler;
    private InstallUtils.DownloadCallBack downloadCallBack;
    Notification notification=null;
    NotificationManager manager;
    NotificationCompat.Builder notificationBuilder=null;
    String id = "com.sytanix.baoying";
    String name = "示例学习平台\"掌上课堂\"";
    /**
     * Assigned after the handler and callback are created; they read it through CheckVersion.this
     * at call time, so it is in place before any message or callback can arrive.
     */
    private Activity context;
    /**
     * Content length reported for the version file by URLConnection, which gives -1 when the
     * server sends none.
     */
    private int fileSize;

    public CheckVersion(final Activity context) {
        // Handler() with no arguments binds to the Looper of the thread running the constructor,
        // so handleMessage, and the dialog it opens, run there rather than on the download thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // 收到版本信息：版本号;下载地址
                        String vermes = msg.getData().getString("ver");
                        Log.e("vermes",vermes);
                        // The body is expected to be the version, a semicolon, then the download
                        // address; for example 2.3.1 followed by a semicolon and an address gives
                        // strarray[0] = 2.3.1 and the trimmed address in strarray[1]. A body
                        // without a semicolon can pass the version check but shows no dialog.
                        String[] strarray = vermes.split(";");
                        if(compareVersion(strarray[0], systemVerName())>0){
                            if(strarray.length>1) {
                                showDialog(strarray[0], strarray[1].trim(), CheckVersion.this.context);
                            }
                        }
                        break;
                }
            }
        };

        downloadCallBack=new InstallUtils.DownloadCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(final String path) {
                // The progress notification is removed before install begins, whether or not
                // install permission turns out to be granted.
                manager.cancel(NotificationID);
                // Installing needs the install-unknown-apps permission; when it is missing, the
                // user is offered the system setting and the install is retried from that
                // setting's callback.
                InstallUtils.checkInstallPermission(CheckVersion.this.context, new InstallUtils.InstallPermissionCallBack() {
                    @Override
                    public void onGranted() {
                        Log.e("xxxxxxxxxxxxxxxxxxxxx","onGranted");
                        installApk(CheckVersion.this.context,path);
                    }

                    @Override
                    public void onDenied() {
                        //弹出弹框提醒用户
                        AlertDialog alertDialog = new AlertDialog.Builder(CheckVersion.this.context)
                                .setTitle("温馨提示")
                                .setMessage("必须授权才能安装APK，请设置允许安装")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        InstallUtils.openInstallPermissionSetting(CheckVersion.this.context, new InstallUtils.InstallPermissionCallBack() {
                                            @Override
                                            public void onGranted() {
                                                installApk(CheckVersion.this.context,path);
                                            }

                                            @Override
                                            public void onDenied() {
                                                Toast.makeText(CheckVersion.this.context,"不允许安装和嗷搞？强制更新就退出应用程序吧！",Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        });
                                    }
                                }).create();
                        alertDialog.show();
                    }
                });


            }

            @Override
            public void onLoading(long total, long current) {
                notification.contentView.setProgressBar(R.id.pb,
                        (int) total, (int) current, false);
                // Computed in long before the cast, so 100 * current cannot overflow int; for
                // example current 512000 of total 2048000 gives 25.
                int count=(int) (100 * current / total);
                Log.e("notification","notification"+count);
                notification.contentView.setTextViewText(R.id.progresscounttv,count + "%");
                // The title shows the bytes received so far through getSize, for example 1536
                // bytes as 1.5K.
                notification.contentView.setTextViewText(R.id.appname,
                        context.getString(com.jylib.R.string.app_name) + "(" + getSize(current) + ")");
                manager.notify(NotificationID, notification);


            }

            @Override
            public void onFail(Exception e) {
                // Failure replaces FLAG_NO_CLEAR with FLAG_AUTO_CANCEL so the entry can now be
                // dismissed, hides the progress bar and shows the failure text.
                notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setInt(R.id.pb, "setVisibility", View.GONE);
                notification.contentView.setTextViewText(R.id.progresscounttv, "下载失败");
                manager.notify(NotificationID, notification);

            }

            @Override
            public void cancle() {
            }
        };
        this.context = context;
        // context.NOTIFICATION_SERVICE is the static Context constant read through an instance.
        manager= (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // From Android O a notification must name an existing channel, so the channel is created
        // before building. Older versions use the compat builder with setOngoing(true), which,
        // like FLAG_NO_CLEAR, keeps the entry from being swiped away during the download.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            NotificationChannel mChannel=new NotificationChannel(id,name,NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(mChannel);
            notification=new Notification.Builder(context).setChannelId(id).setContentText("下载").setSmallIcon(R.mipmap.logo).build();
            notification.flags = android.app.Notification.FLAG_NO_CLEAR;
            // Custom layout holding the progress bar pb and the texts progresscounttv and appname,
            // which onLoading and onFail rewrite.
            notification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notifyprogresslayout);
            // 处理点击操作
            notification.contentIntent = PendingIntent.getActivity(this.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            notificationBuilder=new NotificationCompat.Builder(context).setContentText("下载").setSmallIcon(R.mipmap.logo).setOngoing(true);
            notificationBuilder.setContent(new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notifyprogresslayout));
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this.context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));

            notification = notificationBuilder.build();
        }
    }

    /**
     * Network access is not allowed on the main thread, so the fetch runs on a new thread; any
     * exception thrown there is only printed, and no dialog appears.
     */
    public void startCheck() {
        new Thread() {
            @Override
            public void run() {
                try {
                    down_file("https://update-server.example:8080/update/app/androidupdate.ini");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Formats a byte count with two decimals, rounded half up, using binary thresholds of 1024 and
     * 1048576: 5242880 gives 5.0M, 1536 gives 1.5K and 500 gives 500B.
     */
    private String getSize(long fileLength) {
        String s;
        BigDecimal b;
        double f;
        double f1;
        if (fileLength >= 1024 * 1024) {
            f = (double) fileLength / (double) (1024 * 1024);
            b = new BigDecimal(f);
            f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = f1 + "M";
        } else if (fileLength < 1024 * 1024 && fileLength >= 1024) {
            f =  (double)fileLength/ (double)1024;
            b = new BigDecimal(f);
            f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            s = f1 +"K";
        } else if (fileLength < 1024) {
            s = fileLength + "B";
        } else {
            s = "";
        }
        return s;
    }
    //点击执行安装
    public void installApk(Activity context,String path){
        InstallUtils.installAPK(context, path, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                Toast.makeText(context, "正在安装程序", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads the whole response into memory and passes it on as text decoded with the platform
     * default charset. A failure to get the input stream is reported as a message with what 1
     * instead of being thrown, while URL and connect errors propagate to startCheck.
     */
    public void down_file(String url) throws IOException {
        URL myURL = new URL(url);
        URLConnection conn = myURL.openConnection();
        conn.connect();

        InputStream is;
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
            return;
        }

        this.fileSize = conn.getContentLength();

        if (this.fileSize <= 0){
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        if (is == null) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
        // Copies the stream in 1 KB chunks until read returns -1, and closes it in finally even if
        // a read throws.
        byte[] buf = new byte[1024];
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            for (int n; (n = is.read(buf)) != -1; ) {
                data.write(buf, 0, n);
            }
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
            }
        }

        // make a String that contains data downloaded
        sendMsg(data.toString());
    }
    /**
     * An empty body is dropped, so no dialog is shown; otherwise the text travels under the key
     * ver, which handleMessage reads for what 0.
     */
    private void sendMsg(String str) {
        if (!str.equals("")) {
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("ver", str);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

    }
    /** Compares dotted versions number by number (1.0.10 is newer than 1.0.9); a missing part counts as 0. */
    private static int compareVersion(String a, String b) {
        // Non-digits are stripped from each part and an emptied part counts as 0, so 2.1b equals
        // 2.1 and v3 reads as 3; BigDecimal lets parts of any length compare without overflow.
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i].replaceAll("\\D", "") : "", q = i < y.length ? y[i].replaceAll("\\D", "") : "";
            int d = new BigDecimal(p.isEmpty() ? "0" : p).compareTo(new BigDecimal(q.isEmpty() ? "0" : q));
            if (d != 0) return d;
        }
        return 0;
    }

    /**
     * Returns the installed versionName, or an empty string if the lookup fails; compareVersion
     * reads that as 0, so any remote version with a nonzero part then counts as newer.
     */
    public String systemVerName(){
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return verName;
    }
    /**
     * setCancelable(false) blocks dismissal by the back key or an outside touch; the update button
     * wired here dismisses it itself.
     */
    public void showDialog(String ver,final  String apkURL,final Activity context){
        // 获取对话框对象，要创建Dialog就必须创建AlertDialog.Bulider对象
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        // 必须调用show方法，否则什么也不会显示
        alertDialog.show();
        // 自定义内容的代码
        // 在window中添加自己的布局，否则设置的布局没有作用
        Window window = alertDialog.getWindow();
        // 设置对话框的内容为自定义的布局
        window.setContentView(R.layout.dialog_playnextnode);
        TextView title=(TextView)window.findViewById(R.id.dialog_title);
        title.setText("版本更新提示");
        TextView content=(TextView)window.findViewById(R.id.dialog_content);
        content.setText("有新版本"+ver+"(当前系统版本是"+systemVerName()+")");
        Button btn_confim=(Button)window.findViewById(R.id.btn_confim);
        btn_confim.setText("更新");
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The download is saved to external storage, so read permission is checked first.
                // When it is missing, permission is requested with code 100 and the download does
                // not start; nothing in this class resumes it after the grant.
                boolean hasPerssion = PermissionUtils.isGrantSDCardReadPermission(context);

                if (!hasPerssion) {
                    PermissionUtils.requestSDCardReadPermission(context, 100);
                } else {
                    // downloadCallBack from the constructor receives the progress, completion and
                    // failure events for this download.
                    InstallUtils.with(context)
                            //必须-下载地址
                            .setApkUrl(apkURL)
                            //非必须-下载保存的文件的完整路径
                            .setApkPath(UrlConfigs.APK_SAVE_PATH)
                            //非必须-下载回调
                            .setCallBack(downloadCallBack)
                            //开始下载
                            .startDownload();
                }
            }
        });
    }



}
