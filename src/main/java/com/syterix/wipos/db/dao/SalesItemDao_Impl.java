/*
 * Stores and queries sale line items in the sales_items table of a Room database, and computes
 * per-invoice and per-product sales figures from them. The constructor builds five reusable
 * statement helpers that share one RoomDatabase: an insert adapter and an update adapter that map
 * every SalesItem field to a column, and three fixed UPDATE/DELETE statements for refunds and
 * invoice cleanup. Each write runs through CoroutinesRoom.execute inside a database transaction.
 * Each one-shot read binds its arguments up front, runs with a cancellation signal and releases
 * its pooled query once the cursor is read. Reports join sales_master so they count only completed
 * sales in a timestamp range, and a package_group_id check separates package lines from individual
 * lines, while the one Flow method re-runs its query whenever sales_items changes.
 */
package com.syterix.wipos.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syterix.wipos.db.entities.SalesItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

/**
 * Implements SalesItemDao against one RoomDatabase. Every method either wraps a write in a
 * transaction or maps cursor rows into entity or summary objects, so the SQL strings, bind indices
 * and column reads below must stay in step with the sales_items schema and with each other.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SalesItemDao_Impl implements SalesItemDao {
  // Database shared by all adapters and statements below; each call goes through it for
  // transactions, queries and the invalidation tracking that drives the Flow query.
  private final RoomDatabase __db;

  // Holds the compiled INSERT and rebinds it for each entity; insertItem and insertItems both go
  // through it.
  private final EntityInsertionAdapter<SalesItem> __insertionAdapterOfSalesItem;

  // Full-row update keyed by item_id, used only by updateItem.
  private final EntityDeletionOrUpdateAdapter<SalesItem> __updateAdapterOfSalesItem;

  // Compiled statement reused across calls for marking one line refunded; each acquire must be
  // paired with a release so the next caller can take it again.
  private final SharedSQLiteStatement __preparedStmtOfMarkItemRefunded;

  // Reusable statement that refunds every line of one invoice, paired acquire and release in
  // markAllItemsRefunded.
  private final SharedSQLiteStatement __preparedStmtOfMarkAllItemsRefunded;

  // Reusable statement that deletes every line of one invoice, paired acquire and release in
  // deleteItemsByInvoice.
  private final SharedSQLiteStatement __preparedStmtOfDeleteItemsByInvoice;

  // No SQL runs here; each helper only holds its query text until first used, and all of them are
  // bound to the same database instance.
  public SalesItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSalesItem = new EntityInsertionAdapter<SalesItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR ABORT makes a constraint clash throw and undo this statement. nullif(?, 0)
        // turns an item_id of 0 into NULL, so an unsaved entity with id 0 leaves its key to the
        // database, while any other id is inserted as given.
        return "INSERT OR ABORT INTO `sales_items` (`item_id`,`invoice_id`,`barcode`,`product_name_snapshot`,`quantity_sold`,`variant_qty`,`unit_cost`,`unit_price`,`line_discount`,`line_discount_desc`,`line_total`,`additional_charge_names_snapshot`,`additional_charge_total`,`is_refunded`,`refunded_qty`,`created_at`,`package_group_id`,`package_label`,`employee_id`,`discount_rule_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds in the exact column order of the INSERT text: positions 1 to 20 run from item_id to
      // discount_rule_id, so adding or moving a column means changing the query text and this
      // method together.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SalesItem entity) {
        statement.bindLong(1, entity.getItemId());
        statement.bindLong(2, entity.getInvoiceId());
        // Barcode, name snapshot, discount description and charge-name snapshot are bound with
        // bindString and no null check, so these four fields must be non-null when an entity is
        // written.
        statement.bindString(3, entity.getBarcode());
        statement.bindString(4, entity.getProductNameSnapshot());
        // Quantities and money amounts are all bound as doubles, so fractional quantities such as
        // 0.5 units keep their fraction.
        statement.bindDouble(5, entity.getQuantitySold());
        statement.bindDouble(6, entity.getVariantQty());
        statement.bindDouble(7, entity.getUnitCost());
        statement.bindDouble(8, entity.getUnitPrice());
        statement.bindDouble(9, entity.getLineDiscount());
        statement.bindString(10, entity.getLineDiscountDesc());
        statement.bindDouble(11, entity.getLineTotal());
        statement.bindString(12, entity.getAdditionalChargeNamesSnapshot());
        statement.bindDouble(13, entity.getAdditionalChargeTotal());
        final int _tmp;
        // SQLite has no boolean type, so the refund flag is written as 1 for true and 0 for false;
        // the readers below turn it back into a boolean.
        _tmp = entity.isRefunded() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindDouble(15, entity.getRefundedQty());
        // created_at is bound as a long; getItemsByProduct sorts on this column.
        statement.bindLong(16, entity.getCreatedAt());
        // The last four columns are nullable: a null field binds SQL NULL in place of a string,
        // and the readers restore null with isNull checks.
        if (entity.getPackageGroupId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPackageGroupId());
        }
        if (entity.getPackageLabel() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPackageLabel());
        }
        if (entity.getEmployeeId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getEmployeeId());
        }
        if (entity.getDiscountRuleId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDiscountRuleId());
        }
      }
    };
    this.__updateAdapterOfSalesItem = new EntityDeletionOrUpdateAdapter<SalesItem>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT rewrites every column of the row whose item_id matches; if no row
        // matches, nothing changes and no error is raised.
        return "UPDATE OR ABORT `sales_items` SET `item_id` = ?,`invoice_id` = ?,`barcode` = ?,`product_name_snapshot` = ?,`quantity_sold` = ?,`variant_qty` = ?,`unit_cost` = ?,`unit_price` = ?,`line_discount` = ?,`line_discount_desc` = ?,`line_total` = ?,`additional_charge_names_snapshot` = ?,`additional_charge_total` = ?,`is_refunded` = ?,`refunded_qty` = ?,`created_at` = ?,`package_group_id` = ?,`package_label` = ?,`employee_id` = ?,`discount_rule_id` = ? WHERE `item_id` = ?";
      }

      // Same binding order as the insert for positions 1 to 20, plus the key once more at position
      // 21 for the WHERE clause.
      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SalesItem entity) {
        statement.bindLong(1, entity.getItemId());
        statement.bindLong(2, entity.getInvoiceId());
        statement.bindString(3, entity.getBarcode());
        statement.bindString(4, entity.getProductNameSnapshot());
        statement.bindDouble(5, entity.getQuantitySold());
        statement.bindDouble(6, entity.getVariantQty());
        statement.bindDouble(7, entity.getUnitCost());
        statement.bindDouble(8, entity.getUnitPrice());
        statement.bindDouble(9, entity.getLineDiscount());
        statement.bindString(10, entity.getLineDiscountDesc());
        statement.bindDouble(11, entity.getLineTotal());
        statement.bindString(12, entity.getAdditionalChargeNamesSnapshot());
        statement.bindDouble(13, entity.getAdditionalChargeTotal());
        final int _tmp;
        _tmp = entity.isRefunded() ? 1 : 0;
        statement.bindLong(14, _tmp);
        statement.bindDouble(15, entity.getRefundedQty());
        statement.bindLong(16, entity.getCreatedAt());
        if (entity.getPackageGroupId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getPackageGroupId());
        }
        if (entity.getPackageLabel() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getPackageLabel());
        }
        if (entity.getEmployeeId() == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.getEmployeeId());
        }
        if (entity.getDiscountRuleId() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getDiscountRuleId());
        }
        // Position 21 fills the WHERE item_id placeholder; the SET item_id at position 1 carries
        // the same value, so the key itself never changes through this update.
        statement.bindLong(21, entity.getItemId());
      }
    };
    this.__preparedStmtOfMarkItemRefunded = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets the flag and stores the caller's refunded quantity, the first placeholder, for the
        // one line named by the second placeholder; this order dictates the bind indices in
        // markItemRefunded.
        final String _query = "\n"
                + "        UPDATE sales_items\n"
                + "        SET is_refunded  = 1,\n"
                + "            refunded_qty = ?\n"
                + "        WHERE item_id = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfMarkAllItemsRefunded = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks every line of one invoice refunded and copies each row's own quantity_sold into
        // refunded_qty, so each line becomes fully refunded; for lines sold as 2 and 3.5 units the
        // stored refunded quantities become 2 and 3.5.
        final String _query = "\n"
                + "        UPDATE sales_items\n"
                + "        SET is_refunded  = 1,\n"
                + "            refunded_qty = quantity_sold\n"
                + "        WHERE invoice_id = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemsByInvoice = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes all lines of one invoice in a single statement; an invoice with no lines simply
        // deletes nothing.
        final String _query = "DELETE FROM sales_items WHERE invoice_id = ?";
        return _query;
      }
    };
  }

  // Inserts one line in its own transaction and yields the row id reported by insertAndReturnId.
  // The Object return follows the Kotlin suspend convention, carrying either the result or a
  // marker that the result will arrive through $completion.
  @Override
  public Object insertItem(final SalesItem item, final Continuation<? super Long> $completion) {
    // The true argument tells CoroutinesRoom this callable is a write to be run inside a
    // transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The transaction is opened inside the callable, so the insert and its commit happen on
        // the thread that runs the callable.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfSalesItem.insertAndReturnId(item);
          // Marking success before endTransaction is what commits; if the insert throws, this line
          // is skipped and endTransaction rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts the whole list in one transaction, so a conflict on any item throws and undoes every
  // row of the call; an empty list commits nothing.
  @Override
  public Object insertItems(final List<SalesItem> items,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter binds and executes its one compiled insert once per list element, in list
          // order.
          __insertionAdapterOfSalesItem.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Updates a stored line by its item_id; the count of changed rows from handle is not returned,
  // so callers cannot tell from this call whether a row matched.
  @Override
  public Object updateItem(final SalesItem item, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity into the compiled UPDATE and executes it once.
          __updateAdapterOfSalesItem.handle(item);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Records a refund on one line by setting the flag and the given quantity; refundedQty is stored
  // exactly as passed, with no comparison against quantity_sold in this method.
  @Override
  public Object markItemRefunded(final long itemId, final double refundedQty,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and returned in the outer finally,
        // so it goes back for reuse even when the update or the transaction fails.
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkItemRefunded.acquire();
        int _argIndex = 1;
        // Index 1 is refunded_qty and index 2 is item_id, matching the placeholder order in the
        // statement text.
        _stmt.bindDouble(_argIndex, refundedQty);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, itemId);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of changed rows, which is not used; an itemId
            // that matches no row changes nothing and returns normally.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkItemRefunded.release(_stmt);
        }
      }
    }, $completion);
  }

  // Refunds every line of one invoice at once; only sales_items rows are changed, sales_master is
  // not touched.
  @Override
  public Object markAllItemsRefunded(final long invoiceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllItemsRefunded.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, invoiceId);
        try {
          __db.beginTransaction();
          try {
            // All rows of the invoice change in one statement within one transaction, so they are
            // refunded together or not at all.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfMarkAllItemsRefunded.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes every line belonging to one invoice, using the shared statement with the same acquire,
  // transaction and release pattern as the refund methods.
  @Override
  public Object deleteItemsByInvoice(final long invoiceId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemsByInvoice.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, invoiceId);
        try {
          __db.beginTransaction();
          try {
            // Running the delete inside a transaction means a failure leaves every line of the
            // invoice in place.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteItemsByInvoice.release(_stmt);
        }
      }
    }, $completion);
  }

  // Counts the lines stored for one invoice. Read methods bind their arguments before execute and
  // pass false because no transaction is needed, and the cancellation signal lets a cancelled
  // coroutine abort the running query.
  @Override
  public Object getItemCountByInvoice(final long invoiceId,
      final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM sales_items WHERE invoice_id = ?";
    // acquire takes a query object sized for one argument from Room's shared pool; it must be
    // released exactly once, which the finally block inside the callable does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, invoiceId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) always yields one row, so the 0 fallback only covers a cursor that returns no
          // row at all.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released whatever happens, so each call's
          // query object serves exactly one execution.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Counts lines for many invoices in one query rather than one per invoice. Only invoices with at
  // least one line produce a row: for ids [5, 7] where 5 has three lines and 7 has none, the
  // result is the single entry (5, 3), so callers must treat a missing id as zero.
  @Override
  public Object getItemCountsBatch(final List<Long> invoiceIds,
      final Continuation<? super List<InvoiceItemCount>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT invoice_id AS invoiceId, COUNT(*) AS itemCount");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM sales_items");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE invoice_id IN (");
    // One placeholder is appended per id, so the argument count equals the list size; a duplicate
    // id matches the same rows and still yields one group.
    final int _inputSize = invoiceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY invoice_id");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    // The text holds n placeholders inside IN ( ), so it is built fresh on each call because n
    // varies with the list.
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds ids at positions 1 to n in list order, the same order in which the placeholders were
    // written.
    for (long _item : invoiceIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InvoiceItemCount>>() {
      @Override
      @NonNull
      public List<InvoiceItemCount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are read by position, invoice id at 0 and count at 1, so the SELECT column
          // order must not change; rows come in whatever order GROUP BY yields because the query
          // has no ORDER BY.
          final List<InvoiceItemCount> _result = new ArrayList<InvoiceItemCount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InvoiceItemCount _item_1;
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(0);
            final int _tmpItemCount;
            _tmpItemCount = _cursor.getInt(1);
            _item_1 = new InvoiceItemCount(_tmpInvoiceId,_tmpItemCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Sums line discounts per invoice for a list of ids. HAVING drops invoices whose total is zero
  // or below, and ids with no lines never form a group: with invoice 9 holding discounts 1.5 and 0
  // and invoice 10 holding only 0, the result is just (9, 1.5).
  @Override
  public Object getLineDiscountsBatch(final List<Long> invoiceIds,
      final Continuation<? super List<InvoiceLineDiscount>> $completion) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("\n");
    _stringBuilder.append("        SELECT invoice_id AS invoiceId, SUM(line_discount) AS totalLineDiscount");
    _stringBuilder.append("\n");
    _stringBuilder.append("        FROM sales_items");
    _stringBuilder.append("\n");
    _stringBuilder.append("        WHERE invoice_id IN (");
    final int _inputSize = invoiceIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("\n");
    _stringBuilder.append("        GROUP BY invoice_id");
    _stringBuilder.append("\n");
    // A sum that comes out NULL also fails this test, so such an invoice is left out as well.
    _stringBuilder.append("        HAVING SUM(line_discount) > 0");
    _stringBuilder.append("\n");
    _stringBuilder.append("    ");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Ids are bound at positions 1 to n in list order, matching the placeholders appended above.
    int _argIndex = 1;
    for (long _item : invoiceIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<InvoiceLineDiscount>>() {
      @Override
      @NonNull
      public List<InvoiceLineDiscount> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<InvoiceLineDiscount> _result = new ArrayList<InvoiceLineDiscount>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InvoiceLineDiscount _item_1;
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(0);
            final double _tmpTotalLineDiscount;
            // The summed discount is read by position as a double from column 1; the invoice id is
            // at column 0.
            _tmpTotalLineDiscount = _cursor.getDouble(1);
            _item_1 = new InvoiceLineDiscount(_tmpInvoiceId,_tmpTotalLineDiscount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Loads every line of one invoice in ascending item_id order and maps each row to a full
  // SalesItem.
  @Override
  public Object getItemsByInvoice(final long invoiceId,
      final Continuation<? super List<SalesItem>> $completion) {
    final String _sql = "SELECT * FROM sales_items WHERE invoice_id = ? ORDER BY item_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // invoiceId fills the single placeholder as a long, the same type used when writing
    // invoice_id.
    _statement.bindLong(_argIndex, invoiceId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SalesItem>>() {
      @Override
      @NonNull
      public List<SalesItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name because SELECT * follows the table's own column
          // order; a column missing from the result makes getColumnIndexOrThrow throw, so a wrong
          // field is never read by position.
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfProductNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name_snapshot");
          final int _cursorIndexOfQuantitySold = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity_sold");
          final int _cursorIndexOfVariantQty = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_qty");
          final int _cursorIndexOfUnitCost = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_cost");
          final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
          final int _cursorIndexOfLineDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount");
          final int _cursorIndexOfLineDiscountDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount_desc");
          final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "line_total");
          final int _cursorIndexOfAdditionalChargeNamesSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_names_snapshot");
          final int _cursorIndexOfAdditionalChargeTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_total");
          final int _cursorIndexOfIsRefunded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_refunded");
          final int _cursorIndexOfRefundedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_qty");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfPackageGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_group_id");
          final int _cursorIndexOfPackageLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "package_label");
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
          final int _cursorIndexOfDiscountRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rule_id");
          // Sizing the list to the cursor's row count avoids regrowth while rows are copied.
          final List<SalesItem> _result = new ArrayList<SalesItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesItem _item;
            final long _tmpItemId;
            // item_id and invoice_id are read as longs to match the bindLong calls used when
            // writing them.
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            final String _tmpBarcode;
            _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            final String _tmpProductNameSnapshot;
            _tmpProductNameSnapshot = _cursor.getString(_cursorIndexOfProductNameSnapshot);
            final double _tmpQuantitySold;
            _tmpQuantitySold = _cursor.getDouble(_cursorIndexOfQuantitySold);
            final double _tmpVariantQty;
            _tmpVariantQty = _cursor.getDouble(_cursorIndexOfVariantQty);
            final double _tmpUnitCost;
            _tmpUnitCost = _cursor.getDouble(_cursorIndexOfUnitCost);
            final double _tmpUnitPrice;
            _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
            final double _tmpLineDiscount;
            _tmpLineDiscount = _cursor.getDouble(_cursorIndexOfLineDiscount);
            final String _tmpLineDiscountDesc;
            _tmpLineDiscountDesc = _cursor.getString(_cursorIndexOfLineDiscountDesc);
            final double _tmpLineTotal;
            _tmpLineTotal = _cursor.getDouble(_cursorIndexOfLineTotal);
            final String _tmpAdditionalChargeNamesSnapshot;
            _tmpAdditionalChargeNamesSnapshot = _cursor.getString(_cursorIndexOfAdditionalChargeNamesSnapshot);
            final double _tmpAdditionalChargeTotal;
            _tmpAdditionalChargeTotal = _cursor.getDouble(_cursorIndexOfAdditionalChargeTotal);
            final boolean _tmpIsRefunded;
            final int _tmp;
            // Any nonzero stored value counts as refunded, not only 1.
            _tmp = _cursor.getInt(_cursorIndexOfIsRefunded);
            _tmpIsRefunded = _tmp != 0;
            final double _tmpRefundedQty;
            _tmpRefundedQty = _cursor.getDouble(_cursorIndexOfRefundedQty);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpPackageGroupId;
            // Only the four nullable columns are checked with isNull; the other string columns are
            // read directly with getString.
            if (_cursor.isNull(_cursorIndexOfPackageGroupId)) {
              _tmpPackageGroupId = null;
            } else {
              _tmpPackageGroupId = _cursor.getString(_cursorIndexOfPackageGroupId);
            }
            final String _tmpPackageLabel;
            if (_cursor.isNull(_cursorIndexOfPackageLabel)) {
              _tmpPackageLabel = null;
            } else {
              _tmpPackageLabel = _cursor.getString(_cursorIndexOfPackageLabel);
            }
            final String _tmpEmployeeId;
            if (_cursor.isNull(_cursorIndexOfEmployeeId)) {
              _tmpEmployeeId = null;
            } else {
              _tmpEmployeeId = _cursor.getString(_cursorIndexOfEmployeeId);
            }
            final String _tmpDiscountRuleId;
            if (_cursor.isNull(_cursorIndexOfDiscountRuleId)) {
              _tmpDiscountRuleId = null;
            } else {
              _tmpDiscountRuleId = _cursor.getString(_cursorIndexOfDiscountRuleId);
            }
            // Arguments are passed by position in SalesItem's constructor order, so a new field
            // must be added here, in the two other row mappers of this class and in both bind
            // methods.
            _item = new SalesItem(_tmpItemId,_tmpInvoiceId,_tmpBarcode,_tmpProductNameSnapshot,_tmpQuantitySold,_tmpVariantQty,_tmpUnitCost,_tmpUnitPrice,_tmpLineDiscount,_tmpLineDiscountDesc,_tmpLineTotal,_tmpAdditionalChargeNamesSnapshot,_tmpAdditionalChargeTotal,_tmpIsRefunded,_tmpRefundedQty,_tmpCreatedAt,_tmpPackageGroupId,_tmpPackageLabel,_tmpEmployeeId,_tmpDiscountRuleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow that runs the same query as getItemsByInvoice and runs it again each time Room
  // sees the sales_items table invalidated; changes to other tables do not produce a new list.
  @Override
  public Flow<List<SalesItem>> observeItemsByInvoice(final long invoiceId) {
    final String _sql = "SELECT * FROM sales_items WHERE invoice_id = ? ORDER BY item_id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, invoiceId);
    // The table-name array is what the invalidation tracker watches for this Flow, and false means
    // each run is a plain read without a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"sales_items"}, new Callable<List<SalesItem>>() {
      @Override
      @NonNull
      public List<SalesItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfProductNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name_snapshot");
          final int _cursorIndexOfQuantitySold = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity_sold");
          final int _cursorIndexOfVariantQty = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_qty");
          final int _cursorIndexOfUnitCost = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_cost");
          final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
          final int _cursorIndexOfLineDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount");
          final int _cursorIndexOfLineDiscountDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount_desc");
          final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "line_total");
          final int _cursorIndexOfAdditionalChargeNamesSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_names_snapshot");
          final int _cursorIndexOfAdditionalChargeTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_total");
          final int _cursorIndexOfIsRefunded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_refunded");
          final int _cursorIndexOfRefundedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_qty");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfPackageGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_group_id");
          final int _cursorIndexOfPackageLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "package_label");
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
          final int _cursorIndexOfDiscountRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rule_id");
          final List<SalesItem> _result = new ArrayList<SalesItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesItem _item;
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            final String _tmpBarcode;
            _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            final String _tmpProductNameSnapshot;
            _tmpProductNameSnapshot = _cursor.getString(_cursorIndexOfProductNameSnapshot);
            final double _tmpQuantitySold;
            _tmpQuantitySold = _cursor.getDouble(_cursorIndexOfQuantitySold);
            final double _tmpVariantQty;
            _tmpVariantQty = _cursor.getDouble(_cursorIndexOfVariantQty);
            final double _tmpUnitCost;
            _tmpUnitCost = _cursor.getDouble(_cursorIndexOfUnitCost);
            final double _tmpUnitPrice;
            _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
            final double _tmpLineDiscount;
            _tmpLineDiscount = _cursor.getDouble(_cursorIndexOfLineDiscount);
            final String _tmpLineDiscountDesc;
            _tmpLineDiscountDesc = _cursor.getString(_cursorIndexOfLineDiscountDesc);
            final double _tmpLineTotal;
            _tmpLineTotal = _cursor.getDouble(_cursorIndexOfLineTotal);
            final String _tmpAdditionalChargeNamesSnapshot;
            _tmpAdditionalChargeNamesSnapshot = _cursor.getString(_cursorIndexOfAdditionalChargeNamesSnapshot);
            final double _tmpAdditionalChargeTotal;
            _tmpAdditionalChargeTotal = _cursor.getDouble(_cursorIndexOfAdditionalChargeTotal);
            final boolean _tmpIsRefunded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRefunded);
            _tmpIsRefunded = _tmp != 0;
            final double _tmpRefundedQty;
            _tmpRefundedQty = _cursor.getDouble(_cursorIndexOfRefundedQty);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpPackageGroupId;
            if (_cursor.isNull(_cursorIndexOfPackageGroupId)) {
              _tmpPackageGroupId = null;
            } else {
              _tmpPackageGroupId = _cursor.getString(_cursorIndexOfPackageGroupId);
            }
            final String _tmpPackageLabel;
            if (_cursor.isNull(_cursorIndexOfPackageLabel)) {
              _tmpPackageLabel = null;
            } else {
              _tmpPackageLabel = _cursor.getString(_cursorIndexOfPackageLabel);
            }
            final String _tmpEmployeeId;
            if (_cursor.isNull(_cursorIndexOfEmployeeId)) {
              _tmpEmployeeId = null;
            } else {
              _tmpEmployeeId = _cursor.getString(_cursorIndexOfEmployeeId);
            }
            final String _tmpDiscountRuleId;
            if (_cursor.isNull(_cursorIndexOfDiscountRuleId)) {
              _tmpDiscountRuleId = null;
            } else {
              _tmpDiscountRuleId = _cursor.getString(_cursorIndexOfDiscountRuleId);
            }
            _item = new SalesItem(_tmpItemId,_tmpInvoiceId,_tmpBarcode,_tmpProductNameSnapshot,_tmpQuantitySold,_tmpVariantQty,_tmpUnitCost,_tmpUnitPrice,_tmpLineDiscount,_tmpLineDiscountDesc,_tmpLineTotal,_tmpAdditionalChargeNamesSnapshot,_tmpAdditionalChargeTotal,_tmpIsRefunded,_tmpRefundedQty,_tmpCreatedAt,_tmpPackageGroupId,_tmpPackageLabel,_tmpEmployeeId,_tmpDiscountRuleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the query runs again on every emission and
          // must stay bound to invoiceId between runs.
          _cursor.close();
        }
      }

      // The bound query is returned to the pool only when this callable is finalized, after the
      // Flow and its callable are no longer referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Lists every sold line for one barcode, newest first by created_at, across all invoices
  // regardless of their status or refund flag, since no other table is joined and no refund filter
  // is applied.
  @Override
  public Object getItemsByProduct(final String barcode,
      final Continuation<? super List<SalesItem>> $completion) {
    final String _sql = "\n"
            + "        SELECT * FROM sales_items\n"
            + "        WHERE barcode = ?\n"
            + "        ORDER BY created_at DESC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bindString is used with no null check, so barcode must be non-null.
    _statement.bindString(_argIndex, barcode);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SalesItem>>() {
      @Override
      @NonNull
      public List<SalesItem> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfInvoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "invoice_id");
          final int _cursorIndexOfBarcode = CursorUtil.getColumnIndexOrThrow(_cursor, "barcode");
          final int _cursorIndexOfProductNameSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "product_name_snapshot");
          final int _cursorIndexOfQuantitySold = CursorUtil.getColumnIndexOrThrow(_cursor, "quantity_sold");
          final int _cursorIndexOfVariantQty = CursorUtil.getColumnIndexOrThrow(_cursor, "variant_qty");
          final int _cursorIndexOfUnitCost = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_cost");
          final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
          final int _cursorIndexOfLineDiscount = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount");
          final int _cursorIndexOfLineDiscountDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "line_discount_desc");
          final int _cursorIndexOfLineTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "line_total");
          final int _cursorIndexOfAdditionalChargeNamesSnapshot = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_names_snapshot");
          final int _cursorIndexOfAdditionalChargeTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_charge_total");
          final int _cursorIndexOfIsRefunded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_refunded");
          final int _cursorIndexOfRefundedQty = CursorUtil.getColumnIndexOrThrow(_cursor, "refunded_qty");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
          final int _cursorIndexOfPackageGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "package_group_id");
          final int _cursorIndexOfPackageLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "package_label");
          final int _cursorIndexOfEmployeeId = CursorUtil.getColumnIndexOrThrow(_cursor, "employee_id");
          final int _cursorIndexOfDiscountRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "discount_rule_id");
          final List<SalesItem> _result = new ArrayList<SalesItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SalesItem _item;
            final long _tmpItemId;
            _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
            final long _tmpInvoiceId;
            _tmpInvoiceId = _cursor.getLong(_cursorIndexOfInvoiceId);
            final String _tmpBarcode;
            _tmpBarcode = _cursor.getString(_cursorIndexOfBarcode);
            final String _tmpProductNameSnapshot;
            _tmpProductNameSnapshot = _cursor.getString(_cursorIndexOfProductNameSnapshot);
            final double _tmpQuantitySold;
            _tmpQuantitySold = _cursor.getDouble(_cursorIndexOfQuantitySold);
            final double _tmpVariantQty;
            _tmpVariantQty = _cursor.getDouble(_cursorIndexOfVariantQty);
            final double _tmpUnitCost;
            _tmpUnitCost = _cursor.getDouble(_cursorIndexOfUnitCost);
            final double _tmpUnitPrice;
            _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
            final double _tmpLineDiscount;
            _tmpLineDiscount = _cursor.getDouble(_cursorIndexOfLineDiscount);
            final String _tmpLineDiscountDesc;
            _tmpLineDiscountDesc = _cursor.getString(_cursorIndexOfLineDiscountDesc);
            final double _tmpLineTotal;
            _tmpLineTotal = _cursor.getDouble(_cursorIndexOfLineTotal);
            final String _tmpAdditionalChargeNamesSnapshot;
            _tmpAdditionalChargeNamesSnapshot = _cursor.getString(_cursorIndexOfAdditionalChargeNamesSnapshot);
            final double _tmpAdditionalChargeTotal;
            _tmpAdditionalChargeTotal = _cursor.getDouble(_cursorIndexOfAdditionalChargeTotal);
            final boolean _tmpIsRefunded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRefunded);
            _tmpIsRefunded = _tmp != 0;
            final double _tmpRefundedQty;
            _tmpRefundedQty = _cursor.getDouble(_cursorIndexOfRefundedQty);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            final String _tmpPackageGroupId;
            if (_cursor.isNull(_cursorIndexOfPackageGroupId)) {
              _tmpPackageGroupId = null;
            } else {
              _tmpPackageGroupId = _cursor.getString(_cursorIndexOfPackageGroupId);
            }
            final String _tmpPackageLabel;
            if (_cursor.isNull(_cursorIndexOfPackageLabel)) {
              _tmpPackageLabel = null;
            } else {
              _tmpPackageLabel = _cursor.getString(_cursorIndexOfPackageLabel);
            }
            final String _tmpEmployeeId;
            if (_cursor.isNull(_cursorIndexOfEmployeeId)) {
              _tmpEmployeeId = null;
            } else {
              _tmpEmployeeId = _cursor.getString(_cursorIndexOfEmployeeId);
            }
            final String _tmpDiscountRuleId;
            if (_cursor.isNull(_cursorIndexOfDiscountRuleId)) {
              _tmpDiscountRuleId = null;
            } else {
              _tmpDiscountRuleId = _cursor.getString(_cursorIndexOfDiscountRuleId);
            }
            _item = new SalesItem(_tmpItemId,_tmpInvoiceId,_tmpBarcode,_tmpProductNameSnapshot,_tmpQuantitySold,_tmpVariantQty,_tmpUnitCost,_tmpUnitPrice,_tmpLineDiscount,_tmpLineDiscountDesc,_tmpLineTotal,_tmpAdditionalChargeNamesSnapshot,_tmpAdditionalChargeTotal,_tmpIsRefunded,_tmpRefundedQty,_tmpCreatedAt,_tmpPackageGroupId,_tmpPackageLabel,_tmpEmployeeId,_tmpDiscountRuleId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Ranks products by total quantity sold in completed sales whose sales_master timestamp lies in
  // [from, to]; BETWEEN includes both ends, so from 1000 and to 2000 keeps sales stamped exactly
  // 1000 or 2000. Lines with a package_group_id are left out, so items sold inside packages do not
  // count toward a product's total.
  @Override
  public Object getTopSellingProducts(final long from, final long to, final int limit,
      final Continuation<? super List<TopSellingProduct>> $completion) {
    final String _sql = "\n"
            + "        SELECT si.barcode,\n"
            + "               si.product_name_snapshot,\n"
            + "               SUM(si.quantity_sold) AS totalQtySold,\n"
            + "               SUM(si.line_total)    AS totalRevenue\n"
            + "        FROM sales_items si\n"
            + "        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id\n"
            + "        WHERE sm.status    = 'COMPLETED'\n"
            + "          AND sm.timestamp BETWEEN ? AND ?\n"
            + "          AND si.package_group_id IS NULL\n"
            + "        GROUP BY si.barcode\n"
            + "        ORDER BY totalQtySold DESC\n"
            + "        LIMIT ?\n"
            + "    ";
    // Three arguments in placeholder order: the range start, the range end and the row limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    _argIndex = 3;
    // limit is widened to a long for binding; SQLite treats a negative LIMIT as no limit,
    // returning every group.
    _statement.bindLong(_argIndex, limit);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TopSellingProduct>>() {
      @Override
      @NonNull
      public List<TopSellingProduct> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<TopSellingProduct> _result = new ArrayList<TopSellingProduct>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TopSellingProduct _item;
            final String _tmpBarcode;
            // The name column is not aggregated, so when one barcode has several name snapshots
            // the value comes from one of that group's rows.
            _tmpBarcode = _cursor.getString(0);
            final String _tmpProductNameSnapshot;
            _tmpProductNameSnapshot = _cursor.getString(1);
            final double _tmpTotalQtySold;
            // Quantity and revenue sums are read by position as doubles from columns 2 and 3.
            _tmpTotalQtySold = _cursor.getDouble(2);
            final double _tmpTotalRevenue;
            _tmpTotalRevenue = _cursor.getDouble(3);
            _item = new TopSellingProduct(_tmpBarcode,_tmpProductNameSnapshot,_tmpTotalQtySold,_tmpTotalRevenue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Builds per-product cost, revenue and discount totals for completed, non-package sales in
  // [from, to], ordered by revenue. totalCost multiplies each line's own unit cost by its quantity
  // before summing, so lines of 2.0 times 3 and 2.5 times 2 give 6 + 5 = 11.
  @Override
  public Object getProductRevenueStats(final long from, final long to,
      final Continuation<? super List<ProductRevenueStat>> $completion) {
    // The LEFT JOIN keeps lines whose barcode has no products row; COALESCE then reports their
    // unit as 'pcs' and their category as an empty string.
    final String _sql = "\n"
            + "        SELECT si.barcode,\n"
            + "               si.product_name_snapshot,\n"
            + "               SUM(si.quantity_sold)                AS totalQtySold,\n"
            + "               SUM(si.unit_cost * si.quantity_sold)  AS totalCost,\n"
            + "               SUM(si.line_total)                   AS totalRevenue,\n"
            + "               SUM(si.line_discount)                AS totalDiscount,\n"
            + "               COALESCE(p.unit, 'pcs')              AS unit,\n"
            + "               COALESCE(p.category, '')             AS category\n"
            + "        FROM sales_items si\n"
            + "        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id\n"
            + "        LEFT JOIN products p ON si.barcode = p.barcode\n"
            + "        WHERE sm.status    = 'COMPLETED'\n"
            + "          AND sm.timestamp BETWEEN ? AND ?\n"
            + "          AND si.package_group_id IS NULL\n"
            + "        GROUP BY si.barcode\n"
            + "        ORDER BY totalRevenue DESC\n"
            + "    ";
    // Two arguments in placeholder order: range start, then range end.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ProductRevenueStat>>() {
      @Override
      @NonNull
      public List<ProductRevenueStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<ProductRevenueStat> _result = new ArrayList<ProductRevenueStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProductRevenueStat _item;
            final String _tmpBarcode;
            _tmpBarcode = _cursor.getString(0);
            final String _tmpProductNameSnapshot;
            _tmpProductNameSnapshot = _cursor.getString(1);
            final double _tmpTotalQtySold;
            _tmpTotalQtySold = _cursor.getDouble(2);
            final double _tmpTotalCost;
            _tmpTotalCost = _cursor.getDouble(3);
            final double _tmpTotalRevenue;
            _tmpTotalRevenue = _cursor.getDouble(4);
            final double _tmpTotalDiscount;
            _tmpTotalDiscount = _cursor.getDouble(5);
            final String _tmpUnit;
            // unit and category are never NULL here because of the COALESCE defaults in the query.
            _tmpUnit = _cursor.getString(6);
            final String _tmpCategory;
            _tmpCategory = _cursor.getString(7);
            _item = new ProductRevenueStat(_tmpBarcode,_tmpProductNameSnapshot,_tmpTotalQtySold,_tmpTotalCost,_tmpTotalRevenue,_tmpTotalDiscount,_tmpUnit,_tmpCategory);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Summarises package sales in completed invoices within [from, to], one row per package label.
  // timesSold counts distinct package_group_id values, so two sales of a label with group ids g1
  // and g2 give 2 however many lines each holds, while qtySold and revenue add up every line.
  @Override
  public Object getPackageSalesStats(final long from, final long to,
      final Continuation<? super List<PackageSalesStat>> $completion) {
    // Lines with a NULL package_label are gathered under 'Unknown', and grouping uses that
    // replaced value, so they merge with any label stored literally as 'Unknown'.
    final String _sql = "\n"
            + "        SELECT COALESCE(si.package_label, 'Unknown')  AS packageLabel,\n"
            + "               COUNT(DISTINCT si.package_group_id)     AS timesSold,\n"
            + "               SUM(si.quantity_sold)                   AS qtySold,\n"
            + "               SUM(si.line_total)                      AS revenue\n"
            + "        FROM sales_items si\n"
            + "        INNER JOIN sales_master sm ON si.invoice_id = sm.invoice_id\n"
            + "        WHERE sm.status          = 'COMPLETED'\n"
            + "          AND sm.timestamp       BETWEEN ? AND ?\n"
            + "          AND si.package_group_id IS NOT NULL\n"
            + "        GROUP BY packageLabel\n"
            + "        ORDER BY revenue DESC\n"
            + "    ";
    // Two arguments in placeholder order: range start, then range end, both inclusive.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, from);
    _argIndex = 2;
    _statement.bindLong(_argIndex, to);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<PackageSalesStat>>() {
      @Override
      @NonNull
      public List<PackageSalesStat> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<PackageSalesStat> _result = new ArrayList<PackageSalesStat>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PackageSalesStat _item;
            final String _tmpPackageLabel;
            _tmpPackageLabel = _cursor.getString(0);
            final int _tmpTimesSold;
            // The distinct count is read as an int, while the quantity and revenue sums are read
            // as doubles.
            _tmpTimesSold = _cursor.getInt(1);
            final double _tmpQtySold;
            _tmpQtySold = _cursor.getDouble(2);
            final double _tmpRevenue;
            _tmpRevenue = _cursor.getDouble(3);
            _item = new PackageSalesStat(_tmpPackageLabel,_tmpTimesSold,_tmpQtySold,_tmpRevenue);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reports that this DAO needs no type converters; the returned empty list is immutable.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
