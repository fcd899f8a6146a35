/*
 * Keeps search suggestions in its own SQLite table, with URI matching, table schema and projection
 * set up the way the platform's recent-suggestions provider does it. The constructor fixes the
 * authority and mode through setupSuggestions, and onCreate then opens the database and the
 * controller. query serves two kinds of URI: the search-suggest path, filtered by the typed text,
 * and the suggestions/ or suggestions/<id> paths for general reads. insert and delete accept only
 * the suggestions path, while update is not supported. Controller results come back through
 * onSearchSuggestionsAvailable, which writes them with insert.
 */
package com.cydalor.viggle.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.cydalor.viggle.controller.ShowsSearchSuggestionsController;
import com.cydalor.viggle.model.perk.show.search.SearchResult;
import com.jalsafen.request.ErrorType;

import java.util.List;

/**
 * Content provider for search suggestions, serving rows from a local SQLite table. Every query
 * also starts a network show search through the controller; the shows it finds are written to
 * the table, and the search suggestion URI is notified so open cursors reload.
 */
@SuppressWarnings("JavaDoc")
public class ShowSearchSuggestionProvider extends ContentProvider implements ShowsSearchSuggestionsController.OnSearchSuggestionsAvailableListener {

    private ShowsSearchSuggestionsController mShowsSearchSuggestionsController = null;

