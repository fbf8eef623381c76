/*
 * Hosts three seek bars and forwards their values to the activity it is attached to. onAttach
 * casts the context to AdjustListener, so a host that does not implement it fails with
 * ClassCastException. onCreateView then gives all three bars one listener, which tells them apart
 * by view id and converts each bar's progress into the value the host expects.
 */
package com.km.alphabetpip.adjust;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.km.textoverphotp.R;

/**
 * The alphabet editor's adjust panel: three bars that turn the letters' outlines (-180 to 180
 * degrees), pad the letters (0 to 50 px) and scale the whole picture (0.5 to 1.5). It tells the
 * screen that hosts it, which is its AdjustListener.
 */
public class AdjustPanel extends Fragment {

    public interface AdjustListener {
        void onPathAngleChanged(int angle);

        void onBlockPaddingChanged(int padding);

        void onScaleChanged(float scale);
    }

    private AdjustListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (AdjustListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alphabet_adjust_panel, container, false);
        SeekBar.OnSeekBarChangeListener bars = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (bar.getId() == R.id.adjust_angle) {
                    // Progress is shifted down by 180, so 0 gives -180, 180 gives 0 and 360 gives
                    // 180.
                    listener.onPathAngleChanged(progress - 180);
                } else if (bar.getId() == R.id.adjust_padding) {
                    listener.onBlockPaddingChanged(progress);
                } else {
                    // Any bar that is neither the angle bar nor the padding bar lands here:
                    // progress 0 gives 0.5, 50 gives 1.0 and 100 gives 1.5. The fromUser flag is
                    // ignored, so progress set from code is forwarded too.
                    listener.onScaleChanged(0.5f + progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        for (int id : new int[]{R.id.adjust_angle, R.id.adjust_padding, R.id.adjust_scale}) {
            ((SeekBar) view.findViewById(id)).setOnSeekBarChangeListener(bars);
        }
        return view;
    }

    /** Whether the panel is on screen. */
    public boolean isShown() {
        return isVisible();
    }

    /** Whether the panel is open; if so, the host closes it. */
    public boolean closeIfOpen() {
        return isShown();
    }
}
