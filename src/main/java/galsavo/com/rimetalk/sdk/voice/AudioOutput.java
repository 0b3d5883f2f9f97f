/*
 * Decodes incoming Opus packets and plays them through an AudioTrack. addQueue hands a packet to a
 * BufferQueue whose worker (processDecodingThread) splits it into length-prefixed frames, decodes
 * each to FRAME_SIZE samples and queues them on a BufferShortQueue. That queue's worker starts
 * playback and writes the queued frames, and flushes and pauses the track when the queue runs dry.
 * start() must come before addQueue, which uses the decoding queue without a null check.
 */
package galsavo.com.rimetalk.sdk.voice;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.support.v4.util.Pools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.thread.BufferQueue;
import galsavo.com.rimetalk.sdk.thread.BufferShortQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferQueueDelegate;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferShortQueueDelegate;

public class AudioOutput{

    String TAG = AudioOutput.class.getSimpleName();
    AudioTrack track;
    OpusJni opus;
    BufferQueue decodingBufferQueue;
    BufferShortQueue audioOutputBufferShortQueue;
    /**
     * Reassembly buffer used only on the decoding worker; packets longer than its 2048 bytes are
     * dropped.
     */
    ByteBuffer decodingThreadByteBuffer;

    Pools.SynchronizedPool<byte[]> bytePool;

    private AudioOutput() {
        int bufferSize = AudioTrack.getMinBufferSize(OpusJni.SAMPLERATE, OpusJni.CHANNEL_CONFIGURATION, OpusJni.AUDIO_ENCODING);
        // Stream mode lets frames be written piece by piece as they arrive.
        track = new AudioTrack(AudioManager.STREAM_MUSIC, OpusJni.SAMPLERATE, OpusJni.CHANNEL_CONFIGURATION, OpusJni.AUDIO_ENCODING, bufferSize, AudioTrack.MODE_STREAM);

        opus = OpusJni.getInstance();
        opus.InitCodec();

        decodingThreadByteBuffer = ByteBuffer.allocate(2048);

        bytePool = new Pools.SynchronizedPool<>(10);
    }

    static private AudioOutput instance;
    static public AudioOutput getInstance() {
        if (instance == null) {
            instance = new AudioOutput();
        }

        return instance;
    }

    BufferQueueDelegate decodingBufferQueueDelegate = new BufferQueueDelegate() {
        @Override
        public void doWork(byte[] value) {
            processDecodingThread(value);
        }
    };

    BufferShortQueueDelegate audioOutputBufferShortQueueDelegate = new BufferShortQueueDelegate() {
        @Override
        public void doWork() {
            // play() comes before each write pass because doEmpty may have paused the track.
            if(track != null)
                track.play();
            processOutputThread();
        }

        @Override
        public void doEmpty() {
            // flush and pause throw IllegalStateException on an uninitialized track, hence the
            // check; flush drops unplayed samples before pausing.
            if (track.getState() != AudioTrack.STATE_UNINITIALIZED) {
                if(track.getPlayState() != AudioTrack.PLAYSTATE_PAUSED){
                    track.flush();
                    track.pause();
                }
            }
        }
    };

    public void start() {
        // The output queue starts first so decoded frames already have somewhere to go.
        if (audioOutputBufferShortQueue == null) {
            audioOutputBufferShortQueue = new BufferShortQueue(audioOutputBufferShortQueueDelegate);
            audioOutputBufferShortQueue.start("AudioOutputBufferQueueThread");
        }
        if (decodingBufferQueue == null) {
            decodingBufferQueue = new BufferQueue(decodingBufferQueueDelegate);
            decodingBufferQueue.start("DecodingBufferQueueThread");
        }
    }

    public void stop() {
        if (decodingBufferQueue != null) {
            decodingBufferQueue.stop();
            decodingBufferQueue = null;
        }
        if (audioOutputBufferShortQueue != null) {
            audioOutputBufferShortQueue.stop();
            audioOutputBufferShortQueue = null;
        }
    }

    public void addQueue(byte[] value) {
        decodingBufferQueue.addQueue(value);
    }

    // Splits a packet of length-prefixed encoded frames and queues each decoded frame.
    private void processDecodingThread(byte[] value) {
        if (value == null || value.length > decodingThreadByteBuffer.capacity())
            return;

        ((Buffer) decodingThreadByteBuffer).clear();
        decodingThreadByteBuffer.order(Constant.SOCKET_BYTE_ORDER);
        decodingThreadByteBuffer.put(value);
        ((Buffer) decodingThreadByteBuffer).flip();

        while (decodingThreadByteBuffer.position() < decodingThreadByteBuffer.limit()) {
            // A lone trailing byte cannot hold a prefix, so parsing stops.
            if (decodingThreadByteBuffer.remaining() < 2)
                break;
            // A prefix of 30 followed by at least 30 bytes yields one 30-byte frame; a negative or
            // too-long prefix ends parsing and drops the rest of the packet.
            short dataLength = decodingThreadByteBuffer.getShort();
            if (dataLength < 0 || dataLength > decodingThreadByteBuffer.remaining())
                break;

            // The array must have exactly dataLength bytes because get(temp) reads temp.length
            // bytes.
            byte[] temp = byteAcquire(dataLength);
            decodingThreadByteBuffer.get(temp);
            short[] decData = decoding(temp);

            audioOutputBufferShortQueue.addQueue(decData);

            byteRelease(temp);
        }
    }

    private short[] decoding(byte[] data) {
        // A fresh array for each frame, because the output queue holds it until it is played.
        short[] buffer = new short[OpusJni.FRAME_SIZE];
        opus.opusDecoder(data, buffer, OpusJni.FRAME_SIZE, buffer.length);

        return buffer;
    }

    private void processOutputThread() {
        // Counted once, so frames added during this pass wait for the next pass.
        int count = audioOutputBufferShortQueue.size();
        for (int i=0; i < count; i++) {
            try {
                short[] s = audioOutputBufferShortQueue.pollQueue();
                if (s != null && s.length != 0){
                    // In stream mode write blocks until the samples are handed to the track, which
                    // paces this loop to playback.
                    if (track != null)
                        track.write(s, 0, s.length);
                }
            }catch (NoSuchElementException e) {
                // On failure the whole queue is cleared and the pass ends.
                audioOutputBufferShortQueue.clearQueue();
                e.printStackTrace();
                break;
            }catch (Exception e) {
                e.printStackTrace();
                audioOutputBufferShortQueue.clearQueue();
                break;
            }
        }
    }

    //region Byte Pool
    private byte[] byteAcquire(int size) {
        // Called only from the decoding worker; a pooled array is reused only when its length
        // matches exactly.
        byte[] data = bytePool.acquire();
        if (data == null || data.length != size)
            data = new byte[size];

        return data;
    }

    private void byteRelease(byte[] data) {
        if (!bytePool.release(data)) { }
    }
    //endregion
}
