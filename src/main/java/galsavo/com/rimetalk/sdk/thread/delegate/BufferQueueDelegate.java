/*
 * BufferQueue's worker thread passes each byte array it polls to doWork.
 */
package galsavo.com.rimetalk.sdk.thread.delegate;

public interface BufferQueueDelegate {

    void doWork(byte[] value);
}
