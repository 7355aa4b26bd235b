// Stand-in for the KeyboardHeightProvider library (com.hold1.keyboardheightprovider, served by no
// registry): tells its listeners the soft keyboard's height, measured as the part of the
// activity's window that the visible display frame leaves out at the bottom.
package com.hold1.keyboardheightprovider;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class KeyboardHeightProvider implements ViewTreeObserver.OnGlobalLayoutListener {
    public interface KeyboardListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private final List<KeyboardListener> listeners = new ArrayList<>();
    private int height;

    public KeyboardHeightProvider(Activity activity) {
        this.activity = activity;
    }

    public void addKeyboardListener(KeyboardListener listener) {
        listeners.add(listener);
    }

    public void onResume() {
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void onPause() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View root = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int newHeight = Math.max(0, root.getHeight() - visible.bottom);
        if (newHeight == height) return;
        height = newHeight;
        for (KeyboardListener listener : listeners) listener.onHeightChanged(height);
    }
}
