/*
 * Builds on the preview base class: onCreate binds the layout and hands the surface to setPreview,
 * while the base class opens and releases the camera as the screen resumes and pauses. A save tap
 * disables the button and asks the camera for a JPEG. The callback writes it under the app's files
 * directory and ends the screen with the result.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import galsavo.com.rimetalk.b2b.R;

/**
 * Camera preview with save and cancel. Save takes a picture, writes the JPEG to a file and returns
 * its Uri as the result data (RESULT_OK); cancel returns RESULT_CANCELED.
 */
public class CameraActivity extends CameraPreviewActivity implements View.OnClickListener {

	private SurfaceView surfaceView;
	private Button saveBtn, cancleBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		cancleBtn = (Button) findViewById(R.id.cancleBtn);

		setPreview(surfaceView);

		saveBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn:
			// camera is null while paused or when the base class got no camera from Camera.open;
			// then the tap does nothing and the button stays enabled.
			if (camera != null) {
				// one picture at a time
				saveBtn.setEnabled(false);
				camera.takePicture(null, null, jpegCallback);
			}
			break;
		case R.id.cancleBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			// The millisecond timestamp in the name (camera_<millis>.jpg) keeps saves made in
			// different milliseconds from overwriting each other.
			File file = new File(getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				out.write(data);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed write ends the screen as cancelled, so the caller is never handed the
				// Uri of a file that could not be written.
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				if (out != null) {
					try { out.close(); } catch (IOException e) { }
				}
			}

			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	};
}
