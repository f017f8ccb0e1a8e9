/*
 * Stores and reads verse notes in the note_verse_info table through Room. One database handle is
 * shared by an insert adapter and two reusable write statements built in the constructor, while
 * each read builds a pooled query per call. Each write binds its arguments and runs inside a
 * transaction that is committed only if the statement finishes without throwing. It then hands the
 * statement back. Each read maps cursor rows into NoteVerseInfo objects and closes the cursor and
 * query in a finally block. Every filter matches on the id and verse_name columns with LIKE, and
 * note edits and deletes also find the row by its old text.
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

/**
 * All methods run synchronously on the calling thread and return only after SQLite has finished.
 */
public final class NoteVerseInfoDao_Impl implements NoteVerseInfoDao {
  /**
   * Database that every statement and query here runs against; it also owns the transaction calls
   * the writes make.
   */
  private final RoomDatabase __db;

  /**
   * Turns a NoteVerseInfo into the five positional parameters of the insert statement.
   */
  private final EntityInsertionAdapter<NoteVerseInfo> __insertionAdapterOfNoteVerseInfo;

  /**
   * Shared compiled statements: acquire hands out the cached one, and release must follow each use
   * so the next call can take it again instead of compiling a new one.
   */
  private final SharedSQLiteStatement __updateNoteStatement;

  private final SharedSQLiteStatement __deleteNoteStatement;

