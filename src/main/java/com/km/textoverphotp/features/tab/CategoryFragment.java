/*
 * Lets the user pick a web image by category. onCreateView inflates the screen, binds the eight
 * category tiles and the remote-photo panel, then reads two argument flags. If either flag is set,
 * the tile images and labels are hidden and one fixed category loads at once. If neither is set,
 * "bday" is requested and the labels are shown. Each tile click stores its category name, swaps
 * the options container for the remote-photo panel and asks the WebImageLoader to load that
 * category. The loader is handed this fragment as its OnImageSelectedListener, and picks that
 * reach onImageSelected are passed on to the host activity's ImageSelectionListener, captured in
 * onAttach.
 */
package com.km.textoverphotp.features.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.km.textoverphotp.R;
import com.km.textoverphotp.features.gallery.OnImageSelectedListener;
import com.km.textoverphotp.features.webcategoryimages.WebImageLoader;

import java.util.ArrayList;

public class CategoryFragment extends Fragment implements OnImageSelectedListener {

    /**
     * Made visible when a fixed category loads or a tile is tapped; gridWebImages and messageText
     * are looked up inside this panel, not in the root view.
     */
    private RelativeLayout remotePhotoLayout;
    /**
     * Stays null until onAttach runs; onImageSelected skips forwarding while it is null.
     */
    private ImageSelectionListener listener;
    /**
     * Created in each onCreateView call with the activity, the remote-photo panel and this
     * fragment; every category load goes through it.
     */
    private WebImageLoader imageLoader;
    /**
     * Hidden on every tile tap, with messageText shown, before a new load is requested.
     */
    private GridView gridWebImages;
    private TextView messageText;
    /**
     * Name of the category most recently requested; it is set right before each loadCategory call.
     */
    String category;
    /**
     * Tile click targets; hideImages clears their image and label children but leaves these
     * containers and their click listeners in place.
     */
    LinearLayout bdayContainer, weddingContainer, vacationContainer, loveContainer, friendContainer, familyContainer,
            famousContainer, funnyContainer;
    private ImageView bdayImage;
    private ImageView weddingImage;
    private ImageView vacationImage;
    private ImageView loveImage;
    private ImageView friendImage;
    private ImageView familyImage;
    private ImageView famousImage;
    private ImageView funnyImage;
    private TextView bdayText;
    private TextView weddingText;
    private TextView vacationText;
    private TextView loveText;
    private TextView friendText;
    private TextView familyText;
    private TextView famousText;
    private TextView funnyText;
    private TextView warnText;
    /**
     * Copied from the fragment arguments in onCreateView; fpQuotes is tested first, so when both
     * are true the "famouspeople" category wins.
     */
    private boolean fpQuotes;
    private boolean emojiQuotes;
    String lastCategory = null;
    private ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Holds the tiles; tile taps hide it, while the start-up loads in onCreateView never change
     * its visibility.
     */
    private LinearLayout optionsContainer;

    public CategoryFragment() {
    }

