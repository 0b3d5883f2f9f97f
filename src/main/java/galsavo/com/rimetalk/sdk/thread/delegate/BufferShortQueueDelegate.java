/*
 * BufferShortQueue's worker calls doWork while frames are queued, and doEmpty before it waits.
 */
package galsavo.com.rimetalk.sdk.thread.delegate;

public interface BufferShortQueueDelegate {

    void doWork();
    void doEmpty();
}
