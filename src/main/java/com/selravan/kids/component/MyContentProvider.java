/*
 * Exposes a push-message SQLite database to other components through content URIs under one
 * authority. A static UriMatcher maps each path to a code from 1 to 10. Delete, insert, bulk
 * insert, query and update switch on that code to pick the table with the same name as the path,
 * so codes, URI constants and table names must stay in step. The database handle is opened once in
 * onCreate through the shared helper and reused by every call. Inserts notify observers: chat rows
 * notify CHAT_URI, kickuser rows notify no one, and the other tables notify the root MSG_URI.
 */
package com.selravan.kids.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MyContentProvider extends ContentProvider {

    /**
     * Base content URI; its authority must equal the one registered in the static matcher, or no
     * URI built from these constants will match.
     */
    private static final String path = "content://push.com.selravan.kidsys.locawatch";

    /**
     * Writable handle from MySqlitOpenHelper; it is set in onCreate and is null before then.
     */
    private SQLiteDatabase db;


    /**
     * Root URI with no path. The matcher has no entry for it, so operations on it match nothing,
     * but its observers receive the notifyChange calls made for every message table except
     * kickuser and chat.
     */
    public static final Uri MSG_URI = Uri.parse(path);
    /**
     * For each of these URIs the path segment is both the matcher path and the table name.
     */
    public static final Uri AUTHPASS_URI = Uri.parse(path + "/authpass");
    public static final Uri AUTHPHONE_URI = Uri.parse(path + "/authphone");
    public static final Uri OWNERCHANGE_URI = Uri.parse(path + "/ownerchange");
    public static final Uri KICKUSER_URI = Uri.parse(path + "/kickuser");
    public static final Uri ISCHAGER_URI = Uri.parse(path + "/ischager");
    public static final Uri ISLOWBAT_URI = Uri.parse(path + "/islowbat");
    public static final Uri PUSHFENCING_URI = Uri.parse(path + "/pushfencing");
    public static final Uri SOSMSG_URI = Uri.parse(path + "/sosmsg");
    /**
     * Chat inserts notify this URI rather than MSG_URI, so chat observers register here.
     */
    public static final Uri CHAT_URI = Uri.parse(path + "/chat");
    public static final Uri DETACH_NOTICE_URI = Uri.parse(path + "/detachnotice");


    public MyContentProvider() {

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed; 0 for an unmatched URI.
        int count = 0;
        // Codes come from the static matcher. NO_MATCH (-1) and any code not listed fall to
        // default and leave count at 0. selection and selectionArgs go straight to
        // SQLiteDatabase.delete, so a null selection removes every row of the table.
        switch (matcher.match(uri)) {
            case 1:
                count = db.delete("authpass", selection, selectionArgs);
                break;
            case 2:
                count = db.delete("authphone", selection, selectionArgs);
                break;
            case 3:
                count = db.delete("ownerchange", selection, selectionArgs);
                break;
            case 4:
                count = db.delete("ischager", selection, selectionArgs);
                break;
            case 5:
                count = db.delete("islowbat", selection, selectionArgs);
                break;
            case 6:
                count = db.delete("pushfencing", selection, selectionArgs);
                break;
            case 7:
                count = db.delete("sosmsg", selection, selectionArgs);
                break;
            case 8:
                count = db.delete("kickuser", selection, selectionArgs);
                break;
            case 9:
                count = db.delete("chat", selection, selectionArgs);
                break;
            case 10:
                count = db.delete("detachnotice", selection, selectionArgs);
            default:
                break;
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts one row into the matched table, then notifies. The row id from db.insert is
        // discarded, and an unmatched URI inserts nothing and sends no notification.
        switch (matcher.match(uri)) {
            case 1:
                // The empty string is passed as nullColumnHack, which SQLite uses only when values
                // is empty.
                db.insert("authpass", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 2:
                db.insert("authphone", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 3:
                db.insert("ownerchange", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 4:
                db.insert("ischager", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 5:
                db.insert("islowbat", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 6:
                db.insert("pushfencing", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 7:
                db.insert("sosmsg", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 8:
                db.insert("kickuser", "", values);
                break;
            case 9:
                db.insert("chat", "", values);
                getContext().getContentResolver().notifyChange(CHAT_URI, null);
                break;
            case 10:
                db.insert("detachnotice", "", values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            default:
                break;
        }
        // Returns the request URI as given, whether or not the insert succeeded.
        return uri;
    }

    /**
     * Sends a batch to bulkInsertTable and notifies the same URI a single insert would, once per
     * batch rather than once per row. For example, three chat rows give one notifyChange on
     * CHAT_URI and a return of 3. The notification is sent even when the batch rolled back. An
     * unmatched URI returns 0 with no notification.
     */
    public int bulkInsert(Uri uri,ContentValues[] values) {
        int affectedRows = 0;
        String table = null;
        switch (matcher.match(uri)) {
            case 1:
                table = "authpass";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 2:
                table = "authphone";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 3:
                table = "ownerchange";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 4:
                table = "ischager";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 5:
                table = "islowbat";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 6:
                table = "pushfencing";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 7:
                table = "sosmsg";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            case 8:
                table = "kickuser";
                affectedRows = bulkInsertTable(table, values);
                break;
            case 9:
                table = "chat";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(CHAT_URI, null);
                break;
            case 10:
                table = "detachnotice";
                affectedRows = bulkInsertTable(table, values);
                getContext().getContentResolver().notifyChange(MSG_URI, null);
                break;
            default:
                break;
        }
        return affectedRows;
    }

    /**
     * Inserts all rows in one transaction, so the batch is applied whole or not at all. A null
     * table, which bulkInsert does not pass for a matched URI, returns 0 without opening a
     * transaction.
     */
    private int bulkInsertTable(String table, ContentValues[] values) {
        int affectedRows=0;
        if (table != null) {
            db.beginTransaction();
            try {
                for (ContentValues cv : values) {
                    long newID = db.insert(table, "", cv);
                    // a failed insert rolls back the whole batch
                    if (newID < 0) {
                        // affectedRows is still 0 here. Returning skips setTransactionSuccessful,
                        // and the finally block still ends the transaction.
                        return affectedRows;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Reached only when the loop finished with no failed insert, so every row was
            // committed; for example, 5 values return 5. An empty array commits nothing and
            // returns 0.
            return values.length;
        }
        return affectedRows;
    }

    @Override
    public boolean onCreate() {
        // Uses the helper singleton, so this provider and any other caller of getInstance share
        // one database. getWritableDatabase also creates or upgrades the schema on first open.
        db = MySqlitOpenHelper.getInstance(getContext()).getWritableDatabase();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Only the codes listed below produce a cursor; any other code, including 9 for chat,
        // leaves it null.
        Cursor cursor = null;
        switch (matcher.match(uri)) {
            case 1:
                // No groupBy or having. projection, selection and sortOrder pass through
                // unchanged, so a null projection returns all columns.
                cursor = db.query("authpass", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 2:
                cursor = db.query("authphone", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 3:
                cursor = db.query("ownerchange", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 4:
                cursor = db.query("ischager", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 5:
                cursor = db.query("islowbat", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 6:
                cursor = db.query("pushfencing", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 7:
                cursor = db.query("sosmsg", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 8:
                cursor = db.query("kickuser", projection, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 10:
                cursor = db.query("detachnotice", projection, selection,
                        selectionArgs, null, null, sortOrder);
            default:
                break;
        }
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // As with delete, returns the number of rows changed.
        int count = 0;
        // Same dispatch as delete: an unmatched URI changes nothing and returns 0, and a null
        // selection updates every row in the table. Updates send no change notification.
        switch (matcher.match(uri)) {
            case 1:
                count = db.update("authpass", values, selection, selectionArgs);
                break;
            case 2:
                count = db.update("authphone", values, selection, selectionArgs);
                break;
            case 3:
                count = db.update("ownerchange", values, selection, selectionArgs);
                break;
            case 4:
                count = db.update("ischager", values, selection, selectionArgs);
                break;
            case 5:
                count = db.update("islowbat", values, selection, selectionArgs);
                break;
            case 6:
                count = db.update("pushfencing", values, selection, selectionArgs);
                break;
            case 7:
                count = db.update("sosmsg", values, selection, selectionArgs);
                break;
            case 8:
                count = db.update("kickuser", values, selection, selectionArgs);
                break;
            case 9:
                count = db.update("chat", values, selection, selectionArgs);
                break;
            case 10:
                count = db.update("detachnotice", values, selection, selectionArgs);
            default:
                break;
        }

        return count;

    }

    /**
     * Built once when the class loads. NO_MATCH makes match return -1 for any URI not added below,
     * and each switch sends that value to default.
     */
    private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes do not follow registration order (kickuser is registered fourth with code 8); the
        // switch statements depend only on the codes.
        matcher.addURI("push.com.selravan.kidsys.locawatch", "authpass", 1);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "authphone", 2);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "ownerchange", 3);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "kickuser", 8);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "ischager", 4);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "islowbat", 5);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "pushfencing", 6);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "sosmsg", 7);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "chat", 9);
        matcher.addURI("push.com.selravan.kidsys.locawatch", "detachnotice", 10);
    }
}
