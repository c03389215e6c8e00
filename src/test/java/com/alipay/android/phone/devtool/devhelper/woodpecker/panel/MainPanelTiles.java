package com.alipay.android.phone.devtool.devhelper.woodpecker.panel;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alipay.android.phone.devtool.devhelper.woodpecker.HostBoot;
import com.alipay.android.phone.devtool.devhelper.woodpecker.R;
import com.alipay.android.phone.devtool.devhelper.woodpecker.panel.bean.RecyclerViewCustomAdapter;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Test support: starts a tool the way a user does, by opening the main panel as the portal button
 * does and tapping the tool's tile in the panel's grid.
 */
public final class MainPanelTiles {

    private MainPanelTiles() {
    }

    /** Opens the main panel, waits for the grid to load and taps the tile of the given item class. */
    public static void tap(Class<?> itemClass) throws InterruptedException {
        // What a tap on the portal button does. (The button itself is attached to the host screen
        // of the first test only: the float window registry outlives the test's application.)
        PanelManager.getInstance().start(MainPanel.class);
        // The dialog that start just showed: the main panel.
        Dialog main = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.gridView);
        // The grid is filled by an AsyncTask: its worker runs on a real thread, its result on the
        // main looper.
        for (int i = 0; i < 200 && (grid.getVisibility() != View.VISIBLE || grid.getChildCount() == 0); i++) {
            // At most 200 rounds, each a 10 ms sleep plus 20 ms of looper time.
            Thread.sleep(10);
            HostBoot.runFor(20);
        }
        // Assumes the entry at index i is the grid's child i, which holds only while every entry
        // from the first is laid out.
        List<MainPanel.Entry> entries = ((RecyclerViewCustomAdapter) grid.getAdapter()).getEntries();
        for (int i = 0; i < entries.size(); i++) {
            // isInstance also matches subclasses. The first matching entry is tapped.
            if (itemClass.isInstance(entries.get(i).target)) {
                grid.getChildAt(i).performClick();
                HostBoot.runFor(100);
                return;
            }
        }
        throw new AssertionError("no tile for " + itemClass.getSimpleName());
    }

    /** Dismisses the dialogs left showing (the panels close with them). */
    public static void closePanels() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.dismiss();
            }
        }
        HostBoot.runFor(100);
    }
}
