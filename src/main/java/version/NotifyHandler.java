/*
 * Renders download progress in a notification from status codes sent by a polling thread, and
 * launches the installer on success. The downloader stores bytes received and total length through
 * the setters, and handleMessage reads both for each message. localFilePath must be set before the
 * success code arrives. On failure or success, a registered view, if there is one, is re-enabled.
 */
package version;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.sytanix.baoying.R;

import java.io.File;
import java.math.BigDecimal;

@SuppressLint("HandlerLeak")
public class NotifyHandler extends Handler {
	private Context mContext;
	Notification notification;
	NotificationManager manager;
	/**
	 * The same id is used for every update, so each notify replaces the single entry and cancel
	 * removes it.
	 */
	private final int NotificationID = 100;
	private int downloadFileLength;// 已下载的文件长度
	private int filelength;// 文件的总长度
	public String localFilePath;
	private View view;

	public NotifyHandler(Context pContext) {
		mContext = pContext;
		notification = new Notification(R.mipmap.logo,
				 "下载", System.currentTimeMillis());
		manager = (NotificationManager) mContext
				.getSystemService(mContext.NOTIFICATION_SERVICE);
		// FLAG_NO_CLEAR keeps the entry from being swiped away while progress is shown; failure
		// switches it to FLAG_AUTO_CANCEL.
		notification.flags = android.app.Notification.FLAG_NO_CLEAR;
		notification.contentView = new RemoteViews(mContext
				.getApplicationContext().getPackageName(),
				R.layout.notifyprogresslayout);
		// 处理点击操作
		notification.contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);

	}

	public String getLocalFilePath() {
		return localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		Log.e("xxxxxxxxxxxxxxxxxxxxxx", localFilePath);
		this.localFilePath = localFilePath;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getDownloadFileLength() {
		return downloadFileLength;
	}

	public void setDownloadFileLength(int downloadFileLength) {
		this.downloadFileLength = downloadFileLength;
	}

	public int getFilelength() {
		return filelength;
	}

	public void setFilelength(int filelength) {
		this.filelength = filelength;
	}

	public void handleMessage(Message msg) {
		// Checks the interrupt flag of the thread handling messages; when it is set, the message
		// is skipped and only passed to super.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 1:
				// 下载中，更新进度
				notification.contentView.setProgressBar(R.id.pb, filelength,
						downloadFileLength, false);
				// Multiplying by 100L widens to long before dividing, so large byte counts do not
				// overflow; for example 300000 of 1200000 gives 25%. The title shows the total
				// size, not the amount received.
				notification.contentView.setTextViewText(R.id.progresscounttv,
						(int) (downloadFileLength * 100L / filelength)
								+ "%");
				notification.contentView.setTextViewText(
						R.id.appname,
						mContext.getString(com.jylib.R.string.app_name)
								+ "(" + getSize(filelength) + ")");
				manager.notify(NotificationID, notification);

				break;
			case 0:
				// 尚未下载任何数据
				notification.contentView.setProgressBar(R.id.pb, filelength,
						downloadFileLength, false);
				notification.contentView.setTextViewText(R.id.progresscounttv,"0%");
				notification.contentView.setTextViewText(
						R.id.appname,
						mContext.getString(com.jylib.R.string.app_name));
				manager.notify(NotificationID, notification);
				break;

			case -1:
				// 下载失败
				notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;
				notification.contentView.setInt(R.id.pb, "setVisibility", View.GONE);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						"下载失败");
				manager.notify(NotificationID, notification);
				if (view != null) {
					view.setEnabled(true);
				}
				break;
			case 2:
				// Success hides the bar, posts a final state and then cancels the entry at once
				// before starting the installer; new File throws NullPointerException if
				// localFilePath was never set.
				notification.contentView.setInt(R.id.pb, "setVisibility", View.GONE);
				notification.contentView.setTextViewText(R.id.progresscounttv,
						"下载成功");
				manager.notify(NotificationID, notification);
				manager.cancel(NotificationID);
				// 安装应用
				installApp(mContext, new File(localFilePath));
				if (view != null) {
					view.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
		super.handleMessage(msg);

	}

	/**
	 * Opens the APK with ACTION_VIEW and the package-archive MIME type; FLAG_ACTIVITY_NEW_TASK
	 * lets this start from a context that is not an Activity.
	 */
	public static void installApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Uses the same rules as the total-size display above: 3145728 gives 3.0M, 2048 gives 2.0K and
	 * 800 gives 800B.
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


}
