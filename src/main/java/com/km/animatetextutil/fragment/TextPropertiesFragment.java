/*
 * Shows a bottom-navigation tool panel for styling animated text: fonts, color palette, shadow,
 * size, opacity and animation effects. Each user choice is sent straight to the hosting activity,
 * which must implement PropertiesListener. The setup in initViews runs from onViewCreated: it
 * merges built-in fonts with fonts found under the external cache, fills the effect list (first
 * downloading its assets if the gif folder is empty) and wires every control. Panels switch
 * through slideOutAnimation, whose end listener slides in whatever currentView points to by then.
 */
package com.km.animatetextutil.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.km.animatetextutil.config.AnimationConfig;
import com.km.animatetextutil.template.TemplateDownloader;
import com.km.animatetextutil.jsonunit.TemplateStyles;
import com.km.animatetextutil.listener.TemplateCallback;
import com.km.animatetextutil.util.ItemSelectListener;
import com.km.animatetextutil.util.OptionViewBuilder;
import com.km.animatetextutil.util.TypefaceLoader;
import com.km.textartlib.customviews.ColorPaletteBuilder;
import com.km.textartlib.customviews.ColorPalettes;
import com.km.textartlib.customviews.ColorPaletteSeekBar;
import com.km.textartlib.customviews.ColorPickListener;
import com.km.textoverphotp.R;
import com.km.textoverphotp.features.webcategoryimages.NetworkChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TextPropertiesFragment extends Fragment implements View.OnClickListener, ItemSelectListener {

    /**
     * The hosting activity, cast in initViews; a host that does not implement the interface fails
     * there with a ClassCastException.
     */
    private PropertiesListener listener;

    /**
     * The panels swapped by handleMenuItem; the two seek bars for size and opacity also act as
     * panels.
     */
    private View fontsView, shadowView, colorsView;
    private SeekBar opacitySeekBar, sizeSeekBar, blurSeekBar, xOffsetSeekBar, yOffsetSeekBar;
    private BottomNavigationView bottomBar;
    /**
     * The panel to show next; handleMenuItem sets it right after starting the slide-out, so the
     * end listener brings in the new panel. Starts as fontsView.
     */
    private View currentView;
    private ProgressBar progressBar;

    /**
     * The slide-out plays on the old panel; its end listener then plays the slide-in on
     * currentView.
     */
    private Animation slideInAnimation, slideOutAnimation;
    private HorizontalScrollView animationScrollView;
    /**
     * Matched against fontPathList to preselect a font; if no entry matches, indexOf gives -1.
     */
    private String fontPath = "";
    /**
     * Parallel by index with fontPathList: built-in fonts first, then user fonts in scan order.
     */
    private List<String> fontLabels;
    private List<String> fontPathList;
    private String[] fontNames;
    private String[] fontPaths;
    /**
     * Latest shadow slider values; each slider updates its own field and sends all of them, so the
     * host always gets a full shadow state.
     */
    private int xOffset, yOffset, blur;
    /**
     * Sent with every shadow update.
     */
    private int shadowColor = Color.BLACK;
    private LinearLayout gifLayout, toolsLayout;
    private int[] colors;
    /**
     * Folder the effect assets are read from, set in loadGifs.
     */
    private File gifDir;
    /**
     * Filled by collectUserFonts, which only appends. The two lists stay parallel by index, and
     * scanUserFonts clears them before each scan.
     */
    private ArrayList<String> userFontPaths = new ArrayList<String>();
    private ArrayList<String> userFontNames = new ArrayList<String>();

    /**
     * Framework re-creation uses this constructor, leaving fontPath at its default.
     */
    public TextPropertiesFragment() {
    }

    /**
     * The path is kept only in this field, not in the fragment arguments.
     */
    public TextPropertiesFragment(String fontPath) {
        this.fontPath = fontPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_properties_animation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
    }

    /**
     * Looks in <external cache>/TextAnimationTemplates; wrapping the literal in a File and taking
     * getName yields the same name. The parent is created when missing, and both lists are cleared
     * first because collectUserFonts only appends.
     */
    private void scanUserFonts() {
        File loadDir = new File(getActivity().getExternalCacheDir().getPath() + File.separatorChar,
                new File("TextAnimationTemplates").getName());

        if (!loadDir.getParentFile().exists()) {
            loadDir.getParentFile().mkdirs();
        }

        userFontNames.clear();
        userFontPaths.clear();
        if (loadDir.exists()) {
            collectUserFonts(loadDir);
        }
    }


    /**
     * Walks the tree depth first, adding every .ttf or .otf file (case-sensitive suffix, so ".TTF"
     * is skipped). listFiles gives null for a non-folder or read error, and then nothing is added.
     * Every level returns the same shared userFontPaths list.
     */
    public ArrayList<String> collectUserFonts(File mFile) {
        File[] fList = mFile.listFiles();
        if (fList != null && fList.length > 0) {
            for (int i = 0; i < fList.length; i++) {
                if (fList[i].isDirectory()) {
                    collectUserFonts(fList[i]);
                } else {
                    if (fList[i].getName().endsWith(".ttf") || fList[i].getName().endsWith(".otf")) {
                        // The label is the file name up to its first dot: "My.Font.ttf" becomes
                        // "My".
                        String[] split = fList[i].getName().split("\\.");
                        userFontNames.add(split[0]);
                        userFontPaths.add(fList[i].getAbsolutePath());
                    }
                }
            }
        }
        return userFontPaths;
    }

    /**
     * Order matters: fonts are scanned before the lists are merged, and progressBar and gifLayout
     * are looked up before loadGifs uses them.
     */
    private void initViews(View view) {
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left);
        colors = getResources().getIntArray(R.array.colors_list);

        fontsView = view.findViewById(R.id.view_fonts);
        shadowView = view.findViewById(R.id.view_shadow);
        colorsView = view.findViewById(R.id.view_colors);
        animationScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontal_view_animation);
        currentView = fontsView;
        toolsLayout = (LinearLayout) view.findViewById(R.id.layout_text_tools);
        fontNames = getResources().getStringArray(R.array.font_names);
        fontPaths = getResources().getStringArray(R.array.font_path);

        scanUserFonts();
        fontLabels = new ArrayList<>();
        fontPathList = new ArrayList<>();

        // The loop is bounded by fontNames, so the font_path array must be at least as long as
        // font_names, with matching order.
        for (int i = 0; i < fontNames.length; i++) {
            fontLabels.add(fontNames[i]);
            fontPathList.add(fontPaths[i]);
        }

        fontLabels.addAll(userFontNames);
        fontPathList.addAll(userFontPaths);

        // -1 when fontPath is not in the merged list.
        int fontSelectedIndex = fontPathList.indexOf(fontPath);
        OptionViewBuilder.populateFontOptions(getActivity(),
                (LinearLayout) fontsView.findViewById(R.id.layout_items), this, fontLabels,
                fontPathList, fontSelectedIndex);

        // init slider here
        initColorSlider(view);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_gif);
        gifLayout = (LinearLayout) view.findViewById(R.id.layout_gif_effect);

        loadGifs();
        // From here on, every control callback forwards to this listener.
        listener = (PropertiesListener) getActivity();

        bottomBar = (BottomNavigationView) view.findViewById(R.id.bottom_bar);
        // After handling the item, clears the padding of each item's largeLabel. This relies on
        // the first child being the menu view and on each item holding a view with that id;
        // matches that are not TextViews are left alone. Returning true marks the item selected.
        bottomBar.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                handleMenuItem(item);
                BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomBar.getChildAt(0);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item1 = (BottomNavigationItemView) menuView.getChildAt(i);
                    View largeLabel = item1.findViewById(R.id.largeLabel);
                    if (largeLabel instanceof TextView) {
                        ((TextView) largeLabel).setPadding(0, 0, 0, 0);
                    }
                }
                return true;
            }
        });

        opacitySeekBar = (SeekBar) view.findViewById(R.id.seekbar_opacity);
        sizeSeekBar = (SeekBar) view.findViewById(R.id.seekbar_size);
        blurSeekBar = (SeekBar) view.findViewById(R.id.seekbar_blur);
        // Blur and both shadow offsets range from 0 to 25.
        blurSeekBar.setMax(25);
        xOffsetSeekBar = (SeekBar) view.findViewById(R.id.seekbar_xoffset);
        xOffsetSeekBar.setMax(25);
        yOffsetSeekBar = (SeekBar) view.findViewById(R.id.seekbar_yoffset);
        yOffsetSeekBar.setMax(25);

        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The raw progress is forwarded; its range comes from the layout.
                listener.setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw progress, used by the host as the text size.
                listener.setSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so that the offset sliders resend the current blur along with their own
                // value.
                blur = progress;
                listener.setShadow(blur, xOffset, yOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        xOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so that the blur and y sliders resend it.
                xOffset = progress;
                listener.setShadow(blur, xOffset, yOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        yOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stored so that the blur and x sliders resend it.
                yOffset = progress;
                listener.setShadow(blur, xOffset, yOffset, shadowColor);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Chains the two animations: when the old panel has slid out, the panel now in currentView
        // slides in and becomes visible.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (currentView != null) {
                    currentView.startAnimation(slideInAnimation);
                    currentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * load gif animations
     */
    private void loadGifs() {
        // The folder used is the extract dir's parent plus gifs/gifs, not the extract dir itself.
        gifDir = TemplateDownloader.getExtractDir(getActivity(), "https://cdn.example/textover/allgifs.zip");
        File parentFile = gifDir.getParentFile(); // getting parent dir
        gifDir = new File(parentFile + File.separator + "gifs" + File.separator + "gifs");

        // A missing or empty folder means the assets must be fetched; otherwise the list is built
        // at once.
        if (gifDir == null || gifDir.list() == null || gifDir.list().length <= 0) {
            TemplateStyles styles = new TemplateStyles();
            styles.setProgressBar(progressBar);
            styles.setType(TemplateStyles.TemplateType.SVG); // always set type SVG

            if (NetworkChecker.isConnected(getActivity())) {
                // Once the download finishes, the callback hides the progress bar and builds the
                // effect list; any Throwable from building it is printed, not passed on.
                TemplateDownloader downloader = new TemplateDownloader(styles, getActivity(), "https://cdn.example/textover/allgifs.zip", new TemplateCallback() {
                    @Override
                    public void onTemplateDownloaded(TemplateStyles styles) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            OptionViewBuilder.populateGifOptions(getActivity(), gifLayout,
                                    TextPropertiesFragment.this,
                                    AnimationConfig.animationNames);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The thread-pool executor lets this run alongside other AsyncTasks rather than
                // queuing behind them on the serial default.
                downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Offline with no assets: the list stays empty for as long as this view exists,
                // since nothing here retries.
                Toast.makeText(getActivity(), "Please check network conection", Toast.LENGTH_SHORT).show();
            }


        } else {
            // Assets already present: the progress bar is hidden and the list is built on this
            // call.
            progressBar.setVisibility(View.GONE);
            OptionViewBuilder.populateGifOptions(getActivity(), gifLayout,
                    TextPropertiesFragment.this,
                    AnimationConfig.animationNames);
        }
    }

    /**
     * The two "more" items swap the bar between its start and end menus. Each panel item makes the
     * tools area visible. If its panel is not on screen, it slides out the current panel and
     * points currentView at the new one; then it hides the other panels. If the panel is already
     * showing, nothing animates.
     */
    private void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_more_end:
                bottomBar.getMenu().clear();
                bottomBar.inflateMenu(R.menu.menu_text_properties_end);
                break;

            case R.id.action_more_start:
                bottomBar.getMenu().clear();
                bottomBar.inflateMenu(R.menu.menu_text_properties_start);
                break;

            case R.id.action_shadow:
                toolsLayout.setVisibility(View.VISIBLE);
                if (!shadowView.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = shadowView;
                }
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                fontsView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                break;

            case R.id.action_color:
                toolsLayout.setVisibility(View.VISIBLE);
                if (!colorsView.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = colorsView;
                }
                sizeSeekBar.setVisibility(View.GONE);
                opacitySeekBar.setVisibility(View.GONE);
                fontsView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                break;

            case R.id.action_animation:
                toolsLayout.setVisibility(View.VISIBLE);
                if (!animationScrollView.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = animationScrollView;
                }
                opacitySeekBar.setVisibility(View.GONE);
                fontsView.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                break;

            case R.id.action_font:
                toolsLayout.setVisibility(View.VISIBLE);
                if (!fontsView.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = fontsView;
                }
                opacitySeekBar.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                break;

            case R.id.action_size:
                toolsLayout.setVisibility(View.VISIBLE);
                if (!sizeSeekBar.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = sizeSeekBar;
                }
                opacitySeekBar.setVisibility(View.GONE);
                fontsView.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                break;

            // Same pattern as the other panels, with the tools area made visible after the isShown
            // check.
            case R.id.action_opacity:
                if (!opacitySeekBar.isShown()) {
                    currentView.startAnimation(slideOutAnimation);
                    currentView = opacitySeekBar;
                }
                toolsLayout.setVisibility(View.VISIBLE);
                fontsView.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                break;

            // Hides every panel and leaves the background choice to the host.
            case R.id.action_Background:
                opacitySeekBar.setVisibility(View.GONE);
                fontsView.setVisibility(View.GONE);
                sizeSeekBar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                colorsView.setVisibility(View.GONE);
                animationScrollView.setVisibility(View.GONE);
                listener.onBackground();
                break;

            // Delegates to the host and leaves the panels as they are.
            case R.id.action_edit:
                listener.onEdit();
                break;

            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Called from the font options with a path from fontPathList; the path is turned into a
     * Typeface before it reaches the host.
     */
    @Override
    public void onFontSelected(String path) {
        listener.setTypeface(TypefaceLoader.getTypeface(getActivity(), path));
    }

    @Override
    public void onGifSelected(String gifName) {
        // The name is one of AnimationConfig.animationNames, passed through unchanged.
        listener.setAnimation(gifName);
    }

    /**
     * Each palette slider change rebuilds the swatches in the colors panel from the palette for
     * gradientColor; the other two callback values are ignored. A tapped swatch goes to the host
     * as the text color.
     */
    private void initColorSlider(View view) {
        ColorPaletteSeekBar palette = (ColorPaletteSeekBar) view.findViewById(R.id.colorSlider);
        palette.setOnColorChangeListener(new ColorPaletteSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int seekbarValue, int pointsCount, int gradientColor) {
                int[] pallete = ColorPalettes.getPalette(gradientColor);
                ColorPaletteBuilder.build(getActivity(),
                        (LinearLayout) colorsView.findViewById(R.id.layout_items), new ColorPickListener() {
                            @Override
                            public void onColorPicked(int color) {
                                listener.setColor(color);
                            }

                            @Override
                            public void onColorCodePicked(String paletteName) {

                            }
                        }, pallete);
            }
        });
    }

    /**
     * Implemented by the hosting activity; every call comes from a UI callback in this fragment.
     */
    public interface PropertiesListener {

        /**
         * Blur and offsets come from the 0-25 sliders and arrive as whole numbers.
         */
        void setShadow(float blur, float xOffset, float yOffset, int shadowColor);

        void setTypeface(Typeface typeFace);

        void setAnimation(String animation);

        void setSize(int size);

        /**
         * An ARGB color from the swatches built in initColorSlider.
         */
        void setColor(int color);

        /**
         * Raw opacity slider progress.
         */
        void setOpacity(int opacity);

        void onEdit();

        void onBackground();
    }
}
