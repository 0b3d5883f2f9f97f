package galsavo.com.rimetalk.sdk.voice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import galsavo.com.rimetalk.sdk.common.Constant;
import galsavo.com.rimetalk.sdk.common.Converter;
import galsavo.com.rimetalk.sdk.voice.delegate.AudioPlayerDelegate;

//오디오 플레이어 Class
public class AudioPlayer implements Runnable
{
	
	/**
	 * Single shared instance. The delegate passed on the first getInstance call is kept, and
	 * delegates passed on later calls are ignored.
	 */
	private static AudioPlayer instance;
	//오디오 플레이어 딜리게이트
	AudioPlayerDelegate audioPlayerDelegate;

	Thread thread;
	//프레임 카운트 계산용 ByteBuffer
	ByteBuffer frameCountByteBuffer;
	
	//현재읽은 용량
	long readLength = 0;
	//음성파일의 용량
	long fileLength;
	
	//스레드 동작 상태 값
	boolean isRun = false;
	//read 동작 상태 값
	boolean isPlay = false;
	//음성파일을 읽어 들일 FileInputStream
	FileInputStream fileInputStream = null;

	int talIdx;
	
	/**
	 * @brief singltone 기법을 이용해 AudioPlayer를 생성함.		
	 **/
	public static AudioPlayer getInstance(AudioPlayerDelegate audioPlayerDelegate)
	{
		if(instance == null)
		{
			instance = new AudioPlayer(audioPlayerDelegate);
		}
		return instance;
	}
	
	/**
	 * @brief 생성자		
	 **/
	private AudioPlayer(AudioPlayerDelegate audioPlayerDelegate)
	{
		this.frameCountByteBuffer = ByteBuffer.allocate(2048);
		this.audioPlayerDelegate = audioPlayerDelegate;
	}
	
	/**
	 * @brief AudioPlayer를 시작함.
	 **/
	public void start()
	{
		isRun = true;
		if(thread == null)
		{
			thread = new Thread(this);
			thread.setName("AudioPlayerThread");
		}
		if(thread != null)
		{
			if(!thread.isAlive())
			{
				thread.start();	
			}
		}
	}
	
	/**
	 * @brief AudioPlayer를 종료함.
	 **/
		public void stop()
		{
			playStop();
			isRun = false;
			if(thread != null)
			thread.interrupt();
		}
	
		
	
	/**
	 * @param talIdx 재생 종료 시 딜리게이트로 전달할 인덱스
	 * @param path 재생할 오디오 파일 경로
	 *
	 * @brief AudioPlayer를 딭디오 파일을 읽기 시작함.
	 **/
	public synchronized void playStart(int talIdx, String path)
	{
		if(isPlay){
			playStop();
		}
		
		try
		{
			this.talIdx = talIdx;
			// A stream that is still open is reused as is, without resetting readLength. Normally
			// it is null here, because playStop above closes it.
			if(fileInputStream == null){
				File f = new File(path); 
				fileInputStream = new FileInputStream(f);
				readLength = 0;
				fileLength = f.length();
			}
			isPlay = true;
			// Wakes run() if it is parked in wait() after the previous playback ended.
			synchronized (this) {notify();}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @brief AudioPlayer를 딭디오 파일을 읽기 정지함.
	 **/
	public synchronized void playStop()
	{
		isPlay = false;
		if(fileInputStream != null){
			try
			{
				fileInputStream.close();
			}
			catch (IOException e){
				e.printStackTrace();
			}
			fileInputStream = null;
			// Reported only when a stream was open, so calling playStop twice reports the end
			// once.
			didPlayEnd();
		}
		
	}
	
	private void didPlayEnd(){
		audioPlayerDelegate.didPlayEnd(talIdx);
	}
	
	
	@Override
	public void run()
	{
		short frameCount;
		byte[] frameCountBuffer = new byte[2];
		byte[] fileReadBuffer = null;
		int readByte = 0;
		 
		while(isRun)
		{
			try
			{	
				int sleepTime = 0;
				// playStart and playStop take the same lock, so they neither slip in between the
				// check and the wait nor close the stream in the middle of a record.
				synchronized (this) {
					// Playback ends when it was stopped or all but the last byte has been read. The
					// thread then waits until playStart sets isPlay and calls notify.
					if(!isPlay || readLength >= fileLength-1){
						playStop();
						while(!isPlay) wait();
					}
					if(fileInputStream != null){
						// File layout: a 2-byte length in SOCKET_BYTE_ORDER, then that many bytes of
						// data, as written by AudioRecorder.
						readByte = fileInputStream.read(frameCountBuffer);
						readLength += readByte;
						frameCount = Converter.BytesToShort(frameCountBuffer, Constant.SOCKET_BYTE_ORDER);
						// The buffer is reallocated only when the record size changes.
						if(fileReadBuffer == null || fileReadBuffer.length != frameCount){
							fileReadBuffer = new byte[frameCount];
						}
						readByte = fileInputStream.read(fileReadBuffer);
						readLength += readByte;
						// After handing the record to the delegate, the thread sleeps 9 ms per inner
						// packet. For example, 5 packets give 45 ms.
						sendFileReadData(fileReadBuffer);
						//Thread Sleep 값 계산 : getFrameCount(fileReadBuffer) * 9
						sleepTime = getFrameCount(fileReadBuffer) * 9;
					}
				}
				// Outside the lock, so playStart and playStop get in between records.
				Thread.sleep(sleepTime);
			}
			catch (InterruptedException e){
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		// Closes the file and reports the end. Clearing thread lets start() create a fresh thread.
		stop();
		thread = null;
	}
	
	
	private void sendFileReadData(byte[] fileReadBuffer){
		audioPlayerDelegate.didFileRead(fileReadBuffer);
	}
	
	//수신 음성의 프레임 카운트를 계산하는 함수
	private int getFrameCount(byte[] dataBuffer){
		// The record is itself a series of short-length-prefixed packets. It must fit in the
		// 2048-byte buffer, or put throws.
		this.frameCountByteBuffer.clear();
		frameCountByteBuffer.order(Constant.SOCKET_BYTE_ORDER);
		this.frameCountByteBuffer.put(dataBuffer);
		this.frameCountByteBuffer.flip();
		
		int frameCount = 0;
		
		while(this.frameCountByteBuffer.position() < this.frameCountByteBuffer.limit()){
			int length = this.frameCountByteBuffer.getShort();
			this.frameCountByteBuffer.position(this.frameCountByteBuffer.position() + length);
			frameCount ++;
		}
		return frameCount;
	}
}