  /**
   * Only builds the statement holders; their SQL comes from createQuery when a statement is first
   * acquired.
   */
  public NoteVerseInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteVerseInfo = new EntityInsertionAdapter<NoteVerseInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw and undo this statement; the enclosing
        // transaction in insertNoteVerseInfo then ends without being marked successful.
        return "INSERT OR ABORT INTO `note_verse_info` (`nvID`,`id`,`verse_name`,`datas`,`verse_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteVerseInfo value) {
        // Each nullable field is bound as SQL NULL instead of being unboxed, since unboxing a null
        // Long or Integer would throw a NullPointerException; placeholder numbers follow the
        // column list above, with nvID first.
        if (value.getNvID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getNvID());
        }
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getId());
        }
        if (value.getVerse_name() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVerse_name());
        }
        if (value.getDatas() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDatas());
        }
        if (value.getVerse_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getVerse_id());
        }
      }
    };
    this.__updateNoteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders bind in SQL order: new text, id, verse name, old text, which differs from
        // the updateNote parameter order.
        final String _query = "UPDATE note_verse_info SET datas = ? WHERE id LIKE ? AND verse_name LIKE ? AND datas LIKE ?";
        return _query;
      }
    };
    this.__deleteNoteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows whose id, verse name and current text all match are removed, so two notes with
        // identical text on the same verse are both deleted.
        final String _query = "DELETE from note_verse_info WHERE id LIKE ? AND verse_name LIKE ? AND datas LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertNoteVerseInfo(final NoteVerseInfo noteVerseInfo) {
    // Room throws here if a suspending transaction is open on this database, so these blocking
    // calls cannot run inside one.
    __db.assertNotSuspendingTransaction();
    // Because the insert sits in a transaction, a thrown constraint error leaves nothing written:
    // endTransaction without setTransactionSuccessful rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteVerseInfo.insert(noteVerseInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows changed; 0 means no row matched the id, verse name and old text. LIKE
   * compares ASCII letters without regard to case and treats % and _ in the bound text as
   * wildcards. A null verse_name or oldDatas matches no row, because LIKE against NULL is never
   * true.
   */
  @Override
  public int updateNote(final String datas, final String oldDatas, final int id,
      final String verse_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __updateNoteStatement.acquire();
    int _argIndex = 1;
    // datas fills the SET clause, so a null here stores NULL as the note text.
    if (datas == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, datas);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 3;
    if (verse_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_name);
    }
    _argIndex = 4;
    if (oldDatas == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldDatas);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The release sits in the finally after endTransaction, so the shared statement is returned
      // even when the update throws.
      __updateNoteStatement.release(_stmt);
    }
  }

  /**
   * Uses the same matching rules as updateNote and returns the number of rows removed. For
   * example, it returns 2 when two identical notes exist for one verse and id.
   */
  @Override
  public int deleteNote(final String oldDatas, final int id, final String verse_name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __deleteNoteStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    if (verse_name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_name);
    }
    _argIndex = 3;
    if (oldDatas == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, oldDatas);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __deleteNoteStatement.release(_stmt);
    }
  }

  /**
   * Returns every stored note in no guaranteed order, since the query has no ORDER BY; an empty
   * table gives an empty list.
   */
  @Override
  public List<NoteVerseInfo> fetchNoteInfo() {
    final String _sql = "SELECT * FROM note_verse_info";
    // The 0 is the number of bind slots; the pooled query must be released after the cursor is
    // closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the table does not matter, but a renamed or
      // missing column throws IllegalArgumentException here.
      final int _cursorIndexOfNvID = CursorUtil.getColumnIndexOrThrow(_cursor, "nvID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVerseName = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_name");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      // The list is sized to the cursor's row count up front.
      final List<NoteVerseInfo> _result = new ArrayList<NoteVerseInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteVerseInfo _item;
        final Integer _tmpId;
        // isNull is checked first because getInt returns a primitive and cannot report NULL; this
        // keeps a NULL id as null rather than a number.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpVerse_name;
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseName);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        final Integer _tmpVerse_id;
        if (_cursor.isNull(_cursorIndexOfVerseId)) {
          _tmpVerse_id = null;
        } else {
          _tmpVerse_id = _cursor.getInt(_cursorIndexOfVerseId);
        }
        // Four columns go through the constructor and nvID is applied afterwards through its
        // setter, so a NULL nvID stays null on the object.
        _item = new NoteVerseInfo(_tmpId,_tmpVerse_name,_tmpDatas,_tmpVerse_id);
        final Long _tmpNvID;
        if (_cursor.isNull(_cursorIndexOfNvID)) {
          _tmpNvID = null;
        } else {
          _tmpNvID = _cursor.getLong(_cursorIndexOfNvID);
        }
        _item.setNvID(_tmpNvID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all notes whose verse name and id match. The id is bound as a number and compared by
   * LIKE in its text form, so id 3 matches a stored 3 but not 30.
   */
  @Override
  public List<NoteVerseInfo> filterNoteByVerse(final int id, final String verseName) {
    // Placeholder order here is verse name then id, the reverse of the method's parameters.
    final String _sql = "select * from note_verse_info where  verse_name LIKE ? AND id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (verseName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, verseName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNvID = CursorUtil.getColumnIndexOrThrow(_cursor, "nvID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVerseName = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_name");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final List<NoteVerseInfo> _result = new ArrayList<NoteVerseInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteVerseInfo _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpVerse_name;
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseName);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        final Integer _tmpVerse_id;
        if (_cursor.isNull(_cursorIndexOfVerseId)) {
          _tmpVerse_id = null;
        } else {
          _tmpVerse_id = _cursor.getInt(_cursorIndexOfVerseId);
        }
        _item = new NoteVerseInfo(_tmpId,_tmpVerse_name,_tmpDatas,_tmpVerse_id);
        final Long _tmpNvID;
        if (_cursor.isNull(_cursorIndexOfNvID)) {
          _tmpNvID = null;
        } else {
          _tmpNvID = _cursor.getLong(_cursorIndexOfNvID);
        }
        _item.setNvID(_tmpNvID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NoteVerseInfo filterNoteByVerseInSearch(final int id, final String verseName) {
    final String _sql = "select * from note_verse_info where  verse_name LIKE ? AND id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (verseName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, verseName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNvID = CursorUtil.getColumnIndexOrThrow(_cursor, "nvID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVerseName = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_name");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final NoteVerseInfo _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result below.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpVerse_name;
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseName);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        final Integer _tmpVerse_id;
        if (_cursor.isNull(_cursorIndexOfVerseId)) {
          _tmpVerse_id = null;
        } else {
          _tmpVerse_id = _cursor.getInt(_cursorIndexOfVerseId);
        }
        _result = new NoteVerseInfo(_tmpId,_tmpVerse_name,_tmpDatas,_tmpVerse_id);
        final Long _tmpNvID;
        if (_cursor.isNull(_cursorIndexOfNvID)) {
          _tmpNvID = null;
        } else {
          _tmpNvID = _cursor.getLong(_cursorIndexOfNvID);
        }
        _result.setNvID(_tmpNvID);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists every note stored for one id, across all verse names.
   */
  @Override
  public List<NoteVerseInfo> filterNoteByID(final int id) {
    final String _sql = "select * from note_verse_info where id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfNvID = CursorUtil.getColumnIndexOrThrow(_cursor, "nvID");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVerseName = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_name");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final int _cursorIndexOfVerseId = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_id");
      final List<NoteVerseInfo> _result = new ArrayList<NoteVerseInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NoteVerseInfo _item;
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final String _tmpVerse_name;
        _tmpVerse_name = _cursor.getString(_cursorIndexOfVerseName);
        final String _tmpDatas;
        _tmpDatas = _cursor.getString(_cursorIndexOfDatas);
        final Integer _tmpVerse_id;
        if (_cursor.isNull(_cursorIndexOfVerseId)) {
          _tmpVerse_id = null;
        } else {
          _tmpVerse_id = _cursor.getInt(_cursorIndexOfVerseId);
        }
        _item = new NoteVerseInfo(_tmpId,_tmpVerse_name,_tmpDatas,_tmpVerse_id);
        final Long _tmpNvID;
        if (_cursor.isNull(_cursorIndexOfNvID)) {
          _tmpNvID = null;
        } else {
          _tmpNvID = _cursor.getLong(_cursorIndexOfNvID);
        }
        _item.setNvID(_tmpNvID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the verse_id of the first row that matches the verse name and id, or 0 when no row
   * matches. Callers therefore cannot tell a missing note from a stored verse_id of 0.
   */
  @Override
  public int fetchVerseId(final int id, final String verseName) {
    final String _sql = "SELECT verse_id FROM note_verse_info WHERE verse_name LIKE ? AND id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (verseName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, verseName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Index 0 is verse_id, the only column selected.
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
