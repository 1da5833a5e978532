/*
 * Shows transit stations as labeled markers on a Google map. With a non-empty keyword it shows the
 * search results and fits the camera to them; with an empty keyword it shows every station inside
 * the visible region, but only once the camera is zoomed in past a threshold. Lifecycle callbacks
 * set up the drawer toggle, fetch the map asynchronously and restore the camera from saved state,
 * the creation arguments or a fallback location. After that, each camera change flows through
 * updateDisplayedStations, which picks the keyword path or the visible-region path.
 * stationsByMarkerId maps marker ids back to stations so a tapped marker can be handed to the host
 * activity.
 */
package com.zenrorel.transport_dk.fragments;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.zenrorel.transport_dk.R;
import com.zenrorel.transport_dk.TransportMainActivityListener;
import com.zenrorel.transport_dk.models.StationRepository;
import com.zenrorel.transport_dk.models.realm.Station;
import com.zenrorel.transport_dk.utils.CustomApplication;
import com.zenrorel.transport_dk.utils.Utilities;

import java.util.HashMap;
import java.util.List;

/**
 * Registered as the map's camera listener in onMapRetrieved, so every pan or zoom reaches
 * onCameraChange.
 */
public class StationMapFragment extends Fragment implements GoogleMap.OnCameraChangeListener{
  protected TransportMainActivityListener listener;
  protected View messageView;
  /**
   * Last requested message state, compared in setMessageVisibility so the slide animation runs
   * only when the state actually flips.
   */
  protected boolean messageVisible = false;
  /**
   * An empty string means "no filter"; setKeyword turns null into "" so this field is never null
   * after it runs.
   */
  public String keyword = "";

  public DrawerLayout drawerLayout;
  public Toolbar toolbar;

  /**
   * Read from the "centerLat"/"centerLon" bundle keys; a value of 0 counts as unset, and if either
   * is 0 onMapRetrieved falls back to the last known location.
   */
  public double centerLat = 0;
  public double centerLon = 0;
  public SupportMapFragment mapFragment;
  protected GoogleMap map;
  /**
   * Captured in onPause and onSaveInstanceState; because the instance is retained, it survives a
   * configuration change and takes precedence over every other start position in onMapRetrieved.
   */
  protected CameraPosition cameraPosition;

  /**
   * Filled by addStations and fetchData and read by the marker click handler; only fetchData
   * clears it.
   */
  protected HashMap<String, Station> stationsByMarkerId = new HashMap<>();

  /**
   * The keyword goes into the arguments; onViewCreated uses them as the bundle when there is no
   * saved state, so readFromBundle picks it up from there.
   */
  public static StationMapFragment newInstance(@Nullable String keyword){
    Crashlytics.log("StationMapFragment.newInstance() called with: keyword = [" + keyword + "]");
    StationMapFragment fragment = new StationMapFragment();
    Bundle args = new Bundle();
    args.putString("keyword", keyword);
    fragment.setArguments(args);
    return fragment;
  }
  @Override
  public void onAttach(Activity activity) {
    Crashlytics.log("StationMapFragment.onAttach() called with: activity = [" + activity + "]");
    super.onAttach(activity);
    try {
      listener = (TransportMainActivityListener) getActivity();
    } catch (ClassCastException e) {
      throw new ClassCastException(getActivity()
          + " must implement OnArticleSelectedListener");
    }
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Crashlytics.log("StationMapFragment.onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    setRetainInstance(true);
    // Runs before the map exists: it only sets keywordEmpty, because updateDisplayedStations finds
    // lastCameraPosition null and draws nothing.
    setKeyword(keyword);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Crashlytics.log("StationMapFragment.onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
    View v = inflater.inflate(R.layout.fragment_stationmap, container, false);
    // The message layout is inflated into the container inside the map layout, which is where
    // onViewCreated finds message_view.
    inflater.inflate(R.layout.fragment_station_message, (FrameLayout) v.findViewById(R.id.container));
    return v;
  }
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    Crashlytics.log("StationMapFragment.onViewCreated() called with: view = [" + view + "], savedInstanceState = [" + savedInstanceState + "]");
    super.onViewCreated(view, savedInstanceState);
    messageView = view.findViewById(R.id.message_view);

    drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
    toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    // On first creation the newInstance arguments stand in for saved state, so keyword and camera
    // keys come from one bundle either way.
    if(savedInstanceState == null){
      savedInstanceState = getArguments();
    }
    drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
        R.string.drawer_open, R.string.drawer_closed);
    drawerLayout.setDrawerListener(drawerToggle);

    drawerToggle.syncState();
    getActivity().invalidateOptionsMenu();
    // The map callback receives the same bundle, and it reads centerLat/centerLon, which
    // readFromBundle sets.
    setupMap(savedInstanceState);
    readFromBundle(savedInstanceState);
  }


