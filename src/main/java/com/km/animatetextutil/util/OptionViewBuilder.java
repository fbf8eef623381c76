/*
 * Fills a LinearLayout with tappable choices: font titles, each drawn in its own typeface, or gif
 * previews read from a "gifs/gifs" folder beside the template extract directory. Each populate
 * call first empties the layout. A tap clears the highlight on every child of the layout,
 * highlights the tapped view, and passes the choice to the ItemSelectListener. The font click
 * handler finds its file through the view id, which holds the item's index in the lists.
 */
package com.km.animatetextutil.util;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.animatetextutil.template.TemplateDownloader;
import com.km.textoverphotp.R;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class OptionViewBuilder {

    public static void populateFontOptions(final Context context, final LinearLayout layout,final ItemSelectListener listener, final List<String> titles,final List<String> files, int selectedIndex){
        if(layout!=null){
            layout.removeAllViewsInLayout();
        }

        int padding = (int) context.getResources().getDimension(R.dimen.item_padding);

        // titles and files are parallel lists, so files must hold at least as many entries as
        // titles. A selectedIndex outside the list highlights no item.
        for(int i=0;i<titles.size();i++){
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding,padding,padding,padding);
            TextView textView=new TextView(context);
            textView.setLayoutParams(params);
            if(i==selectedIndex) {
                textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }else{
                textView.setTextColor(context.getResources().getColor(R.color.white));
            }
            textView.setTypeface(TypefaceLoader.getTypeface(context, files.get(i)));
            textView.setTextSize(20);
            textView.setText(titles.get(i));
            // The id is the list index, which the click handler uses to read
            // files.get(view.getId()); for example, the third title gets id 2 and reports
            // files.get(2).
            textView.setId(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each child is cast to TextView, so the layout must hold only the views this
                    // method added.
                    for(int j=0; j<layout.getChildCount();j++){
                        TextView v=(TextView)layout.getChildAt(j);
                        v.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    ((TextView)view).setTextColor(context.getResources().getColor(R.color.colorAccent));
                    listener.onFontSelected(files.get(view.getId()));
                }
            });
            layout.addView(textView);
        }
    }

    public static void populateGifOptions(final Context context,final LinearLayout layout,final ItemSelectListener listener,String[] files){
        int size=(int)context.getResources().getDimension(R.dimen.texture_view_size);
        if(layout!=null){
            layout.removeAllViewsInLayout();
        }
        for(int i=0;i<files.length;i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(5, 5, 5, 5);
            final GifImageView gifImageView=new GifImageView(context);
            gifImageView.setPadding(5,5,5,5);
            gifImageView.setLayoutParams(params);
            File destnationDir = TemplateDownloader.getExtractDir(context, "https://cdn3.example/textover/allgifs.zip");
            // The name has ".gif" appended under the extract directory's parent, so the name
            // "wave" resolves to <parent>/gifs/gifs/wave.gif.
            String path=destnationDir.getParentFile()+ File.separator+"gifs"+File.separator+"gifs"+File.separator+files[i]+".gif";
            gifImageView.setImageURI(Uri.fromFile(new File(path)));
            // The tag keeps the bare name without folder or extension, and that bare name is what
            // onGifSelected receives.
            gifImageView.setTag(files[i]);
            gifImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Resetting every child to transparent first leaves only the tapped preview
                    // marked.
                    for(int j = 0; j< layout.getChildCount(); j++){
                        View v= layout.getChildAt(j);
                        v.setBackgroundColor(Color.TRANSPARENT);
                    }
                    view.setBackgroundColor(context.getResources().getColor(R.color.color_selected));
                    listener.onGifSelected(gifImageView.getTag().toString());
                }
            });
            layout.addView(gifImageView);
        }

    }

}
