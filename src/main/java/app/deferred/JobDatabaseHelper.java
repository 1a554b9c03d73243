/*
 * Creates and upgrades the SQLite schema for the jobs table that holds the deferred upload queue.
 * onCreate builds the full table, onUpgrade adds the per-job user and token columns to older
 * tables, and a downgrade leaves the table as it is.
 */
package app.deferred;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class JobDatabaseHelper extends SQLiteOpenHelper {

   public JobDatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
      super(context, databaseName, cursorFactory, version);
   }

   @Override
   public final void onCreate(SQLiteDatabase database) {
      // src and arg1 to arg3 are not null, so every inserted job must supply a source path, id,
      // name and extra.
      String tableDefinition = "create table jobs (jobid integer, user varchar(64), token varchar(128), jobtime long integer, type varchar(32) not null, status varchar(32) not null, notified tiny int boolean default 0, src varchar(2048) not null, size long integer, arg1 varchar(256) not null, arg2 varchar(256) not null, arg3 varchar(256) not null );";
      database.execSQL(tableDefinition);
   }

   @Override
   public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) { }

   @Override
   public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
      // Adds the per-job user and token columns to a table from before version 2; onCreate has
      // made them since.
      if (oldVersion < 2) {
         String userColumnSql = "alter table jobs add column user varchar(64)";
         database.execSQL(userColumnSql);
         String tokenColumnSql = "alter table jobs add column token varchar(128)";
         database.execSQL(tokenColumnSql);
      }
   }
}
