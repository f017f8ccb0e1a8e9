/*
 * Implements NoteInfoDao over the `note_info` table through Room. It inserts one row, deletes the
 * rows for a verse of a Bible, counts and looks up ids for a chapter, and reads the whole table.
 * Each write is wrapped in a transaction that commits only after the statement succeeds. The
 * delete reuses one SharedSQLiteStatement, acquired per call and released in finally. Reads bind a
 * pooled RoomSQLiteQuery in the order of its ? marks, then close the cursor and release the query
 * in finally. Every WHERE clause uses LIKE, so a null string argument matches nothing.
 */
package com.calrero.biblereader.modal;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class NoteInfoDao_Impl implements NoteInfoDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<NoteInfo> __insertionAdapterOfNoteInfo;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNoteInfo;

  public NoteInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteInfo = new EntityInsertionAdapter<NoteInfo>(__db) {
      @Override
      public String createQuery() {
        // Five columns with no datas column, and the verse is stored in a column named verse_name.
        // OR ABORT throws on a constraint conflict.
        return "INSERT OR ABORT INTO `note_info` (`nID`,`bible_name`,`book_no`,`chapter_no`,`verse_name`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteInfo value) {
        if (value.getNID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNID());
        }
        if (value.getBible_name() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBible_name());
        }
        if (value.getBook_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getBook_no());
        }
        if (value.getChapter_no() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getChapter_no());
        }
        if (value.getVerse_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVerse_name());
        }
      }
    };
    this.__preparedStmtOfRemoveNoteInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from note_info where book_no LIKE ? AND chapter_no LIKE ? AND verse_name LIKE ? AND bible_name LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Returns nothing, so the new row id is not passed back to the caller. A conflict throws and the
   * transaction rolls back.
   */
  @Override
  public void insertNoteInfo(NoteInfo notes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteInfo.insert(notes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Binds in the query's order (book, chapter, verse_name, bible_name), which differs from the
   * parameter order. Returns the number of rows deleted.
   */
  @Override
  public int removeNoteInfo(String bible_name, int b_no, int c_no, String v_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNoteInfo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, b_no);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, c_no);
    _argIndex = 3;
    if (v_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, v_name);
    }
    _argIndex = 4;
    if (bible_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, bible_name);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNoteInfo.release(_stmt);
    }
  }

  /**
   * The query lists chapter, book, then bible_name, so c_no is bound first although it is the
   * second parameter. Rows whose chapter_no is NULL are not counted.
   */
  @Override
  public int getCount(String bible_name, int b_no, int c_no) {
    final String _sql = "SELECT COUNT(chapter_no) FROM note_info WHERE chapter_no LIKE ? AND book_no LIKE ? AND bible_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, c_no);
    _argIndex = 2;
    _statement.bindLong(_argIndex, b_no);
    _argIndex = 3;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row in cursor order, or an empty list. Here nID is read with getInt into an
   * Integer, unlike the Long id used for notes.
   */
  @Override
  public List<NoteInfo> fetchNoteInfo() {
    final String _sql = "SELECT * FROM note_info";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "nID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseName = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_name");
      final List<NoteInfo> _result = new ArrayList<NoteInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteInfo _item;
        final String _tmpBible_name;
        _tmpBible_name = _cursor.getString(_cursorIndexOfBibleName);
        final Integer _tmpBook_no;
        if (_cursor.isNull(_cursorIndexOfBookNo)) {
          _tmpBook_no = null;
        } else {
          _tmpBook_no = _cursor.getInt(_cursorIndexOfBookNo);
        }
        final Integer _tmpChapter_no;
        if (_cursor.isNull(_cursorIndexOfChapterNo)) {
          _tmpChapter_no = null;
        } else {
          _tmpChapter_no = _cursor.getInt(_cursorIndexOfChapterNo);
        }
        final String _tmpVerse_name;
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseName);
        _item = new NoteInfo(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name);
        final Integer _tmpNID;
        if (_cursor.isNull(_cursorIndexOfNID)) {
          _tmpNID = null;
        } else {
          _tmpNID = _cursor.getInt(_cursorIndexOfNID);
        }
        _item.setNID(_tmpNID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns nID from the first matching row, or 0 when no row matches; when several rows match,
   * the rest are ignored.
   */
  @Override
  public int getId(String bible_name, int b_no, int c_no) {
    final String _sql = "SELECT nID FROM note_info WHERE chapter_no LIKE ? AND book_no LIKE ? AND bible_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, c_no);
    _argIndex = 2;
    _statement.bindLong(_argIndex, b_no);
    _argIndex = 3;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
