/*
 * Captures microphone audio, amplifies it, encodes it with Opus and hands packed bytes to a
 * delegate. A capture thread (run) reads up to FRAME_SIZE samples at a time while isRecord is set
 * and queues copies on a BufferShortQueue. That queue's worker (processEncodingThread) waits until
 * FRAMES_PER_PACKET frames are queued, encodes each, packs them with length prefixes and passes
 * the result to didEncodingData. start() launches both threads, recordStart and recordStop then
 * gate capture without ending them, and stop() ends both.
 */
package galsavo.com.rimetalk.sdk.voice;

import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.support.v4.util.Pools;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.thread.BufferShortQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferShortQueueDelegate;
import galsavo.com.rimetalk.sdk.voice.delegate.AudioInputDelegate;

public class AudioInput implements Runnable {

    String TAG = AudioInput.class.getSimpleName();
    Thread thread;
    AudioRecord record;
    OpusJni opus;
    BufferShortQueue encodingBufferShortQueue;
    AudioInputDelegate audioInputDelegate;
    boolean isRun;
    // Set and cleared by callers, read by the capture and encoding threads.
    volatile boolean isRecord;
    Pools.SimplePool<short[]> shortPool;
    /**
     * Touched only on the encoding worker, through encoding and processEncodingThread.
     */
    Pools.SimplePool<byte[]> bytePool;

    private AudioInput(AudioInputDelegate audioInputDelegate) {
        this.isRun = false;
        this.isRecord = false;
        this.audioInputDelegate = audioInputDelegate;

        // Smallest buffer the platform accepts for this rate, channel and format; it becomes the
        // recorder's buffer size.
        int minBufSize = AudioRecord.getMinBufferSize(OpusJni.SAMPLERATE, OpusJni.CHANNEL_CONFIGURATION, OpusJni.AUDIO_ENCODING);

        record = new AudioRecord( MediaRecorder.AudioSource.MIC, OpusJni.SAMPLERATE, OpusJni.CHANNEL_CONFIGURATION, OpusJni.AUDIO_ENCODING, minBufSize);

        // The three effects attach to the recorder's session; create returns null where the device
        // lacks an effect, hence the null checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            AcousticEchoCanceler aec = AcousticEchoCanceler.create(record.getAudioSessionId());
            NoiseSuppressor ns = NoiseSuppressor.create(record.getAudioSessionId());
            AutomaticGainControl agc = AutomaticGainControl.create(record.getAudioSessionId());

            if(aec != null)
                aec.setEnabled(true);
            if(ns != null)
                ns.setEnabled(true);
            if(agc != null)
                agc.setEnabled(true);
        }

        opus = OpusJni.getInstance();
        opus.InitCodec();

