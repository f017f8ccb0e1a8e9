/*
 * Builds the Room open helper for the HighlightDb files and hands out their DAOs. createOpenHelper
 * wraps a RoomOpenHelper delegate with three jobs. On a new file, createAllTables lays down the
 * five tables and the identity row. On every open, onValidateSchema compares the file's tables
 * with the expected columns, and onOpen records the database and starts invalidation tracking. The
 * tracker watches the same five table names, and clearAllTables empties them. Each DAO getter
 * builds its Dao_Impl once with this database and returns that same object to every later caller.
 */
package com.calrero.biblereader.modal;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The HighlightDb that Room.databaseBuilder loads by name. It creates the tables the five *Dao_Impl
 * classes query and write, with the columns they read and bind. highlightDb.db, bookmarkDb.db and
 * noteDb.db are all opened through it, so each file holds all five tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HighlightDb_Impl extends HighlightDb {
  // volatile lets the unlocked first read in each getter see a DAO that another thread set inside
  // synchronized.
  private volatile NoteDao _noteDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile HighlightDao _highlightDao;

  private volatile NoteInfoDao _noteInfoDao;

  private volatile NoteVerseInfoDao _noteVerseInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version is HighlightDb's @Database version. On a file of another version with no
    // migration, fallbackToDestructiveMigration calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // IF NOT EXISTS lets this run over a file that already holds some of the tables without
      // failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A nullable INTEGER PRIMARY KEY AUTOINCREMENT key lets an insert that binds NULL for the
        // key take the next row id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `highlights` (`hID` INTEGER PRIMARY KEY AUTOINCREMENT, `bible_name` TEXT, `book_no` INTEGER, `chapter_no` INTEGER, `verse_no` TEXT, `datas` TEXT)");
        // remove holds the bookmark flag as Room stores a Boolean: 0, 1 or NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`bID` INTEGER PRIMARY KEY AUTOINCREMENT, `bible_name` TEXT, `book_no` INTEGER, `chapter_no` INTEGER, `verse_no` TEXT, `remove` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`nID` INTEGER PRIMARY KEY AUTOINCREMENT, `bible_name` TEXT, `book_no` INTEGER, `chapter_no` INTEGER, `verse_no` TEXT, `datas` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note_info` (`nID` INTEGER PRIMARY KEY AUTOINCREMENT, `bible_name` TEXT, `book_no` INTEGER, `chapter_no` INTEGER, `verse_name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note_verse_info` (`nvID` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `verse_name` TEXT, `datas` TEXT, `verse_id` INTEGER)");
        // room_master_table is left out of dropAllTables and clearAllTables. INSERT OR REPLACE on
        // its fixed id keeps a single identity row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room checks this hash on every open and throws when it differs from the one passed to
        // RoomOpenHelper below. It is the MD5 of the five CREATE TABLE statements above; change
        // both, and the version, whenever a table changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '244cf3f4df6a3f3a05e904f0e0886cea')");
      }

      // Drops only the five data tables. createAllTables then rebuilds them and replaces the
      // identity row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `highlights`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `notes`");
        _db.execSQL("DROP TABLE IF EXISTS `note_info`");
        _db.execSQL("DROP TABLE IF EXISTS `note_verse_info`");
      }

      // Nothing is seeded, so a new file starts with five empty tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      // Runs on each open: RoomDatabase keeps the opened database in mDatabase, and the
      // invalidation tracker is prepared on it before any DAO queries run.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      // Room calls this when it opens a file. A false result makes the open fail with the returned
      // text.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Every column is nullable and the key is primary key position 1, as createAllTables
        // declares them.
        final HashMap<String, TableInfo.Column> _columnsHighlights = new HashMap<String, TableInfo.Column>(6);
        _columnsHighlights.put("hID", new TableInfo.Column("hID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("bible_name", new TableInfo.Column("bible_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("book_no", new TableInfo.Column("book_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("verse_no", new TableInfo.Column("verse_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHighlights.put("datas", new TableInfo.Column("datas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(6);
        _columnsBookmarks.put("bID", new TableInfo.Column("bID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("bible_name", new TableInfo.Column("bible_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("book_no", new TableInfo.Column("book_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("verse_no", new TableInfo.Column("verse_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmarks.put("remove", new TableInfo.Column("remove", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(6);
        _columnsNotes.put("nID", new TableInfo.Column("nID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("bible_name", new TableInfo.Column("bible_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("book_no", new TableInfo.Column("book_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("verse_no", new TableInfo.Column("verse_no", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("datas", new TableInfo.Column("datas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashMap<String, TableInfo.Column> _columnsNoteInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsNoteInfo.put("nID", new TableInfo.Column("nID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteInfo.put("bible_name", new TableInfo.Column("bible_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteInfo.put("book_no", new TableInfo.Column("book_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteInfo.put("chapter_no", new TableInfo.Column("chapter_no", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteInfo.put("verse_name", new TableInfo.Column("verse_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashMap<String, TableInfo.Column> _columnsNoteVerseInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsNoteVerseInfo.put("nvID", new TableInfo.Column("nvID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteVerseInfo.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteVerseInfo.put("verse_name", new TableInfo.Column("verse_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteVerseInfo.put("datas", new TableInfo.Column("datas", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNoteVerseInfo.put("verse_id", new TableInfo.Column("verse_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No table has a foreign key or an index.
        final TableInfo[] _infos = {
            new TableInfo("highlights", _columnsHighlights, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("bookmarks", _columnsBookmarks, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("notes", _columnsNotes, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("note_info", _columnsNoteInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0)),
            new TableInfo("note_verse_info", _columnsNoteVerseInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0))
        };
        // Checked in the order highlights, bookmarks, notes, note_info, note_verse_info. The first
        // table that differs is the only one reported, e.g. a bookmarks table without remove gives
        // "bookmarks", then the expected and found layouts.
        for (TableInfo _info : _infos) {
          final TableInfo _existing = TableInfo.read(_db, _info.name);
          if (! _info.equals(_existing)) {
            return new RoomOpenHelper.ValidationResult(false, _info.name + "\n"
                    + " Expected:\n" + _info + "\n"
                    + " Found:\n" + _existing);
          }
        }
        // All five tables match, including extra columns being absent, since TableInfo equality
        // compares the whole column map.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "244cf3f4df6a3f3a05e904f0e0886cea");
    // The file is configuration.name, so each name given to databaseBuilder, such as
    // highlightDb.db, is a separate file with its own tables.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // These names must match the CREATE TABLE names; the tracker reports writes to them to its
  // observers.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "highlights","bookmarks","notes","note_info","note_verse_info");
  }

  // Empties the five tables but keeps the identity row, so the file still validates afterwards.
  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs commit together, or none does if one fails.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `highlights`");
      _db.execSQL("DELETE FROM `bookmarks`");
      _db.execSQL("DELETE FROM `notes`");
      _db.execSQL("DELETE FROM `note_info`");
      _db.execSQL("DELETE FROM `note_verse_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs even when the deletes failed. It copies the write-ahead log into the
      // main file so VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Each DAO is made on first use and then shared. The second null check inside synchronized keeps
  // two threads from making two.
  @Override
  public NoteDao noteDao() {
    // Once the DAO exists, callers take this path without locking.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public HighlightDao highlightDao() {
    if (_highlightDao != null) {
      return _highlightDao;
    } else {
      synchronized(this) {
        if(_highlightDao == null) {
          _highlightDao = new HighlightDao_Impl(this);
        }
        return _highlightDao;
      }
    }
  }

  @Override
  public NoteInfoDao noteInfoDao() {
    if (_noteInfoDao != null) {
      return _noteInfoDao;
    } else {
      synchronized(this) {
        if(_noteInfoDao == null) {
          _noteInfoDao = new NoteInfoDao_Impl(this);
        }
        return _noteInfoDao;
      }
    }
  }

  @Override
  public NoteVerseInfoDao noteVerseInfoDao() {
    if (_noteVerseInfoDao != null) {
      return _noteVerseInfoDao;
    } else {
      synchronized(this) {
        if(_noteVerseInfoDao == null) {
          _noteVerseInfoDao = new NoteVerseInfoDao_Impl(this);
        }
        return _noteVerseInfoDao;
      }
    }
  }
}
