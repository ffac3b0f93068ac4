package com.brivitor.sdk.base.uibase.fragment;

import androidx.fragment.app.Fragment;

/**
 * SDK Fragment 基类
 */
public abstract class BaseFragment2 extends Fragment {
}
