/*
 * Runs queued HttpRequestTasks one at a time in insertion order, starting each one only from the
 * previous task's listener callback. Successes and errors both advance the queue. Each response is
 * appended to one list, and onComplete gets that list once the queue is empty.
 */
package com.sybenex.android.mop.apigate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpRequestTaskQueueExecutor {
    private static final String TAG = HttpRequestTaskQueueExecutor.class.getSimpleName();

    private OnCompleteListener mListener;

    private BlockingQueue<HttpRequestTask> mRequestQueue = new LinkedBlockingQueue<>();
    private List<HttpResponse> mResponseList = new ArrayList<>();

    /**
     * poll removes the head; this is only reached while the queue is non-empty.
     */
    private void executeInternal() {
        mRequestQueue.poll().process(new BaseHttpRequest.Listener() {
            @Override
            public void onResponse(HttpResponse response) {
                executeNextQueueIfNeeded(response);
            }

            @Override
            public void onError(HttpResponse response) {
                executeNextQueueIfNeeded(response);
            }
        });
    }

    /**
     * Every callback starts the next task, so a task whose listener never fires halts the batch,
     * and one that fires twice starts two tasks.
     */
    private void executeNextQueueIfNeeded(HttpResponse response) {
        mResponseList.add(response);

        if (mRequestQueue.isEmpty()) {
            if (mListener != null) {
                mListener.onComplete(mResponseList);
            }
        } else {
            executeInternal();
        }
    }

    public void add(HttpRequestTask httpRequestTask) {
        mRequestQueue.add(httpRequestTask);
    }

    public void execute(OnCompleteListener listener) {
        mListener = listener;

        // An empty queue completes at once with a new empty list.
        if (mRequestQueue == null || mRequestQueue.size() == 0) {
            if (mListener != null) {
                mListener.onComplete(new ArrayList<HttpResponse>());
            }
        } else {
            executeInternal();
        }
    }

    public interface OnCompleteListener {
        void onComplete(List<HttpResponse> responseList);
    }
}
