/*
 * Runs a subclass's performInBackground on the AsyncTask worker thread at a chosen Android thread
 * priority, then puts back the thread's earlier priority.
 */
package com.mivelix.sdk.process;

import android.os.AsyncTask;
import android.os.Process;

import com.mivelix.sdk.Utils;
import com.mivelix.sdk.utils.Logger;

public abstract class PrioritizedAsyncTask<T> extends AsyncTask<Void, Void, T> {
	
	private static Logger LOG = Logger.getInstance();
	
	/**
	 * The default is the lowest Android thread priority.
	 */
	private int mPriority = Process.THREAD_PRIORITY_LOWEST;
	
	public PrioritizedAsyncTask() {
		super();
	}

    public PrioritizedAsyncTask(int priority) {
    	this();
		setPriority(priority);
	}
	
	public void setPriority(int priority) {
		// Values outside -19 to 19 are dropped without logging, so the earlier priority stays.
		if (priority < -19 || priority > 19) { return; }
		LOG.d("SdkTools", "Thread priority changed to: " + priority);
		mPriority = priority;
	}
	
	public int getPriority() {
		return mPriority;
	}
	
	@Override
	protected final T doInBackground(Void... params) {
		// The earlier priority is read first and restored after the work, so the pooled AsyncTask
		// thread does not keep this task's priority.
		int oldThreadPriority = Process.getThreadPriority(Process.myTid());
		Utils.setCurrentThreadPriority(mPriority);
		T result = performInBackground();
		Utils.setCurrentThreadPriority(oldThreadPriority);
		return result;
	}
	
	protected abstract T performInBackground();
}
