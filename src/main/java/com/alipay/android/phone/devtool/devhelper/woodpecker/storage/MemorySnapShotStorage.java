/*
 * Holds memory snapshots in memory through one shared instance. Snapshots are appended in arrival
 * order and read back as the same list.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.storage;

import com.alipay.android.phone.devtool.devhelper.woodpecker.monitor.MemorySnapShot;

import java.util.ArrayList;
import java.util.List;

public class MemorySnapShotStorage {

	private List<MemorySnapShot> memorySnapShots = new ArrayList<>();

	private MemorySnapShotStorage() {

	}

	public static MemorySnapShotStorage getInstance() {
		return SingletonHolder.HOLDER;
	}

	public void append(MemorySnapShot memorySnapShot) {
		memorySnapShots.add(memorySnapShot);
	}

	public List<MemorySnapShot> getAllData() {
		// Returns the backing list itself, so readers see every later append.
		return this.memorySnapShots;
	}

	/**
	 * The holder class is loaded on the first getInstance call, so the single instance is built
	 * lazily and the class loader guards its creation.
	 */
	private static class SingletonHolder {
		private static final MemorySnapShotStorage HOLDER = new MemorySnapShotStorage();
	}

}
