package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera preview that CameraActivity and liveStreaming show: the camera is open while the
 * screen is resumed, and previews on the given surface once that surface exists.
 */
abstract class CameraPreviewActivity extends Activity implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	protected Camera camera;
	private boolean surfaceReady = false;

	/** The surface the preview shows on; called from onCreate. */
	protected void setPreview(SurfaceView surfaceView) {
		holder = surfaceView.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		if (surfaceReady && camera != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// The preview needs the surface, which comes after onResume.
	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
