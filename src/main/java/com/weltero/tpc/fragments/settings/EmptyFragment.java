/*
 * Placeholder settings pane that shows a centred "Select category" label, built in code instead of
 * from a layout resource, for when no category has been picked.
 */
package com.weltero.tpc.fragments.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EmptyFragment extends Fragment {

    public EmptyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;
        // With no parent container the fragment's view would not be attached anywhere, so it
        // returns null and builds nothing.
        if (container == null) {
            return v;
        }

        TextView textView = new TextView(getActivity());
        textView.setText("Select category");
        v = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ((FrameLayout) v).addView(textView, lp);

        return v;
    }


}
