// Stand-in for Google Maps' SupportMapFragment: a fragment that shows a plain view (a TextView
// listing the camera target, markers and circles) in place of a Google map, and hands its
// GoogleMap to getMapAsync callbacks on the main thread.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.internal.ICircleDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMarkerDelegate;

public class SupportMapFragment extends Fragment {
    public final IGoogleMapDelegate delegate = new IGoogleMapDelegate();
    public final GoogleMap map = new GoogleMap(delegate);
    private TextView view;

    public SupportMapFragment() {
        delegate.onChange = this::render;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        render();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // The callback is posted right away, whether or not the view has been created yet; the
        // Play services fragment calls back only once its map has been initialized.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map");
        if (delegate.camera != null) {
            text.append(" @ ").append(delegate.camera.target.latitude).append(", ")
                    .append(delegate.camera.target.longitude).append(" zoom ").append(delegate.camera.zoom);
        }
        for (IMarkerDelegate marker : delegate.markers) {
            if (marker.options.position != null) {
                text.append("\nmarker ").append(marker.options.title != null ? marker.options.title : "")
                        .append(" ").append(marker.options.position.latitude).append(", ").append(marker.options.position.longitude);
            }
        }
        for (ICircleDelegate circle : delegate.circles) {
            if (circle.options.center != null) {
                text.append("\ncircle ").append(circle.options.center.latitude).append(", ")
                        .append(circle.options.center.longitude).append(" r ").append(circle.options.radius).append(" m");
            }
        }
        view.setText(text);
    }
}
