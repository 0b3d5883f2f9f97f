package galsavo.com.rimetalk.sdk.thread;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferShortQueueDelegate;

/**
 * Worker thread for short[] frames. Unlike BufferQueue, doWork gets no item: the delegate polls
 * this queue itself. doEmpty runs on the worker each time the queue is found empty, just before it
 * waits.
 */
public class BufferShortQueue implements Runnable {

    String TAG = BufferShortQueue.class.getSimpleName();
    Queue<short[]> queue;
    Thread queueThread;
    boolean isRun;
    BufferShortQueueDelegate bufferShortQueueDelegate;

    public BufferShortQueue(BufferShortQueueDelegate bufferShortQueueDelegate) {
        this.bufferShortQueueDelegate = bufferShortQueueDelegate;
        isRun = false;
    }

    @Override
    public void run() {
        while (isRun) {
            try {
                if (isEmpty()) {
                    bufferShortQueueDelegate.doEmpty();
                    // Checked again under the lock addQueue takes, so a frame added meanwhile is
                    // not slept through.
                    synchronized (this) {while (isEmpty()) wait();}
                }
                else
                    bufferShortQueueDelegate.doWork();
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
            queue = new LinkedList<>();
        if(queueThread == null) {
            queueThread = new Thread(this);
            queueThread.setName(String.format("BufferShortQueueThread::%s", threadTitle));
            queueThread.start();

            DebugLog.LogMultiline(TAG, "ThreadStart: " + queueThread.getName());
        }
    }

    /**
     * Synchronized on the same monitor as the queue methods, so the queue is never cleared while
     * one of them is using it.
     */
    public synchronized void stop() {
        isRun = false;

        if (queueThread != null)
            queueThread.interrupt();

        try {
            if (queue != null) {
                queue.clear();
                queue = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Queue Method
    public void addQueue(short[] item) {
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

    public short[] pollQueue() {
        synchronized (this) {
            return queue.poll();
        }
    }

    /**
     * Lets a delegate hold off until enough frames have piled up.
     */
    public int size() {
        synchronized (this) {
            return queue.size();
        }
    }

    public boolean isEmpty() {
        synchronized (this) {
            return queue.isEmpty();
        }
    }

    /**
     * Drops pending frames but leaves the worker running.
     */
    public void clearQueue() {
        synchronized (this) {
            queue.clear();
        }
    }
    //endregion
}
