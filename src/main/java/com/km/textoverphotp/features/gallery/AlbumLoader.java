/*
 * Builds the gallery once, in the constructor. It walks DCIM and then Pictures recursively and
 * collects image paths per folder into an insertion-ordered map. It then inflates one album label
 * per entry and shows the first album. Each label's listener keeps its folder as the map key, and
 * showAlbum reads that folder's list to feed both the grid adapter and the click listener. The
 * scan runs on the calling thread and reads storage as it goes.
 */
package com.km.textoverphotp.features.gallery;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.textoverphotp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Device gallery: the image files of the picture folders (DCIM and Pictures), one album per
 * folder, newest first. Fills the album bar and the photo grid of the given layout; a tapped photo
 * goes to the listener with no licence.
 */
public class AlbumLoader {

    /**
     * Extensions are compared after lower-casing, so IMG.JPG counts; a name with no dot is
     * compared whole.
     */
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp");
    private final Activity activity;
    private final OnImageSelectedListener listener;
    /**
     * Keeps the order in which scan adds folders, which becomes the order of the album bar. A
     * subfolder finishes its scan before its parent is put, so subfolders come before their
     * parent.
     */
    private final LinkedHashMap<File, ArrayList<String>> albums = new LinkedHashMap<File, ArrayList<String>>();
    private final LinearLayout albumBar;
    private final GridView photoGrid;

    public AlbumLoader(Activity activity, LinearLayout layout, OnImageSelectedListener listener) {
        this.activity = activity;
        this.listener = listener;
        albumBar = (LinearLayout) layout.findViewById(R.id.layout_albums);
        photoGrid = (GridView) layout.findViewById(R.id.gridview_photos);
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        for (final File folder : albums.keySet()) {
            TextView albumView = (TextView) activity.getLayoutInflater().inflate(R.layout.item_album, albumBar, false);
            // Shows the folder's name with its image count, such as Camera (12).
            albumView.setText(folder.getName() + " (" + albums.get(folder).size() + ")");
            albumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showAlbum(view, folder);
                }
            });
            albumBar.addView(albumView);
        }
        // With no images at all, the bar and the grid stay empty and no album is shown.
        if (!albums.isEmpty()) {
            // The first label and the first key belong together because both follow the map's
            // order.
            showAlbum(albumBar.getChildAt(0), albums.keySet().iterator().next());
        }
    }

    public int getAlbumCount() {
        return albums.size();
    }

    /**
     * Adds the folder as an album when it holds images, and goes through its subfolders; hidden
     * folders such as .thumbnails are left out.
     */
    private void scan(File folder) {
        File[] files = folder.listFiles();
        // A folder that is missing or can't be listed gives null and adds no album.
        if (files == null) {
            return;
        }
        // Newest first by modification time, for files and subfolders alike, so each photo list
        // and the subfolder scans follow that order.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        ArrayList<String> photos = new ArrayList<String>();
        for (File file : files) {
            String name = file.getName();
            // Skips hidden files as well as hidden folders.
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file);
            } else if (IMAGE_TYPES.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                photos.add(file.getAbsolutePath());
            }
        }
        // A folder that holds only subfolders gets no album of its own.
        if (!photos.isEmpty()) {
            albums.put(folder, photos);
        }
    }

    private void showAlbum(View albumView, File folder) {
        for (int i = 0; i < albumBar.getChildCount(); i++) {
            // Marks only the tapped label as selected, so its selector state shows which album is
            // open.
            albumBar.getChildAt(i).setSelected(albumBar.getChildAt(i) == albumView);
        }
        final ArrayList<String> photos = albums.get(folder);
        // A new adapter each time replaces the grid's content with this album's paths.
        photoGrid.setAdapter(new ArrayAdapter<String>(activity, R.layout.item_gallery_photo, photos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row and inflates one only when none is given.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_gallery_photo, parent, false);
                }
                ImageView photoView = (ImageView) convertView.findViewById(R.id.imageview_photo);
                ImageLoader.getInstance().displayImage("file://" + getItem(position), photoView);
                return convertView;
            }
        });
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // photos is the list of the album shown when this listener was set, so the
                // position indexes the same list the adapter displays.
                listener.onImageSelected(photos.get(position), null);
            }
        });
    }
}
