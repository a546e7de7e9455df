// Stand-in for the device's MediaStore files provider (authority "media"), which the host
// supplies on a phone. It answers content://media/external/file from the real files under
// external storage: an in-memory table is filled at each query, so the given selection and
// order apply as SQL.
package com.belvano.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaFilesProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER, title TEXT)");
		addFiles(db, Environment.getExternalStorageDirectory());
		return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void addFiles(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				addFiles(db, f);
				continue;
			}
			String name = f.getName();
			ContentValues row = new ContentValues();
			row.put("_data", f.getPath());
			row.put("_size", f.length());
			row.put("date_modified", f.lastModified() / 1000);
			row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
			db.insert("files", null, row);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
