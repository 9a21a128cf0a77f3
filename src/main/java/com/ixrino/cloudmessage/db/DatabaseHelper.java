/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper at schema
 * version 23. onCreate builds the base tables and then runs each upgradeToVersionN step from 2 to
 * 23 by reflection, ignoring their results. onUpgrade calls the steps from oldVersion + 1 to
 * newVersion directly inside one transaction and stops at the first step that returns false. Each
 * step runs its SQL in a try block and reports success as a boolean instead of throwing. The same
 * steps serve both paths, so a change to one affects fresh installs and upgrades alike.
 */
package com.ixrino.cloudmessage.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixrino.cloudmessage.model.PendingMessage;
import com.ixrino.cloudmessage.utils.DebugHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context ctx) {
		// Version 23 must equal the highest upgradeToVersion step, the upper bound of the onCreate
		// loop and the last case in onUpgrade; adding a step means raising all four together.
		super(ctx, DBSchema.DATABASE_NAME, null, 23);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// These statements build the tables in their early form; later columns and the table
		// rebuilds come from the upgrade steps run at the end of this method.
		db.execSQL("create table search (_id integer primary key autoincrement, member_id integer," + "first_name string,last_name string,pin_level string,type string);");

		db.execSQL("create table messages (_id integer primary key autoincrement, message_id integer,is_read boolean," 
										+ "subject varchar(250),body text, created_by varchar(25), created_by_id integer, timestamp string,attachment_type varchar(25), "
										+ "is_private boolean, is_reply_all boolean, is_sent_message boolean,recipient_count integer, parent_id integer, "
										+ "ready_to_fetch_id integer, folder_type varchar(25), folder_id integer);");

		db.execSQL("create table message_attachments (id integer primary key autoincrement, attachment_id integer, is_downloaded boolean,"
										+ " is_downloading boolean,message_id integer,type varchar(25),content_type varchar(25), size integer,"
										+ " content varchar(255), display_name varchar(255), s3key varchar(255), is_processed boolean,is_sent_message boolean);");

		db.execSQL("create table OB_messages (id integer primary key autoincrement, subject varchar(250), status integer default 0, body text, is_private boolean,"
										+ " is_reply_all boolean, recipients text, groups text, cgroups text, timestamp integer, parent_id integer, "
										+ "type varchar(25),is_sent_message boolean, rcp_count integer);");

		db.execSQL("create table OB_attachments (id integer primary key autoincrement,OB_message_id integer,name varchar(250), "
										+ "display_name varchar(255), type varchar(25), path text, size integer, is_upload boolean);");

		db.execSQL("create table folder(folder_id integer, folder_name varchar(250));");

		// The user-id column name in this statement depends on the USER_ID constant read by
		// DBQueries.
		db.execSQL(DBQueries.CREATE_OFFLINE_MESSAGE_ACTIVITY);
		
		db.execSQL("create table folders(folder_id integer, folder_name varchar(250));");
		
		db.execSQL("create table quick_message_selected_recipients (_id integer primary key autoincrement, id integer,"
												+ "name string,size integer DEFAULT 0, is_contact boolean DEFAULT 1,is_custom_group boolean DEFAULT 0);");

		// Apply every upgrade step to the freshly created schema via reflection
		for (int i = 2; i <= 23; i++) {
			// Each step's boolean result is discarded here, so a step that fails on this new
			// schema (for example, one adding a column that already exists) does not stop the
			// steps after it.
			Class<?>[] argTypes = new Class[1];
			argTypes[0] = SQLiteDatabase.class;
			try {
				// The step is found by the exact name "upgradeToVersion" plus the number; a
				// renamed or missing step ends up in the NoSuchMethodException handler and is
				// skipped.
				Method method = this.getClass().getDeclaredMethod("upgradeToVersion" + i, argTypes);
				method.invoke(this, db);
			} catch (SQLiteException e) {
				DebugHelper.trackException(e);
			} catch (NoSuchMethodException e) {
				DebugHelper.trackException(e);
			} catch (InvocationTargetException e) {
				DebugHelper.trackException(e);
			} catch (IllegalArgumentException e) {
				DebugHelper.trackException(e);
			} catch (IllegalAccessException e) {
				DebugHelper.trackException(e);
			}
		}
	}

	@Override
	synchronized public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All steps of one upgrade share this transaction, so they commit or roll back as a unit.
		db.beginTransaction();

		boolean isSuccessfull = true;

		// Steps run in order from oldVersion + 1 up to newVersion; for example, oldVersion 20 runs
		// upgradeToVersion21 through upgradeToVersion23.
		for (int version = oldVersion + 1; version <= newVersion && isSuccessfull; version++) {
		// Versions outside 2 to 23 match no case and change nothing; once a step returns false,
		// the loop condition ends the run before any later version.
		switch (version) {

		case 2:
			isSuccessfull = upgradeToVersion2(db);
			break;
		case 3:
			isSuccessfull = upgradeToVersion3(db);
			break;
		case 4:
			isSuccessfull = upgradeToVersion4(db);
			break;
		case 5:
			isSuccessfull = upgradeToVersion5(db);
			break;
		case 6:
			isSuccessfull = upgradeToVersion6(db);
			break;
		case 7:
			isSuccessfull = upgradeToVersion7(db);
			break;
		case 8:
			isSuccessfull = upgradeToVersion8(db);
			break;
		case 9:
			isSuccessfull = upgradeToVersion9(db);
			break;
		case 10:
			isSuccessfull = upgradeToVersion10(db);
			break;
		case 11:
			isSuccessfull = upgradeToVersion11(db);
			break;
		case 12:
			isSuccessfull = upgradeToVersion12(db);
			break;
		case 13:
			isSuccessfull = upgradeToVersion13(db);
			break;
		case 14:
			isSuccessfull = upgradeToVersion14(db);
			break;
		case 15:
			isSuccessfull = upgradeToVersion15(db);
			break;
		case 16:
			isSuccessfull = upgradeToVersion16(db);
			break;
		case 17:
			isSuccessfull = upgradeToVersion17(db);
			break;
		case 18:
			isSuccessfull = upgradeToVersion18(db);
			break;
		case 19:
			isSuccessfull = upgradeToVersion19(db);
			break;
		case 20:
			isSuccessfull = upgradeToVersion20(db);
			break;
			case 21:
			isSuccessfull = upgradeToVersion21(db);
			break;
			case 22:
				isSuccessfull = upgradeToVersion22(db);
				break;
			case 23:
				isSuccessfull = upgradeToVersion23(db);
			default:
			break;
		}
		}

		// When a step failed, the transaction is not marked successful, so endTransaction rolls
		// back every statement run in this call, including earlier steps that succeeded.
		if (isSuccessfull) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
	}

	/**
	 * Every step follows the same pattern: the first failing statement throws, the later
	 * statements in that step are skipped, and the step returns false.
	 */
	private boolean upgradeToVersion2(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE OB_messages ADD COLUMN status integer DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion3(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE OB_attachments ADD COLUMN is_uploaded integer DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion4(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE messages ADD COLUMN ready_to_fetch_id integer DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLException e) {

		}
		return isSuccessfull;
	}

	/**
	 * Steps 5, 7 and 18 make no schema change and return true, so onUpgrade continues past them
	 * and the reflective lookup in onCreate still finds a method.
	 */
	private boolean upgradeToVersion5(SQLiteDatabase db) {
		return true;
	}

	private boolean upgradeToVersion6(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			db.execSQL("create table folder(folder_id integer, folder_name varchar(250));");
			db.execSQL("ALTER TABLE messages ADD COLUMN folder_type varchar(25)");
			// Existing sent messages are moved into the new folder_type column as 'Sent' before
			// the default Inbox folder row (id 0) is inserted.
			db.execSQL("UPDATE messages set folder_type='Sent' where is_sent_message");
			db.execSQL("Insert into folder values(0,'Inbox')");
			isSuccessfull = true;
		} catch (SQLiteException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion7(SQLiteDatabase db) {
		return true;
	}

	private boolean upgradeToVersion8(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {

			// All cached messages are removed before the offline-activity table is created; if
			// that creation fails, the step returns false and onUpgrade rolls the deletion back.
			db.execSQL("DELETE from messages");

			db.execSQL(DBQueries.CREATE_OFFLINE_MESSAGE_ACTIVITY);

			isSuccessfull = true;
		} catch (SQLiteException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion9(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			// Drops and rebuilds the four tables, losing their rows; IF EXISTS keeps the drops
			// from failing on databases where a table was never created.
			db.execSQL("DROP TABLE IF EXISTS folders");
			db.execSQL("DROP TABLE IF EXISTS OB_messages");
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("DROP TABLE IF EXISTS folder");
			db.execSQL("create table folders(folder_id integer, folder_name varchar(250));");
			db.execSQL("create table messages (_id integer primary key autoincrement, message_id integer,is_read boolean," 
					+ "subject varchar(250),body text, created_by varchar(25), created_by_id integer, timestamp string,attachment_type varchar(25), "
					+ "is_private boolean, is_reply_all boolean, is_sent_message boolean,recipient_count integer, parent_id integer, "
					+ "ready_to_fetch_id integer, folder_type varchar(25), folder_id integer);");
			db.execSQL("create table OB_messages (id integer primary key autoincrement, subject varchar(250), status integer default 0, body text, is_private boolean,"
					+ " is_reply_all boolean, recipients text, groups text, cgroups text, timestamp integer, parent_id integer, "
					+ "type varchar(25),is_sent_message boolean, rcp_count integer);");
			db.execSQL("create table folder(folder_id integer, folder_name varchar(250));");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion10(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN display_name varchar(255)");
			db.execSQL("ALTER TABLE OB_messages ADD COLUMN rcp_count integer");
			db.execSQL("ALTER TABLE OB_attachments ADD COLUMN display_name varchar(255)");
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN  is_downloaded boolean");
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN  is_downloading boolean");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion11(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE OB_messages ADD COLUMN cgroups text");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion12(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			// Rebuilds messages empty, discarding every stored message and any column not in this
			// create statement.
			db.execSQL("DROP TABLE IF EXISTS messages");
			db.execSQL("create table messages (_id integer primary key autoincrement, message_id integer,is_read boolean," 
					+ "subject varchar(250),body text, created_by varchar(25), created_by_id integer, timestamp string,attachment_type varchar(25), "
					+ "is_private boolean, is_reply_all boolean, is_sent_message boolean,recipient_count integer, parent_id integer, "
					+ "ready_to_fetch_id integer, folder_type varchar(25), folder_id integer);");
			isSuccessfull = true;

		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion13(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			// Rebuilds the search table empty with its original columns; step 14 then adds
			// no_of_downlines.
			db.execSQL("DROP TABLE IF EXISTS search");
			db.execSQL("create table search (_id integer primary key autoincrement, member_id integer," + "first_name string,last_name string,pin_level string,type string);");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion14(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE search ADD COLUMN no_of_downlines integer DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion15(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE messages ADD COLUMN is_broadcasted boolean DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion16(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN duration text");
			db.execSQL("ALTER TABLE OB_attachments ADD COLUMN duration text");
			isSuccessfull = true;
		} catch (SQLiteException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion17(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			// Replaces the QUICK_MESSAGE_GROUPS table with quick_message_selected_recipients; the
			// old rows are not copied.
			db.execSQL("DROP TABLE IF EXISTS QUICK_MESSAGE_GROUPS");
			db.execSQL("create table quick_message_selected_recipients (_id integer primary key autoincrement, id integer,"
					+ "name string,size integer DEFAULT 0, is_contact boolean DEFAULT 1,is_custom_group boolean DEFAULT 0);");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion18(SQLiteDatabase db) {
		
		return true;
	}

	private boolean upgradeToVersion19(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE OB_attachments ADD COLUMN unique_name text");
			isSuccessfull = true;
		} catch (SQLiteException e) {

		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion20(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			// Adds columns to messages, message_attachments and OB_messages in this order; if one
			// ALTER fails, the ones after it are skipped, and onUpgrade then rolls the whole step
			// back.
			db.execSQL("ALTER TABLE messages ADD COLUMN recipients text");
			db.execSQL("ALTER TABLE messages ADD COLUMN draft_uploaded boolean DEFAULT 0");
			db.execSQL("ALTER TABLE messages ADD COLUMN status integer DEFAULT 0");
			db.execSQL("ALTER TABLE messages ADD COLUMN type text");

			db.execSQL("ALTER TABLE message_attachments ADD COLUMN is_uploaded boolean DEFAULT 1");
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN path text");
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN unique_name text");
			db.execSQL("ALTER TABLE message_attachments ADD COLUMN name text");

			db.execSQL("ALTER TABLE OB_messages ADD COLUMN message_id integer DEFAULT 0");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion21(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			// Shifts Draft statuses up by one from the PREPARING_ATTACHMENTS ordinal onward,
			// except rows with status 5 whose draft was uploaded. For example, a Draft row with
			// status 5 and draft_uploaded 0 becomes 6, while one with draft_uploaded 1 stays 5.
			// The ordinal is read from the current enum at run time, so reordering that enum
			// changes which rows this step moves.
			db.execSQL("UPDATE messages set status=status+1 where folder_type= 'Draft' and not(status=5 and draft_uploaded=1) and status >="+PendingMessage.PendingMessageStatus.PREPARING_ATTACHMENTS.ordinal());
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}

	private boolean upgradeToVersion22(SQLiteDatabase db) {

		boolean isSuccessfull = false;
		try {
			db.execSQL("ALTER TABLE OB_messages ADD COLUMN dynamicGroups text");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;

	}

	private boolean upgradeToVersion23(SQLiteDatabase db) {
		boolean isSuccessfull = false;
		try {
			// Rows that already exist get 14 as their font_size, through the column default, in
			// both message tables.
			db.execSQL("ALTER TABLE messages ADD COLUMN font_size integer default 14");
			db.execSQL("ALTER TABLE OB_messages ADD COLUMN font_size integer default 14");
			isSuccessfull = true;
		} catch (SQLiteException e) {
		}
		return isSuccessfull;
	}


}
