/*
 * Builds and manages on-device storage paths for voice recordings and photos, and decodes,
 * rotates, downsamples and writes image files. The singleton must receive a Context through init
 * before any instance method runs, because every instance path is derived from that context; init
 * also creates the photo and voice folders. When DebugLog.isDebug is set, files go under external
 * storage, otherwise under the app's internal files directory. The static helpers take a Context
 * directly and build paths under "<dir>/photo" and "<dir>/voice", appending "_o" for the larger
 * copy of an image, the same suffix getSaveImage uses.
 */
package galsavo.com.rimetalk.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import galsavo.com.rimetalk.sdk.model.MTalk;

public class FileUtilManager {
	/**
	 * Set only by init; every instance path method dereferences it, so calling one before init
	 * throws.
	 */
	private Context context;
	public static final int IO_BUFFER_SIZE = 4 * 1024;
	
	private static FileUtilManager instance;
	/**
	 * Lazily creates the single instance on first call; later calls return that same object.
	 */
	public static FileUtilManager getInstance() {
		if(instance == null)
			instance = new FileUtilManager();
		
		return instance;
	}
	
	private FileUtilManager() {}
	
	/**
	 * Must run once before any instance method; the stored Context is what later path lookups
	 * resolve against.
	 */
	public void init(Context context) {
		this.context = context;
		
		// 기본 필요 디렉토리 생성
		initDirectorys();
	}
	
	/** 최상위 루트경로를 가져온다.
	 * @return 최상위 루트경로
	*/
	public String getRootPath() {
		String dirPath;
		// Debug builds resolve to the shared external storage root, other builds to the app's
		// private files directory.
		if(DebugLog.isDebug)
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			dirPath = context.getFilesDir().getAbsolutePath();

		return dirPath;
	}
	
