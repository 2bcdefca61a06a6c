/*
 * Draws a list of coordinates as a polygon on a MapView that the fragment creates itself, then
 * moves the camera to frame them. The points go into the arguments bundle in newInstance and are
 * read back in onMapReady, so they survive recreation of the fragment. The MapView has no host
 * activity of its own, so each fragment lifecycle call is forwarded to it.
 */
package com.zalvania.landareameasure;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;

/**
 * The map screen: shows the points it is given as a plot's area on a Google map.
 */
public class MyMap extends Fragment implements OnMapReadyCallback {

    private MapView mapView;

    public static MyMap newInstance(ArrayList<LatLng> points) {
        MyMap fragment = new MyMap();
        Bundle args = new Bundle();
        args.putParcelableArrayList("points", points);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Package-private so the tests can read which points a screen was given; a MyMap built with
     * its constructor instead of newInstance has no arguments, and this call then fails.
     */
    ArrayList<LatLng> getPoints() {
        return getArguments().getParcelableArrayList("points");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(getContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        ArrayList<LatLng> points = getPoints();
        // An empty list, as the drawer's map item passes, leaves the map at its default view,
        // because building bounds from no points would throw.
        if (points.isEmpty()) {
            return;
        }
        map.addPolygon(new PolygonOptions().addAll(points));
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLng point : points) {
            bounds.include(point);
        }
        // The map may not be laid out yet, so the screen's size frames the plot.
        DisplayMetrics screen = getResources().getDisplayMetrics();
        // The last argument is the padding in pixels between the outermost points and the edges of
        // the frame.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), screen.widthPixels, screen.heightPixels, 50));
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mapView.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed with the view, not the fragment, because onCreateView makes a
        // new one each time the view is recreated.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
