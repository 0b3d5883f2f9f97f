package galsavo.com.rimetalk.sdk.voice;

import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.thread.BufferQueue;
import galsavo.com.rimetalk.sdk.thread.delegate.BufferQueueDelegate;

/** 
 * 오디오 레코드 class
 */
public class AudioRecorder {

	//오디오 레코더 BufferQueue thread (파일로 저장해야 하는 경우)
	BufferQueue audioRecorder;
	
	//음성 파일 경로
	String voiceFilePath;
	
	//ByteSteamBuffer
	ByteBuffer audioRecorderByteBuffer = null;
	
	/**
	 * @brief Audio Recorder 스레드를 시작
	 */
	public void start(){
		if(audioRecorder == null){
			// Only one queue thread is created until stop() clears it.
			audioRecorder = new BufferQueue(audioRecorderDelegate);
			audioRecorder.start("AudioRecorderThread");
		}
	}
	
	/**
	 * @brief Audio Recorder 스레드를 종료
	 */
	public void stop(){
		if(audioRecorder != null){
			audioRecorder.stop();
			audioRecorder = null;
		}
	}
	
	/**
	 * @brief 음성 파일 경로 설정 method
	 */
	public void init(int cusNum, long index){
		this.voiceFilePath = FileUtilManager.getInstance().getVoiceTodayWritePathWithCusNumAndIndex(cusNum, index);
	}
	
	//오디오 레코더로 부터 read 된 데이터를 BufferQueue 로 삽입하는 method
	public void addQueue(byte[] audioRecorderBuffer){
		// start() must be called first, or audioRecorder is null here.
		this.audioRecorder.addQueue(audioRecorderBuffer);
	}

	//오디오 레코더로 부터 읽은 데이터를 BufferQueue 로 부터 가져와서 파일에 write 하는 Delegate
	BufferQueueDelegate audioRecorderDelegate = new BufferQueueDelegate()
	{		
		@Override
		public void doWork(byte[] audioRecorderBuffer)
		{
			//길이(short) + 데이터 형태로 기록
			if(audioRecorderByteBuffer == null || 
					audioRecorderByteBuffer.capacity() != audioRecorderBuffer.length + 2 ){
				// A 100-byte chunk needs a 102-byte buffer: 2 bytes of length plus the data.
				audioRecorderByteBuffer = null;
				audioRecorderByteBuffer = ByteBuffer.allocate(audioRecorderBuffer.length + 2);
			} else {
				// The previous flip left limit equal to capacity. Flipping again moves position
				// back to 0, and limit is restored to the full size.
				audioRecorderByteBuffer.flip();
				audioRecorderByteBuffer.limit(audioRecorderBuffer.length + 2);
			}
			audioRecorderByteBuffer.order(Constant.SOCKET_BYTE_ORDER);
			audioRecorderByteBuffer.putShort((short) audioRecorderBuffer.length);
			audioRecorderByteBuffer.put(audioRecorderBuffer);
			audioRecorderByteBuffer.flip();
			// The whole backing array is appended, so each chunk becomes exactly one
			// length-prefixed record.
			FileUtilManager.getInstance().writeFile(voiceFilePath, audioRecorderByteBuffer.array());
		}
	};
}