  private void setupMap(@Nullable Bundle savedInstanceState) {
    Crashlytics.log("StationMapFragment.setupMap() called with: savedInstanceState = [" + savedInstanceState + "]");
    mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
    mapFragment.getMapAsync(googleMap -> onMapRetrieved(googleMap, savedInstanceState));
  }

  private void onMapRetrieved(GoogleMap googleMap, @Nullable Bundle savedInstanceState) {
    Crashlytics.log("StationMapFragment.mapRetrieved() called with: googleMap = [" + googleMap + "], savedInstanceState = [" + savedInstanceState + "]");

    map = googleMap;
    map.setOnCameraChangeListener(this);
    if(CustomApplication.hasLocationPermission){
      map.setMyLocationEnabled(true);
    }
    map.getUiSettings().setMyLocationButtonEnabled(true);
    map.getUiSettings().setCompassEnabled(true);
    // Tapped markers are dimmed to alpha 0.8, and the station is looked up by marker id; returning
    // true consumes the tap so the map's default marker handling does not run.
    map.setOnMarkerClickListener(marker -> {
      marker.setAlpha(0.8f);
      if(listener != null){
        listener.showStation(stationsByMarkerId.get(marker.getId()));
      }
      return true;
    });
    // Restore camera position
    if(savedInstanceState!=null && savedInstanceState.containsKey("target_lat")){
      double targetLat = savedInstanceState.getDouble("target_lat");
      double targetLon = savedInstanceState.getDouble("target_lon");
      float targetZoom = savedInstanceState.getFloat("target_zoom");
      float targetTilt = savedInstanceState.getFloat("target_tilt");
      float targetBearing = savedInstanceState.getFloat("target_bearing");
      // These keys are the ones written in onSaveInstanceState.
      cameraPosition = new CameraPosition(new LatLng(targetLat, targetLon), targetZoom, targetTilt, targetBearing);
    }

    // A saved or retained position wins; only without one is a start point chosen below.
    if (cameraPosition != null) {
      map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
    if(cameraPosition == null && map != null){
      double lat, lon;
      // The fallback order is explicit center, then last known device location, then a fixed
      // coordinate. Zoom 14.5 is above the 12.8 threshold in updateAllStations, so markers load as
      // soon as the camera settles.
      if (centerLat != 0 && centerLon != 0) {
        lat = centerLat;
        lon = centerLon;
      } else {
        Location location = Utilities.lastKnownLocation(getContext());
        if (location != null){
          lat = location.getLatitude();
          lon = location.getLongitude();
        }
        else {
          lat = 55.6761;
          lon = 12.5683;
        }
      }
      map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 14.5f));
    }

