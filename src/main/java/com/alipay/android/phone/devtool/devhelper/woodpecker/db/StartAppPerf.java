/*
 * ORMLite-mapped table of app start records: an app id, a consume time, when the start happened
 * and whether it was the first start. WoodpeckSqliteHelper creates this table from the annotated
 * fields and serves the DAO for it.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class StartAppPerf {
	/**
	 * The database assigns this key on insert; a new record keeps 0 until ORMLite writes the
	 * generated value back into the object.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String appId;

	@DatabaseField
	private int consumeTime;

	@DatabaseField
	private Date opTime;

	@DatabaseField
	private boolean isFirstStart;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getConsumeTime() {
		return consumeTime;
	}

	public void setConsumeTime(int consumeTime) {
		this.consumeTime = consumeTime;
	}

	public Date getOpTime() {
		return opTime;
	}

	public void setOpTime(Date opTime) {
		this.opTime = opTime;
	}

	public boolean isFirstStart() {
		return isFirstStart;
	}

	public void setFirstStart(boolean isFirstStart) {
		this.isFirstStart = isFirstStart;
	}

}
