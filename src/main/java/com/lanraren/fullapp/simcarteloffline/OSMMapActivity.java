/*
 * Shows an offline map centred on a location passed in as a "lat,long" string extra, with a marker
 * on that point. onCreate parses and range-checks the coordinates into the latitude and longitude
 * fields, then starts CopyData, which copies the bundled map asset to external storage off the
 * main thread. When that finishes, CopyData.onPostExecute configures the map view, builds the tile
 * cache and renderer layer from the copied file and adds the marker, reading the shared coordinate
 * fields. onDestroy releases the map view and the tile cache that onPostExecute created.
 */
package com.lanraren.fullapp.simcarteloffline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.lanraren.fullapp.simcarteloffline.Const.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class OSMMapActivity extends AppCompatActivity  {

    private MapView mapView;
    private TileCache tileCache;
    private static final String TAG = "Lanraren";
    private static final String MAPFILE = "iran.map";

    /**
     * Set in onCreate before CopyData starts and read in onPostExecute for the centre and the
     * marker; CopyData only starts once both hold in-range values.
     */
    double latitude;
    double longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_osmmap);
        // Sets up the mapsforge graphics factory whose INSTANCE the renderer layer and the
        // marker's bitmap conversion use later.
        AndroidGraphicFactory.createInstance(this.getApplication());
        mapView = findViewById(R.id.map);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(Constant.Key_Map_Location)) {
                String location = bundle.getString(Constant.Key_Map_Location, "");
                if (location.equals(""))
                    return;


                try {
                    // For "35.7,51.4" this gives latitude 35.7 and longitude 51.4; a string with
                    // no comma or a non-numeric part throws here, and the empty catch below leaves
                    // the map unbuilt.
                    String[] latlang = location.split(",");

                    latitude = Double.parseDouble(latlang[0]);
                    longitude = Double.parseDouble(latlang[1]);

                    // Only valid coordinates start copying the map and rendering it
                    if ((latitude > -90 && latitude < 90) && (longitude > -180 && longitude < 180))
                        new CopyData().execute();

                } catch (Exception ex) {

                }


            }
        } else {
            Log.i(TAG, ": Get Response Message,Message is null");

        }


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are null-checked because tileCache is created only in onPostExecute and stays null
        // if the map was never set up.
        if (this.mapView != null) {
            this.mapView.destroy();
        }
        if (this.tileCache != null) {
            this.tileCache.destroy();
        }
    }

    private void createMarker(LatLong latLong) {

        // The marker has zero horizontal and vertical offset, and it is drawn above the tiles
        // because onPostExecute adds it after the tile layer.
        Marker marker = new Marker(latLong, AndroidGraphicFactory.convertToBitmap(getResources().getDrawable(R.drawable.marker)), 0, 0);

        mapView.getLayerManager().getLayers().add(marker);
    }

    private File getMapFile() {
        // This is the same path copyAssets writes to, so onPostExecute can use its existence to
        // decide whether the map can be built.
        return new File(Environment.getExternalStorageDirectory(), MAPFILE);
    }

    private void copyAssets() {
        try {

            // The asset is opened even when the copy already exists, and it is closed in either
            // branch below.
            InputStream myInput = this.getAssets().open(MAPFILE);
            Log.i(TAG, ": " + Environment.getExternalStorageDirectory());
            // The target folder is the external storage root itself.
            File folder = new File(Environment.getExternalStorageDirectory().toString());
            Log.i(TAG, "isExist : " + folder.exists());


            if (!folder.exists())
                folder.mkdirs();

            File mapFile = new File(folder, MAPFILE);
            Log.i(TAG, "isExist : " + mapFile.exists());

            // An existing file is kept as is and is never overwritten from the asset. The copy is
            // written to a temporary file and takes the map's name only once it is complete.
            if (!mapFile.exists()) {
                File tmpFile = new File(folder, MAPFILE + ".tmp");
                OutputStream myOutput = new FileOutputStream(tmpFile);
                copyFile(myInput, myOutput);

                myInput.close();
                myOutput.flush();
                myOutput.close();
                if (!tmpFile.renameTo(mapFile))
                    throw new IOException("cannot rename " + tmpFile);
            } else {
                myInput.close();
            }


        } catch (IOException e) {
            // Failures are only logged; onPostExecute then finds no file and leaves the map empty.
            Log.e("tag", "Failed to copy map file: " + e.getMessage());
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1 at end of stream, writing only the
        // bytes read each time; a 2500-byte asset goes out as 1024, 1024 and 452.
        byte[] buffer = new byte[1024];
        int read = 0;

        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    public class CopyData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(getApplicationContext(), R.string.msg_check_map_file_exist, Toast.LENGTH_LONG).show();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // copyAssets logs its own IOException, so this always returns "Done" and onPostExecute
            // runs even when the copy failed; it then finds no map file.
            copyAssets();
            return "Done";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is set up once the screen is closed, or when the map was not copied.
            if (isDestroyed() || !getMapFile().exists())
                return;

            mapView.setClickable(true);
            mapView.getMapScaleBar().setVisible(true);
            mapView.setBuiltInZoomControls(true);
            // The zoom range is 10 to 20, and the starting zoom of 18 set below lies inside it.
            mapView.getMapZoomControls().setZoomLevelMin((byte) 10);
            mapView.getMapZoomControls().setZoomLevelMax((byte) 20);

            // The cache, named "mapcache", is sized from the display's tile size with a screen
            // ratio of 1 and the frame buffer's overdraw factor. It is kept in the field so
            // onDestroy can release it.
            tileCache = AndroidUtil.createTileCache(getApplicationContext(), "mapcache",
                    mapView.getModel().displayModel.getTileSize(), 1f,
                    mapView.getModel().frameBufferModel.getOverdrawFactor());

            mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));

            mapView.getModel().mapViewPosition.setZoomLevel((byte) 18);

            // Reads the file copyAssets produced; the built-in OSMARENDER theme decides how the
            // map data is drawn.
            MapFile mapFile = new MapFile(getMapFile());
            TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache,
                    mapFile, mapView.getModel().mapViewPosition,
                    AndroidGraphicFactory.INSTANCE);
            tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
            // Layers are drawn in list order, so the tiles go in before the marker that is added
            // next.
            mapView.getLayerManager().getLayers().add(tileRendererLayer);

            createMarker(new LatLong(latitude, longitude));
        }

    }

}