	/** 최상위 앱 디렉토리 경로를 가져온다.
	 * @return 최상위 앱 디렉토리 경로
	 */
	public String getDirPath() {
		// getExternalFilesDir can return null when external storage is unavailable; the resulting
		// exception is caught and the code falls through to the internal files directory.
		if(DebugLog.isDebug) {
			try {
				return context.getExternalFilesDir(null).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Static counterpart of getDirPath for callers that hold only a Context, and it does not need
	 * init.
	 */
	public static String getDirPaths(Context context) {
		if(DebugLog.isDebug) {
			try {
				return context.getExternalFilesDir(null).getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return context.getFilesDir().getAbsolutePath();
	}
	
	/** 최상위 앱 캐싱 디렉토리 경로를 가져온다.
	 * @return 최상위 앱 캐싱 디렉토리 경로
	 */
	public String getCacheDirPath() {
		String dirPath;
		if(DebugLog.isDebug)
			dirPath = context.getExternalCacheDir().getAbsolutePath();
		else
			dirPath = context.getCacheDir().getAbsolutePath();

		return dirPath;
	}
	
	/**
	 * 앱 디렉토리 아래에 디렉토리를 만든다.
	 * @param path
	 * @return 원하는 디렉토리의 full path가 넘어감.
	 */
	public String createDirectory(String path) {
		// Strips the app directory prefix so both relative and absolute inputs land under it, e.g.
		// with dirPath "/d", "photo" becomes "/d/photo"; mkdirs creates any missing parents.
		String dirPath = getDirPath();
		String s = path.replace(dirPath, "");
		String full_path = dirPath + "/" + s;

		File file = new File(full_path);

		// directory가 없다면 생성한다.
		if(!file.exists())
			file.mkdirs();

		return full_path;
	}
	
	public static void delete(String path) {
		File file = new File(path);
		
		if(file.exists())
			file.delete();
	}
	
	public boolean isExists(String path) {
		File file = new File(path);
		
		return file.exists();
	}
	
	/*
	 * Path of Voice..
	 */
	
	/** Voice 최상위 디렉토리를 가져온다.
	 * @return 최상위 Voice 디렉토리 경로
	 */
	private String getVoicePath() {
		return String.format("%s/voice", getDirPath());
	}
	
	/** 음성 쓰기 디렉토리 경로를 가져온다.
	 * @return Voice 디렉토리 경로
	 */
	private String getVoiceTodayPath() {
		// Returns only the voice root; no per-day subfolder is added.
		return String.format("%s", getVoicePath());
	}
	
	/** 음성 읽기 디렉토리를 가져온다.
	 * @param gmt : 사용하지 않음
	 * @return Voice 디렉토리 경로
	 */
	private String getVoiceDatePathWithGmtTime(int gmt) {
		return String.format("%s", getVoicePath());
	}
	
	/** 음성 파일 쓰기 경로를 가져온다.
	 * @return 음성 전체 파일 쓰기 경로
	 */
	public String getVoiceTodayWritePathWithCusNumAndIndex(int cusNum, long index) {
		String path = getVoiceTodayPath();
		
		// Creates the voice folder on demand so the returned file path can be opened for writing
		// straight away.
		if(!isExists(path))
			createDirectory(path);
		
		// cusNum 7 and index 42 give "<voice>/7_42.dat".
		return String.format("%s/%s_%s.dat", path, cusNum, index);
	}
	
	/** 음성 파일 읽기 경로를 가져온다.
	 * @param talk
	 * @return 음성 전체 파일 읽기 경로
	 */
	public String getVoiceReadPathWithTalk(MTalk talk) {
		String path = getVoiceDatePathWithGmtTime(talk.getTalSDate());
		
		if(!isExists(path))
			createDirectory(path);
		
		// Built from the talk's customer number and voice index, the same "<cusNum>_<index>.dat"
		// pattern used by the write path.
		return String.format("%s/%s_%s.dat", path, talk.getCusNum(), talk.getVoiceIdx());
	}
	
	/*
	 * Path of Image
	 */
	/** 이미지 최상위 디렉토리를 가져온다.
	 * @return 최상위 이미지 디렉토리 경로
	 */
	private String getImagePath() {
		return String.format("%sphoto", getDirPath());
	}
	
	/**
	 * 이미지 저장명 반환.
	 * @param width
	 * 		가로 기준
	 * @param height
	 * 		세로 기준
	 * 
	 * @return 이미지 저장명
	 */
	public String getImageName(int width, int height){
		// Produces the Converter string followed by width and height, e.g. "<converter
		// string>_320_240".
		return String.format("%s_%s_%s",
				Converter.nowTimeToDateStringWithFormatTo(), width, height);
	}
	
	/**
	 * 선택한 사진 저장
	 * @param data
	 * @param type
	 * @param mImageCaptureUri
	 * @param cusNum
	 * @return 이미지 full path
	 */
	public String getSaveImage(Intent data, int type, Uri mImageCaptureUri, int cusNum){
				
		Bitmap photo_bitmap         = null;
		Bitmap photo_thum_bitmap    = null;
		String bitmap_path = "";
		
		// 이미지를 정사이즈로 만든다.
		try {			
			Uri tempUri;
			
			String path;
			
			// For type 2 the Intent's Uri is used when present, otherwise the capture Uri; any
			// other type requires data and its Uri, and a missing one throws into the catch below.
			if(type == 2){
				if(data != null && data.getData() != null){
					tempUri = data.getData();
					path = tempUri.getPath();
				} else{
					tempUri = mImageCaptureUri;
					path = mImageCaptureUri.getPath();
				}
			} else{
				tempUri = data.getData();
				path = tempUri.getPath();
			}

			// Rotation is read before decoding so both decoded copies can be turned upright
			// afterwards.
			int degrees = getExifOrientation(context, path, tempUri);
			
			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth/outHeight without allocating pixels; the stream
			// is reopened for each decode because a consumed stream cannot be read again.
			o.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(tempUri);
			BitmapFactory.decodeStream(in, null, o);	
			in.close();
			
			// Two sample sizes from the same bounds: a larger copy and a smaller thumbnail.
			BitmapFactory.Options options1280 = getBitmapSize(o, true);			
			in = context.getContentResolver().openInputStream(tempUri);
			photo_bitmap = BitmapFactory.decodeStream(in, null, options1280);
			in.close();
			
			BitmapFactory.Options options640 = getBitmapSize(o, false);			
			in = context.getContentResolver().openInputStream(tempUri);
			photo_thum_bitmap = BitmapFactory.decodeStream(in, null, options640);			
			in.close();
			
			if(degrees > 0) {
				photo_bitmap = getRotatedBitmap(photo_bitmap, degrees);
				photo_thum_bitmap = getRotatedBitmap(photo_thum_bitmap, degrees);
			}
		}  catch (Exception e) {
			e.printStackTrace();
		}
		
		// Nothing decoded (the file is gone): nothing is saved, and the caller finds no file.
		if(photo_thum_bitmap == null)
			return "";
		
		if(!isExists(getImagePath())) {
			bitmap_path = createDirectory(getImagePath());
		}
		
		// The file name carries the thumbnail's dimensions, not those of the larger copy.
		String file_name = getImageName(photo_thum_bitmap.getWidth(),
				photo_thum_bitmap.getHeight());
		
		// The larger copy gets the "_o" suffix, matching the isOriginal lookups in the static
		// helpers.
		saveBitmaptoJpeg(photo_bitmap, bitmap_path, file_name + "_o", 100);
		String save_file_full_path = saveBitmaptoJpeg(photo_thum_bitmap, bitmap_path, file_name, 100);
		
		if(photo_bitmap != null) {
			photo_bitmap.recycle();
		}
		
		if(photo_thum_bitmap != null) {
			photo_thum_bitmap.recycle();
		}
		
		// Drops ".jpg" so the caller gets the base path; an empty result from a failed save stays
		// empty.
		return save_file_full_path.replace(".jpg", "");
		
	}
	
	/**
	 * Reads only the image header and returns a zero-origin Rect of its width and height.
	 */
	public static Rect getBitmapSize(String full_path) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(full_path, bmOptions);

		Rect rect = new Rect();
		rect.set(0,
				 0,
				 bmOptions.outWidth,
				bmOptions.outHeight);

		return rect;
	}
	
	/**
	 * 이미지 저장, jpg코덱으로
	 * @param bitmap_image
	 * @param string_path
	 * @param name
	 * @param quality
	 * @return 이미지 full path
	 */
	public static String saveBitmaptoJpeg(Bitmap bitmap_image, String string_path, String name,int quality){
		
		String file_name = name + ".jpg";
		
		try{

			File file_path;

			file_path = new File(string_path);
			// Missing parent directories are created before the file is opened.
			if(!file_path.isDirectory()){
				file_path.mkdirs();
			}
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(string_path + "/"+file_name));
			bitmap_image.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.close();
		}catch( FileNotFoundException exception){
			exception.printStackTrace();
			return "";
		}catch( IOException exception){
			exception.printStackTrace();
			return "";
		}
		
		// The path built from the arguments, or an empty string above when opening or writing the
		// file threw.
		return string_path + "/" + file_name;
	}
	
	/**
	 * 이미지 크기변경
	 * @param o
	 * @param isOrigianl : true - 원본사이즈로 조정 false - 썸네일 사이즈로
	 * @return 디코딩용 옵션
	 */
	public BitmapFactory.Options getBitmapSize(BitmapFactory.Options o, boolean isOrigianl) {
		// Sample size is a power of two chosen from the longer side against 960 (larger copy) or
		// 320 (thumbnail). Example 4000x3000 thumbnail: 320/4000 = 0.08, log(0.08)/log(0.5) ≈
		// 3.64, rounded to 4, so inSampleSize 16 gives about 250x187.
		BitmapFactory.Options options = new BitmapFactory.Options();
		int IMG_WIDTH = 0;

		if(isOrigianl)
			IMG_WIDTH = 960;
		else
			IMG_WIDTH = 320;


		// Images whose sides are both within the target keep the default sample size and decode at
		// full size.
		if (o.outHeight > IMG_WIDTH || o.outWidth > IMG_WIDTH){
			double ttScale = (double)IMG_WIDTH
					/ (double)Math.max(o.outWidth, o.outHeight);

			// Rounding the log base 0.5 picks the power of two nearest the needed reduction, so
			// the result can be somewhat above or below the target.
			int INT_SCALE = (int)(Math.round(Math.log(ttScale)
					/ Math.log(0.5)));

			int tt_scale = (int)(Math.pow(2, INT_SCALE));
			// For the larger copy the factor is doubled: 4000x3000 gives 960/4000 = 0.24, exponent
			// 2, factor 4, doubled to 8, about 500x375.
			if(isOrigianl)
				tt_scale = tt_scale * 2;

			options.inSampleSize = tt_scale;
		}

		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		// A 16 KB scratch buffer for the decoder.
		options.inTempStorage = new byte[16 * 1024];

		return options;
	}
	
	public Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        // A zero angle or a null bitmap returns the input unchanged.
        if ((degrees != 0) && (bitmap != null)) {
        	
            Matrix m = new Matrix();
            // Rotates about the bitmap's centre; createBitmap with filtering on applies the
            // matrix.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can return the same instance, so the source is recycled only when a
                // new bitmap was made.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError e) {
                // We have no memory to rotate. Return the original bitmap.
            	e.printStackTrace();
            }
        }
        
        return bitmap;
	}
	
	/**
	 * Looks up rotation in the MediaStore orientation column first, then in the file's EXIF tag,
	 * returning 0, 90, 180 or 270.
	 */
	public int getExifOrientation(Context context, String filepath, Uri imageUri) {
	    int degree = 0;
	    ExifInterface exif = null;

	    try {
	    	String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };
    		@SuppressWarnings("deprecation")
			Cursor cursor = ((Activity)context).managedQuery(imageUri, proj, null, null, null);
    		int orientation_ColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
    		
    		String orientation;
    		if (cursor.moveToFirst()) {
    			orientation = cursor.getString(orientation_ColumnIndex);
    			degree = Integer.parseInt(orientation);
    		}
    		
	    } catch (Exception e) {}
	    
	    // EXIF is consulted only when the media store gave no positive rotation.
	    if (degree <= 0) {
		    try {
		        exif = new ExifInterface(filepath);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
	
		    if (exif != null) {
		        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		        if (orientation != -1) {
		            // We only recognize a subset of orientation tag values.
		            switch (orientation) {
		                // Only the three pure rotations map to degrees; mirrored or transposed
		                // orientations leave 0.
		                case ExifInterface.ORIENTATION_ROTATE_90:
		                    degree = 90;
		                    break;
	
		                case ExifInterface.ORIENTATION_ROTATE_180:
		                    degree = 180;
		                    break;
	
		                case ExifInterface.ORIENTATION_ROTATE_270:
		                    degree = 270;
		                    break;
	
		                default:
		                    break;
		            }
		        }
		    }
	    }
	    
	    return degree;
	}
	
	/**
	 * Called from init so the photo and voice folders exist before the first save.
	 */
	public void initDirectorys() {
		// Dir 초기화
		String image = getImagePath();
		String voice = getVoicePath();
		
		if (!isExists(image))
			createDirectory(image);
		
		if (!isExists(voice))
			createDirectory(voice);
	}
	
	// 알림톡 수신 사진 있는지 체크
	public static boolean IsTalkReceiveImageExits(Context context, String url, boolean isOriginal) {
		String dirPath = getDirPaths(context);
		String directory = String.format("%s/photo", dirPath);
		
		// The file name is the last '/'-separated segment of url, e.g. "a/b/x1" with isOriginal
		// true checks "<dir>/photo/x1_o.jpg".
		String[] temp = url.split("/");
		String fileName = temp[temp.length - 1];
		String fullPath = String.format("%s/%s%s.jpg", directory, fileName, (isOriginal ? "_o" : ""));
		
		File file = new File(fullPath);

		boolean res = file.exists();
		
		return res;
	}
	
	// 알림톡 수신 받은 이미지 불러오기
	public static String LoadTalkReceiveImagePath(Context context, String url, boolean isOriginal) {
		
		String dirPath = getDirPaths(context);
		String directory = String.format("%s/photo", dirPath);
		
		String[] temp = url.split("/");
		String fileName = temp[temp.length - 1];
		String fullPath = String.format("%s/%s%s.jpg", directory, fileName, (isOriginal ? "_o" : ""));
		
		DebugLog.LogMultiline("logddd", String.format("directory : %s\nfullPath : %s",directory,fullPath));
		
		if(fullPath != null)
			return fullPath;
		else
			return null;
	}
	
	// 알림톡 수신 받은 이미지 불러오기
	public static Bitmap LoadTalkReceiveImage(Context context, String url, boolean isOriginal) {
				
		// Returns null when the computed file does not exist, otherwise the decoded Bitmap.
		String fullPath = LoadTalkReceiveImagePath(context, url, isOriginal);
		
		DebugLog.LogMultiline("logddd", String.format("fullPath : %s",fullPath));
		
		File file = new File(fullPath);
		
		boolean res = file.exists();
		
		if(res) {
			return BitmapFactory.decodeFile(fullPath);
		} else
			return null;
		
	}
	
	/**
	 * Static counterpart of createDirectory that needs no init, with the same prefix stripping and
	 * mkdirs.
	 */
	public static String create_f(Context context, String path) {
		String dirPath = getDirPaths(context);
		String s = path.replace(dirPath, "");
		String full_path = dirPath + "/" + s;

		File file = new File(full_path);

		// directory가 없다면 생성한다.
		if(!file.exists())
			file.mkdirs();

		return full_path;
	}
	
	/**
	 * Writes bitmap as "<last url segment>.jpg" in the photo folder, first deleting one existing
	 * image and its "_o" companion when the folder's count equals AppData's image log count.
	 */
	public static void SaveTalkReceiveImage(Context context, String url, Bitmap bitmap) {

			String directory = "photo";
			
			String[] temp = url.split("/");
			String fileName = temp[temp.length - 1] + ".jpg";
			
			String path = create_f(context, directory);
			
			FileOutputStream out = null;
			
			try
			{
				File file = new File(path);
				FileNameFilter fileNameFilter = new FileNameFilter();
				File[] files = file.listFiles(fileNameFilter);
				
				DebugLog.LogMultiline("저장된 이미지파일갯수 : ", String.valueOf(files.length));
				
				// Pruning happens only when the count equals the limit exactly.
				if(files.length == AppData.getInstance().getImageLogCount()){
					
					// Orders files by the part of their name before the first underscore, compared
					// as strings.
					Arrays.sort(files, new Comparator<File>()
					        {
					            public int compare(final File c1, final File c2) {
					            
					            	String tempStr1[] = c1.getName().split("_");
					            	String tempStr2[] = c2.getName().split("_");
					            	
					            	return tempStr1[0].compareTo(tempStr2[0]);
					            }
				            
					        });
					
				            // The file with the lowest prefix in that order is removed.
				            File f = files[0];
				            
				            String getName[] = f.getName().split("\\.");
				            
				            // The companion larger copy shares the base name with "_o.jpg"
				            // appended.
				            File FileL = new File(path+"/"+getName[0]+"_o.jpg");
				            
				            if(FileL.isFile()){
				            	
				            	DebugLog.LogMultiline("삭제된 이미지파일이름 : ", getName[0]+"_o.jpg");
				            	
				            	new File(path+"/"+getName[0]+"_o.jpg").delete();
				            }
				            	DebugLog.LogMultiline("삭제된 이미지파일이름 : ", f.getName());
				            	
				            	f.delete();
				            
					
				}
				
				// The new file is written after pruning; only FileNotFoundException is caught
				// here, and the stream is closed in finally.
				out = new FileOutputStream(path+"/"+fileName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(out != null)
				{
					try
					{
						 out.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
	}
	
	// 이미지리사이즈
	public static Rect ImageResize( float width, float height, float targetWidth) {
		// Scales to targetWidth keeping aspect ratio, e.g. 200x100 to 50: percente 2, scale 25,
		// result 50x25.
		float percente = width / 100;
		
		float scale = targetWidth / percente;
		
		Rect dstRect = new Rect();
		dstRect.set(0, 
					0,
					(int)(width  * (scale / 100)),
				    (int)(height * (scale / 100)));
		
		return dstRect;
	}
	
	public void writeFile(String path, byte[] data) {
		FileOutputStream out = null;
		
		try {
			File file = new File(path);
			// Opened in append mode, so repeated calls extend an existing file rather than
			// replacing it.
			out = new FileOutputStream(file, true);
			out.write(data);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * s_date does not affect the result; the path is "<dir>/voice/<cus_num>_<voice_idx>.dat".
	 */
	public static String getVoiceFullPath(Context context, int s_date, long cus_num, long voice_idx){
		String dirPath = getDirPaths(context);
		
		String directory = String.format("%s/voice", dirPath);
		
		return String.format("%s/%s_%s.dat",directory, cus_num, voice_idx);
	}
	
	public static String getVoiceDirPath(Context context){
		String dirPath = getDirPaths(context);
		
		return String.format("%s/voice", dirPath);
	}
	
	/**
	 * s_date does not affect the result; url's last segment plus an optional "_o" forms the file
	 * name.
	 */
	public static String getImageFullPath(Context context, int s_date, String url, boolean isOriginal){
		String dirPath = getDirPaths(context);
		
		String[] temp = url.split("/");
		String fileName = temp[temp.length - 1];
		
		String directory = String.format("%s/photo", dirPath);
		
		return String.format("%s/%s%s.jpg", directory, fileName, isOriginal ? "_o" : "");
	}
	
	public static String getImageDirPath(Context context){
		String dirPath = getDirPaths(context);
		
		return String.format("%s/photo", dirPath);
	}
}
