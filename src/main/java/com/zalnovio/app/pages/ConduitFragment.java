package com.zalnovio.app.pages;

import android.support.v4.app.Fragment;

/**
 * The base of the app's page fragments.
 */
public class ConduitFragment extends Fragment {
}
