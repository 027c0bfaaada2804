/*
 * Stand-in for the companion app: its content provider content://com.zoho.mcreator/auth, from which
 * the app in in-house mode reads the signed-in user's auth token. It answers the owner's token of the
 * stand-in back end's data file; a test registers it as that provider.
 */
package com.zoho.mcreator;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class CompanionApp extends ContentProvider {
	@Override public boolean onCreate() { return true; }
	@Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {"authtoken"});
		cursor.addRow(new Object[] {"acme-owner-token-0001"});
		return cursor;
	}
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String where, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
}
