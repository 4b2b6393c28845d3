/*
 * Stores, reads and watches AdditionalCharge rows in the additional_charges table through Room,
 * implementing AdditionalChargeDao. The constructor builds the insert, delete and update adapters
 * and two shared statements once, and every method reuses them through the same RoomDatabase. Each
 * write method wraps its work in a Callable that CoroutinesRoom.execute runs for the given
 * Continuation, inside a begin, mark-successful, end transaction, so a thrown exception rolls the
 * change back. Read methods map cursor columns by name into new AdditionalCharge objects;
 * observeByGroup returns a Flow that re-runs its query whenever additional_charges changes. Sync
 * state lives in synced_to_cloud: markSynced sets it to 1 and getUnsynced selects rows where it is
 * 0.
 */
package com.syterix.wipos.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syterix.wipos.db.entities.AdditionalCharge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Every field is final and built in the constructor, so each method call shares the same adapters
 * and shared statements instead of re-preparing SQL.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AdditionalChargeDao_Impl implements AdditionalChargeDao {
  // Database used for transactions, cursor queries and the table-change tracking that drives the
  // Flow returned by observeByGroup.
  private final RoomDatabase __db;

  // Conflict-replacing insert adapter, used only by upsertAll.
  private final EntityInsertionAdapter<AdditionalCharge> __insertionAdapterOfAdditionalCharge;

  // Conflict-aborting insert adapter, used only by insert, so a clash with an existing key throws
  // instead of overwriting the row.
  private final EntityInsertionAdapter<AdditionalCharge> __insertionAdapterOfAdditionalCharge_1;

  // Deletes by charge_id alone; the entity's other fields play no part in which row is removed.
  private final EntityDeletionOrUpdateAdapter<AdditionalCharge> __deletionAdapterOfAdditionalCharge;

  // Rewrites every column of the row whose charge_id matches the entity.
  private final EntityDeletionOrUpdateAdapter<AdditionalCharge> __updateAdapterOfAdditionalCharge;

  // Shared statement for deleteAll; a caller must acquire it and release it after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Shared statement for markSynced, rebound with a new charge_id on each call.
  private final SharedSQLiteStatement __preparedStmtOfMarkSynced;

  public AdditionalChargeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAdditionalCharge = new EntityInsertionAdapter<AdditionalCharge>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns a bound chargeId of 0 into NULL and leaves any other value as it is (0
        // becomes NULL, 7 stays 7), so an entity not yet saved does not write a literal key of 0;
        // with OR REPLACE, a row clashing on a key is replaced by the new one.
        return "INSERT OR REPLACE INTO `additional_charges` (`charge_id`,`group_id`,`name`,`value_type`,`value`,`cloud_id`,`synced_to_cloud`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AdditionalCharge entity) {
        // Parameter indexes 1 to 7 must follow the column order listed in createQuery; moving a
        // bind without moving its column would store values in the wrong columns.
        statement.bindLong(1, entity.getChargeId());
        statement.bindLong(2, entity.getGroupId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getValueType());
        statement.bindDouble(5, entity.getValue());
        statement.bindString(6, entity.getCloudId());
        // The sync flag is stored as an integer, which markSynced sets to 1 and getUnsynced tests
        // against 0.
        statement.bindLong(7, entity.getSyncedToCloud());
      }
    };
    this.__insertionAdapterOfAdditionalCharge_1 = new EntityInsertionAdapter<AdditionalCharge>(__db) {
      @Override
      protected String createQuery() {
        // Same statement and binding as the replacing adapter except OR ABORT, so a constraint
        // clash fails the statement and the exception leaves the surrounding transaction
        // uncommitted.
        return "INSERT OR ABORT INTO `additional_charges` (`charge_id`,`group_id`,`name`,`value_type`,`value`,`cloud_id`,`synced_to_cloud`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AdditionalCharge entity) {
        statement.bindLong(1, entity.getChargeId());
        statement.bindLong(2, entity.getGroupId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getValueType());
        statement.bindDouble(5, entity.getValue());
        statement.bindString(6, entity.getCloudId());
        statement.bindLong(7, entity.getSyncedToCloud());
      }
    };
    this.__deletionAdapterOfAdditionalCharge = new EntityDeletionOrUpdateAdapter<AdditionalCharge>(__db) {
      @Override
      protected String createQuery() {
        // A row that no longer exists simply matches nothing; no error is raised.
        return "DELETE FROM `additional_charges` WHERE `charge_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AdditionalCharge entity) {
        statement.bindLong(1, entity.getChargeId());
      }
    };
    this.__updateAdapterOfAdditionalCharge = new EntityDeletionOrUpdateAdapter<AdditionalCharge>(__db) {
      @Override
      protected String createQuery() {
        // charge_id appears both in SET and in WHERE; both are bound from the same getter, so the
        // key is written back unchanged.
        return "UPDATE OR ABORT `additional_charges` SET `charge_id` = ?,`group_id` = ?,`name` = ?,`value_type` = ?,`value` = ?,`cloud_id` = ?,`synced_to_cloud` = ? WHERE `charge_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, AdditionalCharge entity) {
        statement.bindLong(1, entity.getChargeId());
        statement.bindLong(2, entity.getGroupId());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getValueType());
        statement.bindDouble(5, entity.getValue());
        statement.bindString(6, entity.getCloudId());
        statement.bindLong(7, entity.getSyncedToCloud());
        // The eighth parameter fills the WHERE clause, choosing which row the seven SET values
        // overwrite.
        statement.bindLong(8, entity.getChargeId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it removes every row in the table.
        final String _query = "DELETE FROM additional_charges";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The sync flag is set to 1 whatever its current value; an id that matches no row changes
        // nothing.
        final String _query = "UPDATE additional_charges SET synced_to_cloud = 1 WHERE charge_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object upsertAll(final List<AdditionalCharge> charges,
      final Continuation<? super Unit> continuation) {
    // The true argument asks CoroutinesRoom to run the callable as a transaction, matching the
    // explicit begin and end inside it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // One transaction spans the whole list, so either every charge is written or, if one
        // insert throws, none are.
        __db.beginTransaction();
        try {
          // An empty list inserts nothing and commits an empty transaction.
          __insertionAdapterOfAdditionalCharge.insert(charges);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insert(final AdditionalCharge charge,
      final Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id of the inserted row; for an entity with chargeId 0 this is the key
          // the database assigned, since nullif bound NULL in its place.
          long _result = __insertionAdapterOfAdditionalCharge_1.insertAndReturnId(charge);
          __db.setTransactionSuccessful();
          // setTransactionSuccessful runs before the return, so endTransaction in finally commits;
          // if the insert throws it is skipped and the work is rolled back.
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final AdditionalCharge charge,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The count of deleted rows that handle returns is dropped, so a caller cannot tell
          // whether any row matched.
          __deletionAdapterOfAdditionalCharge.handle(charge);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object update(final AdditionalCharge charge,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // As with delete, the affected-row count is dropped; an entity whose charge_id matches
          // no row updates nothing and raises no error.
          __updateAdapterOfAdditionalCharge.handle(charge);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it returns to the shared pool even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object markSynced(final long chargeId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
        int _argIndex = 1;
        // The id is bound before the try blocks; since the same statement object is reused, each
        // call must bind its own id before executing.
        _stmt.bindLong(_argIndex, chargeId);
        try {
          __db.beginTransaction();
          try {
            // The number of updated rows is not checked, so marking an unknown id passes silently.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkSynced.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<AdditionalCharge>> observeByGroup(final long groupId) {
    // The list is ordered by name, so each emission reaches collectors already sorted
    // alphabetically.
    final String _sql = "SELECT * FROM additional_charges WHERE group_id = ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // Listing additional_charges makes the Flow re-run call whenever that table is written,
    // including by this class's own insert, update and delete methods.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"additional_charges"}, new Callable<List<AdditionalCharge>>() {
      @Override
      protected void finalize() {
        // The bound statement is reused for every re-query of the Flow, so it is released only
        // when the callable itself is finalized, not after each run as in the one-shot reads.
        _statement.release();
      }

      @Override
      public List<AdditionalCharge> call() throws Exception {
        // Runs outside a transaction and passes no cancellation signal, unlike the one-shot reads
        // below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query, so the order of columns
          // returned by SELECT * does not matter; a missing column throws before any row is read.
          final int _cursorIndexOfChargeId = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          // The list is presized to the cursor's row count, so adding rows does not force it to
          // grow.
          final List<AdditionalCharge> _result = new ArrayList<AdditionalCharge>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdditionalCharge _item;
            final long _tmpChargeId;
            _tmpChargeId = _cursor.getLong(_cursorIndexOfChargeId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpValueType;
            _tmpValueType = _cursor.getString(_cursorIndexOfValueType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new AdditionalCharge(_tmpChargeId,_tmpGroupId,_tmpName,_tmpValueType,_tmpValue,_tmpCloudId,_tmpSyncedToCloud);
            _result.add(_item);
          }
          // No matching rows yields an empty list rather than null.
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public Object getAll(final Continuation<? super List<AdditionalCharge>> continuation) {
    final String _sql = "SELECT * FROM additional_charges ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal is handed to CoroutinesRoom so that cancelling the calling coroutine can cancel
    // the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AdditionalCharge>>() {
      @Override
      public List<AdditionalCharge> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChargeId = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final List<AdditionalCharge> _result = new ArrayList<AdditionalCharge>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdditionalCharge _item;
            final long _tmpChargeId;
            _tmpChargeId = _cursor.getLong(_cursorIndexOfChargeId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpValueType;
            _tmpValueType = _cursor.getString(_cursorIndexOfValueType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new AdditionalCharge(_tmpChargeId,_tmpGroupId,_tmpName,_tmpValueType,_tmpValue,_tmpCloudId,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // This query runs once, so its statement is released together with the cursor, unlike
          // the one held by the Flow in observeByGroup.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getByCloudId(final String cloudId,
      final Continuation<? super AdditionalCharge> continuation) {
    // With LIMIT 1 and no ORDER BY, if several rows share a cloud_id, which of them comes back is
    // not fixed by this query.
    final String _sql = "SELECT * FROM additional_charges WHERE cloud_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, cloudId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AdditionalCharge>() {
      @Override
      public AdditionalCharge call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChargeId = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final AdditionalCharge _result;
          // moveToFirst returns false on an empty result, so an unknown cloudId yields null
          // instead of throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpChargeId;
            _tmpChargeId = _cursor.getLong(_cursorIndexOfChargeId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpValueType;
            _tmpValueType = _cursor.getString(_cursorIndexOfValueType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _result = new AdditionalCharge(_tmpChargeId,_tmpGroupId,_tmpName,_tmpValueType,_tmpValue,_tmpCloudId,_tmpSyncedToCloud);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getUnsynced(final Continuation<? super List<AdditionalCharge>> continuation) {
    // There is no ORDER BY here, so unsynced rows come back in whatever order the database returns
    // them, not sorted by name.
    final String _sql = "SELECT * FROM additional_charges WHERE synced_to_cloud = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AdditionalCharge>>() {
      @Override
      public List<AdditionalCharge> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChargeId = CursorUtil.getColumnIndexOrThrow(_cursor, "charge_id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfValueType = CursorUtil.getColumnIndexOrThrow(_cursor, "value_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfCloudId = CursorUtil.getColumnIndexOrThrow(_cursor, "cloud_id");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          // Each unsynced row becomes a full AdditionalCharge, so callers can read the fields they
          // need before calling markSynced with its charge id.
          final List<AdditionalCharge> _result = new ArrayList<AdditionalCharge>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AdditionalCharge _item;
            final long _tmpChargeId;
            _tmpChargeId = _cursor.getLong(_cursorIndexOfChargeId);
            final long _tmpGroupId;
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpValueType;
            _tmpValueType = _cursor.getString(_cursorIndexOfValueType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpCloudId;
            _tmpCloudId = _cursor.getString(_cursorIndexOfCloudId);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new AdditionalCharge(_tmpChargeId,_tmpGroupId,_tmpName,_tmpValueType,_tmpValue,_tmpCloudId,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // Returns an empty list because every column maps directly to a long, int, double or String and
  // needs no type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
