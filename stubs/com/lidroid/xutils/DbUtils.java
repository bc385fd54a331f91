// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (no registry serves it); only its upgrade listener type is named.
package com.lidroid.xutils;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}
}
