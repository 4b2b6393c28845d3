/*
 * Stores DiscountRule records in the discount_rules table and reads them back through Room's
 * coroutine support. Write calls go through an insert-or-replace adapter, an update adapter keyed
 * by rule_id, or one of three reusable prepared statements. All of these are built once in the
 * constructor against the same RoomDatabase, and each write runs in its own transaction. Read
 * calls bind a RoomSQLiteQuery, run it with DBUtil.query and turn each cursor row into a
 * DiscountRule. Column indices are found by name, SQL NULL becomes Java null for the four optional
 * columns, and the is_active integer becomes a boolean. observeAll returns a Flow that runs its
 * query again whenever discount_rules is invalidated, while markSynced and getUnsynced work on the
 * synced_to_cloud integer flag.
 */
package com.syterix.wipos.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syterix.wipos.db.entities.DiscountRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DiscountRuleDao_Impl implements DiscountRuleDao {
  // Database that every adapter and statement below is bound to; its
  // beginTransaction/endTransaction pair frames each write.
  private final RoomDatabase __db;

  // Insert adapter for upsert and upsertAll. REPLACE conflict resolution means a row that collides
  // on a unique key is removed and the new one inserted, instead of the insert failing.
  private final EntityInsertionAdapter<DiscountRule> __insertionAdapterOfDiscountRule;

  // Update adapter that matches rows by rule_id. UPDATE OR ABORT makes a constraint violation
  // abort the statement, and an id with no row simply changes nothing.
  private final EntityDeletionOrUpdateAdapter<DiscountRule> __updateAdapterOfDiscountRule;

  // Reusable statement that deletes one rule by id. Callers must acquire() it, bind, execute and
  // then release() it, so the compiled statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Reusable statement that sets the sync flag of one rule, used with the same acquire/release
  // pattern as the delete statement.
  private final SharedSQLiteStatement __preparedStmtOfMarkSynced;

  // Reusable statement that clears the whole table. It takes no parameters, so nothing is bound
  // between acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public DiscountRuleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiscountRule = new EntityInsertionAdapter<DiscountRule>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes the bind indices below: position 1 is rule_id and position
        // 12 is synced_to_cloud. Adding or reordering a column means changing both the list and
        // bind().
        return "INSERT OR REPLACE INTO `discount_rules` (`rule_id`,`name`,`discount_type`,`value`,`applies_to`,`require_tag_id`,`min_spend`,`starts_at`,`ends_at`,`is_active`,`updated_at`,`synced_to_cloud`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiscountRule entity) {
        // rule_id, name, discount_type, value and applies_to are bound with no null check, so the
        // entity must always supply them.
        statement.bindString(1, entity.getRuleId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getDiscountType());
        statement.bindDouble(4, entity.getValue());
        statement.bindString(5, entity.getAppliesTo());
        // Each optional column is bound as SQL NULL when its getter returns null. The readers
        // check isNull on the same column, so an absent tag id, minimum spend, start or end comes
        // back as null and not as a default value.
        if (entity.getRequireTagId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRequireTagId());
        }
        if (entity.getMinSpend() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getMinSpend());
        }
        if (entity.getStartsAt() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getStartsAt());
        }
        if (entity.getEndsAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getEndsAt());
        }
        // The boolean is stored as the integer 1 or 0. Readers treat any non-zero value as true.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(10, _tmp);
        statement.bindLong(11, entity.getUpdatedAt());
        // The sync flag is written exactly as the entity carries it. Upserting a rule with 0 here
        // makes it show up in getUnsynced, and upserting with 1 hides it from getUnsynced.
        statement.bindLong(12, entity.getSyncedToCloud());
      }
    };
    this.__updateAdapterOfDiscountRule = new EntityDeletionOrUpdateAdapter<DiscountRule>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The SET list includes rule_id itself. bind() gives it the same value as the WHERE
        // parameter, so the key of the matched row stays the same.
        return "UPDATE OR ABORT `discount_rules` SET `rule_id` = ?,`name` = ?,`discount_type` = ?,`value` = ?,`applies_to` = ?,`require_tag_id` = ?,`min_spend` = ?,`starts_at` = ?,`ends_at` = ?,`is_active` = ?,`updated_at` = ?,`synced_to_cloud` = ? WHERE `rule_id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final DiscountRule entity) {
        // Indices 1 to 12 follow the SET list in the same order as the insert binding, including
        // the null handling of the optional columns.
        statement.bindString(1, entity.getRuleId());
        statement.bindString(2, entity.getName());
        statement.bindString(3, entity.getDiscountType());
        statement.bindDouble(4, entity.getValue());
        statement.bindString(5, entity.getAppliesTo());
        if (entity.getRequireTagId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRequireTagId());
        }
        if (entity.getMinSpend() == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.getMinSpend());
        }
        if (entity.getStartsAt() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getStartsAt());
        }
        if (entity.getEndsAt() == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, entity.getEndsAt());
        }
        // Same 1/0 encoding of the active flag as the insert adapter.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(10, _tmp);
        statement.bindLong(11, entity.getUpdatedAt());
        statement.bindLong(12, entity.getSyncedToCloud());
        // Index 13 fills the WHERE placeholder. It is taken from the same getter as index 1, so
        // the row that gets updated is the one whose id the entity holds.
        statement.bindString(13, entity.getRuleId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Single placeholder for the rule id, bound by deleteById before each run.
        final String _query = "DELETE FROM discount_rules WHERE rule_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSynced = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The flag value 1 is part of the SQL text, so only the id is bound. updated_at is left
        // unchanged by this statement.
        final String _query = "UPDATE discount_rules SET synced_to_cloud = 1 WHERE rule_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // There is no WHERE clause, so every row in discount_rules is removed.
        final String _query = "DELETE FROM discount_rules";
        return _query;
      }
    };
  }

  // Runs on Room's write path through CoroutinesRoom.execute. If insert throws,
  // setTransactionSuccessful is skipped, and endTransaction in the finally block rolls the write
  // back.
  @Override
  public Object upsert(final DiscountRule rule, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // A single rule goes through the REPLACE insert. An existing row with a colliding key is
          // replaced in full, including its sync flag.
          __insertionAdapterOfDiscountRule.insert(rule);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The whole list is written inside one transaction, so a failure on any element rolls back the
  // ones already inserted. An empty list commits a transaction that changes nothing.
  @Override
  public Object upsertAll(final List<DiscountRule> rules,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each list element is bound and executed with the same compiled insert statement.
          __insertionAdapterOfDiscountRule.insert(rules);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates one rule by id inside a transaction. If no row has that id, nothing is written and no
  // row is inserted, unlike upsert.
  @Override
  public Object update(final DiscountRule rule, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE. Any row count it reports is discarded,
          // since this method returns only Unit.
          __updateAdapterOfDiscountRule.handle(rule);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes one rule by id. An unknown id deletes nothing and does not fail.
  @Override
  public Object deleteById(final String ruleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired and bound before the transaction opens. The outer finally
        // releases it even if the delete or commit throws, so the shared statement is never left
        // checked out.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, ruleId);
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
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Marks one rule as synced by setting synced_to_cloud to 1. An id with no row changes zero rows
  // without an error.
  @Override
  public Object markSynced(final String ruleId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same acquire, bind, transaction and release order as deleteById. The release sits in the
        // outer finally so it happens on every path.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSynced.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, ruleId);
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
          __preparedStmtOfMarkSynced.release(_stmt);
        }
      }
    }, $completion);
  }

  // Empties the table inside a transaction and reports nothing about how many rows were removed.
  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // No binding is needed because the statement has no placeholders.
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
    }, $completion);
  }

  // Returns a Flow that runs the query again each time Room invalidates discount_rules, for
  // example after any write method above, and emits the full list sorted by name.
  @Override
  public Flow<List<DiscountRule>> observeAll() {
    final String _sql = "SELECT * FROM discount_rules ORDER BY name ASC";
    // The query object is acquired once for the life of the Flow and reused on every emission. For
    // that reason it is released only in finalize below and not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means no transaction around each read. The table-name array is what ties invalidation
    // of discount_rules to a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"discount_rules"}, new Callable<List<DiscountRule>>() {
      @Override
      @NonNull
      public List<DiscountRule> call() throws Exception {
        // No cancellation signal is passed here. Each run reads a fresh cursor over the current
        // rows.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved by column name once per run and throw if a column is missing. The
          // mapping therefore does not depend on the column order of SELECT *.
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfAppliesTo = CursorUtil.getColumnIndexOrThrow(_cursor, "applies_to");
          final int _cursorIndexOfRequireTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "require_tag_id");
          final int _cursorIndexOfMinSpend = CursorUtil.getColumnIndexOrThrow(_cursor, "min_spend");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_at");
          final int _cursorIndexOfEndsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_at");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          // The list is sized from the row count up front. An empty table gives an empty list,
          // never null.
          final List<DiscountRule> _result = new ArrayList<DiscountRule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiscountRule _item;
            final String _tmpRuleId;
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDiscountType;
            _tmpDiscountType = _cursor.getString(_cursorIndexOfDiscountType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpAppliesTo;
            _tmpAppliesTo = _cursor.getString(_cursorIndexOfAppliesTo);
            final String _tmpRequireTagId;
            // The isNull check keeps an absent value as null. Reading a NULL column with
            // getString, getDouble or getLong would not signal that it was absent.
            if (_cursor.isNull(_cursorIndexOfRequireTagId)) {
              _tmpRequireTagId = null;
            } else {
              _tmpRequireTagId = _cursor.getString(_cursorIndexOfRequireTagId);
            }
            final Double _tmpMinSpend;
            if (_cursor.isNull(_cursorIndexOfMinSpend)) {
              _tmpMinSpend = null;
            } else {
              _tmpMinSpend = _cursor.getDouble(_cursorIndexOfMinSpend);
            }
            final Long _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getLong(_cursorIndexOfStartsAt);
            }
            final Long _tmpEndsAt;
            if (_cursor.isNull(_cursorIndexOfEndsAt)) {
              _tmpEndsAt = null;
            } else {
              _tmpEndsAt = _cursor.getLong(_cursorIndexOfEndsAt);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Any non-zero stored integer maps to true. For example 1 gives true and 0 gives
            // false.
            _tmpIsActive = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            // The constructor arguments follow the table's column order, from rule_id through
            // synced_to_cloud.
            _item = new DiscountRule(_tmpRuleId,_tmpName,_tmpDiscountType,_tmpValue,_tmpAppliesTo,_tmpRequireTagId,_tmpMinSpend,_tmpStartsAt,_tmpEndsAt,_tmpIsActive,_tmpUpdatedAt,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every run. The statement stays open for the next emission.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releasing here returns the long-lived query object once the callable is no longer used.
        _statement.release();
      }
    });
  }

  // One-shot read of every rule. There is no ORDER BY, so rows come back in whatever order SQLite
  // yields them.
  @Override
  public Object getAll(final Continuation<? super List<DiscountRule>> $completion) {
    final String _sql = "SELECT * FROM discount_rules";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal lets cancelling the calling coroutine also cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiscountRule>>() {
      @Override
      @NonNull
      public List<DiscountRule> call() throws Exception {
        // Runs the prepared SELECT and yields a cursor over every row of the table.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup by name, as in observeAll, so each row is mapped independently of the
          // SELECT * column order.
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfAppliesTo = CursorUtil.getColumnIndexOrThrow(_cursor, "applies_to");
          final int _cursorIndexOfRequireTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "require_tag_id");
          final int _cursorIndexOfMinSpend = CursorUtil.getColumnIndexOrThrow(_cursor, "min_spend");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_at");
          final int _cursorIndexOfEndsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_at");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final List<DiscountRule> _result = new ArrayList<DiscountRule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiscountRule _item;
            final String _tmpRuleId;
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDiscountType;
            _tmpDiscountType = _cursor.getString(_cursorIndexOfDiscountType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpAppliesTo;
            _tmpAppliesTo = _cursor.getString(_cursorIndexOfAppliesTo);
            final String _tmpRequireTagId;
            // Optional columns get the same null handling as the other readers.
            if (_cursor.isNull(_cursorIndexOfRequireTagId)) {
              _tmpRequireTagId = null;
            } else {
              _tmpRequireTagId = _cursor.getString(_cursorIndexOfRequireTagId);
            }
            final Double _tmpMinSpend;
            if (_cursor.isNull(_cursorIndexOfMinSpend)) {
              _tmpMinSpend = null;
            } else {
              _tmpMinSpend = _cursor.getDouble(_cursorIndexOfMinSpend);
            }
            final Long _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getLong(_cursorIndexOfStartsAt);
            }
            final Long _tmpEndsAt;
            if (_cursor.isNull(_cursorIndexOfEndsAt)) {
              _tmpEndsAt = null;
            } else {
              _tmpEndsAt = _cursor.getLong(_cursorIndexOfEndsAt);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Same non-zero-is-true mapping of is_active.
            _tmpIsActive = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new DiscountRule(_tmpRuleId,_tmpName,_tmpDiscountType,_tmpValue,_tmpAppliesTo,_tmpRequireTagId,_tmpMinSpend,_tmpStartsAt,_tmpEndsAt,_tmpIsActive,_tmpUpdatedAt,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Unlike observeAll, the query object is used only once, so it is released together with
          // the cursor.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads only rows whose is_active column is exactly 1, sorted by name. The writers here only
  // ever store 0 or 1 in that column.
  @Override
  public Object getAllActive(final Continuation<? super List<DiscountRule>> $completion) {
    final String _sql = "SELECT * FROM discount_rules WHERE is_active = 1 ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels this query through the signal.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiscountRule>>() {
      @Override
      @NonNull
      public List<DiscountRule> call() throws Exception {
        // Runs the filtered query. If no rule is active, the loop below never runs and an empty
        // list is returned.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfAppliesTo = CursorUtil.getColumnIndexOrThrow(_cursor, "applies_to");
          final int _cursorIndexOfRequireTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "require_tag_id");
          final int _cursorIndexOfMinSpend = CursorUtil.getColumnIndexOrThrow(_cursor, "min_spend");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_at");
          final int _cursorIndexOfEndsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_at");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final List<DiscountRule> _result = new ArrayList<DiscountRule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiscountRule _item;
            final String _tmpRuleId;
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDiscountType;
            _tmpDiscountType = _cursor.getString(_cursorIndexOfDiscountType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpAppliesTo;
            _tmpAppliesTo = _cursor.getString(_cursorIndexOfAppliesTo);
            final String _tmpRequireTagId;
            // Same row mapping as getAll. Only the WHERE filter and the ordering differ.
            if (_cursor.isNull(_cursorIndexOfRequireTagId)) {
              _tmpRequireTagId = null;
            } else {
              _tmpRequireTagId = _cursor.getString(_cursorIndexOfRequireTagId);
            }
            final Double _tmpMinSpend;
            if (_cursor.isNull(_cursorIndexOfMinSpend)) {
              _tmpMinSpend = null;
            } else {
              _tmpMinSpend = _cursor.getDouble(_cursorIndexOfMinSpend);
            }
            final Long _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getLong(_cursorIndexOfStartsAt);
            }
            final Long _tmpEndsAt;
            if (_cursor.isNull(_cursorIndexOfEndsAt)) {
              _tmpEndsAt = null;
            } else {
              _tmpEndsAt = _cursor.getLong(_cursorIndexOfEndsAt);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            // Every row that passes the filter maps to true here, because its stored value is 1.
            _tmpIsActive = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new DiscountRule(_tmpRuleId,_tmpName,_tmpDiscountType,_tmpValue,_tmpAppliesTo,_tmpRequireTagId,_tmpMinSpend,_tmpStartsAt,_tmpEndsAt,_tmpIsActive,_tmpUpdatedAt,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed and the query object released on every path, including when a
          // column lookup throws.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one rule by id and completes with null when no row matches.
  @Override
  public Object getById(final String ruleId, final Continuation<? super DiscountRule> $completion) {
    // LIMIT 1 stops SQLite after the first match, so at most one row is read.
    final String _sql = "SELECT * FROM discount_rules WHERE rule_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound to the query's only placeholder before the query is handed to the coroutine
    // runner.
    _statement.bindString(_argIndex, ruleId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DiscountRule>() {
      @Override
      @Nullable
      public DiscountRule call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfAppliesTo = CursorUtil.getColumnIndexOrThrow(_cursor, "applies_to");
          final int _cursorIndexOfRequireTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "require_tag_id");
          final int _cursorIndexOfMinSpend = CursorUtil.getColumnIndexOrThrow(_cursor, "min_spend");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_at");
          final int _cursorIndexOfEndsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_at");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final DiscountRule _result;
          // moveToFirst returns false on an empty cursor, which leads to the null branch below.
          if (_cursor.moveToFirst()) {
            final String _tmpRuleId;
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDiscountType;
            _tmpDiscountType = _cursor.getString(_cursorIndexOfDiscountType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpAppliesTo;
            _tmpAppliesTo = _cursor.getString(_cursorIndexOfAppliesTo);
            final String _tmpRequireTagId;
            // The optional columns are read with the same null handling as the list readers.
            if (_cursor.isNull(_cursorIndexOfRequireTagId)) {
              _tmpRequireTagId = null;
            } else {
              _tmpRequireTagId = _cursor.getString(_cursorIndexOfRequireTagId);
            }
            final Double _tmpMinSpend;
            if (_cursor.isNull(_cursorIndexOfMinSpend)) {
              _tmpMinSpend = null;
            } else {
              _tmpMinSpend = _cursor.getDouble(_cursorIndexOfMinSpend);
            }
            final Long _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getLong(_cursorIndexOfStartsAt);
            }
            final Long _tmpEndsAt;
            if (_cursor.isNull(_cursorIndexOfEndsAt)) {
              _tmpEndsAt = null;
            } else {
              _tmpEndsAt = _cursor.getLong(_cursorIndexOfEndsAt);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpSyncedToCloud;
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _result = new DiscountRule(_tmpRuleId,_tmpName,_tmpDiscountType,_tmpValue,_tmpAppliesTo,_tmpRequireTagId,_tmpMinSpend,_tmpStartsAt,_tmpEndsAt,_tmpIsActive,_tmpUpdatedAt,_tmpSyncedToCloud);
          } else {
            // No row matched the id, so the caller receives null instead of an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the single lookup, the same way as the other one-shot readers.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns rules whose synced_to_cloud is exactly 0, with no ordering. markSynced removes a rule
  // from this result by setting the flag to 1.
  @Override
  public Object getUnsynced(final Continuation<? super List<DiscountRule>> $completion) {
    final String _sql = "SELECT * FROM discount_rules WHERE synced_to_cloud = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The signal allows the read to be cancelled along with the calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<DiscountRule>>() {
      @Override
      @NonNull
      public List<DiscountRule> call() throws Exception {
        // Runs the filtered query over the rules still flagged with 0.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "rule_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDiscountType = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_type");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfAppliesTo = CursorUtil.getColumnIndexOrThrow(_cursor, "applies_to");
          final int _cursorIndexOfRequireTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "require_tag_id");
          final int _cursorIndexOfMinSpend = CursorUtil.getColumnIndexOrThrow(_cursor, "min_spend");
          final int _cursorIndexOfStartsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "starts_at");
          final int _cursorIndexOfEndsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "ends_at");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfSyncedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "synced_to_cloud");
          final List<DiscountRule> _result = new ArrayList<DiscountRule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiscountRule _item;
            final String _tmpRuleId;
            _tmpRuleId = _cursor.getString(_cursorIndexOfRuleId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpDiscountType;
            _tmpDiscountType = _cursor.getString(_cursorIndexOfDiscountType);
            final double _tmpValue;
            _tmpValue = _cursor.getDouble(_cursorIndexOfValue);
            final String _tmpAppliesTo;
            _tmpAppliesTo = _cursor.getString(_cursorIndexOfAppliesTo);
            final String _tmpRequireTagId;
            // Same optional-column handling as the other readers.
            if (_cursor.isNull(_cursorIndexOfRequireTagId)) {
              _tmpRequireTagId = null;
            } else {
              _tmpRequireTagId = _cursor.getString(_cursorIndexOfRequireTagId);
            }
            final Double _tmpMinSpend;
            if (_cursor.isNull(_cursorIndexOfMinSpend)) {
              _tmpMinSpend = null;
            } else {
              _tmpMinSpend = _cursor.getDouble(_cursorIndexOfMinSpend);
            }
            final Long _tmpStartsAt;
            if (_cursor.isNull(_cursorIndexOfStartsAt)) {
              _tmpStartsAt = null;
            } else {
              _tmpStartsAt = _cursor.getLong(_cursorIndexOfStartsAt);
            }
            final Long _tmpEndsAt;
            if (_cursor.isNull(_cursorIndexOfEndsAt)) {
              _tmpEndsAt = null;
            } else {
              _tmpEndsAt = _cursor.getLong(_cursorIndexOfEndsAt);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = _tmp != 0;
            final long _tmpUpdatedAt;
            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            final int _tmpSyncedToCloud;
            // The flag is read back as a raw integer and is always 0 for rows in this result.
            _tmpSyncedToCloud = _cursor.getInt(_cursorIndexOfSyncedToCloud);
            _item = new DiscountRule(_tmpRuleId,_tmpName,_tmpDiscountType,_tmpValue,_tmpAppliesTo,_tmpRequireTagId,_tmpMinSpend,_tmpStartsAt,_tmpEndsAt,_tmpIsActive,_tmpUpdatedAt,_tmpSyncedToCloud);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed and the query object released, as in the other one-shot reads.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that no type converter classes are needed, since every column maps to a String, a
  // primitive or a boxed primitive.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
