/*
 * Keeps jank frames in memory behind one lazily created shared instance. Frames are appended in
 * arrival order and read back as a single list.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.storage;

import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.JankFrame;

import java.util.ArrayList;
import java.util.List;

public class JankFrameStorage {

	private static JankFrameStorage instance;

	private List<JankFrame> jankFrames = new ArrayList<>();

	public static synchronized JankFrameStorage getInstance() {
		if (instance == null) {
			instance = new JankFrameStorage();
		}
		return instance;
	}

	private JankFrameStorage() {
	}

	/**
	 * Has an empty body, so nothing is written anywhere.
	 */
	public void writeToDb() {
	}

	public void append(JankFrame jf) {
		jankFrames.add(jf);
	}

	public List<JankFrame> getAllData() {
		// Returns the backing list itself, not a copy, so frames appended later show up in it.
		return jankFrames;
	}
}
