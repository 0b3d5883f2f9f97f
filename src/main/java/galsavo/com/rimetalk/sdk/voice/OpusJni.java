package galsavo.com.rimetalk.sdk.voice;

import android.media.AudioFormat;

//  CONTROLLER ENCODER 컨트롤
public class OpusJni
{
	static 
	{
		// The native library loads when the class is first used. If it is missing, that first use
		// fails.
		System.loadLibrary("opus_nrp");	
	}
	
	private static OpusJni instance;
	//샘플링 레이트
	public static int SAMPLERATE = 48000;
	//프레임 사이즈
	public static int FRAME_SIZE = SAMPLERATE / 100;
	//음성 비트 레이트
	public static int BITRATE = 24000;
	//음성 채널
	public static int CHANNELS = 1;
	//음성 채널 구성 (mono)
	public static int CHANNEL_CONFIGURATION = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	//음성 PCM 인코딩 (16bit)
	public static int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
	//패킷 당 프레임 갯수
	public static int FRAMES_PER_PACKET = 5;
	
	public static boolean USE_CODEC = true;
	
	private boolean isInit = false;
	
	private OpusJni(){
	}

	/**
	 * @brief singltone 기법을 이용해 Opus를 생성함.		
	 **/
	public static OpusJni getInstance(){
		if(instance == null){
			instance = new OpusJni();
		}
		return instance;
	}
	
	/**
	 * @brief 네이티브 코덱 초기화.
	 */
	public void InitCodec(){
		// Init runs once until DestroyCodec. If it throws, isInit stays false and a later call
		// retries.
		if(!this.isInit){
			try{
				Init(this.SAMPLERATE, this.BITRATE, this.CHANNELS);
			}catch(Exception e){
				e.printStackTrace();
				this.isInit = false;
				return;
			}
			this.isInit = true;	
		}
	}
	
	/**
	 * @brief 네이티브 코덱을 종료함.
	 */
	public void DestroyCodec(){
		if(this.isInit){
			Destroy();
			this.isInit = false;
		}
	}
	
	//Codec Test Method
	public native int test();
	
	//Codec Init StartEn
	public native void Init(int sampleRate, int bitRate, int channels);
	
	//Codec Start Encoder
	public native int opusEncoder(short inputShortData[], byte outputByteData[], int frameSize, int sampleRate);
	
	//Codec Start Decoder
	public native int opusDecoder(byte inputByteData[], short outputShortData[], int dataLength, int sampleRate);
	
	//Codec Stop !!!!!Please execute it in the end.!!!!!
	public native void Destroy();
}
