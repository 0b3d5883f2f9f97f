/*
 * Stand-in for the app's native Opus library "opus_nrp", which sdk.voice.OpusJni loads:
 * its five native methods over Debian's libopus. 48 kHz mono, CBR at the given bit rate,
 * so each 10 ms frame encodes to exactly bitRate/800 bytes (30 at 24000), as AudioInput packs it.
 */
#include <jni.h>
#include <string.h>
#include <opus.h>

static OpusEncoder *encoder;
static OpusDecoder *decoder;

/* 1 while the codec is initialised */
JNIEXPORT jint JNICALL Java_galsavo_com_rimetalk_sdk_voice_OpusJni_test(JNIEnv *env, jobject obj)
{
	return encoder != NULL && decoder != NULL;
}

JNIEXPORT void JNICALL Java_galsavo_com_rimetalk_sdk_voice_OpusJni_Init(JNIEnv *env, jobject obj,
		jint sampleRate, jint bitRate, jint channels)
{
	int err;

	encoder = opus_encoder_create(sampleRate, channels, OPUS_APPLICATION_VOIP, &err);
	opus_encoder_ctl(encoder, OPUS_SET_BITRATE(bitRate));
	opus_encoder_ctl(encoder, OPUS_SET_VBR(0));
	decoder = opus_decoder_create(sampleRate, channels, &err);
}

/*
 * Encodes one frame of frameSize samples into the output array (its length is the frame's byte
 * budget); a shorter input is padded with silence. Returns the encoded length.
 */
JNIEXPORT jint JNICALL Java_galsavo_com_rimetalk_sdk_voice_OpusJni_opusEncoder(JNIEnv *env, jobject obj,
		jshortArray in, jbyteArray out, jint frameSize, jint sampleCount)
{
	jsize inLength = (*env)->GetArrayLength(env, in);
	jsize outLength = (*env)->GetArrayLength(env, out);
	opus_int16 pcm[frameSize];
	unsigned char data[outLength > 0 ? outLength : 1];
	int len;

	memset(pcm, 0, sizeof(pcm));
	(*env)->GetShortArrayRegion(env, in, 0, inLength < frameSize ? inLength : frameSize, pcm);
	len = opus_encode(encoder, pcm, frameSize, data, outLength);
	if (len > 0)
		(*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *) data);
	return len;
}

/*
 * Decodes the whole input array (one Opus frame) into the output array, whose length is the frame
 * size (AudioOutput passes FRAME_SIZE and that length as the last two arguments, so both arrays'
 * own lengths are used). Returns the number of decoded samples.
 */
JNIEXPORT jint JNICALL Java_galsavo_com_rimetalk_sdk_voice_OpusJni_opusDecoder(JNIEnv *env, jobject obj,
		jbyteArray in, jshortArray out, jint dataLength, jint sampleCount)
{
	jsize inLength = (*env)->GetArrayLength(env, in);
	jsize outLength = (*env)->GetArrayLength(env, out);
	unsigned char data[inLength > 0 ? inLength : 1];
	opus_int16 pcm[outLength > 0 ? outLength : 1];
	int samples;

	(*env)->GetByteArrayRegion(env, in, 0, inLength, (jbyte *) data);
	samples = opus_decode(decoder, data, inLength, pcm, outLength, 0);
	if (samples > 0)
		(*env)->SetShortArrayRegion(env, out, 0, samples, pcm);
	return samples;
}

JNIEXPORT void JNICALL Java_galsavo_com_rimetalk_sdk_voice_OpusJni_Destroy(JNIEnv *env, jobject obj)
{
	opus_encoder_destroy(encoder);
	opus_decoder_destroy(decoder);
	encoder = NULL;
	decoder = NULL;
}
