/*
 * Shows a received talk image at full screen. It first shows the locally stored copy, and if no
 * original-size copy is stored yet, it downloads one in the background and swaps it in. The
 * buttons close the screen, save the image through the SDK, or delete the talk at the given index
 * after confirmation. imageBitmap is shared by onCreate, the download task, save and onDestroy;
 * each replacement recycles the old bitmap.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.sdk.common.DebugLog;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

public class ImageViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Intent extra keys that callers use for the image URL and the talk index.
	 */
	public static String IntentFileterName = "photoURL";
	public static String IntentTalkIdx = "talkIdx";
	
	private ImageView imgLayout;
	private LinearLayout btnClose, btnDownload, btnDelete;
	RimeTalk rimeTalk;
	Bitmap imageBitmap;
	
	/**
	 * Stays 0 when the intent carries no talk index.
	 */
	private int talkIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_image);
		
		initSdk();
		
		imgLayout = (ImageView) findViewById(R.id.imgLayout);
		btnClose = (LinearLayout) findViewById(R.id.btnClose);
		btnDownload = (LinearLayout) findViewById(R.id.btnDownload);
		btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
		btnClose.setOnClickListener(this);
		btnDownload.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		String photoURL = getIntent().getStringExtra(IntentFileterName);
		talkIndex = getIntent().getIntExtra(IntentTalkIdx, 0);
		
		DebugLog.LogMultiline(getClass().getSimpleName(), "photoURL : "+photoURL);
				
		// Passing true asks for the original-size copy, and the same flag then picks which stored
		// copy to load.
		boolean isOriginal = FileUtilManager.IsTalkReceiveImageExits(this, photoURL, true);
		imageBitmap = FileUtilManager.LoadTalkReceiveImage(this, photoURL, isOriginal);
		imgLayout.setImageBitmap(imageBitmap);
		
		if (!isOriginal) {
			ImageDown task = new ImageDown();
	        // The order context, ImageView, URL must match the casts in doInBackground.
	        task.execute(this, imgLayout, photoURL);
		}
	}
	
	
	private void initSdk() {
		rimeTalk = RimeTalk.getInstance();
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnClose:
			finish();
			break;
		case R.id.btnDownload:
			// A toast appears only when the save succeeds; a failure shows nothing.
			if (rimeTalk.saveImage(imageBitmap)){
				Toast.makeText(this, getResources().getString(R.string.image_save), Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btnDelete:
			//delete
			AlertDialog.Builder ab = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
			ab.setMessage(getResources().getString(R.string.delete));
			ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					rimeTalk.deleteTalkAtIndex(talkIndex);
					finish();
				}
			});
			
			// A null listener just dismisses the dialog.
			ab.setNegativeButton(android.R.string.cancel, null);
			ab.show();
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (imageBitmap != null) {
			// Frees the pixel memory at once instead of waiting for garbage collection.
			imageBitmap.recycle();
			imageBitmap = null;
		}
	    
		super.onDestroy();
	}
	
	/**
	 * doInBackground runs off the main thread and onPostExecute runs on it, so the view is only
	 * touched in onPostExecute.
	 */
	class ImageDown extends AsyncTask<Object, Object, Object> {
		ImageView imageView;
		
		@Override
		protected Object doInBackground(Object[] params) {
			Context context = (Context)params[0];
			imageView = (ImageView)params[1];
			String url = (String)params[2];
			
			Bitmap bitmap = decodeBitmap(context, url);
			return bitmap;
		}
		
		/**
		 * Recycles the previous bitmap before the download result replaces it. If the result is
		 * null, the stored copy stays shown.
		 */
		protected void onPostExecute(Object result) {
		    // Recycles the old bitmap only when a new one arrived. Example: a failed download
		    // returns null, and the old bitmap stays shown.
		    if (imageBitmap != null && result != null) {
		    	imageBitmap.recycle();
		    	imageBitmap = null;
		    }
		    
		    if (result != null) {
		    	imageBitmap = (Bitmap) result;
		    	imageView.setImageBitmap(imageBitmap);
		    }
		}
		
		/**
		 * Rechecks for a stored original, since one may have appeared after onCreate. Without it,
		 * the original is fetched from url plus "_o" and stored under that key. Network errors are
		 * logged and give null.
		 */
		private Bitmap decodeBitmap(Context context, String url) {
			Bitmap bitmap = null;

			boolean isFile = FileUtilManager.IsTalkReceiveImageExits(context, url, true);
			if(!isFile){
				URL myFileUrl = null;

				HttpURLConnection conn = null;
				
				try {
					myFileUrl = new URL(url+"_o");

					conn = (HttpURLConnection) myFileUrl.openConnection();

					conn.setDoInput(true);
				
					conn.connect();

					InputStream is = conn.getInputStream();
				
					bitmap = BitmapFactory.decodeStream(is);
					
					FileUtilManager.SaveTalkReceiveImage(context, url + "_o", bitmap);
					
					

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on both success and failure, so the connection is never left open.
					if (conn != null)
						conn.disconnect();
				}
			}else{
				bitmap = FileUtilManager.LoadTalkReceiveImage(context, url, true);
			}
			
			return bitmap;
		}
	}
	
}
