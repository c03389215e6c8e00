// Stand-in for the developer tool kit's BaseFloatPage (com.mpaas.android.ex.helper, a separate
// library module not in this tree): the life cycle of a tool page shown inside a panel or float
// window. performCreate builds the root view through onCreateView and tells the title listener the
// page is showing; hidePage (the page's hide control) tells it the page is to be hidden;
// performDestroy ends the page.
package com.mpaas.android.ex.helper.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class BaseFloatPage {

    public interface OnTitleClickListener {
        void onShowPage();

        void onHidePage();
    }

    private Context context;
    private View rootView;
    private Bundle bundle;
    private String tag;
    private OnTitleClickListener titleClickListener;

    public void performCreate(Context context) {
        this.context = context;
        rootView = onCreateView(context);
        onViewCreated(rootView);
        if (titleClickListener != null) {
            titleClickListener.onShowPage();
        }
    }

    /** Builds the page's root view. */
    protected abstract View onCreateView(Context context);

    protected void onViewCreated(View rootView) {
    }

    protected void onDestroy() {
    }

    public void performDestroy() {
        onDestroy();
        rootView = null;
        context = null;
    }

    public View getRootView() {
        return rootView;
    }

    protected Context getContext() {
        return context;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The tag set, or the class name when none was set, so every page kind has its own tag. */
    public String getTag() {
        return tag != null ? tag : getClass().getName();
    }

    public void setDefaultTitleClick(OnTitleClickListener listener) {
        this.titleClickListener = listener;
    }

    /** Called by the page's hide control. */
    protected void hidePage() {
        if (titleClickListener != null) {
            titleClickListener.onHidePage();
        }
    }
}
