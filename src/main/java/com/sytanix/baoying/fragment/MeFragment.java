package com.sytanix.baoying.fragment;

import android.support.v4.app.Fragment;

/**
 * Built by MainActivity but kept out of its tabs: the personal centre is PersonActivity.
 */
public class MeFragment extends Fragment {
}
