package galsavo.com.rimetalk.b2b.activitys;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import galsavo.com.rimetalk.b2b.R;
import galsavo.com.rimetalk.sdk.common.AppData;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/**
 * Live broadcast of the camera to the connected group. Start registers the broadcast
 * (setStreamingInfo) and asks for its stream id (getWowzaInfo); the answer comes to startStream,
 * which marks it live. Stop, or leaving the screen, closes it (closeStreamingInfo).
 * Only the preview is shown: no video is encoded or sent.
 */
public class liveStreaming extends CameraPreviewActivity implements View.OnClickListener {

	/** The screen on show, for startStream, which the SDK calls on its HTTP thread. */
	private static liveStreaming instance;

	private SurfaceView surface;
	private Button start;
	private TextView bitrate;
	private ProgressBar progress_bar;

	/** registered with the server (waiting for the stream id or live) */
	private boolean started = false;

	RimeTalk rimeTalk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_streaming);

		rimeTalk = RimeTalk.getInstance();
		instance = this;

		surface = (SurfaceView) findViewById(R.id.surface);
		start = (Button) findViewById(R.id.start);
		bitrate = (TextView) findViewById(R.id.bitrate);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

		setPreview(surface);
		start.setOnClickListener(this);

		showStopped();
	}

	/** The broadcast's stream id has come: it is live. Called on the HTTP thread. */
	public static void startStream(final String uid) {
		final liveStreaming act = instance;
		if (act == null) {
			return;
		}
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (act.started) {
					act.progress_bar.setVisibility(View.GONE);
					act.bitrate.setText("LIVE " + uid);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start) {
			if (!started) {
				startBroadcast();
			} else {
				stopBroadcast();
			}
		}
	}

	private void startBroadcast() {
		started = true;
		start.setText(R.string.close);
		progress_bar.setVisibility(View.VISIBLE);

		// the stream name the SDK registers: comIdx_tlIdx
		AppData appData = AppData.getInstance();
		String streamName = appData.getUserInfo().getComIdx() + "_" + appData.getConnectGroupInfo().getTlIdx();

		rimeTalk.setStreamingInfo();
		rimeTalk.getWowzaInfo(streamName);
	}

	private void stopBroadcast() {
		started = false;
		rimeTalk.closeStreamingInfo();
		showStopped();
	}

	private void showStopped() {
		start.setText(R.string.start);
		bitrate.setText("");
		progress_bar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (started) {
			stopBroadcast();
		}
		if (instance == this) {
			instance = null;
		}
	}
}
