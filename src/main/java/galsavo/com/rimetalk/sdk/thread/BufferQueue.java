package galsavo.com.rimetalk.sdk.thread;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferQueueDelegate;

/**
 * Runs one worker thread that passes each queued byte array, in FIFO order, to the delegate's
 * doWork. The thread waits while the queue is empty.
 */
public class BufferQueue implements Runnable {

    String TAG = BufferQueue.class.getSimpleName();
    Queue<byte[]> queue;
    Thread queueThread;
    boolean isRun;
    BufferQueueDelegate bufferQueueDelegate;

    public BufferQueue(BufferQueueDelegate bufferQueueDelegate) {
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
                    // stop()'s interrupt makes it throw InterruptedException, which ends the loop.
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
        // Runs on every exit path, so the queue is always null afterwards and start() must be
        // called again.
        stop();

        DebugLog.LogMultiline(TAG, "ThreadEnd: " + queueThread.getName());
        queueThread = null;
    }

    /**
     * Repeated calls keep an existing thread; only a missing queue or thread is created.
     */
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
            queue = new LinkedList<byte[]>();
        if(queueThread == null) {
            queueThread = new Thread(this);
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
        }catch (Exception e) {}
    }

    //region Queue Method
    public void addQueue(byte[] item) {
        synchronized (this) {
            if (queue != null)
                queue.add(item);

            // A busy worker finds the item on its next pass, so notify only matters while it
            // waits.
            // The field is empty before start() and once the worker has ended.
            Thread thread = queueThread;
            if (thread != null && thread.getState() == Thread.State.WAITING)
                notify();
        }
    }

    public byte[] pollQueue() {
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
