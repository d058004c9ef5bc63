/*
 * Shows the busy layout while a status step waits for background work.
 */
package com.dravivia.idowner.step;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravivia.idowner.R;

public class StatusBusyFragment extends Fragment {

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // A null parent leaves the root's layout attributes unapplied, and the fragment container
    // supplies default layout params.
    View view = inflater.inflate(R.layout.step_base_busy_fragment, null);
    return view;
  }
}
