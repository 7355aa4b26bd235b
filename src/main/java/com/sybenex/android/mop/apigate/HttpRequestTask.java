/*
 * One unit of work for HttpRequestTaskQueueExecutor: a subclass runs its call in process with the
 * params it was built with and reports to the given listener.
 */
package com.sybenex.android.mop.apigate;

public abstract class HttpRequestTask {
	private static final String TAG = HttpRequestTask.class.getSimpleName();

	private NcJSONObject mParams;

	protected abstract void process(BaseHttpRequest.Listener listener);

	public HttpRequestTask(NcJSONObject params) {
		mParams = params;
	}

	public NcJSONObject getParams() {
		return mParams;
	}
}
