/*
 * Shows the installed version name and, on request, asks a server for the current version name and
 * offers to download and open a newer APK. The check runs on a worker thread and reports to
 * versionHandler; a differing version builds an UpdateInfo with a versioned APK URL and shows a
 * confirmation dialog. The download thread writes a fixed file on external storage, sending the
 * total length to versionHandler and running byte counts to the static handler that drives the
 * progress bar. When it finishes, the installer is opened only if the archive's package name and
 * signing certificates match the installed app. Download state and progress are kept in static
 * fields so a recreated activity can restore the bar.
 */
package com.alviria.nynn.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.UpdateInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private TextView mVersionNumber;
	/**
	 * Static so that the static handler can reach the views; onCreate rebinds both to the current
	 * activity's layout each time it runs.
	 */
	private static Button mCheck_update;
	private static ProgressBar mProgressBar;
	private static final int PROCESS = 2;
	private static final int DOWNOVER = 4;
	/**
	 * True while a download thread runs; being static, it survives activity recreation so onCreate
	 * shows the progress bar instead of the button. It is set when the dialog is confirmed and
	 * cleared when the download ends or fails.
	 */
	private static Boolean isDownload = false;
	/**
	 * Max and Progress hold the bar's values between onStop and onResume; the download thread also
	 * writes Progress after each chunk.
	 */
	private static int Max = 0;
	private static int Progress = 0;
	/**
	 * Message codes for versionHandler (0, 1 and 3); the static handler uses 2 and 4.
	 */
	private final int UP_TO_DATE = 1;
	private final int NEW_VERSION = 0;
	private final int PROCESSMAX = 3;
	private String newVersion;
	private UpdateInfo updateInfo;

	@SuppressLint("HandlerLeak")
	private Handler versionHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == NEW_VERSION) {
				updateInfo = new UpdateInfo();
				// For example, a server version of "1.2" gives Base_Url +
				// "/upload/app/app-release1.2.apk".
				updateInfo
						.setUrl(BaseURL.Base_Url + "/upload/app/app-release"
								+ newVersion + ".apk");
				updateInfo.setDescription("版本更新");
				updateInfo.setVersion(newVersion);
				showUpdateDialog();
			} else if (msg.what == PROCESSMAX) {
				mProgressBar.setMax((Integer) msg.obj);
			} else {
				// Any other code, in practice UP_TO_DATE, shows the up-to-date toast.
				Toast.makeText(AboutUsActivity.this, "已经是最新版本了，不需要更新", Toast.LENGTH_LONG).show();
			}
		};
	};

	/**
	 * Receives per-chunk progress and the end-of-download signal from the download thread and
	 * touches only the static views.
	 */
	private static Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.what == PROCESS) {
				mProgressBar.setProgress((Integer) msg.obj);

			} else if (msg.what == DOWNOVER) {

				mProgressBar.setVisibility(View.GONE);
				mCheck_update.setVisibility(View.VISIBLE);

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_us);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.title_about_us);
		mVersionNumber = (TextView) findViewById(R.id.version_number);
		String version = getVersion();
		mVersionNumber.setText(version);
		mCheck_update = (Button) findViewById(R.id.check_update);
		mCheck_update.setOnClickListener(this);

		mProgressBar = (ProgressBar) findViewById(R.id.check_update_progress_dialog);
		// onResume runs after this and sets max and progress again from the static Max and
		// Progress, so those values end up on the bar.
		if (isDownload == true) {
			mCheck_update.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			if (savedInstanceState != null) {
				Log.d("caowei", "oncreateget");
				mProgressBar.setMax(savedInstanceState.getInt("max"));
				mProgressBar.setProgress(savedInstanceState.getInt("progress"));
			}
		} else {
			mCheck_update.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the installed versionName, or "no version" if the package lookup throws.
	 */
	public String getVersion() {
		String st = null;

		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			st = info.versionName;
			return st;

		} catch (Exception e) {

			e.printStackTrace();

		}
		return "no version";

	}

	void downFile(String url) {
		downLoadFile(url);
	}

	// 询问方框
	private void showUpdateDialog() {

		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setIcon(android.R.drawable.ic_dialog_info);
		builer.setTitle("请升级APP至版本" + updateInfo.getVersion());
		builer.setMessage(updateInfo.getDescription());
		// 当点确定按钮时从服务器上下载 新的apk 然后安装
		builer.setCancelable(false);
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The APK is written to the root of external storage, so the download starts only
				// when that storage is mounted.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					mProgressBar.setVisibility(View.VISIBLE);
					mCheck_update.setVisibility(View.GONE);
					isDownload = true;
					downFile(updateInfo.getUrl());
				} else {
					Toast.makeText(AboutUsActivity.this, "SD卡不可用，请插入SD卡",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			Toast.makeText(this, "正在检查版本更新..", Toast.LENGTH_SHORT).show();
			// Runs on a worker thread because of the network call, and waits two seconds before
			// posting the result. The comparison is exact string equality, so any difference
			// counts as new: server "1.0" against installed "1.1" still posts NEW_VERSION. An
			// exception is printed and nothing is posted, so no dialog or toast follows the
			// checking toast.
			new Thread() {
				public void run() {
					try {
						newVersion = BusinessUtil.getNewVersion(BaseURL.Base_Url + BaseURL.getNewVersion);
						String oldVersion = getVersion();
						Log.d("caowei", "newVersion=" + newVersion
								+ ",oldVersion=" + oldVersion);

						Thread.sleep(2000);
						Message mMessage = new Message();
						if (newVersion.equals(oldVersion)) {
							mMessage.what = UP_TO_DATE;
						} else {
							mMessage.what = NEW_VERSION;
						}
						versionHandler.sendMessage(mMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			break;
		}
	}

	public void downLoadFile(final String url) {
		new Thread() {
			public void run() {

				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				int downloaded = 0;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// getContentLength gives -1 when the server sends no length, and that value is
					// still passed on as the bar's maximum.
					int length = (int) entity.getContentLength();
					Message msgName = new Message();
					msgName.what = PROCESSMAX;
					msgName.obj = length;
					versionHandler.sendMessage(msgName);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// A fixed file name, so each download overwrites the previous one;
						// update() opens the same path.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"app-release.apk");

						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;

						// Each read returns up to 1024 bytes; the running total is sent after
						// every write, e.g. chunks of 1024, 1024 and 500 report 1024, 2048 and
						// 2548.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							downloaded = downloaded + ch;
							Message msg = new Message();
							msg.what = PROCESS;
							msg.obj = downloaded;
							Progress = downloaded;
							handler.sendMessage(msg);

						}

					}
					// If the entity had no content stream, this flush throws and control goes to
					// the catch block, which ends the download the same way as any other failure.
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}

					// Cleared before down() so that a recreated activity shows the check button
					// again.
					isDownload = false;
					down();
				} catch (Exception e) {

					e.printStackTrace();
					// a failed download gives the check button back
					isDownload = false;
					handler.sendEmptyMessage(DOWNOVER);
				}

			}

		}.start();

	}

	/**
	 * Runs on the download thread: it posts DOWNOVER to restore the button, then calls update(),
	 * which starts the installer from that same thread.
	 */
	void down() {

		Message msg = new Message();
		msg.what = DOWNOVER;
		handler.sendMessage(msg);
		update();
	}

	void update() {
		File apkFile = new File(Environment.getExternalStorageDirectory(),
				"app-release.apk");
		// An APK whose package name or signer set differs from the installed app is deleted and
		// nothing is opened.
		if (!isSignedLikeInstalledApp(apkFile)) {
			apkFile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file URI with the package-archive MIME type hands the APK to the system installer.
		intent.setDataAndType(
				Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature set equals the installed app's; any exception gives false.
	 */
	private boolean isSignedLikeInstalledApp(File apkFile) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archiveInfo = manager.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = manager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			// Comparing as HashSets ignores order and duplicates, so the same certificates listed
			// in a different order still match.
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the bar's values for onCreate to restore when the activity is recreated.
		if (mProgressBar != null) {
			Log.d("caowei", "onsave");
			outState.putInt("max", mProgressBar.getMax());
			outState.putInt("progress", mProgressBar.getProgress());

		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("caowei", "onstop" + Max + Progress);
		// Copies the bar into the static fields so that onResume, possibly on a new instance, can
		// put the values back.
		Max = mProgressBar.getMax();
		Progress = mProgressBar.getProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("caowei", "onresume" + Max + Progress);
		mProgressBar.setMax(Max);
		mProgressBar.setProgress(Progress);
	}
}
