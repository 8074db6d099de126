/*
 * Shows an event map screen whose header text, camera position, pins and image overlay all come
 * from DStringInfo rows in a local Realm database, chosen by the "dStringField" argument. onCreate
 * copies those rows into fields, and onCreateView builds the header and, when online and location
 * permission is held, asks for the map. onMapReady, reached directly or after a granted permission
 * result, places the camera and pins and starts a background task that downloads the overlay
 * image. That task writes to mMap, so it is only started once onMapReady has stored the map.
 * Tapping a pin's info window opens ActivityURL with the pin's link.
 */
package com.cytavio.event.iffestival.Module.Fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cytavio.event.iffestival.Module.Activity.ActivityURL;
import com.cytavio.event.iffestival.Module.Model.LocationInfo;
import com.cytavio.event.iffestival.R;
import com.cytavio.event.iffestival.RestAPI.Dialog.LoadingProgressDialog;
import com.cytavio.event.iffestival.RestAPI.Model.DStringInfo;
import com.cytavio.event.iffestival.Util.ChangeEventTheme;
import com.cytavio.event.iffestival.Util.ContainEventsInfo;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class FragmentGMap extends Fragment implements OnMapReadyCallback {

    /**
     * Key taken from the "dStringField" argument; every Realm lookup in onCreate matches
     * DStringInfo rows whose field equals it.
     */
    private String dStringField;

    private Realm mRealm;

    /**
     * An empty value means the matching TextView is hidden; when both are empty the whole header
     * is hidden.
     */
    private String mHeader = "";
    private String mBody = "";

    /**
     * Each holds "latitude, longitude" text, or stays empty when no row exists; startPoint and
     * endPoint bound the overlay image, and initPoint is the camera target.
     */
    private String startPoint = "";
    private String endPoint = "";
    private String initPoint = "";

    /**
     * Overlay image address; the overlay is skipped when the download or decoding fails.
     */
    private String imageUrl = "";

    /**
     * Defaults used when no zoomLevel or bearingLevel row is stored.
     */
    private float zoomLevel = 15.5f;
    private int bearingLevel = 0;

    // stays empty, with no markers, when there is no pinPoint row or no arguments
    private ArrayList<LocationInfo> locationList = new ArrayList<>();

    /**
     * Null until onMapReady runs; the overlay task's onPostExecute writes to it.
     */
    private GoogleMap mMap;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments no Realm is opened and every field keeps its default, so the map shows
        // no camera target, pins or overlay.
        if(getArguments() != null) {
            dStringField = getArguments().getString("dStringField");

            // The default Realm configuration is set again each time this runs, before
            // getDefaultInstance opens it.
            Realm.init(getActivity());

            // deleteRealmIfMigrationNeeded makes Realm discard the stored data, rather than
            // migrate it, when the schema no longer matches.
            RealmConfiguration config = new RealmConfiguration.Builder()
                    .name("cytavioEvent")
                    .schemaVersion(2)
                    .deleteRealmIfMigrationNeeded()
                    .build();

            Realm.setDefaultConfiguration(config);

            mRealm = Realm.getDefaultInstance();

            // Each lookup below follows the same pattern: rows with this field and a given name,
            // of which only the first is used; with no match the default stays.
            RealmQuery<DStringInfo> headerQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> headerResults = headerQuery.equalTo("field", dStringField).equalTo("name", "header").findAll();
            ArrayList<DStringInfo> headerList = new ArrayList<DStringInfo>(headerResults);

            if(headerList.size() > 0)
                mHeader = headerList.get(0).getValue();

            RealmQuery<DStringInfo> bodyQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> bodyResults = bodyQuery.equalTo("field", dStringField).equalTo("name", "body").findAll();
            ArrayList<DStringInfo> bodyList = new ArrayList<DStringInfo>(bodyResults);

            if(bodyList.size() > 0)
                mBody = bodyList.get(0).getValue();

            RealmQuery<DStringInfo> initQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> initResults = initQuery.equalTo("field", dStringField).equalTo("name", "initPoint").findAll();
            ArrayList<DStringInfo> initList = new ArrayList<DStringInfo>(initResults);

            if(initList.size() > 0)
                initPoint = initList.get(0).getValue();

            RealmQuery<DStringInfo> startQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> startResults = startQuery.equalTo("field", dStringField).equalTo("name", "startPoint").findAll();
            ArrayList<DStringInfo> startList = new ArrayList<DStringInfo>(startResults);

            if(startList.size() > 0)
                startPoint = startList.get(0).getValue();

            RealmQuery<DStringInfo> endQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> endResults = endQuery.equalTo("field", dStringField).equalTo("name", "endPoint").findAll();
            ArrayList<DStringInfo> endList = new ArrayList<DStringInfo>(endResults);

            if(endList.size() > 0)
                endPoint = endList.get(0).getValue();

            RealmQuery<DStringInfo> overlayQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> overlayResults = overlayQuery.equalTo("field", dStringField).equalTo("name", "overlayImage").findAll();
            ArrayList<DStringInfo> overlayList = new ArrayList<DStringInfo>(overlayResults);

            if(overlayList.size() > 0)
                imageUrl = overlayList.get(0).getValue();

            RealmQuery<DStringInfo> locationQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> locationResults = locationQuery.equalTo("field", dStringField).equalTo("name", "pinPoint").findAll();
            ArrayList<DStringInfo> pinPointList = new ArrayList<DStringInfo>(locationResults);

            // The pins are copied into a plain ArrayList, so onMapReady reads that copy and not
            // the live Realm list.
            if(pinPointList.size() > 0)
                this.locationList = new ArrayList<LocationInfo>(pinPointList.get(0).getLocations());

            RealmQuery<DStringInfo> zoomQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> zoomResults = zoomQuery.equalTo("field", dStringField).equalTo("name", "zoomLevel").findAll();
            ArrayList<DStringInfo> zoomList = new ArrayList<DStringInfo>(zoomResults);

            // The stored text must parse as a float, for example "17" gives 17.0, or onCreate
            // throws.
            if(zoomList.size() > 0)
                zoomLevel = Float.parseFloat(zoomList.get(0).getValue());

            RealmQuery<DStringInfo> bearingQuery = mRealm.where(DStringInfo.class);
            RealmResults<DStringInfo> bearingResults = bearingQuery.equalTo("field", dStringField).equalTo("name", "bearingLevel").findAll();
            ArrayList<DStringInfo> bearingList = new ArrayList<DStringInfo>(bearingResults);

            // Must be a whole number such as "90"; a value like "90.5" makes Integer.parseInt
            // throw.
            if(bearingList.size() > 0)
                bearingLevel = Integer.parseInt(bearingList.get(0).getValue());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the Realm opened in onCreate (none without arguments)
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root;

        // When offline only the warning layout is inflated and the map is never requested, so
        // onMapReady does not run.
        if(ContainEventsInfo.getInstance().isOnline(getContext())) {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_gmap, container, false);

            LinearLayout headerView = root.findViewById(R.id.gmapHeaderView);

            if ("".equals(mHeader) && "".equals(mBody)) {
                headerView.setVisibility(View.GONE);
            } else {
                // The theme colours are passed to Color.parseColor, so they must be colour strings
                // it accepts.
                headerView.setBackgroundColor(Color.parseColor(ChangeEventTheme.getInstance().getBGColor(getActivity())));

                TextView headTxtView = root.findViewById(R.id.gmapHeadTxtView);

                if (!"".equals(mHeader))
                    headTxtView.setText(mHeader);
                else
                    headTxtView.setVisibility(View.GONE);

                TextView bodyTxtView = root.findViewById(R.id.gmapBodyTxtView);

                if (!"".equals(mBody))
                    bodyTxtView.setText(mBody);
                else
                    bodyTxtView.setVisibility(View.GONE);

                headTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
                bodyTxtView.setTextColor(Color.parseColor(ChangeEventTheme.getInstance().getTextColor(getActivity())));
            }

            // If this check fails, the map is only loaded later by onRequestPermissionsResult, and
            // only when the request code matches.
            if (ContainEventsInfo.getInstance().isLocationPermission(getActivity())) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapLayout);
                mapFragment.getMapAsync(this);
            }

        }else {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_offline_warn, container, false);
        }

        return root;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ContainEventsInfo.LOCATION_PERMISSION_REQUEST) {
            // Any value other than PERMISSION_DENIED counts as granted; only the first result
            // is checked.
            if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googleMapLayout);
                mapFragment.getMapAsync(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // The blue my-location layer needs fine location; with only other permissions the map
        // still loads without it.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The tag holds the pin's URL; a null or empty tag leaves the tap without effect.
                if(marker.getTag() != null && !"".equals(String.valueOf(marker.getTag()))){
                    Intent i = new Intent(getActivity(), ActivityURL.class);
                    i.putExtra("url", String.valueOf(marker.getTag()));
                    startActivity(i);
                }
            }
        });

        // Started before the camera and pins are set; it runs in the background and adds the
        // overlay once the download ends.
        new GMapGroundOverlayAsyncTask().execute();

        // With no initPoint the camera is left where the map starts.
        if(!"".equals(initPoint)) {
            // Points are stored as "latitude, longitude"
            String[] latLng = initPoint.split(", ");

            // "1.5, 2.5" splits into two parts and moves the camera; "1.5,2.5", lacking the space,
            // stays one part and is ignored.
            if(latLng.length == 2) {
                double latitude = Double.valueOf(latLng[0]);
                double longitude = Double.valueOf(latLng[1]);
                LatLng dstrPoint = new LatLng(latitude, longitude);

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(dstrPoint)
                        .zoom(zoomLevel)
                        .bearing(bearingLevel)
                        .build();

                // moveCamera jumps without animation, using the stored zoom and bearing.
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        }

        // Pins whose point does not split into exactly two parts are skipped without error.
        for(int i=0; i<locationList.size(); i++){
            String[] latLng = locationList.get(i).getPoint().split(", ");

            if(latLng.length == 2) {
                double latitude = Double.valueOf(latLng[0]);
                double longitude = Double.valueOf(latLng[1]);

                LatLng point = new LatLng(latitude, longitude);

                // Name becomes the title, description the info window text, and the URL is
                // attached as the tag read by the info window listener.
                mMap.addMarker(new MarkerOptions().position(point).title(locationList.get(i).getName()).snippet(locationList.get(i).getDesc())).setTag(locationList.get(i).getUrl());
            }
        }
    }

    /**
     * Runs on the overlay task's background thread; any failure, including a bad address or
     * network error, returns null instead of throwing.
     */
    private Bitmap getBitmap(String urlString){
        HttpURLConnection connection = null;
        try{
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // BitmapFactory.decodeStream also returns null when the data is not an image it can
            // decode.
            return BitmapFactory.decodeStream(inputStream);
        }catch (Exception ex){
            ex.printStackTrace();
            return null;
        }finally {
            // The return value is already decoded when this runs, so closing the connection here
            // does not cut the image short.
            if(connection != null)
                connection.disconnect();
        }
    }

    // Downloads the overlay image and places it between the start and end points
    private class GMapGroundOverlayAsyncTask extends AsyncTask<Void, Void, GroundOverlayOptions>{

        /**
         * Non-cancelable progress dialog shown for the length of the download.
         */
        private LoadingProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new LoadingProgressDialog(getActivity());
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected GroundOverlayOptions doInBackground(Void... voids) {

            // Reads fields that onCreate filled; they are not changed later, so reading them off
            // the main thread sees the stored values.
            Bitmap bitmap = getBitmap(imageUrl);

            String[] start = startPoint.split(", ");
            String[] end = endPoint.split(", ");

            // All three must be present: a decoded image and two well-formed points; otherwise
            // null is returned and no overlay is added.
            if(bitmap != null && start.length == 2 && end.length == 2){
                // LatLngBounds takes the south-west corner first, so startPoint must be the
                // south-west corner and endPoint the north-east one; positionFromBounds stretches
                // the image to fill that box.
                LatLngBounds overlayBound = new LatLngBounds(new LatLng(Double.valueOf(start[0]), Double.valueOf(start[1])), new LatLng(Double.valueOf(end[0]), Double.valueOf(end[1])));

                return new GroundOverlayOptions().image(BitmapDescriptorFactory.fromBitmap(bitmap)).positionFromBounds(overlayBound);
            }

            return null;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            // The dialog is dismissed whether or not an overlay was built.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Runs on the main thread, where adding to the map is allowed.
            if(groundOverlayOptions != null) {
                mMap.addGroundOverlay(groundOverlayOptions);
            }
        }
    }
}