    private SQLiteOpenHelper mOpenHelper;
    private String mAuthority;
    private UriMatcher mUriMatcher;
    /**
     * The mode flags given to setupSuggestions; this class always requires DATABASE_MODE_QUERIES,
     * and onCreate also derives the database version from the value.
     */
    private int mMode;
    private Uri mSuggestionsUri;
    /**
     * Set only when the mode includes DATABASE_MODE_2LINES; the constructor passes only
     * DATABASE_MODE_QUERIES, so it stays false.
     */
    private boolean mTwoLineDisplay;
    private String[] mSuggestionProjection;
    private String mSuggestSuggestionClause;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, int version) {
            // The version is passed on to SQLiteOpenHelper, so changing it triggers onUpgrade.
            super(context, "suggestions.db", null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            final StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE suggestions (");
            builder.append("_id INTEGER PRIMARY KEY");
            // Inserting a show name already in the table replaces the old row, so a repeated
            // result gets a new date and _id instead of a duplicate.
            builder.append(",display1 TEXT UNIQUE ON CONFLICT REPLACE");
            builder.append(",display2 TEXT");
            builder.append(",show_title TEXT");
            builder.append(",show_id TEXT");
            // Holds System.currentTimeMillis() at insert time, which orders the suggest query
            // newest first.
            builder.append(",date LONG");
            builder.append(");");

            db.execSQL(builder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("SuggestionsProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // Any version change drops the table and every stored suggestion before it is rebuilt.
            db.execSQL("DROP TABLE IF EXISTS suggestions");
            onCreate(db);
        }
    }

    public ShowSearchSuggestionProvider() {
        // Runs in the constructor so that mAuthority and mMode are already set when onCreate
        // checks them.
        setupSuggestions("com.cydalor.viggle.search.ShowSearchSuggestionProvider", SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

    @SuppressWarnings("SameParameterValue")
    protected void setupSuggestions(String authority, int mode) {
        // Rejects an empty authority or a mode without the queries bit.
        if (TextUtils.isEmpty(authority) || (mode & SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES) == 0) {
            throw new IllegalArgumentException();
        }

        mTwoLineDisplay = (mode & SearchRecentSuggestionsProvider.DATABASE_MODE_2LINES) != 0;
        mAuthority = new String(authority);
        mMode = mode;
        // The URI used by insert to build row URIs.
        mSuggestionsUri = Uri.parse("content://" + mAuthority + "/suggestions");

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Match code 1 stands for the search-suggest query path under this authority; getType and
        // query check for that code.
        mUriMatcher.addURI(mAuthority, SearchManager.SUGGEST_URI_PATH_QUERY, 1);
        mSuggestSuggestionClause = "display1 LIKE ?";

        // Columns for the search suggestion cursor: a constant format of 0, the display text, the
        // show title as the query sent on selection, and the row _id.
        mSuggestionProjection = new String[]{
                "0 AS suggest_format",
                "display1 AS suggest_text_1",
                "show_title AS suggest_intent_query",
                "_id"
        };
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] args) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int count = 0;

        if (uri.getPathSegments().size() != 1) {
            throw new IllegalArgumentException("Unknown Uri");
        } else {
            String segment = uri.getPathSegments().get(0);
            if (segment.equals("suggestions")) {
                count = db.delete("suggestions", selection, args);
            } else {
                throw new IllegalArgumentException("Unknown Uri");
            }
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // The suggest path gets the search suggestion MIME type; suggestions is a directory type
        // and suggestions/<id> an item type; anything else throws.
        if (mUriMatcher.match(uri) == 1) {
            return SearchManager.SUGGEST_MIME_TYPE;
        } else {
            int numSlashesInUri = uri.getPathSegments().size();
            if (numSlashesInUri >= 1 && uri.getPathSegments().get(0).equals("suggestions")) {
                if (numSlashesInUri == 1) {
                    return "vnd.android.cursor.dir/suggestion";
                }
                if (numSlashesInUri == 2) {
                    return "vnd.android.cursor.item/suggestion";
                }
            }
            throw new IllegalArgumentException("Unknown Uri");
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int numSlashesInUri = uri.getPathSegments().size();
        if (numSlashesInUri < 1) {
            throw new IllegalArgumentException("Unknown Uri");
        } else {
            long rowId = -1L;
            Uri builtUri = null;

            // Only the exact suggestions path inserts. show_title is the null-column hack, so an
            // empty ContentValues still creates a row.
            if (uri.getPathSegments().get(0).equals("suggestions") && numSlashesInUri == 1) {
                if ((rowId = db.insert("suggestions", "show_title", values)) > 0L) {
                    builtUri = Uri.withAppendedPath(mSuggestionsUri, String.valueOf(rowId));
                }
            }

            // A failed insert (-1) or a wrong path both end here and throw.
            if (rowId < 0L) {
                throw new IllegalArgumentException("Unknown Uri");
            } else {
                getContext().getContentResolver().notifyChange(builtUri, null);
                return builtUri;
            }
        }
    }

    @Override
    public boolean onCreate() {
        if (mAuthority != null && mMode != 0) {
            // With the constructor's DATABASE_MODE_QUERIES (1) the version is 513, so changing the
            // mode flags changes the version and wipes the table through onUpgrade.
            mOpenHelper = new DatabaseHelper(getContext(), mMode + 512);

            mShowsSearchSuggestionsController = new ShowsSearchSuggestionsController(getContext(), this);
            return true;
        } else {
            throw new IllegalArgumentException("Provider not configured");
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The network request runs before the local read. Its result reaches the table later,
        // and the notification then reloads the cursor returned here.
        getSearchSuggestions(selectionArgs);

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c;

        // Suggest path: for example, selectionArgs {"lost"} becomes "%lost%" against display1 LIKE
        // ?, matching any name that contains it. An empty first argument returns every row; either
        // way rows come newest first.
        if (mUriMatcher.match(uri) == 1) {
            String query;
            String[] myArgs;
            if (TextUtils.isEmpty(selectionArgs[0])) {
                query = null;
                myArgs = null;
            } else {
                query = "%" + selectionArgs[0] + "%";
                if (mTwoLineDisplay) {
                    myArgs = new String[]{query, query};
                } else {
                    myArgs = new String[]{query};
                }
                query = mSuggestSuggestionClause;
            }

            c = db.query("suggestions", mSuggestionProjection, query, myArgs, null, null, "date DESC", null);
            // Registering on the request URI lets the notifyChange in onSearchSuggestionsAvailable
            // reload this cursor when the request uses that same suggest URI.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        } else {
            int numSlashesInUri = uri.getPathSegments().size();
            if (numSlashesInUri != 1 && numSlashesInUri != 2) {
                throw new IllegalArgumentException("Unknown Uri");
            } else {
                final String tableName = uri.getPathSegments().get(0);
                if (!tableName.equals("suggestions")) {
                    throw new IllegalArgumentException("Unknown Uri");
                } else {
                    String selectionClause = null;
                    String[] columnProjection;
                    if (projection != null && projection.length > 0) {
                        columnProjection = new String[projection.length + 1];
                        System.arraycopy(projection, 0, columnProjection, 0, projection.length);
                        // "_id AS _id" is added to a caller projection so rows always carry _id; a
                        // null or empty projection already returns every column.
                        columnProjection[projection.length] = "_id AS _id";
                    } else {
                        columnProjection = null;
                    }

                    final StringBuilder builder = new StringBuilder(256);
                    String[] whereArgs = selectionArgs;
                    // For suggestions/<id> the id becomes the first argument and the caller's
                    // arguments follow. Example: suggestions/5 with selection "show_id = ?" and
                    // args {"X"} becomes "(_id = ?) AND (show_id = ?)" with {"5", "X"}.
                    if (numSlashesInUri == 2) {
                        builder.append("(");
                        builder.append(BaseColumns._ID);
                        builder.append(" = ?");
                        builder.append(")");

                        int extraArgCount = (selectionArgs != null) ? selectionArgs.length : 0;
                        whereArgs = new String[extraArgCount + 1];
                        whereArgs[0] = uri.getPathSegments().get(1);
                        if (extraArgCount > 0) {
                            System.arraycopy(selectionArgs, 0, whereArgs, 1, extraArgCount);
                        }
                    }

                    if (selection != null && selection.length() > 0) {
                        if (builder.length() > 0) {
                            builder.append(" AND ");
                        }

                        builder.append('(');
                        builder.append(selection);
                        builder.append(')');
                    }

                    // With no id and no selection the clause is empty, which selects all rows.
                    selectionClause = builder.toString();
                    c = db.query(tableName, columnProjection, selectionClause, whereArgs, null, null, sortOrder, null);
                    c.setNotificationUri(getContext().getContentResolver(), uri);
                    return c;
                }
            }
        }
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // Delegates to the five-argument query, so this entry point also starts the network
        // search.
        return query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    private void getSearchSuggestions(String[] query){
        Context context = getContext();
        // Only the first selection argument is sent, and always as a plain show search; nothing is
        // sent without a context or arguments.
        if (null != context && null != query && query.length > 0) {
            mShowsSearchSuggestionsController.getSearchSuggestions(context, query[0], ShowsSearchSuggestionsController.SearchType.SHOW_SEARCH);
        }
    }

    @Override
    public void onSearchSuggestionsAvailable(List<SearchResult> suggestions) {
        // The shows found become rows (a 404 answer gives null, no rows), then the cursors of the
        // search suggestion URI are told to reload.
        if (suggestions != null) {
            for (SearchResult result : suggestions) {
                ContentValues values = new ContentValues();
                values.put("display1", result.getShowName());
                values.put("show_title", result.getShowName());
                values.put("show_id", result.getEpisodeId());
                // Every row in one batch gets the current time, so the batch sorts ahead of older
                // rows.
                values.put("date", System.currentTimeMillis());
                insert(mSuggestionsUri, values);
            }
        }
        // The notification goes out even when nothing was written, pointing at the same suggest
        // URI that query registers its cursors on.
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + mAuthority + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null);
    }

    /**
     * On failure nothing is written and no notification goes out, so open cursors keep the rows
     * already stored.
     */
    @Override
    public void onSearchSuggestionsFailure(ErrorType errorType, String message) {
        //Do nothing
    }
}
