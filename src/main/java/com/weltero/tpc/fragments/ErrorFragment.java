package com.weltero.tpc.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltero.tpc.R;

/**
 * Fragment that tells why the project could not be shown. The reason is kept in the arguments,
 * so a fragment that the fragment manager recreates shows it again.
 */
public final class ErrorFragment extends Fragment {
  private static final String REASON = "reason";

  public ErrorFragment() {}

  public ErrorFragment(String reason) {
    Bundle args = new Bundle();
    args.putString(REASON, reason);
    setArguments(args);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    final View layout = inflater.inflate(R.layout.error_fragment, container, false);
    if (getArguments() != null) {
      ((TextView) layout.findViewById(R.id.message)).setText(getArguments().getString(REASON));
    }
    return layout;
  }
}
