/*
 * Reads and writes invite rows in the table DbOpenHelper creates; its package-visible column names
 * feed that helper's CREATE statement. Every method locks on the shared helper, so calls from
 * different threads run one at a time. Status is stored as the enum ordinal and mapped back on
 * read.
 */
package com.easemob.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.easemob.chatuidemo.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友邀请消息的存取。
 */
public class InviteMessgeDao {

	static final String TABLE_NAME = "new_friends_msgs";
	static final String COLUMN_NAME_ID = "id";
	static final String COLUMN_NAME_FROM = "username";
	static final String COLUMN_NAME_GROUP_ID = "groupid";
	static final String COLUMN_NAME_REASON = "reason";
	static final String COLUMN_NAME_STATUS = "status";
	static final String COLUMN_NAME_TIME = "time";
	static final String COLUMN_NAME_NICKNAME = "nickname";
	static final String COLUMN_NAME_AVATOR = "avator";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		// All instances share one helper and so one lock.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存一条邀请消息，返回它的 id（同时设到消息上）。
	 */
	public Integer saveMessage(InviteMessage message) {
		int id = -1;
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_FROM, message.getFrom());
			values.put(COLUMN_NAME_GROUP_ID, message.getGroupId());
			values.put(COLUMN_NAME_REASON, message.getReason());
			values.put(COLUMN_NAME_TIME, message.getTime());
			// A null status leaves the column NULL, which getMessagesList reads back as a null
			// status.
			if (message.getStatus() != null) {
				values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
			}
			values.put(COLUMN_NAME_NICKNAME, message.getNickname());
			values.put(COLUMN_NAME_AVATOR, message.getAvator());
			// Insert returns -1 on failure; that value is still set on the message and returned.
			id = (int) db.insert(TABLE_NAME, null, values);
		}
		message.setId(id);
		return id;
	}

	/**
	 * 按 id 更新一条消息，values 的键为列名（如 "status" 存状态的 ordinal）。
	 */
	public void updateMessage(int msgId, ContentValues values) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// msgId is bound as an argument; an unknown id changes no rows.
			db.update(TABLE_NAME, values, COLUMN_NAME_ID + " = ?", new String[] { String.valueOf(msgId) });
		}
	}

	/**
	 * 全部邀请消息，新的在前。
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
					COLUMN_NAME_TIME + " DESC, " + COLUMN_NAME_ID + " DESC");
			try {
				InviteMessage.InviteMesageStatus[] statuses = InviteMessage.InviteMesageStatus.values();
				while (cursor.moveToNext()) {
					InviteMessage msg = new InviteMessage();
					msg.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID)));
					msg.setFrom(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)));
					msg.setGroupId(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GROUP_ID)));
					msg.setReason(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)));
					msg.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIME)));
					msg.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICKNAME)));
					msg.setAvator(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATOR)));
					int statusIndex = cursor.getColumnIndex(COLUMN_NAME_STATUS);
					if (!cursor.isNull(statusIndex)) {
						int status = cursor.getInt(statusIndex);
						// An ordinal out of range, such as 7 with five statuses, leaves status
						// null instead of throwing.
						if (status >= 0 && status < statuses.length) {
							msg.setStatus(statuses[status]);
						}
					}
					msgs.add(msg);
				}
			} finally {
				// Closed in finally so a failure while reading does not leave the cursor open.
				cursor.close();
			}
		}
		return msgs;
	}

	/**
	 * 删除来自 from 的邀请消息。
	 */
	public void deleteMessage(String from) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// A null sender is bound as an empty string; since "= ?" never matches NULL, rows
			// saved with a null sender are not deleted.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from == null ? "" : from });
		}
	}
}
