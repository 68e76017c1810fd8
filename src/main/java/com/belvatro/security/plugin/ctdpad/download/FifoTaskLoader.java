/*
 * Runs the abstract processTask on a single worker thread for tasks in insertion order, skipping a
 * task that is already queued, as judged by equals. The constructor blocks until the worker has
 * started. enqueue wakes the worker through mLock, and the worker drains the whole queue after
 * each wake-up. stop() clears the queue and makes the worker exit, after which enqueue refuses
 * tasks. If the worker thread has ended, ensureWorkerRunning creates a new one.
 */
package com.belvatro.security.plugin.ctdpad.download;

import com.belvatro.security.plugin.ctdpad.fg.PiCtDpad;
import com.tencent.qqpimsecure.model.v;

import java.util.ArrayList;

import tcs.aig;

public abstract class FifoTaskLoader
{
	private LoaderRunnable workerTask;
	private final ArrayList<v> queue = new ArrayList();

	private boolean mRunning = false;
	private final Object mLock = new Object();
	private boolean stopped = false;
	private Thread workerThread;
	private int tid;

	public FifoTaskLoader()
	{
		workerTask = new LoaderRunnable();
		PiCtDpad ctPlugin = PiCtDpad.getInstance();
		aig threadManager = (aig) ctPlugin.kH().gf(4);
		workerThread = threadManager.e(workerTask, "FIFOTaskLoaderService_unknown");

		workerThread.start();
		waitForThreadStart();
	}

	/**
	 * Spins with yield until the worker has set mRunning; until then pollTask would return null.
	 */
	private void waitForThreadStart()
	{
		boolean running = false;
		while (true)
		{
			synchronized (mLock)
			{
				running = workerThread.isAlive() && mRunning;
			}
			if (running)
			{
				return;
			}
			Thread.yield();
		}
	}

	abstract public void processTask(v task);

	/**
	 * Returns null once mRunning is false, so a stopped worker processes nothing more. The queue
	 * has its own lock, separate from mLock.
	 */
	private v pollTask()
	{
		synchronized (queue)
		{
			if ((queue.size() > 0) && mRunning)
			{
				return queue.remove(0);
			}
		}
		return null;
	}

	/**
	 * Returns false when stopped or when an equal task is still waiting; a task the worker has
	 * already taken can be queued again.
	 */
	public boolean enqueue(v task)
	{
		if (!stopped)
		{
			synchronized (queue)
			{
				if (!queue.contains(task))
				{
					queue.add(task);
					ensureWorkerRunning();
					return true;
				}

			}
		}
		return false;
	}

	public void clearQueue()
	{
		synchronized (queue)
		{
			queue.clear();
		}
	}

	/**
	 * Sets stopped first so that enqueue adds nothing while the queue is cleared. The notify wakes
	 * a waiting worker, which then sees mRunning false and returns.
	 */
	public void stop()
	{
		try
		{
			stopped = true;
			clearQueue();
			synchronized (mLock)
			{
				mRunning = false;

				if (workerThread.isAlive())
				{
					mLock.notify();
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	protected void ensureWorkerRunning()
	{
		if (!stopped)
		{
			synchronized (mLock)
			{
				try
				{
					if (workerThread.getState().equals(Thread.State.TERMINATED))
					{
						PiCtDpad ctPlugin = PiCtDpad.getInstance();
						aig threadManager = (aig) ctPlugin.kH().gf(4);

						workerThread = threadManager.e(workerTask, "FIFOTaskLoaderService_unknown");
						workerThread.start();
					}

					mLock.notify();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private boolean waitForTask()
	{
		synchronized (mLock)
		{
			if (!mRunning)
			{
				return false;
			}
			try
			{
				// A task enqueued since the last poll has already notified
				if (queue.isEmpty())
				{
					mLock.wait();
				}
			}
			catch (InterruptedException e)
			{
			}
			return true;
		}
	}

	class LoaderRunnable
			implements Runnable
	{
		LoaderRunnable()
		{
		}

		@Override
		public void run()
		{
			tid = android.os.Process.myTid();
			synchronized (mLock)
			{
				mRunning = true;
			}

			// After each wake-up, drain the queue before waiting again
			while (FifoTaskLoader.this.waitForTask())
			{
				while (true)
				{
					v task = FifoTaskLoader.this.pollTask();
					if (task == null)
					{
						break;
					}
					FifoTaskLoader.this.processTask(task);
				}
			}
		}
	}
}
