/*
 * Adapts NetworkStateChecker's result handling to the OnPostExecutedFinished callback. The
 * constructor captures the checker, file, list, database and context, and call hands them,
 * together with the response text, to the static NetworkStateChecker.onReceiveResult.
 */
package com.example.ppetrov.upfleet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import org.json.JSONException;

public final class NetworkStateCheckerPostExecuteListener implements OnPostExecutedFinished {
    private final NetworkStateChecker checker;
    private final File file;
    private final List list;
    private final SQLiteDatabase database;
    private final Context context;

    public NetworkStateCheckerPostExecuteListener(NetworkStateChecker checker, File file, List list, SQLiteDatabase database, Context context) {
        this.checker = checker;
        this.file = file;
        this.list = list;
        this.database = database;
        this.context = context;
    }

    @Override
    public final void call(String output) throws JSONException {
        // Any JSONException thrown by onReceiveResult passes out of call unchanged.
        NetworkStateChecker.onReceiveResult(checker, file, list, database, context, output);
    }
}
