/*
 * Implements NoteDao over the `notes` SQLite table through Room: one insert, an update and a
 * delete keyed on book, chapter and verse, two counts and four reads. Each write runs inside a
 * transaction that is marked successful only after the statement finishes, so an exception rolls
 * it back. The update and the delete each reuse one compiled SharedSQLiteStatement, which must be
 * acquired before binding and released in finally. Reads take a pooled RoomSQLiteQuery and bind
 * arguments by 1-based position in the order the ? marks appear, then walk the Cursor, closing it
 * and releasing the query in finally. Every WHERE clause compares with LIKE, so a null argument
 * matches no row.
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
public final class NoteDao_Impl implements NoteDao {
  /**
   * Database that every statement runs against; it also supplies the begin, success and end calls
   * that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Builds the six-column INSERT and binds one Notes object into it for insertNote.
   */
  private final EntityInsertionAdapter<Notes> __insertionAdapterOfNotes;

  /**
   * Compiled UPDATE kept for the life of this object; updateNote binds its four ? marks again on
   * each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNote;

  /**
   * Compiled DELETE reused the same way by removeNote, with three ? marks.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveNote;

  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotes = new EntityInsertionAdapter<Notes>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict, such as a duplicate key, throw and undo this
        // statement instead of replacing the existing row.
        return "INSERT OR ABORT INTO `notes` (`nID`,`bible_name`,`book_no`,`chapter_no`,`verse_no`,`datas`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notes value) {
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
        if (value.getDatas() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDatas());
        }
      }
    };
    this.__preparedStmtOfUpdateNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound values carry no wildcards of their own, so LIKE acts as a match on all three
        // columns, with numbers compared as text. A v_no containing % or _ acts as a pattern. For
        // example, book 1, chapter 2 and verse "3" change only the rows where all three match.
        final String _query = "UPDATE notes SET datas = ? WHERE book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from notes where book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
        return _query;
      }
    };
  }

  /**
   * Returns the SQLite rowid of the new row. Under OR ABORT a conflict throws before
   * setTransactionSuccessful, so endTransaction rolls the insert back.
   */
  @Override
  public long insertNote(Notes notes) {
    // Room check made before any database work; it throws when called from a different coroutine
    // context inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfNotes.insertAndReturnId(notes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites datas for every row matching book, chapter and verse and returns how many rows
   * changed; 0 means no row matched.
   */
  @Override
  public int updateNote(String data, int b_no, int c_no, String v_no) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNote.acquire();
    int _argIndex = 1;
    // Null data stores NULL in datas. A null v_no is bound to LIKE, which is then never true, so
    // nothing changes and 0 is returned.
    if (data == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, data);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, b_no);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, c_no);
    _argIndex = 4;
    if (v_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, v_no);
    }
    // All binding finishes before the transaction begins; the transaction wraps only the execute.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release runs after endTransaction, even when the execute throws, so the shared statement
      // is handed back for the next call.
      __preparedStmtOfUpdateNote.release(_stmt);
    }
  }

  /**
   * Deletes every row matching book, chapter and verse and returns the count, so several notes on
   * one verse are all removed together.
   */
  @Override
  public int removeNote(int b_no, int c_no, String v_no) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNote.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, b_no);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, c_no);
    _argIndex = 3;
    if (v_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, v_no);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNote.release(_stmt);
    }
  }

  /**
   * Loads the whole table into memory in cursor order, one Notes per row. An empty table gives an
   * empty list, not null.
   */
  @Override
  public List<Notes> notes() {
    final String _sql = "select * from notes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as-is without copying it into memory, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws rather than
      // reading the wrong field.
      final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "nID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      // Capacity is taken from the row count, so the list does not grow while it fills.
      final List<Notes> _result = new ArrayList<Notes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notes _item;
        final String _tmpBible_name;
        _tmpBible_name = _cursor.getString(_cursorIndexOfBibleName);
        final Integer _tmpBook_no;
        // isNull is checked first so that a NULL column becomes a null Integer rather than a
        // number.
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
        // The value in verse_no goes into the constructor's verse field; it is the same column
        // that the insert fills from getVerse_name().
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseNo);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        // The constructor takes no id, so nID is read next and set with setNID.
        _item = new Notes(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpNID;
        if (_cursor.isNull(_cursorIndexOfNID)) {
          _tmpNID = null;
        } else {
          _tmpNID = _cursor.getLong(_cursorIndexOfNID);
        }
        _item.setNID(_tmpNID);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on return and on exception
      // alike.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(verse_no) counts matching rows whose verse_no is not NULL. An aggregate always yields
   * one row, so the 0 branch only covers an empty cursor.
   */
  @Override
  public int getVerseCount(String v_name) {
    final String _sql = "SELECT COUNT(verse_no) FROM notes WHERE verse_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (v_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, v_name);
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
   * Counts rows with chapter number c_no across all books and Bibles; for example, c_no 3 counts
   * chapter 3 of every book.
   */
  @Override
  public int getCount(int c_no) {
    final String _sql = "SELECT COUNT(chapter_no) FROM notes WHERE chapter_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, c_no);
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
   * Returns all notes for one book of one Bible. The query lists book_no before bible_name, and
   * the binds follow that order rather than the parameter order.
   */
  @Override
  public List<Notes> filterNoteByBook(String bible_name, int b_no) {
    final String _sql = "select * from notes where book_no LIKE ? AND bible_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, b_no);
    _argIndex = 2;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "nID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final List<Notes> _result = new ArrayList<Notes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notes _item;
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
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseNo);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        _item = new Notes(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpNID;
        if (_cursor.isNull(_cursorIndexOfNID)) {
          _tmpNID = null;
        } else {
          _tmpNID = _cursor.getLong(_cursorIndexOfNID);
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
   * Narrows filterNoteByBook to one chapter; the third ? is chapter_no, bound last.
   */
  @Override
  public List<Notes> filterNoteByChapter(String bible_name, int b_no, int c_no) {
    final String _sql = "select * from notes where book_no LIKE ? AND bible_name LIKE ? AND chapter_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, b_no);
    _argIndex = 2;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, c_no);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "nID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final List<Notes> _result = new ArrayList<Notes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Notes _item;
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
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseNo);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        _item = new Notes(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpNID;
        if (_cursor.isNull(_cursorIndexOfNID)) {
          _tmpNID = null;
        } else {
          _tmpNID = _cursor.getLong(_cursorIndexOfNID);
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
   * Matches on book, chapter and verse only, not on bible_name. When several rows match, only the
   * first cursor row is returned, and null is returned when none match.
   */
  @Override
  public Notes filterNoteByVerse(int b_no, int c_no, String v_no) {
    final String _sql = "select * from notes where book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, b_no);
    _argIndex = 2;
    _statement.bindLong(_argIndex, c_no);
    _argIndex = 3;
    if (v_no == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, v_no);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNID = CursorUtil.getColumnIndexOrThrow(_cursor, "nID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final Notes _result;
      if(_cursor.moveToFirst()) {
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
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseNo);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        _result = new Notes(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpNID;
        if (_cursor.isNull(_cursorIndexOfNID)) {
          _tmpNID = null;
        } else {
          _tmpNID = _cursor.getLong(_cursorIndexOfNID);
        }
        _result.setNID(_tmpNID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
