package galsavo.com.rimetalk.sdk.thread;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.thread.delegate.ObjectBufferQueueDelegate;

/**
 * Generic form of BufferQueue. One worker thread passes each queued item of type T to the delegate
 * in FIFO order and waits while the queue is empty.
 */
public class ObjectBufferQueue<T> implements Runnable {

    String TAG = ObjectBufferQueue.class.getSimpleName();
    Queue<T> queue;
    Thread queueThread;
    boolean isRun;
    ObjectBufferQueueDelegate bufferQueueDelegate;

    public ObjectBufferQueue(ObjectBufferQueueDelegate bufferQueueDelegate) {
        this.bufferQueueDelegate = bufferQueueDelegate;
        isRun = false;
    }

    @Override
    public void run() {
        while (isRun) {
            try {
                if (isEmpty()) {
                    // addQueue's notify wakes this wait. The queue is checked again under the lock
                    // addQueue takes, so an item added after the check above is not slept through.
                    // stop()'s interrupt ends the loop.
                    synchronized (this) {while (isEmpty()) wait();}
                }
                else
                    bufferQueueDelegate.doWork(pollQueue());
            }
            catch (NoSuchElementException e) {
                queue.clear();
            } catch (InterruptedException e) {
                // interrupted by stop()
                break;
            }catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // Runs on every exit path, so the queue is always null afterwards.
        stop();

        DebugLog.LogMultiline(TAG, "ThreadEnd: " + queueThread.getName());
        queueThread = null;
    }

    public void start(String threadTitle) {
        // A worker still ending after stop() is waited for first, or its last stop() would undo
        // this start and leave no worker.
        Thread endingThread = queueThread;
        if (!isRun && endingThread != null) {
            try {
                endingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        isRun = true;
        if (queue == null)
            queue = new LinkedList<T>();
        if(queueThread == null) {
            queueThread = new Thread(this);
            // Thread names use the same prefix as BufferQueue.
            queueThread.setName(String.format("BufferQueueThread::%s", threadTitle));
            queueThread.start();

            DebugLog.LogMultiline(TAG, "ThreadStart: " + queueThread.getName());
        }
    }

    public void stop() {
        isRun = false;
        if (queueThread != null)
            queueThread.interrupt();

        try {
            if (queue != null) {
                queue.clear();
                queue = null;
            }
        }catch (Exception  e) {}
    }

    //region Queue Method
    public void addQueue(T item) {
        synchronized (this) {
            if (queue != null)
                queue.add(item);

            // A busy worker finds the item on its next pass.
            // The field is empty before start() and once the worker has ended.
            Thread thread = queueThread;
            if (thread != null && thread.getState() == Thread.State.WAITING)
                notify();
        }
    }

    public T pollQueue() {
        synchronized (this) {
            return queue.poll();
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            return queue.isEmpty();
        }
    }
    //endregion
}
