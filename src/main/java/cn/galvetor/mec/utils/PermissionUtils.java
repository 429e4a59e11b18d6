/*
 * Detects microphone access by actually trying to record. It opens an AudioRecord from the public
 * static settings (microphone, 44100 Hz, stereo, 16-bit PCM) with the minimum buffer size and
 * checks whether recording really started.
 */
package cn.galvetor.mec.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 录音权限工具类
 * 
 */
public class PermissionUtils {

	private static final String TAG = "PermissionUtils";
	
	// 设置audioSource为MIC
	public static int audioSource = MediaRecorder.AudioSource.MIC;
	// 设置录音采样率（单位：Hz）
	public static int sampleRateInHz = 44100;
	// 设置录音的声道为CHANNEL_IN_STEREO为双声道CHANNEL_IN_MONO为单声道
	public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	// 设置音频数据格式:PCM 16位每个样本
	public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	// 缓冲区字节大小
	public static int bufferSizeInBytes = 0;

	/**
	 * 是否有录音权限
	 * 
	 * @return
	 */
	public static boolean isHasPermission() {
		boolean canRecord = false;
		bufferSizeInBytes = 0;
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
				channelConfig, audioFormat, bufferSizeInBytes);
		// A refused start is caught so the state check below decides the result. The recorder is
		// released on both paths and stopped first only if it was recording.
		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		ULog.d(TAG,"isHasPermission","state:"+audioRecord.getRecordingState());
		if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) { // 检查是否在录制状态
			ULog.d(TAG,"isHasPermission","没有录音权限");
			audioRecord.release();
			canRecord = false;
		} else {
			ULog.d(TAG,"isHasPermission","有录音权限");
			audioRecord.stop();
			audioRecord.release();
			canRecord = true;

		}
		return canRecord;
	}
}
