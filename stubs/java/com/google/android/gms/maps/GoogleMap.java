package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap. It draws nothing: it keeps the markers and the camera
 * it is given, for tests to read.
 */
public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng cameraTarget;

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}
}
