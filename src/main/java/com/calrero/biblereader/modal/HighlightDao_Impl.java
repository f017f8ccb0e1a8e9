/*
 * Stores and reads verse highlights in the `highlights` SQLite table through Room's runtime
 * helpers. Writes (insert, update, delete) run inside a database transaction that commits only
 * after the statement succeeds. Reads acquire a pooled query, bind arguments in the order of the
 * `?` placeholders, walk the cursor into `Highlight` objects, and close the cursor and release the
 * query in `finally`. The three write statements are compiled once per instance and shared across
 * calls. Each method first asserts it is not running inside a suspending transaction before
 * touching the database.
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
public final class HighlightDao_Impl implements HighlightDao {
  /**
   * Database handle shared by every method; supplies transactions, statement compilation and the
   * cursor queries.
   */
  private final RoomDatabase __db;

  /**
   * Reused compiled UPDATE statement; `acquire` and `release` must bracket each use so that later
   * calls can take it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHighlight;

  private final SharedSQLiteStatement __preparedStmtOfRemoveHighlight;

  /**
   * Binds a `Highlight` into the six-column INSERT and returns the new row id; built once in the
   * constructor.
   */
  private final EntityInsertionAdapter<Highlight> __insertionAdapterOfHighlight;

  public HighlightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHighlight = new EntityInsertionAdapter<Highlight>(__db) {
      @Override
      public String createQuery() {
        // `OR ABORT` makes a constraint conflict abort this statement and surface as an exception,
        // which then rolls back the surrounding transaction in `insertHighlight`.
        return "INSERT OR ABORT INTO `highlights` (`hID`,`bible_name`,`book_no`,`chapter_no`,`verse_no`,`datas`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Highlight value) {
        // Each boxed field is checked for null because `bindLong` takes a primitive, so unboxing a
        // null would throw; null values are stored as SQL NULL instead.
        if (value.getHID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getHID());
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
        // Slot 5 is the `verse_no` column, filled from `getVerse_name`; reads map that column back
        // through the constructor's fourth argument.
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
    this.__preparedStmtOfUpdateHighlight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The three filters use LIKE with no wildcards, so a row matches only when its text form
        // equals the bound value, ignoring ASCII case. A `%` or `_` inside `verse_no` would act as
        // a wildcard.
        final String _query = "UPDATE highlights SET datas = ? WHERE book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveHighlight = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same three-part match as the update, so every row sharing book, chapter and verse is
        // deleted, not just one.
        final String _query = "delete from highlights where book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public long insertHighlight(final Highlight highlight) {
    // Checks the calling context before the transaction opens, so a misuse fails without leaving a
    // transaction open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted row. If the insert throws,
      // `setTransactionSuccessful` is skipped and `endTransaction` rolls back.
      final long _result = __insertionAdapterOfHighlight.insertAndReturnId(highlight);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateHighlight(final String datas, final int bookNumber, final int chapter_no,
      final String verse_no) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement. It must be released in `finally` on every path,
    // including exceptions, or the shared slot stays taken.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHighlight.acquire();
    // Argument indexes are 1-based and follow the placeholder order. For example,
    // `updateHighlight("x", 1, 3, "16")` binds 1→"x", 2→1, 3→3, 4→"16".
    int _argIndex = 1;
    if (datas == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, datas);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, bookNumber);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, chapter_no);
    _argIndex = 4;
    if (verse_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_no);
    }
    // Binding happens before the transaction starts. Only the execute step is transactional, and
    // commit happens only if it returns normally.
    __db.beginTransaction();
    try {
      // Number of rows changed; 0 when no row matches, with no insert as a fallback.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after `endTransaction`, so the statement is freed only once the transaction
      // has closed.
      __preparedStmtOfUpdateHighlight.release(_stmt);
    }
  }

  @Override
  public int removeHighlight(final int bookNumber, final int chapter_no, final String verse_no) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveHighlight.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, bookNumber);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chapter_no);
    _argIndex = 3;
    if (verse_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_no);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveHighlight.release(_stmt);
    }
  }

  @Override
  public List<Highlight> highlights() {
    // Takes no arguments, so the pooled query is acquired with zero bind slots.
    final String _sql = "select * from highlights";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // `false` asks for no copied cursor and `null` passes no cancellation signal, so the live
    // cursor is read directly and must be closed in `finally`.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop. The lookup throws if a column is
      // missing from the result set, rather than reading the wrong column.
      final int _cursorIndexOfHID = CursorUtil.getColumnIndexOrThrow(_cursor, "hID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      // Pre-sizes the list to the row count; an empty table yields an empty list, never null.
      final List<Highlight> _result = new ArrayList<Highlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpBible_name;
        _tmpBible_name = _cursor.getString(_cursorIndexOfBibleName);
        final Integer _tmpBook_no;
        // `getInt` cannot express SQL NULL, so the explicit `isNull` check keeps a NULL as a null
        // `Integer` instead of 0.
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
        // The constructor takes no id, so the row's `hID` is applied afterwards through `setHID`.
        final Highlight _item = new Highlight(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpHID;
        if (_cursor.isNull(_cursorIndexOfHID)) {
          _tmpHID = null;
        } else {
          _tmpHID = _cursor.getLong(_cursorIndexOfHID);
        }
        _item.setHID(_tmpHID);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to its pool, on both normal and
      // exceptional exits.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(final int chapter_no) {
    // Counts highlights in the given chapter number across all books and bibles. For example,
    // chapter 3 highlighted in two different books gives 2.
    final String _sql = "SELECT COUNT(chapter_no) FROM highlights WHERE chapter_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapter_no);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT returns one row even when nothing matches (value 0). The `else` branch still guards
      // the case where the cursor has no row.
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

  @Override
  public int getVerseCount(final String verse_no) {
    // Counts rows whose `verse_no` matches across every book and chapter; a null argument binds
    // NULL, and LIKE against NULL matches nothing, giving 0.
    final String _sql = "SELECT COUNT(verse_no) FROM highlights WHERE verse_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (verse_no == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, verse_no);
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

  @Override
  public List<Highlight> filterHighlightsByBook(final String bible_name, final int book_no) {
    // Placeholders run book_no then bible_name, so the bindings below follow that order even
    // though the parameters arrive as bible_name, book_no.
    final String _sql = "select * from highlights where book_no LIKE ? AND bible_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, book_no);
    _argIndex = 2;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    __db.assertNotSuspendingTransaction();
    // Same row mapping as `highlights()`, restricted to one bible and book; returns an empty list
    // when nothing matches.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHID = CursorUtil.getColumnIndexOrThrow(_cursor, "hID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final List<Highlight> _result = new ArrayList<Highlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Highlight _item = new Highlight(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpHID;
        if (_cursor.isNull(_cursorIndexOfHID)) {
          _tmpHID = null;
        } else {
          _tmpHID = _cursor.getLong(_cursorIndexOfHID);
        }
        _item.setHID(_tmpHID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Highlight> filterHighlights(final String bible_name, final int book_no,
      final int chapter_no) {
    // Narrows the book filter by chapter as well; the arguments are bound book, chapter, then
    // bible name to match the placeholders.
    final String _sql = "select * from highlights where book_no LIKE ? AND chapter_no LIKE ? AND bible_name LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, book_no);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapter_no);
    _argIndex = 3;
    if (bible_name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, bible_name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHID = CursorUtil.getColumnIndexOrThrow(_cursor, "hID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final List<Highlight> _result = new ArrayList<Highlight>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        final Highlight _item = new Highlight(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpHID;
        if (_cursor.isNull(_cursorIndexOfHID)) {
          _tmpHID = null;
        } else {
          _tmpHID = _cursor.getLong(_cursorIndexOfHID);
        }
        _item.setHID(_tmpHID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Highlight filterHighlightByVerse(final int book_no, final int chapter_no,
      final String verse_no) {
    // Matches one verse regardless of bible name, so rows from several bibles may qualify.
    final String _sql = "select * from highlights where book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, book_no);
    _argIndex = 2;
    _statement.bindLong(_argIndex, chapter_no);
    _argIndex = 3;
    if (verse_no == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, verse_no);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHID = CursorUtil.getColumnIndexOrThrow(_cursor, "hID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfDatas = CursorUtil.getColumnIndexOrThrow(_cursor, "datas");
      final Highlight _result;
      // Only the first matching row is mapped; any further matches are ignored, and their order is
      // whatever SQLite returns.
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
        _result = new Highlight(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpDatas);
        final Long _tmpHID;
        if (_cursor.isNull(_cursorIndexOfHID)) {
          _tmpHID = null;
        } else {
          _tmpHID = _cursor.getLong(_cursorIndexOfHID);
        }
        _result.setHID(_tmpHID);
      } else {
        // No match yields null rather than an exception, so callers must check before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
