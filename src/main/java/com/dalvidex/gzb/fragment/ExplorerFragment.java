/*
 * Inflates the static explorer layout and returns it. It keeps no state of its own, saves nothing
 * to the bundle, and parseSavedInstanceState reads nothing.
 */
package com.dalvidex.gzb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvidex.gzb.R;

public class ExplorerFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseSavedInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {

    }

    /**
     * Empty hook, called from both onCreate and onCreateView.
     */
    public void parseSavedInstanceState(Bundle state) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parseSavedInstanceState(savedInstanceState);

        // A new tree is inflated on every call; no view is cached between calls.
        View view = inflater.inflate(R.layout.activity_explorer, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
