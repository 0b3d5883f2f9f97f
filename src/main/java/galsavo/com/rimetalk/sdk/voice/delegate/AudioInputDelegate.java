package galsavo.com.rimetalk.sdk.voice.delegate;

//Audio Input 에서 동작하는 딜리게이트
public interface AudioInputDelegate
{
	//녹음 데이터를 인코딩 완료 시,
	public void didEncodingData(byte[] data, int size);
}
