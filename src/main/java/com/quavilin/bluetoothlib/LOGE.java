/*
 * Writes tagged, timestamped messages to logcat and can also append them to a per-day text file on
 * external storage. Both switches are false, so every call returns without output.
 */
package com.quavilin.bluetoothlib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LOGE {
	/**
	 * Compile-time switches; saveLog takes effect only when showLog is true, because the file
	 * write sits inside that branch.
	 */
	static final Boolean showLog = false;
	static final Boolean saveLog = false;
	public static final void Log(String TAG, String Type, String Message) {
		if(showLog) {
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss", Locale.KOREA);
			Date currentTime = new Date();
			String dTime = formatter.format(currentTime);
			// Each entry has the form time==>TAG: Type ==> Message and ends with CRLF.
			String buffer = dTime +"==>" +TAG + ": " + Type + " ==> " + Message + "\r\n";
	
			Log.e(TAG, buffer);
			
			// 참고로 SD카드의 상태를 점검해 줘야한다.
			String ext = Environment.getExternalStorageState();
	
			if (saveLog) {
				try {
					if (ext.equals(Environment.MEDIA_MOUNTED)) {
						String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
						String FILE_PATH = sdPath + "/OBDLog/";
						File mf = new File(FILE_PATH);
						if(!mf.isDirectory()) { // 디렉토리가 존재하는지 확인하고
						    mf.mkdirs(); //존재하지 않아서 false 리턴부분이 디렉토리를 생성
						}
						
						SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
						Date dataTime = new Date();
						String fileTime = dataFormatter.format(dataTime);
	
						// The name is the yyyyMMdd day stamp followed by "_" and ".txt", so all
						// entries from one day go to one file.
						FILE_PATH += fileTime + "_";
						FILE_PATH += ".txt";
	
						// SD카드 상태에 따라 사용할 수 있는 상태의 위치에 쓴다.
						RandomAccessFile file = new RandomAccessFile(FILE_PATH, "rw");
						// Seeking to the current length makes each write an append.
						file.seek(file.length());
						file.write(buffer.getBytes());
						file.close();
					}
				} catch (FileNotFoundException e) {
					Log.e("SaveCSVLog", "FileNotFoundException");
	
				} catch (IOException e) {
					Log.e("SaveCSVLog", "IOException");
				}
			}
		}
	}
}
