/*
 * Covers the media screens reached from the talk history: a received photo's viewer with save and
 * delete, the fallback to a stored thumbnail, the map of an urgent talk's location, and the video
 * list with its player. Another member, logged in through Member, sends the photo or talk.
 * openHistory then switches the main screen to its history list, whose adapter items are
 * Hashtables keyed by talk fields. Robolectric shadows stand in for the location provider, toasts,
 * dialogs and the media player.
 */
package galsavo.com.rimetalk.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import galsavo.com.rimetalk.b2b.activitys.ImageViewActivity;
import galsavo.com.rimetalk.b2b.activitys.MediaPlayerDemo_Video;
import galsavo.com.rimetalk.b2b.activitys.TabHostBottom;
import galsavo.com.rimetalk.b2b.dialog.LocationDialog;
import galsavo.com.rimetalk.b2b.host.JobTest;
import galsavo.com.rimetalk.b2b.host.Host;
import galsavo.com.rimetalk.b2b.host.Member;
import galsavo.com.rimetalk.sdk.common.FileUtilManager;
import galsavo.com.rimetalk.sdk.db.DatabaseManager;
import galsavo.com.rimetalk.sdk.httpclient.HTTPClientManager;
import galsavo.com.rimetalk.sdk.main.RimeTalk;

/** Jobs 13, 14 and 16: the image viewer, a row's location on the map, the video list and its player. */
public class MediaTest extends JobTest {

	/**
	 * Opens the main screen's history tab and returns its list once the rows have had time to
	 * load.
	 */
	private ListView openHistory(TabHostBottom main) throws InterruptedException {
		main.findViewById(R.id.btnLog).performClick();
		host.run(1000);
		return (ListView) main.findViewById(R.id.historyListView);
	}