    /**
     * Stores both flags under the exact keys onCreateView reads; because they travel as arguments,
     * a fragment re-created by the system through the no-argument constructor still gets them
     * back.
     */
    public static CategoryFragment newInstance(boolean fpQuotes, boolean emojiQuotes) {
        CategoryFragment f = new CategoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFpQuotes", fpQuotes);
        args.putBoolean("isEmojiQuotes", emojiQuotes);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // ImageSelectionListener.
        listener = (ImageSelectionListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bg, container, false);
        // Without arguments both flags stay false and the default "bday" path below runs.
        if (getArguments() != null) {
            fpQuotes = getArguments().getBoolean("isFpQuotes");
            emojiQuotes = getArguments().getBoolean("isEmojiQuotes");
        }
        remotePhotoLayout = (RelativeLayout) view.findViewById(R.id.layout_remote_photo);
        // Looked up inside remotePhotoLayout, so both views must be children of that panel in the
        // layout.
        gridWebImages = (GridView) remotePhotoLayout.findViewById(R.id.gridview_web_images);
        messageText = (TextView) remotePhotoLayout.findViewById(R.id.textview_msg);

        optionsContainer = (LinearLayout) view.findViewById(R.id.container_options);

        bdayContainer = (LinearLayout) view.findViewById(R.id.contaier_bdayimage);
        bdayImage = (ImageView) view.findViewById(R.id.imgViewBday);
        bdayText = (TextView) view.findViewById(R.id.textViewBday);
        weddingContainer = (LinearLayout) view.findViewById(R.id.contaier_weddingimage);
        weddingImage = (ImageView) view.findViewById(R.id.imgViewWedding);
        weddingText = (TextView) view.findViewById(R.id.textViewWedding);
        vacationContainer = (LinearLayout) view.findViewById(R.id.contaier_vacationimage);
        vacationImage = (ImageView) view.findViewById(R.id.imgViewVacation);
        vacationText = (TextView) view.findViewById(R.id.textViewVacation);
        loveContainer = (LinearLayout) view.findViewById(R.id.contaier_loveimage);
        loveImage = (ImageView) view.findViewById(R.id.imgViewLove);
        loveText = (TextView) view.findViewById(R.id.textViewLove);
        friendContainer = (LinearLayout) view.findViewById(R.id.contaier_friendimage);
        friendImage = (ImageView) view.findViewById(R.id.imgViewFriend);
        friendText = (TextView) view.findViewById(R.id.textViewFriend);
        familyContainer = (LinearLayout) view.findViewById(R.id.contaier_familyimage);
        familyImage = (ImageView) view.findViewById(R.id.imgViewFamily);
        familyText = (TextView) view.findViewById(R.id.textViewFamily);
        famousContainer = (LinearLayout) view.findViewById(R.id.contaier_famousimage);
        famousImage = (ImageView) view.findViewById(R.id.imgViewFamous);
        famousText = (TextView) view.findViewById(R.id.textViewFamous);
        funnyContainer = (LinearLayout) view.findViewById(R.id.contaier_funnyimage);
        funnyImage = (ImageView) view.findViewById(R.id.imgViewFunny);
        funnyText = (TextView) view.findViewById(R.id.textViewFunny);

        // Built only after every view is bound, because it takes the panel; it must exist before
        // the first loadCategory call just below and before any tile can be tapped.
        imageLoader = new WebImageLoader(getActivity(), remotePhotoLayout, this);
        // Example: newInstance(true, true) takes this branch and loads "famouspeople";
        // newInstance(false, true) skips it and loads "emoji".
        if (fpQuotes) {
            hideImages();
            category = "famouspeople";
            remotePhotoLayout.setVisibility(View.VISIBLE);
            imageLoader.loadCategory(category);
        } else if (emojiQuotes) {
            hideImages();
            category = "emoji";
            remotePhotoLayout.setVisibility(View.VISIBLE);
            imageLoader.loadCategory(category);
        } else if (!fpQuotes && !emojiQuotes) {
            category = "bday";
            imageLoader.loadCategory(category);
            showTextLabels();
        }

        // All eight tile listeners follow one pattern and differ only in the category string, so a
        // change to one usually belongs in all of them.
        weddingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "wedding";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                // The panel is reset to message shown, grid hidden before the load, so images from
                // the previously chosen category are not left on screen.
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        bdayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "bday";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        vacationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "vacation";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        loveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "love";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        friendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "friend";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        familyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "family";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        famousContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "famous";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        funnyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                category = "funny";
                remotePhotoLayout.setVisibility(View.VISIBLE);
                optionsContainer.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                gridWebImages.setVisibility(View.GONE);
                imageLoader.loadCategory(category);
            }
        });

        warnText = (TextView) view.findViewById(R.id.textWarn2);
        return view;
    }

    /**
     * Recolors and shows all eight labels; only the default start-up path calls it.
     */
    private void showTextLabels() {
        bdayText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        bdayText.setVisibility(View.VISIBLE);
        weddingText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        weddingText.setVisibility(View.VISIBLE);
        vacationText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        vacationText.setVisibility(View.VISIBLE);
        loveText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        loveText.setVisibility(View.VISIBLE);
        friendText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        friendText.setVisibility(View.VISIBLE);
        familyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        familyText.setVisibility(View.VISIBLE);
        famousText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        famousText.setVisibility(View.VISIBLE);
        funnyText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        funnyText.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the image and the label of every tile; used by the two fixed-category start-ups,
     * where the tiles show no imagery.
     */
    private void hideImages() {
        bdayImage.setVisibility(View.GONE);
        weddingImage.setVisibility(View.GONE);
        vacationImage.setVisibility(View.GONE);
        loveImage.setVisibility(View.GONE);
        friendImage.setVisibility(View.GONE);
        familyImage.setVisibility(View.GONE);
        famousImage.setVisibility(View.GONE);
        funnyImage.setVisibility(View.GONE);
        bdayText.setVisibility(View.GONE);
        weddingText.setVisibility(View.GONE);
        vacationText.setVisibility(View.GONE);
        loveText.setVisibility(View.GONE);
        friendText.setVisibility(View.GONE);
        familyText.setVisibility(View.GONE);
        famousText.setVisibility(View.GONE);
        funnyText.setVisibility(View.GONE);
    }

    @Override
    public void onImageSelected(String path, String licence) {
        // The path and licence are forwarded, with no quote link. Nothing is sent when no listener
        // is attached.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("path", path);
        if (listener != null) {
            // The licence goes in the second slot and the quote link slot is null; TabActivity
            // puts these into its result as "licence" and "quoteUrl".
            listener.onImageSelected(path, licence, null);
        }
    }
}
