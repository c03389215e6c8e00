/*
 * Opens the on-device SQLite database that holds StartAppPerf rows through ORMLite, creating their
 * table on first open and rebuilding it on a version 1 to 2 upgrade. Callers get the DAO from
 * getStartAppDao, which looks it up once and keeps it in the helper instance. SQL errors during
 * create or upgrade are logged and swallowed, so a failed table creation leaves the helper usable
 * but the table absent.
 */
package com.alipay.android.phone.devtool.devhelper.woodpecker.db;

import android.content.Context;

import android.database.sqlite.SQLiteDatabase;
import com.alipay.android.phone.devtool.devhelper.woodpecker.util.WoodpeckerConstants;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mpaas.android.dev.helper.utils.DevLogger;

import java.sql.SQLException;

public class WoodpeckSqliteHelper extends OrmLiteSqliteOpenHelper {
	// database configurations
	private static final String DATABASE_NAME = "alipayclient_dev_woodpecker.db";
	/**
	 * Raising this makes the open helper call onUpgrade with the stored and new versions; only the
	 * 1 to 2 step is handled below, so any other jump leaves the schema as it is.
	 */
	private static final int DATABASE_VERSION = 2;

	// dao
	private Dao<StartAppPerf, Integer> startAppDao;

	public WoodpeckSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public Dao<StartAppPerf, Integer> getStartAppDao() throws SQLException {
		if (startAppDao == null) {
			startAppDao = getDao(StartAppPerf.class);
		}

		return startAppDao;
	}

	@Override
	public void onConfigure(SQLiteDatabase sqLiteDatabase) {
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase,
                         ConnectionSource connectionSource) {
		try {
			// uses the helper's own connection source
			TableUtils.createTable(this.connectionSource, StartAppPerf.class);
		} catch (SQLException e) {
            DevLogger.warn(WoodpeckerConstants.TAG, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Only the exact pair 1 to 2 is handled; the drop passes ignoreErrors true so a missing
		// table does not stop it, and all stored start records are discarded before onCreate
		// builds the table again.
		if (oldVersion == 1 && newVersion == 2) {
			try {
				TableUtils.dropTable(connectionSource, StartAppPerf.class, true);
				onCreate(sqLiteDatabase, connectionSource);
			} catch (SQLException e) {
                DevLogger.warn(WoodpeckerConstants.TAG, e);
			}
		}
	}

}
