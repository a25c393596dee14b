/*
 * Stores the accounts that have logged in on this device, in a SQLite table keyed by account name
 * with password, phone and login time. saveAccount inserts or replaces a row and stamps it with
 * the current time. updatePwdByPhone rewrites the password of rows with a given phone, and
 * getLastAccount reads the row with the latest stamp. Each of these methods closes the helper when
 * it finishes, so every call reopens the database.
 */
package com.melvilia.gamesdk.c.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvilia.gamesdk.u.entity.AccountInfo;

/**
 * 本机登录过的账号
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "account";

    private AccountDbHelper(Context context) {
        super(context, "dy_sdk_account.db", null, 1);
    }

    public static AccountDbHelper newInstance(Context context) {
        // Keeps the application context, so the helper does not hold on to an activity.
        return new AccountDbHelper(context.getApplicationContext());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (account TEXT PRIMARY KEY, password TEXT, phone TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveAccount(AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put("account", accountInfo.accountName);
        values.put("password", accountInfo.password);
        values.put("phone", accountInfo.phone);
        values.put("login_time", System.currentTimeMillis());
        // CONFLICT_REPLACE on the primary key means saving an existing account overwrites its
        // password, phone and login_time. That account then becomes the one getLastAccount
        // returns.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void updatePwdByPhone(String phone, String pwd) {
        ContentValues values = new ContentValues();
        values.put("password", pwd);
        // Updates every row whose phone matches, which may be none.
        getWritableDatabase().update(TABLE, values, "phone = ?", new String[]{phone});
        close();
    }

    /**
     * 最近一次登录的账号，没有时返回 null
     */
    public AccountInfo getLastAccount() {
        // Sorted by login_time, newest first, and limited to 1 row. Only account and password are
        // copied into the result; phone is not read.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "login_time DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.accountName = cursor.getString(cursor.getColumnIndexOrThrow("account"));
            accountInfo.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
            return accountInfo;
        } finally {
            close();
        }
    }
}
