package com.lanraren.fullapp.simcarteloffline;

import android.app.Application;
import android.widget.ImageView;

/**
 * Holds the remote's image state that MainActivity's touch handling shares between its runnables.
 */
public class SimApplication extends Application {
    public ImageView imageView;
    // The idle image; a pressed image is shown only while this is current.
    public int currentResource = R.drawable.bg;
    public int nextImage;
    public boolean handledHere;
}
