/*
 * Runs the update steps on the manager's handler thread, keyed by message code. Code 1 installs
 * the downloaded file, 2 shows the update prompt, 3 starts a single-thread download to update.apk
 * in the download directory, and 4 polls progress. Message 4 reposts itself every 500 ms until
 * progress reaches 100, then dismisses the progress dialog.
 */
package cn.telsarel.paipai.update;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import cn.telsarel.paipai.R;
import cn.telsarel.paipai.utils.FileUtils;

import java.io.File;

class UpdateManagerHandler extends Handler {
	final UpdateManager manager;

	UpdateManagerHandler(UpdateManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			String path = ((String) msg.obj);
			manager.startInstall(new File(path));
			break;
		}
		

		case 2: {
			// show update dialog;
			AlertDialog.Builder builder = new AlertDialog.Builder(manager.context)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(manager.title)
					.setOnCancelListener(
							new CancelDialogListener(this))
					.setPositiveButton(R.string.do_update,
							new StartDownloadClickListener(this))
					.setNegativeButton(R.string.not_update,
							new ExitClickListener(this));
			AlertDialog dlg = builder.create();
			dlg.show();
			break;
		}

		case 3: {
			/**
			 * 调用download task download new version
			 */
			String path = new StringBuilder(50)
					.append(FileUtils.getDownloadDir().getAbsolutePath())
					.append(File.separator).append("update.apk").toString();
			// One thread means a single segment covering the whole file.
			manager.downloader = new DownLoadFile(manager.apkUrl, path, 1);
			manager.downloader.setListener(manager);
			manager.downloader.start();
			// Polling starts at once; until the downloader learns the length, progress reads 0.
			manager.handler.obtainMessage(4).sendToTarget();
			break;
		}

		case 4: {
			int progress = manager.downloader.getProgress();
			// The progress dialog is created lazily on the first poll that shows bytes, so a
			// download that never starts shows no dialog.
			if (progress > 0) {
				if (manager.progressDialog != null) {
					manager.progressDialog.setProgress(progress,
							manager.downloader.getSpeed(),manager.downloader.getDownloadedBytes(), manager.downloader.getTotalSize());
				} else {
					manager.progressDialog = new CustomProgressDialog(manager.context);
					manager.progressDialog.setIcon(android.R.drawable.ic_dialog_info);
					manager.progressDialog.setTitle(manager.context.getResources().getString(
							R.string.download_update));
                    
					// 横向进度条样式
					manager.progressDialog.setStyle(1);
					manager.progressDialog.setMax(100);
					manager.progressDialog.setButton(manager.context.getResources().getString(
							R.string.alert_dialog_ignore),
							new IgnoreClickListener(this));
					manager.progressDialog.setButton2(manager.context.getResources().getString(
							R.string.cancel), new CancelDownloadClickListener(this));
					manager.progressDialog.show();
				}
			}

			if (progress < 100) {
				Message nextPoll = manager.handler.obtainMessage(4);
				manager.handler.sendMessageDelayed(nextPoll, 500);
			}else{
				// At 100 the dialog is closed and cleared, and no further poll is posted.
				manager.progressDialog.dismiss();
				manager.progressDialog = null;
			}
		}
		}
	}

}
