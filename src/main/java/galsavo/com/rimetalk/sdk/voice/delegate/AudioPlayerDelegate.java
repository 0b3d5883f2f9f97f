package galsavo.com.rimetalk.sdk.voice.delegate;

//Audio Player Thread(AudioPlayer - FileReader Thread(Thread)) 에서 동작하는 딜리게이트
public interface AudioPlayerDelegate
{
	//오디오 재생 종료 시,
	public void didPlayEnd(int uniqueId);
	
	//오디오 파일 읽기 완료 시,
	public void didFileRead(byte[] audioBuffer);
}
