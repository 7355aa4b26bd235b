// Stand-in for the GifView of com.cunoraz.gifview (an animated-GIF view that no registry
// serves): a plain view; the lobby's layouts only show and hide it.
package com.cunoraz.gifview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {
    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
