/*
 * Shows the device's photo albums through an AlbumLoader built into the gallery layout, with this
 * fragment as its pick callback. When the loader reports no albums, a toast is shown and the host
 * activity is finished, though the view is still returned. Picks arriving in onImageSelected go to
 * the host's ImageSelectionListener with a null licence and the quote link id in the third slot.
 */
package com.km.textoverphotp.features.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.AlbumLoader;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;

public class GalleryFragment extends Fragment implements OnImageSelectedListener {

    private AlbumLoader albumLoader;
    private ImageSelectionListener listener;
    /**
     * Static, so one value is shared by every instance; reset to 0 each time a view is created.
     */
    public static int selectedIndex = 0;
    private LinearLayout galleryLayout;

    public GalleryFragment() {
    }

    public static GalleryFragment newInstance() {
        return new GalleryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host implements ImageSelectionListener.
        listener = (ImageSelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery, container, false);
        galleryLayout = (LinearLayout) view.findViewById(R.id.layoutGalleryPhoto);
        albumLoader = new AlbumLoader(getActivity(), galleryLayout, this);
        if (albumLoader.getAlbumCount() == 0) {
            Toast.makeText(getActivity(), getString(R.string.msg_no_album_found), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
        selectedIndex = 0;
        return view;
    }

    @Override
    public void onImageSelected(String path, String quoteLinkId) {
        Log.e("Gallery", "Rached");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("path", path);
        if (listener != null) {
            listener.onImageSelected(path, null, quoteLinkId);
        }
    }
}
