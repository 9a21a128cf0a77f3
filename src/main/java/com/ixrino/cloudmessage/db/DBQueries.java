/*
 * Holds the SQL that creates the OFFLINE_ACTIVITY table; its user-id column name is read from the
 * USER_ID constant when the class loads.
 */
package com.ixrino.cloudmessage.db;

import com.ixrino.cloudmessage.utils.FunctionalityReader;

public class DBQueries {

	public static final String CREATE_OFFLINE_MESSAGE_ACTIVITY = "create table OFFLINE_ACTIVITY("
																	+ FunctionalityReader.getInstance().getConstantStringValue("USER_ID")
																	+ " varchar(20),"
																	+ "message_id integer,"
																	+ "action_detail varchar(50),"
																	+ "action integer);";

	private DBQueries() {}
}
