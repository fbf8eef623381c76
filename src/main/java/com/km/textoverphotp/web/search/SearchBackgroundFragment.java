/*
 * Search page: the typed words, trimmed and URL-encoded, are appended to a fixed query URL and
 * given to WebImageLoader. The loader shows results in the page's photo layout and reports a pick
 * back through onImageSelected. Each pick goes straight on to the hosting activity as an
 * OnPairSelectedListener. The starting search text lives in the arguments bundle, so it is there
 * again when the fragment is re-created.
 */
package com.km.textoverphotp.web.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;
import com.km.textoverphotp.features.webcategoryimages.WebImageLoader;
import com.km.textoverphotp.model.OnPairSelectedListener;

/**
 * Search page of SearchBackgroundScreen: asks the server's web image index for the typed words
 * and hands the picked image's URL and licence to the listener. A given search text is searched
 * at once.
 */
public class SearchBackgroundFragment extends Fragment implements OnImageSelectedListener {

    private static final String SEARCH_URL = "https://cdn3.appmaker.example/WebImages/index.json?q=";
    private OnPairSelectedListener listener;
    private EditText searchEditText;
    private WebImageLoader imageLoader;

    /** The listener is the host screen, which onAttach takes, also when the fragment is restored. */
    public static SearchBackgroundFragment newInstance(OnPairSelectedListener listener, String searchText) {
        SearchBackgroundFragment fragment = new SearchBackgroundFragment();
        Bundle args = new Bundle();
        args.putString("search_text", searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not an OnPairSelectedListener fails here with a ClassCastException.
        listener = (OnPairSelectedListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_background, container, false);
        searchEditText = (EditText) view.findViewById(R.id.edittext_search);
        imageLoader = new WebImageLoader(getActivity(), (RelativeLayout) view.findViewById(R.id.layout_remote_photo), this);
        view.findViewById(R.id.imageview_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Needs the arguments newInstance sets; a null or empty text leaves the field blank and
        // waits for the search icon.
        String searchText = getArguments().getString("search_text");
        if (!TextUtils.isEmpty(searchText)) {
            searchEditText.setText(searchText);
            search();
        }
        return view;
    }

    private void search() {
        // Example: '  red car ' is sent as q=red%20car; an empty field still loads, with an empty
        // q.
        imageLoader.load(SEARCH_URL + Uri.encode(searchEditText.getText().toString().trim()));
    }

    @Override
    public void onImageSelected(String path, String licence) {
        listener.onPairSelected(path, licence);
    }
}