	@Test
	public void photoOpensItsOriginalToSaveOrDelete() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		// Uploads a 64x48 thumbnail together with a 640x480 original and sends the result as a
		// talk to the channel kim is in.
		lee.sendPhoto(lee.uploadPhoto(jpeg(64, 48), jpeg(640, 480), 64, 48));
		host.run(1500);
		lee.close();
		ListView list = openHistory(main);
		Hashtable<?, ?> photo = (Hashtable<?, ?>) list.getAdapter().getItem(0);
		String url = photo.get("talData").toString();
		ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.imgData);
		// Showing the row fetched only the thumbnail. The original (flag true) is checked once the
		// viewer opens.
		assertTrue(FileUtilManager.IsTalkReceiveImageExits(main, url, false));

		thumbnail.performClick();
		host.run(1500);
		Activity viewer = host.front();
		assertTrue(viewer instanceof ImageViewActivity);
		// Opening the viewer fetches the original, which is then drawn.
		assertTrue(FileUtilManager.IsTalkReceiveImageExits(viewer, url, true));
		assertNotNull(((ImageView) viewer.findViewById(R.id.imgLayout)).getDrawable());

		viewer.findViewById(R.id.btnDownload).performClick();
		assertEquals(viewer.getString(R.string.image_save), ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Rimetalk");
		// The save writes into a Rimetalk folder under the public Pictures directory: one save,
		// one file.
		assertEquals(1, saved.list().length);

		viewer.findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One step runs the work the confirm posted before the checks.
		host.step();
		assertTrue(viewer.isFinishing());
		// Deleting removes the talk from the database by its talIdx and removes the original file,
		// then closes the viewer.
		assertNull(DatabaseManager.getInstance().selectTalkAtIndex(Integer.parseInt(photo.get("talIdx").toString())));
		assertFalse(FileUtilManager.IsTalkReceiveImageExits(viewer, url, true));

		// back on the history, its row still shows: deleting it there too empties the list
		assertEquals(main, host.waitFor(TabHostBottom.class, 2000));
		list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.step();
		// The row's own delete, after its confirm, leaves the adapter empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void photoWhoseOriginalFailsToLoadKeepsItsStoredCopy() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String url = HTTPClientManager.SERVER_URL + "/b2b_data/photo/gone_64_48";
		// This test assumes the original for this URL fails to load. The thumbnail is written at
		// the path the app reads stored copies from, so the local copy is all there is to show.
		File stored = new File(FileUtilManager.LoadTalkReceiveImagePath(app, url, false));
		stored.getParentFile().mkdirs();
		Files.write(stored.toPath(), jpeg(64, 48));
		Activity viewer = host.launch(ImageViewActivity.class,
				new Intent(app, ImageViewActivity.class).putExtra(ImageViewActivity.IntentFileterName, url));
		host.run(1500);
		ImageView image = (ImageView) viewer.findViewById(R.id.imgLayout);
		// The stored bitmap is still displayed after the failed load, so it must not have been
		// recycled.
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void urgentRowShowsWhereItWasSent() throws Exception {
		// The GPS fix is set before login, so the urgent talk carries these coordinates.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(gpsFix(37.5665, 126.978));
		// Choi may talk at the urgent level
		TabHostBottom main = host.login("choi", "4444", false);
		host.run(1000);
		// The checkbox switches talk to the urgent level. The message dialog then sends a text at
		// that level.
		main.findViewById(R.id.emergencyCheckBox).performClick();
		host.run(1000);
		main.findViewById(R.id.massageButton).performClick();
		AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) message.findViewById(R.id.mgtext)).setText("help");
		message.findViewById(R.id.mgsubmitBtn).performClick();
		host.run(1500);
		ListView list = openHistory(main);
		// The row's end time string, which the marker title must repeat.
		String sent = ((Hashtable<?, ?>) list.getAdapter().getItem(0)).get("talEDateString").toString();

		list.getChildAt(0).findViewById(R.id.btnLocation).performClick();
		host.run(1500);
		// The location view is an activity hosting a map fragment, so it is the front activity.
		LocationDialog dialog = (LocationDialog) host.front();
		GoogleMap map = ((SupportMapFragment) dialog.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals(37.5665, marker.getPosition().latitude, 1e-6);
		assertEquals(126.978, marker.getPosition().longitude, 1e-6);
		assertEquals(sent, marker.getTitle());
		// The snippet prints both coordinates with five decimals, for example 37.5665 as 37.56650.
		assertEquals("Lat 37.56650, Lon 126.97800", marker.getSnippet());
		assertEquals(37.5665, map.getCameraTarget().latitude, 1e-6);
	}

	@Test
	public void videoListPlaysTheStreamAndKeepsItsRows() throws Exception {
		TabHostBottom main = host.login("kim", "1111", false);
		host.run(1000);
		// Streaming info is loaded before the video tab is opened.
		RimeTalk.getInstance().setStreamingInfo();
		host.run(1000);
		ListView list = openHistory(main);
		main.findViewById(R.id.btnHisVideo).performClick();
		// A single step lets the tab swap the adapter to the video rows.
		host.step();
		int videos = list.getAdapter().getCount();
		assertTrue(videos > 0);
		View row = list.getChildAt(0);
		// Row titles put the group in square brackets, then two spaces, then the sender's name.
		assertEquals("[Sales]  Kim", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

		// talk arriving while the videos show leaves them as they are
		Member lee = Member.login(HTTPClientManager.SERVER_URL, "lee", "2222");
		lee.connect(Host.server().talkPort(), lee.tlIdx, "Sales");
		lee.sendText("while watching");
		host.run(1500);
		lee.close();
		assertEquals(videos, list.getAdapter().getCount());

		String url = ((Hashtable<?, ?>) list.getAdapter().getItem(0)).get("video_url").toString();
		// ShadowMediaPlayer prepares only data sources that have registered media info. Here it is
		// 10 seconds long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 0));
		row.findViewById(R.id.btnVideoPlay).performClick();
		host.run(1000);
		assertTrue(host.front() instanceof MediaPlayerDemo_Video);
		// A started video hides the loading spinner, and no error dialog is left showing.
		assertEquals(View.GONE, host.front().findViewById(R.id.progress_bar2).getVisibility());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error == null || !error.isShowing());
	}
}
