/*
 * Stores and reads bookmarks in a Room database through the bookmark DAO interface. The
 * constructor builds one insert adapter and two shared write statements, and each call reuses
 * them. Each read method instead acquires a fresh RoomSQLiteQuery, binds its arguments in
 * placeholder order, runs it through DBUtil.query and turns each cursor row into a Bookmark. Every
 * write runs in its own transaction on __db, and every method first asserts it is not inside a
 * suspending transaction. The remove flag is stored as integer 1 or 0 and read back as a Boolean,
 * with null kept as null both ways, and every acquired statement or cursor is released or closed
 * in a finally block.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDao_Impl implements BookmarkDao {
  // The database that every statement runs against; it also holds the transaction state that the
  // write methods begin and end.
  private final RoomDatabase __db;

  // Turns one Bookmark into the six-column INSERT and runs it; insertBookmark reuses it on every
  // call.
  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  // Built once and handed out by acquire; each caller must call release afterwards so the next
  // acquire can reuse the compiled statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBookmark;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBookmark;

  public BookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The column order in the INSERT must match the bind indices below: bID is 1, bible_name 2,
    // book_no 3, chapter_no 4, verse_no 5 and remove 6.
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation aborts only this statement and the insert throws;
        // it never replaces an existing row.
        return "INSERT OR ABORT INTO `bookmarks` (`bID`,`bible_name`,`book_no`,`chapter_no`,`verse_no`,`remove`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Bookmark value) {
        // Each boxed field is checked for null and bound as SQL NULL, because unboxing a null Long
        // or Integer would throw NullPointerException.
        if (value.getBID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getBID());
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
        // Column 5 is verse_no, filled from getVerse_name; the verse is stored as a string, not a
        // number.
        if (value.getVerse_name() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getVerse_name());
        }
        final Integer _tmp;
        // Maps the Boolean to an integer: true gives 1, false gives 0, and null stays null so the
        // column holds NULL.
        _tmp = value.getRemove() == null ? null : (value.getRemove() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The match uses book, chapter and verse only, so rows with the same reference are removed
        // whatever their bible_name.
        final String _query = "DELETE FROM bookmarks WHERE verse_no = ? AND chapter_no = ? AND book_no = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBookmark = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The integer arguments have no wildcards, so LIKE with 3 matches 3 but not 13; a verse_no
        // string that holds % or _ acts as a pattern.
        final String _query = "UPDATE bookmarks SET remove = ? WHERE book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
        return _query;
      }
    };
  }

  @Override
  public void insertBookmark(Bookmark bookmark) {
    // If __db is inside a suspending transaction, Room throws here before any blocking work
    // starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfBookmark.insert(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(String verse_no, int chapter_no, int book_no) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBookmark.acquire();
    int _argIndex = 1;
    // A null verse_no is bound as NULL, and "verse_no = NULL" is never true in SQL, so such a call
    // deletes nothing.
    if (verse_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_no);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, chapter_no);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, book_no);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Runs after endTransaction, even when the delete threw, so the shared statement is always
      // returned for the next acquire.
      __preparedStmtOfDeleteBookmark.release(_stmt);
    }
  }

  @Override
  public int updateBookmark(boolean remove, int book_no, int chapter_no, String verse_no) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBookmark.acquire();
    int _argIndex = 1;
    // The flag is bound as 1 or 0, the same encoding insertBookmark uses, so rows written by
    // either method read back the same way.
    _stmt.bindLong(_argIndex, remove ? 1 : 0);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, book_no);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, chapter_no);
    _argIndex = 4;
    if (verse_no == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, verse_no);
    }
    __db.beginTransaction();
    try {
      // The count is captured before commit and returned after endTransaction and release have run
      // in the finally block.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBookmark.release(_stmt);
    }
  }

  @Override
  public List<Bookmark> bookmarks() {
    final String _sql = "select * from bookmarks";
    // Zero means the query has no placeholders to bind.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the result has no such column.
      final int _cursorIndexOfBID = CursorUtil.getColumnIndexOrThrow(_cursor, "bID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "remove");
      // The list is presized from the row count, so an empty table gives an empty list, never
      // null.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpBible_name;
        _tmpBible_name = _cursor.getString(_cursorIndexOfBibleName);
        final Integer _tmpBook_no;
        // Checking isNull first keeps a NULL column as a null Integer, because getInt alone would
        // return 0.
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
        final Boolean _tmpRemove;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRemove)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRemove);
        }
        // Any non-zero stored value reads as true (2 reads as true, 0 as false), and NULL reads as
        // null.
        _tmpRemove = _tmp == null ? null : _tmp != 0;
        // bID is not a constructor argument, so it is set after the Bookmark is built.
        final Bookmark _item = new Bookmark(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpRemove);
        final Long _tmpBID;
        if (_cursor.isNull(_cursorIndexOfBID)) {
          _tmpBID = null;
        } else {
          _tmpBID = _cursor.getLong(_cursorIndexOfBID);
        }
        _item.setBID(_tmpBID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount(int chapter_no) {
    // COUNT(chapter_no) skips NULLs and spans all books and bibles. Two bookmarks in chapter 3 of
    // different books give 3 → 2.
    final String _sql = "SELECT COUNT(chapter_no) FROM bookmarks WHERE chapter_no LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chapter_no);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT returns one row even when nothing matches (value 0), so the else branch is only a
      // guard against an empty cursor.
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
  public int getVerseCount(String verse_no) {
    // A null verse_no binds NULL, and LIKE NULL is never true, so the count is 0.
    final String _sql = "SELECT COUNT(verse_no) FROM bookmarks WHERE verse_no LIKE ?";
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
  public List<Bookmark> filterBookmarksByBook(String bible_name, int book_no) {
    // SQLite's LIKE ignores ASCII case by default, so the bible_name match is case-insensitive,
    // and % or _ in the name act as wildcards.
    final String _sql = "select * from bookmarks where book_no LIKE ? AND bible_name LIKE ?";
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
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfBID = CursorUtil.getColumnIndexOrThrow(_cursor, "bID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "remove");
      // An empty list comes back when the book has no bookmarks in that bible.
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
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
        final Boolean _tmpRemove;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRemove)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRemove);
        }
        _tmpRemove = _tmp == null ? null : _tmp != 0;
        final Bookmark _item = new Bookmark(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpRemove);
        final Long _tmpBID;
        if (_cursor.isNull(_cursorIndexOfBID)) {
          _tmpBID = null;
        } else {
          _tmpBID = _cursor.getLong(_cursorIndexOfBID);
        }
        _item.setBID(_tmpBID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Bookmark> filterBookmarksByChapter(String bible_name, int book_no, int chapter_no) {
    // Narrows filterBookmarksByBook by adding chapter_no; the three values bind in the order book,
    // chapter, name.
    final String _sql = "select * from bookmarks where book_no LIKE ? AND chapter_no LIKE ? AND bible_name LIKE ?";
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
      final int _cursorIndexOfBID = CursorUtil.getColumnIndexOrThrow(_cursor, "bID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "remove");
      final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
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
        final Boolean _tmpRemove;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRemove)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRemove);
        }
        _tmpRemove = _tmp == null ? null : _tmp != 0;
        final Bookmark _item = new Bookmark(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpRemove);
        final Long _tmpBID;
        if (_cursor.isNull(_cursorIndexOfBID)) {
          _tmpBID = null;
        } else {
          _tmpBID = _cursor.getLong(_cursorIndexOfBID);
        }
        _item.setBID(_tmpBID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one bookmark by book, chapter and verse across all bibles, and returns null when
  // there is none.
  @Override
  public Bookmark filterBookmarkByVerse(int book_no, int chapter_no, String verse_no) {
    final String _sql = "select * from bookmarks where book_no LIKE ? AND chapter_no LIKE ? AND verse_no LIKE ?";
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
      final int _cursorIndexOfBID = CursorUtil.getColumnIndexOrThrow(_cursor, "bID");
      final int _cursorIndexOfBibleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bible_name");
      final int _cursorIndexOfBookNo = CursorUtil.getColumnIndexOrThrow(_cursor, "book_no");
      final int _cursorIndexOfChapterNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_no");
      final int _cursorIndexOfVerseNo = CursorUtil.getColumnIndexOrThrow(_cursor, "verse_no");
      final int _cursorIndexOfRemove = CursorUtil.getColumnIndexOrThrow(_cursor, "remove");
      final Bookmark _result;
      // Only the first matching row is read; any further rows with the same reference are ignored.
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
        final Boolean _tmpRemove;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfRemove)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfRemove);
        }
        _tmpRemove = _tmp == null ? null : _tmp != 0;
        _result = new Bookmark(_tmpBible_name,_tmpBook_no,_tmpChapter_no,_tmpVerse_name,_tmpRemove);
        final Long _tmpBID;
        if (_cursor.isNull(_cursorIndexOfBID)) {
          _tmpBID = null;
        } else {
          _tmpBID = _cursor.getLong(_cursorIndexOfBID);
        }
        _result.setBID(_tmpBID);
      } else {
        // No match yields null rather than an empty Bookmark, so callers must check for null
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
