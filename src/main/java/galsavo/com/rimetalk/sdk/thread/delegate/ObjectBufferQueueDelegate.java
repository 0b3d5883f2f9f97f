/*
 * ObjectBufferQueue's worker thread passes each item it polls to doWork.
 */
package galsavo.com.rimetalk.sdk.thread.delegate;

public interface ObjectBufferQueueDelegate<T> {

    void doWork(T t);
}
