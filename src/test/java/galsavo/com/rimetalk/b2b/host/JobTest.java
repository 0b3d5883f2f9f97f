package galsavo.com.rimetalk.b2b.host;

import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/**
 * What every job test shares: the stub server and the device's part before each test, the app
 * ended after it, a host to run it in, and the few things a person or a device hands the app.
 */
@RunWith(AppRunner.class)
public abstract class JobTest {

	protected Host host = new Host();

	@Before
	public void device() throws Exception {
		Host.server();
		Host.prepareDevice();
	}

	@After
	public void endApp() throws Exception {
		Host.endProcess();
	}

	/** A plain picture of that size, as a camera or the album gives it. */
	public static byte[] jpeg(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** The device's GPS fix, at the given place. */
	public static Location gpsFix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** A finger on the view: MotionEvent.ACTION_DOWN or ACTION_UP. */
	public static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	/** A field the app or the stub server keeps to itself. */
	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
