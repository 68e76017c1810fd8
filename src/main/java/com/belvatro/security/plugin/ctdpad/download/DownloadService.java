/*
 * Runs a background service that downloads files by name and URL into a folder on external
 * storage. Each download is saved as name.tmp and renamed to name.apk when the byte count reaches
 * the expected total. Each job's name, URL, temp file, total and position are kept in a private
 * SQLite table, so a start request for a known name restores that row and resumes with an HTTP
 * Range request. Download threads never call the listener directly; they post numbered messages to
 * a shared handler, which turns them into progress, finished or failed callbacks. A finished job
 * removes itself from the task list, and the service stops once that list is empty.
 */
package com.belvatro.security.plugin.ctdpad.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadService extends tmsdk.common.c_2
{
	/**
	 * Static so that the restore path and every DownloadTask post to the same handler; it is
	 * replaced on each z() call.
	 */
	private static Handler mHandler = null;
	public static String downloadDir = null;
	/**
	 * Every download loop reads this after each chunk; when it is true, the loop saves its
	 * position and quits. m() resets it to false on every start request.
	 */
	public static boolean cancelled = false;
	/**
	 * Only ever replaced with a non-null value, so setListener cannot clear it.
	 */
	public static DownloadListener listener = null;
	/**
	 * In-memory jobs of this service instance, matched by name case-insensitively; updateTask and
	 * hasTask guard it with synchronized(this).
	 */
	private List<DownloadTask> tasks = null;
	private SQLiteDatabase database = null;
	private Context mContext;

	/**
	 * Must run before m(): it sets the directory, task list, database and handler that every later
	 * path dereferences.
	 */
	@Override
	public void z(Context context)
	{
		super.z(context);
		mContext = context;
		createDownloadDirectory();
		tasks = new ArrayList();
		createTaskTable();
		mHandler = new DownloadHandler();
		cancelled = false;
	}

	/**
	 * Builds externalStorage/packageName/Download one level at a time, because mkdir creates only
	 * the last folder. Failures are swallowed, so downloadDir may be set even when the folders
	 * were not created.
	 */
	private void createDownloadDirectory()
	{
		try
		{
			downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mContext.getPackageName();
			File cacheDir = new File(downloadDir);
			cacheDir.mkdir();
			downloadDir += "/Download";
			cacheDir = new File(downloadDir);
			cacheDir.mkdir();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * CREATE TABLE has no IF NOT EXISTS, so it throws once the table exists; the empty catch lets
	 * later starts reuse the stored rows.
	 */
	private void createTaskTable()
	{
		try
		{
			database = mContext.openOrCreateDatabase("downloadTask.db", Context.MODE_PRIVATE, null);
			database.execSQL("CREATE TABLE table_task (_id INTEGER PRIMARY KEY AUTOINCREMENT,name VARCHAR,url VARCHAR,tmpfile VARCHAR,total INTEGER,curpos INTEGER,md5 VARCHAR)");
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * With isAdd true, it does one of three things: reports a duplicate name (1030), rejects a
	 * name whose .apk or .tmp path would fall outside downloadDir (1020), or creates, records and
	 * starts a new job. With isAdd false, it drops the first job with that name and stops the
	 * service once none remain. DownloadTask calls it this way when a download ends.
	 */
	public void updateTask(String taskName, String apkUrl, boolean isAdd)
	{
		synchronized (this)
		{
			if (isAdd)
			{
				for (DownloadTask taskItem : tasks)
				{
					if (taskName.equalsIgnoreCase(taskItem.taskName))
					{
						Message message = mHandler.obtainMessage();
						message.what = 1030;
						Bundle bundle = new Bundle();
						bundle.putString("task_name", taskName);
						message.obj = bundle;
						mHandler.sendMessage(message);

						return;
					}

				}

				// Checking both derived names keeps a name containing ".." from writing outside
				// the download folder.
				if (!isInDownloadDir(taskName + ".apk") || !isInDownloadDir(taskName + ".tmp"))
				{
					Message message = mHandler.obtainMessage();
					message.what = 1020;
					Bundle bundle = new Bundle();
					bundle.putString("task_name", taskName);
					message.obj = bundle;
					mHandler.sendMessage(message);

					return;
				}

				DownloadTask task = new DownloadTask(DownloadService.this.database, "table_task", taskName, apkUrl, DownloadService.mHandler, DownloadService.this);
				tasks.add(task);
				task.start();
			}
			else
			{
				for (DownloadTask taskItem : tasks)
				{
					if (taskName.equalsIgnoreCase(taskItem.taskName))
					{
						tasks.remove(taskItem);
						break;
					}
				}
				if (tasks.isEmpty())
				{
					stopSelf();
				}
			}
		}
	}

	/**
	 * Canonicalizes both paths so that ".." segments and links are resolved before the prefix
	 * test. The appended separator stops a sibling such as DownloadX from passing as a file inside
	 * Download.
	 */
	private static boolean isInDownloadDir(String fileName)
	{
		if (fileName == null)
		{
			return false;
		}
		try
		{
			String base = new File(String.valueOf(downloadDir)).getCanonicalPath();
			String path = new File(String.valueOf(downloadDir), fileName).getCanonicalPath();
			return path.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Case-insensitive, matching updateTask; callers reach it while holding the service lock
	 * through hasTask.
	 */
	private boolean isTaskRunning(String taskName)
	{
		for (DownloadTask task : tasks)
		{
			if (taskName.equalsIgnoreCase(task.taskName))
			{
				return true;
			}

		}

		return false;
	}

	/**
	 * Rebuilds a job from the cursor's current row and checks the stored names against the
	 * download folder again before touching any file. For a job that is not running: curPos ==
	 * total counts as finished, which reports 1010 if the .apk exists and otherwise discards the
	 * temp file and restarts from 0. curPos < total resumes unless the temp file is gone, and
	 * curPos > total restarts from 0. Example: with total 5000, curPos 3000 and the temp file
	 * present, the download requests bytes 3000 onward.
	 */
	private void restoreTask(Cursor cursor)
	{
		if (cursor != null)
		{
			String taskName = cursor.getString(cursor.getColumnIndex("name"));
			String downUrl = cursor.getString(cursor.getColumnIndex("url"));
			String tmpFile = cursor.getString(cursor.getColumnIndex("tmpfile"));
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			int curPos = cursor.getInt(cursor.getColumnIndex("curpos"));
			String md5 = cursor.getString(cursor.getColumnIndex("md5"));
			if (taskName == null || !isInDownloadDir(taskName + ".apk") || !isInDownloadDir(tmpFile))
			{
				return;
			}
			if (!isTaskRunning(taskName))
			{
				if (total == curPos)
				{
					// A finished download is reported again instead of being restarted
					File apkFile = new File(downloadDir + "/" + taskName + ".apk");
					if (apkFile.exists())
					{
						Message message = mHandler.obtainMessage();
						message.what = 1010;
						Bundle bundle = new Bundle();
						bundle.putString("task_name", taskName);
						bundle.putString("apk_path", apkFile.getAbsolutePath());
						message.obj = bundle;
						mHandler.sendMessage(message);

						return;
					}
					else
					{
						File file = new File(downloadDir + "/" + tmpFile);
						if (file != null)
						{
							file.delete();
						}
						curPos = 0;
					}
				}
				else if (total > curPos)
				{
					File file = new File(downloadDir + "/" + tmpFile);
					if (!file.exists())
					{
						curPos = 0;
					}
				}
				else
				{
					File file = new File(downloadDir + "/" + tmpFile);
					if (file != null)
					{
						file.delete();
					}
					curPos = 0;
				}
				// Uses the restoring constructor, so tmpFile is non-null and start() skips
				// inserting a new row.
				DownloadTask task = new DownloadTask(DownloadService.this.database, "table_task", taskName, downUrl, tmpFile, total, curPos, md5, DownloadService.mHandler, DownloadService.this);

				tasks.add(task);
				task.start();
			}
			else
			{
				// The job is already running, so it is reported with 1030 rather than started a
				// second time.
				Message message = mHandler.obtainMessage();
				message.what = 1030;
				Bundle bundle = new Bundle();
				bundle.putString("task_name", taskName);
				message.obj = bundle;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * When a row matches, this also restores the job. It returns true after restoreTask has
	 * resumed, reported or rejected the job, so m() does not add a fresh one. Any database error
	 * yields false, which leads m() to start a new download.
	 */
	private boolean hasTask(String taskName)
	{
		synchronized (this)
		{
			if (database != null)
			{
				try
				{
					Cursor cursor = database.rawQuery("SELECT * FROM table_task", null);
					if (cursor != null)
					{
						while (cursor.moveToNext())
						{
							String name = cursor.getString(cursor.getColumnIndex("name"));
							if (name.equalsIgnoreCase(taskName))
							{
								restoreTask(cursor);
								// Closed only after restoreTask has finished reading the row.
								cursor.close();
								return true;
							}
						}
						cursor.close();
					}
				}
				catch (Exception e)
				{
				}
			}
			return false;
		}
	}

	public IBinder getBinder()
	{
		return null;
	}

	public static void setCallback(DownloadListener l)
	{
		setListener(l);
	}

	public static void setListener(DownloadListener l)
	{
		if (l != null)
		{
			listener = l;
		}
	}

	/**
	 * Handles each start request: reads task_name and file_url, restores a stored job or starts a
	 * new one, and schedules stopSelf after 3 s if nothing ended up running, for example when the
	 * stored row was already complete.
	 */
	@Override
	public void m(Intent intent)
	{
		super.m(intent);
		if (intent != null)
		{
			cancelled = false;
			String taskName = intent.getStringExtra("task_name");
			String apkUrl = intent.getStringExtra("file_url");

			if (!hasTask(taskName))
			{
				updateTask(taskName, apkUrl, true);
			}

			if (tasks.isEmpty())
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						stopSelf();
					}
				}, 3000L);
			}
		}
	}

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that built it,
	 * and listener callbacks happen there rather than on the HTTP threads. Codes: 1001 is progress
	 * with the percent in arg1, 1010 is done with apk_path, 1020 is failed, and 1030 carries only
	 * the name.
	 */
	public class DownloadHandler extends Handler
	{
		public DownloadHandler()
		{
		}

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 1001:
					if (listener != null)
					{
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null)
						{
							String name = bundle.getString("task_name");
							listener.onProgress(name, msg.arg1);
						}
					}
					break;
				case 1010:
					if (listener != null)
					{
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null)
						{
							String name = bundle.getString("task_name");
							String apkPath = bundle.getString("apk_path");
							listener.onDownloaded(name, apkPath);
						}
					}
					break;
				case 1020:
					if (listener != null)
					{
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null)
						{
							String name = bundle.getString("task_name");
							listener.onFailed(name);
						}
					}
					break;
				case 1030:
					if (listener != null)
					{
						Bundle bundle = (Bundle) msg.obj;
						if (bundle != null)
						{
							bundle.getString("task_name");
						}
					}
				}
			}
			catch (Exception e)
			{
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * One download. It keeps a working copy of its progress and writes it to its database row when
	 * the job is created, cancelled or completed.
	 */
	public class DownloadTask
	{
		public String taskName = null;
		private String url = null;
		private String tmpFile = null;
		private int total = 0;
		private int curPos = 0;
		private SQLiteDatabase database = null;
		private String tableName = null;
		private Handler mHandler = null;
		private DownloadService service = null;
		private String md5 = null;

		public DownloadTask(SQLiteDatabase database, String tableName,
		                    String taskName, String url, Handler mHandler,
		                    DownloadService service)
		{
			this.taskName = taskName;
			this.url = url;
			this.database = database;
			this.tableName = tableName;
			this.mHandler = mHandler;
			this.service = service;
		}

		public DownloadTask(SQLiteDatabase database, String tableName,
		                    String taskName, String url, String tmpFile,
		                    int total, int curPos, String md5, Handler mHandler,
		                    DownloadService service)
		{
			this.taskName = taskName;
			this.tableName = tableName;
			this.url = url;
			this.tmpFile = tmpFile;
			this.total = total;
			this.curPos = curPos;
			this.database = database;
			this.md5 = md5;
			this.mHandler = mHandler;
			this.service = service;
		}

		/**
		 * Starts a fresh job by resetting the temp name, total and position. It deletes any row
		 * with the same name, so repeated requests leave one row, then inserts a new one. It
		 * returns false without a database or on an SQL error, and start() then does not download.
		 */
		private boolean insertTaskRecord()
		{
			if (database != null)
			{
				tmpFile = (taskName + ".tmp");
				total = 0;
				curPos = 0;

				try
				{
					database.delete(tableName, "name = ?", new String[]
							{
									taskName
							});
					database.execSQL("INSERT INTO " + tableName + " VALUES (NULL, ?, ?, ?, ?, ?, ?)", new Object[]
							{
									taskName, url, tmpFile, Integer.valueOf(total),
						            Integer.valueOf(curPos), md5
							});

					return true;
				}
				catch (Exception e)
				{
				}
			}

			return false;
		}

		/**
		 * Overwrites the row matched by name with the current fields, so a later restore knows
		 * where to resume.
		 */
		private boolean updateTaskRecord()
		{
			ContentValues cValues = new ContentValues();

			cValues.put("name", taskName);
			cValues.put("url", url);
			cValues.put("tmpfile", tmpFile);
			cValues.put("total", Integer.valueOf(total));
			cValues.put("curpos", Integer.valueOf(curPos));
			cValues.put("md5", md5);
			try
			{
				database.update(tableName, cValues, "name = ?", new String[]
						{
								taskName
						});

				return true;
			}
			catch (Exception e)
			{
			}
			return false;
		}

		/**
		 * Sends the request asynchronously. Both callbacks run on the client's worker thread,
		 * report through the handler, and end with finishDownload so the job leaves the service's
		 * list.
		 */
		void startDownload()
		{
			OkHttpClient client = new OkHttpClient();
			// Resume from the stored position
			Request request = new Request.Builder().url(url).header("RANGE", "bytes=" + curPos + "-").build();
			client.newCall(request).enqueue(new Callback()
			{
				@Override
				public void onFailure(Call call, IOException e)
				{
					notifyState(3, 0);
					finishDownload();
				}

				@Override
				public void onResponse(Call call, Response response)
						throws IOException
				{
					RandomAccessFile raf = null;
					InputStream in = null;
					boolean success = false;

					int percent = 0;
					long totalLen = 0;
					byte[] buf = new byte[2048];
					long byteSum = 0;
					try
					{
						File tmpFileItem = new File(DownloadService.downloadDir + "/" + tmpFile);
						if (!response.isSuccessful())
						{
							throw new IOException("HTTP " + response.code());
						}
						in = response.body().byteStream();
						totalLen = response.body().contentLength();
						// A fresh job takes its total from the first response. When resuming, a
						// body as long as the whole file means the range was ignored, so writing
						// restarts at offset 0. A partial body, such as 2000 bytes after curPos
						// 3000 of 5000, is written from offset 3000.
						if (total == 0)
						{
							total = ((int) totalLen);
						}
						else if (totalLen == total)
						{
							// The whole file came back: the server ignored the range
							curPos = 0;
						}

						raf = new RandomAccessFile(tmpFileItem.getAbsoluteFile(), "rw");
						raf.seek(curPos);
						byteSum = curPos;
						int byteRead = 0;
						int nowProgress = 0;
						while ((byteRead = in.read(buf)) != -1)
						{
							byteSum += byteRead;
							// Counts bytes from earlier sessions too: 3000 already stored plus 500
							// read, out of 5000, gives 70.
							percent = (int) (byteSum * 1.0F / total * 100.0F);

							raf.write(buf, 0, byteRead);

							curPos = (int) byteSum;

							// Cancelling saves the position so a later request resumes from it.
							// The loop then exits with byteSum below total, which is reported as a
							// failure.
							if (DownloadService.cancelled)
							{
								updateTaskRecord();
								break;
							}
							// A message is sent only when the whole percent rises, so at most
							// about 100 per download; the first rise also sends 1030.
							if (percent > nowProgress)
							{
								if (nowProgress == 0)
								{
									notifyState(0, 0);
								}
								nowProgress = percent;
								notifyState(2, nowProgress);
							}
						}

						// Only an exact match with total renames the temp file to .apk and counts
						// as success. A short read leaves the temp file in place for resuming.
						if (byteSum == total)
						{
							File apkFile = new File(DownloadService.downloadDir + "/" + taskName + ".apk");
							tmpFileItem.renameTo(apkFile);
							updateTaskRecord();
							success = true;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							if (in != null)
							{
								in.close();
							}

							if (raf != null)
							{
								raf.close();
							}
						}
						catch (Exception e)
						{
						}
					}

					if (success)
					{
						notifyState(1, 0);
					}
					else
					{
						notifyState(3, 0);
					}
					finishDownload();
				}

				// Removes this job from the service, which stops itself if no jobs remain.
				void finishDownload()
				{
					try
					{
						service.updateTask(taskName, url, false);
					}
					catch (Exception e)
					{
					}
				}

				// Maps the flag to a message code: 0 to 1030, 1 to 1010 with the .apk path, 2 to
				// 1001 with the percent, and 3 to 1020.
				void notifyState(int flag, int downInfo)
				{
					try
					{
						Message message = mHandler.obtainMessage();
						Bundle bundle = new Bundle();
						switch (flag)
						{
						case 1:
							message.what = 1010;
							bundle.putString("task_name", taskName);
							bundle.putString("apk_path", DownloadService.downloadDir + "/" + taskName + ".apk");
							message.obj = bundle;
							mHandler.sendMessage(message);
							break;
						case 2:
							message.what = 1001;
							message.arg1 = downInfo;
							bundle.putString("task_name", taskName);
							message.obj = bundle;
							mHandler.sendMessage(message);
							break;
						case 0:
							message.what = 1030;
							bundle.putString("task_name", taskName);
							message.obj = bundle;
							mHandler.sendMessage(message);

							break;
						case 3:
							message.what = 1020;
							bundle.putString("task_name", taskName);
							message.obj = bundle;
							mHandler.sendMessage(message);
						}
					}
					catch (Exception e)
					{
					}
				}
			});
		}

		/**
		 * A restored job already has tmpFile and a row, so it downloads at once; a new job needs
		 * its row inserted first.
		 */
		public void start()
		{
			if (tmpFile != null)
			{
				startDownload();
			}
			else if (insertTaskRecord())
			{
				startDownload();
			}
		}
	}
}
