/*
 * Wraps the SQLite file contents.db at version 1. It holds one table whose columns mirror
 * En_Content, plus an autoincrement _id that records insertion order. Rows are only appended. The
 * read methods bind their argument as a query parameter and rebuild En_Content objects through the
 * shared query helper, whose column positions follow COLUMNS.
 */
package se.selrebex.app.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The content table in SQLite: form values and downloaded content, one En_Content a row.
 */
public class En_contentsManager extends SQLiteOpenHelper {
	static final String TABLE = "contents";
	static final String COLUMNS = "title, body, referenceURL, valid, type, timeStamp, extId";

	public En_contentsManager(Context context) {
		super(context, "contents.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; _id is what breaks ties and orders
		// the results below.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, body TEXT, "
				+ "referenceURL TEXT, valid TEXT, type TEXT, timeStamp INTEGER, extId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void addRow(En_Content content) {
		ContentValues values = new ContentValues();
		values.put("title", content.getTitle());
		values.put("body", content.getBody());
		values.put("referenceURL", content.getReferenceURL());
		values.put("valid", content.getValid());
		values.put("type", content.getType());
		values.put("timeStamp", content.getTimeStamp());
		values.put("extId", content.getExtId());
		// Every call appends a new row, even for a title already stored, and getRow then returns
		// the newest one.
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * The newest row with this title, or null.
	 */
	public En_Content getRow(String title) {
		// LIMIT 1 rides at the end of the order text. Example: two rows titled "a", both with
		// timeStamp 5, return the one inserted later, because _id breaks the tie.
		ArrayList<En_Content> rows = query("title = ?", title, "timeStamp DESC, _id DESC LIMIT 1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	public ArrayList<En_Content> getRowsWithExtId(String extId) {
		return query("extId = ?", extId, "_id");
	}

	/**
	 * The distinct external ids of the rows read from this URL, in the order they were stored.
	 */
	public ArrayList<String> getListOfIdsFromRefUrl(String url) {
		ArrayList<String> ids = new ArrayList<String>();
		// Grouping gives one entry per extId, ordered by its first stored row, so rows with extIds
		// x, y, x give [x, y].
		Cursor c = getReadableDatabase().rawQuery("SELECT extId FROM " + TABLE
				+ " WHERE referenceURL = ? GROUP BY extId ORDER BY MIN(_id)", new String[] { url });
		while (c.moveToNext()) ids.add(c.getString(0));
		c.close();
		return ids;
	}

	private ArrayList<En_Content> query(String where, String arg, String order) {
		ArrayList<En_Content> rows = new ArrayList<En_Content>();
		// where and order are spliced into the SQL and must come from this class; only arg is
		// bound as a parameter.
		Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE " + where
				+ " ORDER BY " + order, new String[] { arg });
		while (c.moveToNext()) {
			En_Content row = new En_Content();
			// Indexes 0 to 6 follow the order in COLUMNS; reordering one without the other mixes
			// up the fields.
			row.setTitle(c.getString(0));
			row.setBody(c.getString(1));
			row.setReferenceURL(c.getString(2));
			row.setValid(c.getString(3));
			row.setType(c.getString(4));
			row.setTimeStamp(c.getLong(5));
			row.setExtId(c.getString(6));
			rows.add(row);
		}
		// Closed after reading so the cursor does not hold the database open.
		c.close();
		return rows;
	}
}
