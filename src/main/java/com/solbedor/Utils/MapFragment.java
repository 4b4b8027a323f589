/*
 * Shows one osmdroid map centred on a latitude and longitude taken from the arguments, with a
 * marker at that point, optional zoom controls and an optional minimap overlay. onCreate loads
 * osmdroid's configuration and reads the arguments, and onCreateView binds the MapView and builds
 * the map from them. onSaveInstanceState and onViewStateRestored keep the user's current centre
 * and zoom across recreation, overriding the start values. When the host activity is a
 * MainScreenView, the fragment enables the host's buttons and reports its tag, and clearTileCache
 * deletes osmdroid's on-disk tile cache.
 */
package com.solbedor.Utils;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbedor.R;
import com.solbedor.Scenes.MainScreen.MainScreenView;
import com.solbedor.Utils.Base.AnalyticsFragment;

import java.io.File;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.IconOverlay;
import org.osmdroid.views.overlay.MinimapOverlay;

public class MapFragment extends AnalyticsFragment {

    @BindView(R.id.map)
    MapView mapView;

    private boolean zoomControlsEnabled;
    private int zoomLevel;
    private boolean showMinimap;
    private double minimapSizeRatio;
    private int minimapZoomDiff;

    /**
     * The start centre and marker position, set by readArguments.
     */
    private GeoPoint geoPoint;

    /**
     * Returns null when the activity is not a MainScreenView, so each caller checks before use.
     */
    private MainScreenView getMainScreenHost() {
        if (getActivity() instanceof MainScreenView) {
            return (MainScreenView) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Needs mapView to be bound and the fields filled by readArguments, so it is called from
     * onCreateView after ButterKnife.bind. Zoom controls are only switched on here, never off.
     */
    private void setupMap() {
        // configure tile source
        mapView.setTileSource(TileSourceFactory.MAPNIK);

        // configure zoom controls
        if (zoomControlsEnabled){
            mapView.setBuiltInZoomControls(true);
            mapView.setMultiTouchControls(true);
        }

        // configure zoom level and display center
        IMapController mapController = mapView.getController();
        mapController.setZoom(zoomLevel);
        mapController.setCenter(geoPoint);

        // add marker overlay
        IconOverlay marker = new IconOverlay(
                geoPoint,
                ContextCompat.getDrawable(getContext(), R.drawable.map_marker));
        mapView.getOverlays().add(marker);

        // prepare minimap overlay
        if (showMinimap) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            MinimapOverlay minimapOverlay = new MinimapOverlay(mapView.getContext(), mapView.getTileRequestCompleteHandler());
            // The minimap is sized as a fraction of the screen. With the default ratio 0.25 on a
            // 1080×1920 display, it is 270×480 pixels.
            minimapOverlay.setWidth((int)(dm.widthPixels * minimapSizeRatio));
            minimapOverlay.setHeight((int)(dm.heightPixels * minimapSizeRatio));
            // The minimap shows the same area this many zoom levels further out than the main map.
            minimapOverlay.setZoomDifference(minimapZoomDiff);
            mapView.getOverlays().add(minimapOverlay);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // Missing arguments fall back to an empty bundle, so every default below applies.
        if (bundle == null)
            bundle = new Bundle();

        // get lat-lng bundle params
        final float lat = bundle.getFloat("lat", 0);
        final float lng = bundle.getFloat("lng", 0);
        // Without arguments, the map and marker sit at latitude 0, longitude 0.
        geoPoint = new GeoPoint(lat, lng);

        // get custom bundle params
        zoomControlsEnabled = bundle.getBoolean("zoom", true); // show zoom controls
        // newInstance sets only lat and lng, so these options normally take their defaults: zoom
        // controls on, zoom 18, and a minimap at 0.25 of the screen, 5 levels further out.
        zoomLevel = bundle.getInt("zoomLevel", 18); // zoom level to display at the start
        showMinimap = bundle.getBoolean("minimap", true); 
        minimapSizeRatio = bundle.getDouble("minimapSizeRatio", 0.25);
        minimapZoomDiff = bundle.getInt("minimapZoomDiff", 5); 
    }

    public static MapFragment newInstance(float lat, float lng) {
        Bundle args = new Bundle();
        args.putFloat("lat", lat);
        args.putFloat("lng", lng);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static boolean deleteRecursively(File dir) {
        // A null listing, for a missing path or a plain file, skips the children and tries to
        // delete dir itself. False is returned on the first failure.
        File[] contents = dir.listFiles();
        if (contents != null) {
            for (File f : contents) {
                if (f.isDirectory()) {
                    if (!deleteRecursively(f))
                        return false;
                } else {
                    if (!f.delete())
                        return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext().getApplicationContext();
        // osmdroid's global configuration must be loaded from the default shared preferences
        // before the MapView is inflated in onCreateView.
        Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        setTrackingEnabled(true);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_map, container, false);
        ButterKnife.bind(this, view);

        if (getMainScreenHost() != null) {
            getMainScreenHost().setButtonsEnabled(true, true);
        }

        setupMap();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's live centre and zoom, not the argument values, so the user's panning and
        // zooming survive recreation.
        IGeoPoint center = mapView.getMapCenter();
        outState.putDouble("center_lat", center.getLatitude());
        outState.putDouble("center_lng", center.getLongitude());
        outState.putInt("zoomLevel", mapView.getZoomLevel());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getMainScreenHost() != null) {
            getMainScreenHost().setCurrentFragmentTag("MapFragment");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            IMapController mapController = mapView.getController();

            // MIN_VALUE marks a missing key, and the centre is restored only when both coordinates
            // were saved.
            final double lat = savedInstanceState.getDouble("center_lat", Double.MIN_VALUE);
            final double lng = savedInstanceState.getDouble("center_lng", Double.MIN_VALUE);
            if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE) {
                mapController.setCenter(new GeoPoint(lat, lng));
            }

            // The zoom is restored only when a saved value is present; otherwise the zoom from
            // setupMap stays.
            final int zoomLevel = savedInstanceState.getInt("zoomLevel", Integer.MIN_VALUE);
            if (zoomLevel != Integer.MIN_VALUE) {
                mapController.setZoom(zoomLevel);
            }
        }
    }

    public static boolean clearTileCache(Context context) {
        // Loading the configuration first makes getOsmdroidTileCache return the configured cache
        // folder. The result is false if any file or folder in it cannot be deleted.
        context = context.getApplicationContext();
        final IConfigurationProvider iConfig = Configuration.getInstance();
        iConfig.load(context, PreferenceManager
                .getDefaultSharedPreferences(context));
        File file = iConfig.getOsmdroidTileCache();
        return deleteRecursively(file);
    }

    @Override
    public String getScreenName() {
        return "Bundle Map";
    }
}
