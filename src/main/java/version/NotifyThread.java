/*
 * Polls the handler's shared byte counts once a second and forwards a status code through
 * Filehelper.sendMsg: -1 for failure, 0 for not started, 2 for done and 1 for in progress.
 */
package version;

import android.content.Context;

import com.sytanix.baoying.utils.Filehelper;

public class NotifyThread extends Thread {
	private Context mContext;
	private NotifyHandler mNotifyHandler;

	public NotifyThread(Context context, NotifyHandler pNotifyHandler) {
		mContext = context;
		mNotifyHandler = pNotifyHandler;
	}

	@Override
	public void run() {
		// The -1 check runs first, and the loop ends only after sending -1 or 2; exceptions are
		// printed and polling continues.
		while (true) {
			try {
				if (mNotifyHandler.getDownloadFileLength() == -1) {
					// 下载失败
					Filehelper.sendMsg(-1,
							mNotifyHandler);
					break;
				}
				if (mNotifyHandler.getDownloadFileLength() == 0) {
					Filehelper.sendMsg(
							0,
							mNotifyHandler);
				} else if (mNotifyHandler.getDownloadFileLength() >= mNotifyHandler
						.getFilelength()) {
					// 下载完成
					Filehelper.sendMsg(2,
							mNotifyHandler);
					break;
				} else {
					Filehelper
							.sendMsg(1, mNotifyHandler);
				}
				sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
