/*
 * A content provider registered under the contacts authority that answers queries from a static
 * list filled by install. It gives code that reads phone contacts fixed names and numbers. query
 * tells two requests apart: a phone_lookup path, whose last segment is matched against the stored
 * numbers, and a contact_id selection, which indexes into the list.
 */
package com.selravan.kids.activities;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for tests: answers the look-up of a number's name and the numbers of a
 * picked contact (contact id = its position + 1 in the order added).
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Static so that the instance Robolectric creates sees what install stored; each entry is
     * {name, number}, and install clears the list first, so each call replaces earlier contacts.
     */
    private static final List<String[]> contacts = new ArrayList<>();

    /** Installs the provider with the given name/number pairs; returns the ids in that order. */
    public static void install(String... nameNumber) {
        contacts.clear();
        // Reads the arguments in pairs: install("Ann", "555", "Bob", "777") makes Ann contact id 1
        // and Bob id 2; an odd count runs past the array on its last name.
        for (int i = 0; i < nameNumber.length; i += 2) {
            contacts.add(new String[]{nameNumber[i], nameNumber[i + 1]});
        }
        // Registering under ContactsContract.AUTHORITY routes the content resolver's contact
        // queries to this class.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Each row carries one value, so callers must pass a one-column projection, since
        // MatrixCursor rejects rows whose length differs from it.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.getPath().startsWith("/phone_lookup/")) {
            for (String[] contact : contacts) {
                // Exact string match on the number; several matching contacts give several rows,
                // and none gives an empty cursor.
                if (contact[1].equals(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[]{contact[0]});
                }
            }
        } else if (selection != null && selection.startsWith("contact_id=")) {
            // For "contact_id=2" this yields the second contact's number; text after the prefix
            // that is not an integer throws NumberFormatException.
            int id = Integer.parseInt(selection.substring("contact_id=".length()));
            // Ids below 1 or past the list return an empty cursor rather than failing.
            if (id >= 1 && id <= contacts.size()) {
                cursor.addRow(new Object[]{contacts.get(id - 1)[1]});
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert returns null and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