    // With a keyword this draws the search results now; without one it does nothing until
    // onCameraChange has recorded a camera position.
    updateDisplayedStations();
  }

  @Override
  public void onResume() {
    Crashlytics.log("StationMapFragment.onResume() called with: ");
    super.onResume();
    // Toolbar and menu are only claimed when the host reports this fragment as the current one.
    if(isShown()) {
      listener.setupToolbar(toolbar, R.id.nav_map);
      getActivity().invalidateOptionsMenu();
      Crashlytics.setString("last_UI_action", "station_map_keyword");
    }
  }

  @Override
  public void onPause() {
    Crashlytics.log("StationMapFragment.onPause() called with: ");
    super.onPause();
    if(map != null) {
      // Keeping the position here lets the retained instance restore the same view when the map is
      // fetched again.
      cameraPosition = map.getCameraPosition();
    }
  }

  @Override
  public void onDestroy() {
    Crashlytics.log("StationMapFragment.onDestroy() called with: ");
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    Crashlytics.log("StationMapFragment.onSaveInstanceState() called with: outState = [" + outState + "]");
    super.onSaveInstanceState(outState);
    outState.putString("keyword", keyword);

    if(map != null) {
      // Store camera position
      cameraPosition = map.getCameraPosition();
      if (cameraPosition != null && cameraPosition.target != null) {
        outState.putDouble("target_lat", cameraPosition.target.latitude);
        outState.putDouble("target_lon", cameraPosition.target.longitude);
        outState.putFloat("target_zoom", cameraPosition.zoom);
        outState.putFloat("target_tilt", cameraPosition.tilt);
        outState.putFloat("target_bearing", cameraPosition.bearing);
      }
    }
  }

  private void readFromBundle(@Nullable Bundle bundle) {
    Crashlytics.log("StationMapFragment.readFromBundle() called with: savedInstanceState = [" + bundle + "]");
    if(bundle != null) {
      // A missing keyword becomes "", which switches the map to the visible-region mode.
      String keyword = bundle.getString("keyword", "");
      centerLat = bundle.getDouble("centerLat", 0);
      centerLon = bundle.getDouble("centerLon", 0);
      setKeyword(keyword);
    }
  }

  private boolean keywordEmpty = true;
  /**
   * For example, null becomes "" with keywordEmpty true and the visible-region path, while "abc"
   * sets keywordEmpty false and triggers a search; the comparison ignores case but only matches
   * the empty string.
   */
  public void setKeyword(String value) {
    Crashlytics.log("StationMapFragment.setKeyword() called with: value = [" + value + "]");
    keyword = value != null ? value : "";
    keywordEmpty = keyword.equalsIgnoreCase("");
    updateDisplayedStations();
  }

  /**
   * Adds one marker per station and returns the bounds covering all of them, or null when the map
   * is missing or the list is empty. Names longer than 18 characters are cut, so a 25-character
   * name becomes its first 18 characters plus "..." (21 in all). It does not clear
   * stationsByMarkerId.
   */
  protected LatLngBounds addStations(List<Station> stations) {
    Crashlytics.log("StationMapFragment.addStations() called with: stations = [" + stations + "]");

    if (map != null && stations.size() > 0) {
      // Boundaries to extend by stations
      IconGenerator iconFactory = new IconGenerator(getActivity());
      iconFactory.setContentPadding(4,4,4,4);
      iconFactory.setStyle(IconGenerator.STYLE_GREEN);
      iconFactory.setBackground(getResources().getDrawable(R.drawable.bg_marker_green));
      iconFactory.setTextAppearance(R.style.iconGenTextAppearance);

      LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
      for (Station station : stations) {
        String text = station.getName();
        if(text.length() > 18){
          text = text.substring(0, 18);
          text += "...";
        }
        Bitmap iconBitmap = iconFactory.makeIcon(text);

        Marker marker = map.addMarker(new MarkerOptions()
            .position(new LatLng(station.getLat(), station.getLon()))
            .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)));
        boundsBuilder.include(new LatLng(station.getLat(), station.getLon()));
        stationsByMarkerId.put(marker.getId(), station);
      }
      return boundsBuilder.build();
    }
    return null;
  }

  private void updateDisplayedStations() {
    Crashlytics.log("StationMapFragment.updateDisplayedStations() called with: ");
    // Keyword mode ignores the camera, while no-keyword mode needs a recorded camera position to
    // know which region to load.
    if (keywordEmpty) {  // on move, if no filtering
      if (lastCameraPosition != null)
        updateAllStations(lastCameraPosition);
    } else {
      updateStationsFromKeyword();
    }
  }

  protected void animateOut(){
    Crashlytics.log("StationMapFragment.animateOut() called with: ");
    if(messageView != null) {
      int height = messageView.getHeight();
      // The view is first placed above the screen, then its y is animated from 0 to -height.
      messageView.setTop(-height);
      animateTranslation(0, -height);
    }
  }
  protected void animateIn(){
    Crashlytics.log("StationMapFragment.animateIn() called with: ");
    if(messageView != null )
      animateTranslation(-messageView.getHeight(), 0);
  }
  /**
   * Animates messageView's "y" property from h1 to h2 over 400 ms; callers check that messageView
   * is non-null first.
   */
  protected void animateTranslation(int h1, int h2){
    Crashlytics.log("StationMapFragment.animateEmpty() called with: h1 = [" + h1 + "], h2 = [" + h2 + "]");
    ObjectAnimator animation = ObjectAnimator.ofFloat(messageView, "y", h1, h2);
    animation.setDuration(400);
    animation.start();
  }

  protected void setMessageVisibility(boolean showMessage){
    Crashlytics.log("StationMapFragment.setMessageVisibility() called with: showMessage = [" + showMessage + "]");
    if(messageView != null) {
      // Visibility changes at once, and the slide runs only when the requested state differs from
      // messageVisible.
      messageView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
      if (this.messageVisible != showMessage) {
        if (showMessage)
          animateIn();
        else animateOut();
      }
      this.messageVisible = showMessage;
    }
  }

  /**
   * Needs the map to be ready. The 14.5 zoom lies above the loading threshold, so with no keyword
   * the resulting camera change loads nearby stations.
   */
  public void goToStation(Station station) {
    Crashlytics.log("StationMapFragment.goToStation() called with: station = [" + station + "]");
    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(station.getLat(), station.getLon()), 14.5f));
  }

  /**
   * Replaces all markers with the search results and fits the camera to them with 250 px padding.
   * The resulting camera change does not reload, because keywordEmpty is false.
   */
  private void updateStationsFromKeyword() {
    Crashlytics.log("StationMapFragment.updateStationsFromKeyword() called with: ");
    if (map == null) return;
    map.clear();
    LatLngBounds bounds = addStations(StationRepository.search(keyword));
    if(map != null && bounds != null){
      CameraUpdate movement = CameraUpdateFactory.newLatLngBounds(bounds, 250);
      try {
        map.moveCamera(movement);
      }catch (IllegalStateException e){
        // When the map is not laid out properly yet
        try{
          // On an IllegalStateException the move is retried with zero padding; any exception from
          // the retry is ignored and the camera stays where it was.
          movement = CameraUpdateFactory.newLatLngBounds(bounds, 0);
          map.moveCamera(movement);
        }catch (Exception ex){

        }
      }
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    Crashlytics.log("StationMapFragment.onCreateOptionsMenu() called with: menu = [" + menu + "], inflater = [" + inflater + "]");
    // The menu is inflated only while this fragment is current; the host then sets up search using
    // the title below.
    if(isShown()) {
      inflater.inflate(R.menu.menu_main, menu);
      if (listener != null)
        listener.setupSearchMenu(menu, getActionBarTitle(), R.id.nav_map);
    }
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Crashlytics.log("StationMapFragment.onOptionsItemSelected() called with: item = [" + item + "]");
    // The drawer toggle gets the first chance to handle the item; the home button then acts as
    // back.
    if(drawerToggle.onOptionsItemSelected(item)){
      return true;
    }
    switch (item.getItemId()){
      case android.R.id.home:
        getActivity().onBackPressed();
        return true;
      default: return super.onOptionsItemSelected(item);
    }
  }
  private String getActionBarTitle(){
    Crashlytics.log("StationMapFragment.getActionBarTitle() called with: ");
    // Shows the app name when there is no keyword, otherwise the keyword itself.
    return keyword.equalsIgnoreCase("") ? getString(R.string.app_name) : keyword;
  }

  /**
   * Returns false while no host listener is attached.
   */
  public boolean isShown(){
    Crashlytics.log("StationMapFragment.isShown() called with: ");
    if(listener != null){
      return listener.isCurrentFragment(this);
    }
    return false;
  }


  private ActionBarDrawerToggle drawerToggle;

  /**
   * Unlike cameraPosition, this is updated on every camera move and drives region loading.
   */
  private CameraPosition lastCameraPosition = null;

  @Override
  public void onCameraChange(CameraPosition cameraPosition) {
    Crashlytics.log("StationMapFragment.onCameraChange() called with: cameraPosition = [" + cameraPosition + "]");
    // Recorded even in keyword mode, so clearing the keyword later can reload by region right
    // away.
    lastCameraPosition = cameraPosition;
    if (keywordEmpty)  // on move, if no filtering
      updateDisplayedStations();
  }

  private void updateAllStations(CameraPosition cameraPosition) {
    Crashlytics.log("StationMapFragment.updateAllStations() called with: cameraPosition = [" + cameraPosition + "]");
    if (map == null || cameraPosition == null) return;
    map.clear();
    // For example, zoom 14.5 hides the message and loads the visible region, while zoom 12 shows
    // the message and leaves the map empty after the clear.
    boolean zoomedIn = cameraPosition.zoom > 12.8f;
    setMessageVisibility(!zoomedIn);
    if (zoomedIn) {
      fetchData(map.getProjection().getVisibleRegion().latLngBounds);
    }
  }

  private void fetchData(LatLngBounds latLngBounds){
    Crashlytics.log("StationMapFragment.fetchData() called with: bounds = [" + latLngBounds + "]");
    // Exits when the fragment is detached or the map is not ready yet.
    if(getActivity() == null || map == null || stationsByMarkerId == null) return;
    animateIn();
    map.clear();

    // Cleared together with the map so that the lookup only holds markers that are currently
    // drawn.
    stationsByMarkerId.clear();

    LatLng northeast = latLngBounds.northeast;
    LatLng southwest = latLngBounds.southwest;
    // Load in stations
    List<Station> stations = StationRepository.findInBounds(southwest.latitude, northeast.latitude, southwest.longitude, northeast.longitude);
    IconGenerator iconFactory = new IconGenerator(getActivity());
    iconFactory.setContentPadding(4,4,4,4);
    iconFactory.setStyle(IconGenerator.STYLE_GREEN);
    iconFactory.setBackground(getResources().getDrawable(R.drawable.bg_marker_green));
    iconFactory.setTextAppearance(R.style.iconGenTextAppearance);
    // Uses the same 18-character truncation as addStations but builds no bounds, because the
    // camera is not moved here.
    for (Station station : stations) {
      String text = station.getName();
      if(text.length() > 18){
        text = text.substring(0, 18);
        text += "...";
      }

      Bitmap iconBitmap = iconFactory.makeIcon(text);
      Marker marker = map.addMarker(new MarkerOptions()
          .position(new LatLng(station.getLat(), station.getLon()))
          .icon(BitmapDescriptorFactory.fromBitmap(iconBitmap)));
      stationsByMarkerId.put(marker.getId(), station);
    }
  }
}
