/*
 * Starts a live broadcast from the video popup and checks that the server lists it as closed,
 * under the logged-in user. It then opens the live stream player from the same popup. popupPress
 * opens the popup and presses one of its buttons. ShadowMediaPlayer is given the stream's media
 * and a create listener, so the test can inspect the player the app builds.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import galsavo.com.rimetalk.b2b.activitys.MediaPlayerDemo_Video;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.activitys.liveStreaming;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClient;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/** Job 17: live streaming from the video popup, and watching the live stream. */
public class StreamingTest extends JobTest {

	// the video popup under the talk button, and a press on one of its buttons
	private void popupPress(TabHostBottom main, int button) {
		main.findViewById(R.id.videoButton).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each popup button is pressed with a single ACTION_DOWN touch at 0,0, not a click.
		popup.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	@Test
	public void goLiveRegistersMarksLiveAndClosesThenTheLiveStreamPlays() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		popupPress(main, R.id.streamButton);
		liveStreaming live = host.waitFor(liveStreaming.class, 3000);
		assertNotNull(live);
		live.findViewById(R.id.start).performClick();
		host.run(1500);
		String shown = ((TextView) live.findViewById(R.id.bitrate)).getText().toString();
		// While live, the bitrate label reads LIVE plus the broadcast's list index.
		assertTrue(shown, shown.startsWith("LIVE "));
		// A second tap on start stops the broadcast before leaving the screen.
		live.findViewById(R.id.start).performClick();
		live.onBackPressed();
		host.run(1000);

		// the group's video list holds the broadcast, closed after it started
		RimeTalk.getInstance().videoList();
		host.run(1000);
		// The newest entry of the fetched list is the broadcast just made.
		Hashtable<String, Object> video = HTTPClient.VideoListMap.get(HTTPClient.VideoListMap.size() - 1);
		assertEquals("LIVE " + video.get("list_idx"), shown);
		assertEquals(101, video.get("user_number"));
		// Stopping set an end time later than the start.
		assertTrue((Integer) video.get("end_date") > (Integer) video.get("start_date"));

		// the host knows the stream's media
		String stream = main.getString(R.string.default_stream);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures the MediaPlayer the app creates. It is held in a one-element array because a
		// lambda cannot assign a local variable.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		popupPress(main, R.id.videoButton);
		assertNotNull(host.waitFor(MediaPlayerDemo_Video.class, 3000));
		host.run(500);
		assertEquals(DataSource.toDataSource(stream), shadowOf(player[0]).getDataSource());
		// The player was given the stream's URL and actually started, not just prepared.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
	}
}
