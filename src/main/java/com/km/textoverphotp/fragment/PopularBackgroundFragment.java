/*
 * Shows background categories, read through JsonFileReader under the name "popular.json", in a
 * two-column grid. Choosing one opens its image list in a child ImageListFragment. onCreateView
 * loads and parses the categories before inflating, and onViewCreated installs a CategoryAdapter
 * if any exist. A tap builds the list URL from the category's base and content name and swaps the
 * grid for the child container by visibility; hideImageList swaps them back. The live fragment is
 * exposed through a static field set in onCreateView and cleared in onDestroy.
 */
package com.km.textoverphotp.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.km.animatetextutil.jsonunit.JsonFileReader;
import com.km.textoverphotp.R;
import com.km.textoverphotp.model.BackgroundCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to show photo background list
 */
public class PopularBackgroundFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout container;
    private List<BackgroundCategory> categories;
    /**
     * Non-null exactly while an image list is shown: openImageList sets it and hideImageList
     * clears it.
     */
    private ImageListFragment imageListFragment;
    private static PopularBackgroundFragment instance;

    /**
     * Returns null before the first onCreateView and after onDestroy.
     */
    public static PopularBackgroundFragment getInstance() {
        return instance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // A parse failure leaves categories null, and the grid then gets no adapter.
        String jsonStr = JsonFileReader.loadJson(getContext(), "popular.json");
        categories = parseCategories(jsonStr);
        return inflater.inflate(R.layout.fragment_popular_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        container = (FrameLayout) view.findViewById(R.id.container_imagelist);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_category);
        RecyclerView.LayoutManager mLayoutManager =
                new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        // With no categories no adapter is set, so the grid stays empty.
        if (categories != null && categories.size() > 0) {
            CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
            recyclerView.setAdapter(categoryAdapter);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Example: base "base/" with content_json "nature.json" opens the list with jsonUrl
     * "base/nature.json".
     */
    private void openImageList(String jsonUrl) {
        recyclerView.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("jsonUrl", jsonUrl);
        imageListFragment = ImageListFragment.newInstance(bundle);

        // replace removes any earlier child list in the container, so repeated opens do not stack
        // fragments. commit schedules the transaction to run on a later main-thread pass.
        getChildFragmentManager().beginTransaction().replace(R.id.container_imagelist,
                imageListFragment).commit();
    }

    /**
     * Returns one category for each element of "categories", or an empty list if the key is
     * absent. Any JSON error returns null, so one bad entry discards them all.
     */
    private List<BackgroundCategory> parseCategories(String result) {
        List<BackgroundCategory> categories = null;
        try {
            categories = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            String base = null;
            // The top-level "base" is optional and is copied into every category. Missing title,
            // thumbnail or content_json keys leave those fields null.
            if (jsonObject.has("base")) {
                base = jsonObject.getString("base");
            }
            if (jsonObject.has("categories")) {
                JSONArray categoryArray = jsonObject.getJSONArray("categories");
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject cItemJson = categoryArray.getJSONObject(i);
                    BackgroundCategory category = new BackgroundCategory();
                    category.setBase(base);
                    if (cItemJson.has("title")) {
                        category.setTitle(cItemJson.getString("title"));
                    }
                    if (cItemJson.has("thumbnail")) {
                        category.setThumbName(cItemJson.getString("thumbnail"));
                    }
                    if (cItemJson.has("content_json")) {
                        category.setJsonName(cItemJson.getString("content_json"));
                    }
                    categories.add(category);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            categories = null;
        }
        return categories;

    }

    /**
     * Uses the same item layout as the web image grid; name and thumbnail share one click
     * listener.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;

        public CategoryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.textview_name);
            thumbView = (ImageView) view.findViewById(R.id.imageview_web_image);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            nameView.setOnClickListener(listener);
            thumbView.setOnClickListener(listener);
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private List<BackgroundCategory> categories;

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public CategoryAdapter(List<BackgroundCategory> categories) {
            this.categories = categories;
        }

        public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_web_image, parent, false);
            return new CategoryViewHolder(itemView);
        }

        /**
         * Example: base "base/" with thumbnail "sky.png" loads "base/sky.png". Thumbnails are
         * always center-cropped and fade in once loaded.
         */
        public void bindItem(final CategoryViewHolder holder, final int position) {
            if (TextUtils.isEmpty(categories.get(position).getTitle())) {
                holder.nameView.setVisibility(View.GONE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
            }
            holder.nameView.setText(categories.get(position).getTitle());
            holder.thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(categories.get(position).getBase() + categories.get(position).getThumbName(),
                    holder.thumbView, null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
                            holder.thumbView.setAnimation(animation);
                            animation.start();
                        }
                    });
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time and looked up again on tap.
                    openImageList(categories.get(position).getBase() + categories.get(position).getJsonName());
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Returns false when it closed an open image list and true when none was open. The child
     * fragment stays in the container until the next openImageList replaces it.
     */
    public boolean hideImageList() {
        if (imageListFragment != null) {
            recyclerView.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
            imageListFragment = null;
            return false;
        } else {
            return true;
        }
    }
}
