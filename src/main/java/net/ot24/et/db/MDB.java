/*
 * Holds one eagerly created MDB instance, returned by getInstance.
 */
package net.ot24.et.db;

public class MDB {

	private static final MDB instance = new MDB();

	public static MDB getInstance() {
		return instance;
	}
}