        // The capture thread takes short arrays and the encoding worker gives them back.
        shortPool = new Pools.SynchronizedPool<>(10);
        bytePool = new Pools.SimplePool<>(10);
    }

    //region Singleton
    static private AudioInput instance;
    /**
     * Only the first call's delegate is kept; later calls return the existing instance and ignore
     * their argument.
     */
    static public AudioInput getInstance(AudioInputDelegate audioInputDelegate) {
        if (instance == null) {
            instance = new AudioInput(audioInputDelegate);
        }

        return instance;
    }
    //endregion

    BufferShortQueueDelegate encodingBufferShortQueueDelegate = new BufferShortQueueDelegate() {
        @Override
        public void doWork() {
            // Runs on the queue's worker on each pass while frames are queued.
            processEncodingThread();
        }

        @Override
        public void doEmpty() {

        }
    };

    /**
     * The queue and thread are created only when absent, so repeated calls do not duplicate them;
     * the isAlive check keeps a running thread from being started a second time, which Thread
     * forbids.
     */
    public void start() {
        isRun = true;
        if (encodingBufferShortQueue == null){
            encodingBufferShortQueue = new BufferShortQueue(encodingBufferShortQueueDelegate);
            encodingBufferShortQueue.start("AudioInputEncodingThread");
        }
        if (thread == null) {
            thread = new Thread(this);
            thread.setName("AudioInputThread");
        }
        if (thread != null && !thread.isAlive()) {
            thread.start();
        }
    }


    /**
     * recordStop runs first so the recorder halts before the threads end; the interrupt breaks the
     * capture thread out of its wait, and the queue's stop ends the encoding worker.
     */
    public void stop() {
        recordStop();

        isRun = false;
        if (thread != null)
            thread.interrupt();
        if (encodingBufferShortQueue != null) {
            encodingBufferShortQueue.stop();
            encodingBufferShortQueue = null;
        }
    }

    /**
     * The flag is set before notify, so the capture thread woken from its wait in run sees it and
     * leaves its loop; the recorder starts only if it initialized.
     */
    public void recordStart() {
        if (!isRecord) {
            isRecord = true;
            synchronized (this) { notify(); }
            if(record.getState() == AudioRecord.STATE_INITIALIZED) {
                record.startRecording();
            }
        }
    }

    /**
     * The capture thread sees the cleared flag on its next pass, discards queued frames and waits.
     */
    public void recordStop() {
        if (isRecord) {
            if (isRecord && (record.getState() == AudioRecord.STATE_INITIALIZED)) {
                record.stop();
            }
            isRecord = false;
        }
    }

    @Override
    public void run() {
        // One reusable read buffer; each read is copied into a pooled array because queued frames
        // outlive the next read.
        short[] buffer = new short[OpusJni.FRAME_SIZE];

        try {
            int r;
            while (true) {
                try {
                    // Frames left over from the last session are discarded so they are not encoded
                    // into the next one.
                    if (!isRecord) {
                        encodingBufferShortQueue.clearQueue();
                        // Checked again under the lock recordStart notifies under, so a start
                        // between the check above and the wait is not slept through.
                        synchronized (this) { while (!isRecord) wait(); }
                    }

                    // read returns the number of samples filled, up to FRAME_SIZE, or a negative
                    // error code, and reads with an error code are skipped.
                    r = record.read(buffer, 0, buffer.length);
                    if (r >= 0) {
                        short[] data = shortAcquire(r);
                        System.arraycopy(buffer, 0, data, 0, r);
                        audioVolumeControl(data);
                        encodingBufferShortQueue.addQueue(data);
                    }
                }catch (InterruptedException e) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an interrupt or any other exception; clearing thread lets a later start()
        // build a fresh one.
        stop();
        thread = null;
    }

    // Packs FRAMES_PER_PACKET encoded frames, each prefixed with its length as a short.
    private void processEncodingThread() {
        // Returns without polling until a whole packet's worth is queued; the worker calls again
        // on its next pass.
        int count = encodingBufferShortQueue.size();
        if(count < OpusJni.FRAMES_PER_PACKET)
            return;

        // Bytes per encoded frame, capped at 127: a BITRATE of 24000 gives 30, and 101600 or more
        // gives 127.
        int bpf = Math.min(OpusJni.BITRATE/800, 127);
        // Each frame takes a 2-byte length prefix plus bpf bytes; with 3 frames and bpf 30 that is
        // 3*30 + 3*2 = 96 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(OpusJni.FRAMES_PER_PACKET*bpf + OpusJni.FRAMES_PER_PACKET*2);
        buffer.order(Constant.SOCKET_BYTE_ORDER);

        for (int i=0; i < OpusJni.FRAMES_PER_PACKET; i++) {
            try {
                // Recording stopped mid-packet, so the partial packet is dropped.
                if (isRecord == false)
                    return;

                short[] s = encodingBufferShortQueue.pollQueue();

                if (s == null) {
                    shortRelease(s);
                }
                else {
                    byte[] data = encoding(s, s.length);

                    // data always has length bpf, since encoding returns a bpf-sized array, so
                    // each prefix holds bpf.
                    buffer.putShort((short) data.length);
                    buffer.put(data);

                    // put copied the bytes, so both arrays can go back to their pools.
                    shortRelease(s);
                    byteRelease(data);
                }
            }catch (Exception e) {
                return;
            }
        }

        ((Buffer) buffer).flip();
        // array() gives the whole backing array, so data.length is the size allocated above.
        byte[] data = buffer.array();
        audioInputDelegate.didEncodingData(data, data.length);
    }

    //region Audio
    private void audioVolumeControl(short[] data) {
        // Scales each sample by 1.5 and clamps to the 16-bit range: 30000 becomes 45000, then
        // 32767; -100 becomes -150.
        float gain = 1.5f;
        for (int i=0; i < data.length; i++) {
            data[i] = (short) Math.max(Math.min((int) (data[i] * gain), 32767), -32768);
        }
    }
    //endregion

    //region Codec
    private byte[] encoding(short[] s, int size) {
        // Same per-frame size that processEncodingThread reserved room for.
        int bpf = Math.min(OpusJni.BITRATE/800, 127);
        byte[] encData = byteAcquire(bpf);
        opus.opusEncoder(s, encData, OpusJni.FRAME_SIZE, size);

        return encData;
    }
    //endregion

    //region ShortPool
    private short[] shortAcquire(int size) {
        // A pooled array is reused only on an exact length match, so a short read gets an array of
        // its own length.
        short[] data = shortPool.acquire();
        if (data == null || data.length != size)
            data = new short[size];

        return data;
    }

    private void shortRelease(short[] data) {
        if (!shortPool.release(data)) { }
    }
    //endregion

    //region bytePool
    private byte[] byteAcquire(int size) {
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
