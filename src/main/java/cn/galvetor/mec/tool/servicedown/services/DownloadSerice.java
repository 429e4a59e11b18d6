/*
 * Started service that downloads files on background threads and broadcasts their progress.
 * Callers go through startDownloadServiceIs4G, which may first ask the user about mobile data, and
 * then startDownloadService, which sends an intent to onStartCommand. There each new url becomes a
 * DownloadTask stored in map_downloadtask and handed to a MyRunnable thread. That thread schedules
 * a MyTimerTask on the shared Timer and starts either DownloadUtil or MuDownloadTask. Progress
 * callbacks post messages to a MyHandler on the main thread, which rebroadcasts them; on
 * completion or error it removes the task and stops the service once the map is empty.
 */
package cn.galvetor.mec.tool.servicedown.services;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.galvetor.mec.MyApplication;
import cn.galvetor.mec.R;
import cn.galvetor.mec.dialog.CustomDialogAlert;
import cn.galvetor.mec.tool.servicedown.bean.DownloadTask;
import cn.galvetor.mec.tool.servicedown.utils.DownloadUtil;
import cn.galvetor.mec.utils.CommonUtils;
import cn.galvetor.mec.utils.ToastUtils;
import cn.galvetor.mec.utils.ULog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadSerice extends Service {
	static String TAG = "DownloadSerice";
	/**
	 * Time of the last DOWN_ERR message, used to show the failure toast at most once in any run of
	 * errors less than 5 seconds apart.
	 */
	private long lastClickTime;
	/**
	 * One Timer thread runs the progress tasks of all downloads; cancelling it in onDestroy stops
	 * every one of them.
	 */
	protected Timer mTimer;
	/*********** 下载任务集合 *************/
	protected Map<String, DownloadTask> map_downloadtask;
	/**
	 * downType values: DOWN_NOLETV downloads one url with DownloadUtil, and DOWN_MULTIPLE hands
	 * several to MuDownloadTask; only these two build a downloader in MyRunnable.
	 */
	public final int DOWN_NOLETV = 0X00;
	public final int DOWN_LETV = 0X01;
	public final int DOWN_MULTIPLE = 0X02;

	/**
	 * Message what codes sent from progress callbacks to MyHandler.
	 */
	private final int DOWN_LOADING = 0X00, DOWN_COMPLETE = 0X01,
			DOWN_ERR = 0X02;
	/********* 下载任务循环时间 *************/
	private final int TIMER_PERIOD = 500;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		mTimer.cancel();
		super.onDestroy();
		Log.i(TAG, "onDestroy");
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		mTimer = new Timer();

		/********* 将下载任务存储在Map中 *************/
		map_downloadtask = new HashMap<String, DownloadTask>();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		/*********** 获取传递过来的参数 *************/
		String mUrl = intent.getExtras().getString("url");
		int mNotifyId = intent.getExtras().getInt("notifyId");
		String key = intent.getExtras().getString("key");
		int downType = intent.getExtras().getInt("downType");
		// startDownloadService never sets "more", so it reads -1, and a second request is refused
		// with a toast while any task remains in the map.
		int more = intent.getExtras().getInt("more", -1);
		/***********是否多任务下载   1：是 */
		if (more != 1 && map_downloadtask.size() > 0) {
			ULog.d(TAG, "onStartCommand", "已经有一个在下载队列中：" + map_downloadtask.toString());
			ToastUtils.showToast("当前正在下载，请稍后...");
		} else {
			/******** 如果下载队列中不存在该任务，则执行下载并则将下载任务加到下载队列中 ********/
			if (!map_downloadtask.containsKey(mUrl)) {
				// Only DOWN_MULTIPLE reads the extra imgUrl; the task's url doubles as its map
				// key.
				DownloadTask mDownloadTask = new DownloadTask();

				mDownloadTask.setUrl(mUrl);

				switch (downType) {
				case DOWN_NOLETV:

					break;
				case DOWN_MULTIPLE:
					String imgUrl = intent.getExtras().getString("imgUrl");
					Log.i(TAG, "imgUrl:" + imgUrl);
					mDownloadTask.setImgUrl(imgUrl);
					break;
				default:
					break;
				}
				mDownloadTask.setNotifyID(mNotifyId);
				mDownloadTask.setKey(key);

				map_downloadtask.put(mUrl, mDownloadTask);

				// The runnable is built here on the main thread, so its MyHandler binds to the
				// main looper; only the download itself runs on the new thread.
				Runnable mRunnable = new MyRunnable(mDownloadTask, downType);
				new Thread(mRunnable).start();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** 是否在4G网络环境下开始下载 **/
	public static void startDownloadServiceIs4G(final Activity mContext,
			final int notifyId, final String url, final String imgUrl,
			final String key, final int downType) {
		// Three outcomes: on 4G with downloads disabled only a notice is shown; on 4G with
		// downloads enabled and reminders on, the user is asked; otherwise the download starts at
		// once.
		if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& !MyApplication.is4GDown) {
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					mContext);
			builder.setTitle("提示");
			builder.setMessage("4G网络环境下载已经关闭，请去设置中打开！");
			builder.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "确定");
							if ((dialog != null) && (mContext.isFinishing() == false)) {
								dialog.dismiss();
							}
						}
					});
			builder.create().show();
			return;
		} else if (CommonUtils.getNetworkState() == CommonUtils.NETWORN_4G
				&& MyApplication.is4GDown && MyApplication.is4GDownRemind) {
			CustomDialogAlert.Builder builder = new CustomDialogAlert.Builder(
					mContext);
			builder.setTitle("提示");
			builder.setMessage("4G网络是否继续下载？");
			builder.setPositiveButton("继续",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "继续");
							startDownloadService(mContext, notifyId, url,
									imgUrl, key, downType);
							if ((dialog != null) && (mContext.isFinishing() == false)) {
								dialog.dismiss();
							}
						}
					});
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.i(TAG, "取消");
							// Cancelling flips the global is4GDown flag rather than only
							// dismissing the dialog.
							MyApplication.is4GDown = !MyApplication.is4GDown;
							if ((dialog != null) && (mContext.isFinishing() == false)) {
								dialog.dismiss();
							}
						}
					});
			builder.create().show();
			// Toggled right after showing, so with reminders on, the next 4G request skips this
			// prompt and downloads directly.
			MyApplication.is4GDownRemind = !MyApplication.is4GDownRemind;
			return;
		} else {
			startDownloadService(mContext, notifyId, url, imgUrl, key, downType);
		}

	}

	private static void startDownloadService(Context mContext, int notifyId,
			String url, String imgUrl, String key, int downType) {
		// Every extra is passed even when unused; imgUrl matters only for DOWN_MULTIPLE.
		Intent i = new Intent(mContext, DownloadSerice.class);
		i.putExtra("url", url);
		i.putExtra("imgUrl", imgUrl);
		i.putExtra("notifyId", notifyId);
		i.putExtra("key", key);
		i.putExtra("downType", downType);
		mContext.startService(i);
	}

	/*********** 获取下载器信息，开启任务循环时间 *************/
	class MyTimerTask extends TimerTask {
		private int downType;
		private DownloadTask mDownTask;
		private Handler mHandler;
		private DownloadUtil mDownUtil;
		private DownloadUtil.IOnDownloadListener mListener;
		private MuDownloadTask.IOnDownloadListener mumListener;
		private MuDownloadTask muDownloadTask;

		/**
		 * Constructor for single-url downloads; its listener turns byte counts into percent
		 * messages and reports completion when the file on disk reaches totalsize.
		 */
		public MyTimerTask(int downType, DownloadUtil downUtil, Handler mHandler,
				DownloadTask mDownloadTask) {
			this.downType = downType;
			this.mHandler = mHandler;
			mDownTask = mDownloadTask;
			mDownUtil = downUtil;

			mListener = new DownloadUtil.IOnDownloadListener() {
				@Override
				public void updateNotification(int completesize, int totalsize,
						File mFile) {
					Log.i(TAG, "progress:" + completesize + "totalSize:"
							+ totalsize);
					if (totalsize > 0) {
						// The long multiply avoids int overflow once completesize passes about 21
						// million; for example, 512000 of 2048000 bytes gives 25.
						int rate = (int) ((long) completesize * 100 / totalsize);
						mHandler.obtainMessage(DOWN_LOADING, rate,
								mDownTask.getNotifyID(), mDownTask.getKey())
								.sendToTarget();
					} else if (totalsize == 0) {
						mHandler.obtainMessage(DOWN_LOADING, 0,
								mDownTask.getNotifyID(), mDownTask.getKey())
								.sendToTarget();
					} else {
						// A negative total is treated as failure; cancelling ends further periodic
						// runs of this task.
						MyTimerTask.this.cancel();
						mHandler.obtainMessage(DOWN_ERR, mDownTask)
								.sendToTarget();
					}
					if (totalsize > 0 && mFile != null) {
						// Completion is judged by file length, so one call can send both a
						// progress message and DOWN_COMPLETE.
						if (totalsize == (int) mFile.length()) {
							MyTimerTask.this.cancel();
							mHandler.obtainMessage(DOWN_COMPLETE, mDownTask)
									.sendToTarget();
						}
					}
				}
			};
		}

		/**
		 * Constructor for multi-part downloads; it uses the same message protocol, but completion
		 * is reached when len equals fileSize.
		 */
		public MyTimerTask(int downType, MuDownloadTask muDownloadTask,
				Handler mHandler, DownloadTask mDownloadTask) {
			this.downType = downType;
			this.mHandler = mHandler;
			mDownTask = mDownloadTask;
			this.muDownloadTask = muDownloadTask;

			mumListener = new MuDownloadTask.IOnDownloadListener() {
				@Override
				public void updateNotification(int len, int fileSize) {
					if (fileSize > 0) {
						int rate = 0;
						if (len == fileSize) {
							// Exact completion is pinned to 100; otherwise integer division rounds
							// down, so 300 of 1200 gives 25.
							rate = 100;
						} else {
							rate = len * 100 / fileSize;
						}
						mHandler.obtainMessage(DOWN_LOADING, rate,
								mDownTask.getNotifyID(), mDownTask.getKey())
								.sendToTarget();
					} else if (fileSize == 0) {
						mHandler.obtainMessage(DOWN_LOADING, 0,
								mDownTask.getNotifyID(), mDownTask.getKey())
								.sendToTarget();
					} else {
						MyTimerTask.this.cancel();
						mHandler.obtainMessage(DOWN_ERR, mDownTask)
								.sendToTarget();
					}
					if (fileSize > 0 && fileSize == len) {
						MyTimerTask.this.cancel();
						mHandler.obtainMessage(DOWN_COMPLETE, mDownTask)
								.sendToTarget();
					}
				}
			};
		}

		@Override
		public void run() {
			// Each tick, every TIMER_PERIOD ms, re-registers the listener on the downloader; the
			// download itself is driven by MyRunnable, not by this task.
			switch (downType) {
			case DOWN_NOLETV:
				mDownUtil.setOnDownloadListener(mListener);
				break;
			case DOWN_MULTIPLE:// 多段下载
				muDownloadTask.setOnDownloadListener(mumListener);
				break;
			default:
				break;
			}

		}

	}

	/*********** 实例化下载器 *************/
	class MyRunnable implements Runnable {
		private int downType;
		private DownloadTask mDownTask;
		private DownloadUtil mDownUtil;
		private MuDownloadTask muDownloadTask;
		private Handler mHandler;
		private TimerTask mTimerTask;

		/**
		 * Picks the downloader by downType and pairs it with a fresh MyHandler and MyTimerTask
		 * that share the same DownloadTask.
		 */
		public MyRunnable(DownloadTask mDownloadTask, int downType) {
			/*********** 创建新的下载器，获取下载任务 *************/
			this.downType = downType;
			mDownTask = mDownloadTask;
			switch (downType) {
			case DOWN_NOLETV:
				mDownUtil = new DownloadUtil();
				mHandler = new MyHandler();
				mTimerTask = new MyTimerTask(downType, mDownUtil, mHandler,
						mDownTask);
				break;
			case DOWN_MULTIPLE:// 多段下载
				muDownloadTask = new MuDownloadTask(mDownloadTask);
				mHandler = new MyHandler();
				mTimerTask = new MyTimerTask(downType, muDownloadTask,
						mHandler, mDownTask);
				break;
			default:
				break;
			}

		}

		@Override
		public void run() {
			// The timer task starts at once and repeats until a listener cancels it on completion
			// or error; the download calls below then run on this worker thread.
			mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
			switch (downType) {
			case DOWN_NOLETV:
				mDownUtil.downloadFile(mDownTask, mDownTask.getUrl());
				break;
			case DOWN_MULTIPLE:
				// 多段地址以"|"分隔
				String urls[] = mDownTask.getUrl().split("\\|");
				muDownloadTask.execute(urls);
				break;
			default:
				break;
			}
		}
	}

	/*********** 主线程Handler实时更新下载信息 *************/
	class MyHandler extends Handler {

		public MyHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// For progress messages, arg1 carries the percent, arg2 the notify id and obj the key;
			// completion and error messages carry the DownloadTask in obj.
			switch (msg.what) {
			case DOWN_LOADING:
				notifyIntent(msg.arg2, msg.arg1, msg.obj.toString());
				System.out.println("DOWN_LOADING --> mNotifyId --> " + msg.arg2
						+ " --> " + msg.arg1 + "%");
				break;
			case DOWN_COMPLETE:
				/******** 任务下载完成后，删除该下载任务信息 ********/
				DownloadTask coDownloadTask = (DownloadTask) msg.obj;

				notifyIntent(coDownloadTask.getNotifyID(), 100,
						coDownloadTask.getKey());

				// Drops progress updates still queued on this handler, so none are broadcast after
				// the final 100.
				this.removeMessages(DOWN_LOADING);// 移除正在下载的进度消息

				map_downloadtask.remove(coDownloadTask.getUrl());

				System.out
						.println("======================DOWN_COMPLETE================================");

				stopService();
				break;

			case DOWN_ERR:
				/*********5s内只提示一次下载失败---防止某些任务同时发送消息造成提示信息不停的显示***********/
				long time = System.currentTimeMillis();
				long timeID = time - lastClickTime;
				ULog.i(TAG, "DOWN_ERR", " timeID：" + timeID);
				// The toast is skipped when the previous error came under 5 s ago; errors at 0 s
				// and 3 s show one toast, and a third at 7 s shows none because lastClickTime
				// moved to 3 s.
				if (!(0 < timeID && timeID < 5000)) {
					ToastUtils.showToast(R.string.down_load_error);
					ULog.i(TAG, "DOWN_ERR", "下载异常了！！！！！！");
				}
				lastClickTime = time;

				/******** 任务下载异常，删除该任务，并告知用户 ********/
				DownloadTask erDownloadTask = (DownloadTask) msg.obj;
				// Progress -1 tells receivers the download failed.
				notifyIntent(erDownloadTask.getNotifyID(), -1,
						erDownloadTask.getKey());
				this.removeMessages(DOWN_LOADING);// 移除正在下载的进度消息
				map_downloadtask.remove(erDownloadTask.getUrl());
				System.out
						.println("======================DOWN_ERR================================");

				stopService();
				break;
			}
		}

		private void stopService() {
			if (map_downloadtask.isEmpty()) {
				// -1 is what the no-argument stopSelf passes, so the service stops without
				// matching a start id.
				stopSelf(-1);// 停止本服务
			}
		}

		/****** 广播下载信息 ******/
		private void notifyIntent(int notifyID, int progress, String key) {
			Intent mIntent = new Intent();
			// Receivers filter on this action and read notifyId, progress (0 to 100, or -1 on
			// error) and key.
			mIntent.setAction("android.intent.action.MY_RECEIVER");
			mIntent.putExtra("notifyId", notifyID);
			mIntent.putExtra("progress", progress);
			mIntent.putExtra("key", key);
			sendBroadcast(mIntent);
		}

	}

}
