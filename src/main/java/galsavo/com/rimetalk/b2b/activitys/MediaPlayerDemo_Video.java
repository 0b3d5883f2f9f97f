/*
 * onCreate picks the source from the intent and calls playVideo at once. Preparation runs
 * asynchronously, and onPrepared hides the spinner and starts playback. The surface callbacks
 * attach or detach the display whenever the surface comes or goes, independent of preparation.
 * Errors from setup and from the player both go through showError, whose only button finishes the
 * screen, and onDestroy releases the player.
 */
package galsavo.com.rimetalk.b2b.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import galsavo.com.rimetalk.b2b.R;

/**
 * Plays a video with the framework MediaPlayer: "media" 4 plays the URL or path under the extra
 * key "", 5 the live stream (R.string.default_stream). The spinner shows while preparing; a failure
 * shows an error dialog that closes the screen.
 */
public class MediaPlayerDemo_Video extends Activity implements SurfaceHolder.Callback,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String MEDIA = "media";
	private static final String VODURL = "";
	private static final int LOCAL_VIDEO = 4;
	private static final int STREAM_VIDEO = 5;

	private SurfaceView surface;
	private ProgressBar progress_bar2;
	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mediaplayer_2);

		surface = (SurfaceView) findViewById(R.id.surface);
		progress_bar2 = (ProgressBar) findViewById(R.id.progress_bar2);
		surface.getHolder().addCallback(this);

		String path = null;
		// Any other media value, including the default 0 when the extra is missing, leaves path
		// null and passes it to setDataSource as is.
		int media = getIntent().getIntExtra(MEDIA, 0);
		if (media == LOCAL_VIDEO) {
			path = getIntent().getStringExtra(VODURL);
		} else if (media == STREAM_VIDEO) {
			path = getString(R.string.default_stream);
		}

		playVideo(path);
	}

	// Playback starts at once; the picture joins when the surface is there.
	private void playVideo(String path) {
		progress_bar2.setVisibility(View.VISIBLE);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(path);
			// prepareAsync returns at once; the spinner stays visible until onPrepared or onError
			// runs.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			showError(R.string.VideoView_error_text_unknown);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		progress_bar2.setVisibility(View.GONE);
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
			showError(R.string.VideoView_error_text_invalid_progressive_playback);
		} else {
			showError(R.string.VideoView_error_text_unknown);
		}
		// Returning true marks the error as handled, so the player does not go on to call an
		// OnCompletionListener.
		return true;
	}

	private void showError(int messageId) {
		progress_bar2.setVisibility(View.GONE);
		// Not cancelable, so Back can't dismiss the dialog; the positive button is the only way
		// out, and it closes the activity.
		new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.VideoView_error_title)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(R.string.VideoView_error_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Attaching the display here lets the picture appear whenever the surface arrives, whether
		// before or after preparation finishes.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			// With a null display the player no longer draws to the surface that is going away;
			// audio keeps playing.
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing frees the player's resources; nulling the field makes any later surface
		// callback skip it.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
