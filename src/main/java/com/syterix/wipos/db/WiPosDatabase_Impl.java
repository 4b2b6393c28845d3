/*
 * Defines the concrete SQLite schema for the app and the hooks that the database base class calls
 * to create, check, open, clear and serve this store. When the open helper first opens the file,
 * createAllTables builds 35 tables with their keys and indices on a fresh install. After creation
 * or migration, onValidateSchema compares each table on disk with its expected shape, and onOpen
 * turns on foreign keys before anything else uses the connection. clearAllTables empties every
 * table in one transaction, in an order the foreign key rules allow. Each DAO accessor builds its
 * implementation on first request under this object's lock, then returns that same instance.
 */
package com.syterix.wipos.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syterix.wipos.db.dao.AdditionalChargeDao;
import com.syterix.wipos.db.dao.AdditionalChargeDao_Impl;
import com.syterix.wipos.db.dao.AdditionalChargeGroupDao;
import com.syterix.wipos.db.dao.AdditionalChargeGroupDao_Impl;
import com.syterix.wipos.db.dao.CashMovementDao;
import com.syterix.wipos.db.dao.CashMovementDao_Impl;
import com.syterix.wipos.db.dao.CategoryDao;
import com.syterix.wipos.db.dao.CategoryDao_Impl;
import com.syterix.wipos.db.dao.CommissionRuleDao;
import com.syterix.wipos.db.dao.CommissionRuleDao_Impl;
import com.syterix.wipos.db.dao.CounterSessionDao;
import com.syterix.wipos.db.dao.CounterSessionDao_Impl;
import com.syterix.wipos.db.dao.CustomerDao;
import com.syterix.wipos.db.dao.CustomerDao_Impl;
import com.syterix.wipos.db.dao.CustomerTagDao;
import com.syterix.wipos.db.dao.CustomerTagDao_Impl;
import com.syterix.wipos.db.dao.DiscountRuleDao;
import com.syterix.wipos.db.dao.DiscountRuleDao_Impl;
import com.syterix.wipos.db.dao.EmployeeDao;
import com.syterix.wipos.db.dao.EmployeeDao_Impl;
import com.syterix.wipos.db.dao.ExpenseCategoryDao;
import com.syterix.wipos.db.dao.ExpenseCategoryDao_Impl;
import com.syterix.wipos.db.dao.ExpenseDao;
import com.syterix.wipos.db.dao.ExpenseDao_Impl;
import com.syterix.wipos.db.dao.FnbOrderDao;
import com.syterix.wipos.db.dao.FnbOrderDao_Impl;
import com.syterix.wipos.db.dao.FnbOrderItemDao;
import com.syterix.wipos.db.dao.FnbOrderItemDao_Impl;
import com.syterix.wipos.db.dao.FnbTableDao;
import com.syterix.wipos.db.dao.FnbTableDao_Impl;
import com.syterix.wipos.db.dao.HubIdempotencyDao;
import com.syterix.wipos.db.dao.HubIdempotencyDao_Impl;
import com.syterix.wipos.db.dao.KioskSessionDao;
import com.syterix.wipos.db.dao.KioskSessionDao_Impl;
import com.syterix.wipos.db.dao.ModifierDao;
import com.syterix.wipos.db.dao.ModifierDao_Impl;
import com.syterix.wipos.db.dao.ModifierGroupDao;
import com.syterix.wipos.db.dao.ModifierGroupDao_Impl;
import com.syterix.wipos.db.dao.OdsOrderDao;
import com.syterix.wipos.db.dao.OdsOrderDao_Impl;
import com.syterix.wipos.db.dao.PackageDao;
import com.syterix.wipos.db.dao.PackageDao_Impl;
import com.syterix.wipos.db.dao.PackageOptionDao;
import com.syterix.wipos.db.dao.PackageOptionDao_Impl;
import com.syterix.wipos.db.dao.PackageOptionItemDao;
import com.syterix.wipos.db.dao.PackageOptionItemDao_Impl;
import com.syterix.wipos.db.dao.ProductAdditionalChargeGroupDao;
import com.syterix.wipos.db.dao.ProductAdditionalChargeGroupDao_Impl;
import com.syterix.wipos.db.dao.ProductDao;
import com.syterix.wipos.db.dao.ProductDao_Impl;
import com.syterix.wipos.db.dao.ProductModifierGroupDao;
import com.syterix.wipos.db.dao.ProductModifierGroupDao_Impl;
import com.syterix.wipos.db.dao.ProductVariantDao;
import com.syterix.wipos.db.dao.ProductVariantDao_Impl;
import com.syterix.wipos.db.dao.RestockDao;
import com.syterix.wipos.db.dao.RestockDao_Impl;
import com.syterix.wipos.db.dao.RoleDao;
import com.syterix.wipos.db.dao.RoleDao_Impl;
import com.syterix.wipos.db.dao.SalesItemCommissionDao;
import com.syterix.wipos.db.dao.SalesItemCommissionDao_Impl;
import com.syterix.wipos.db.dao.SalesItemDao;
import com.syterix.wipos.db.dao.SalesItemDao_Impl;
import com.syterix.wipos.db.dao.SalesMasterDao;
import com.syterix.wipos.db.dao.SalesMasterDao_Impl;
import com.syterix.wipos.db.dao.SalesPaymentDao;
import com.syterix.wipos.db.dao.SalesPaymentDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete subclass of WiPosDatabase. It holds one lazily built DAO per volatile field and
 * supplies the open helper, invalidation tracker, clearing routine and converter map. The base
 * class calls these and expects them to agree with one another on the same 35 table names.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WiPosDatabase_Impl extends WiPosDatabase {
  // Each DAO field starts null and is filled at most once by its accessor below. It is volatile so
  // that a thread reading it outside the lock sees either null or a fully constructed instance,
  // never a half-built one.
  private volatile ProductDao _productDao;

  private volatile ProductVariantDao _productVariantDao;

  private volatile SalesMasterDao _salesMasterDao;

  private volatile SalesItemDao _salesItemDao;

  private volatile SalesPaymentDao _salesPaymentDao;

  private volatile RestockDao _restockDao;

  private volatile CounterSessionDao _counterSessionDao;

  private volatile KioskSessionDao _kioskSessionDao;

  private volatile FnbTableDao _fnbTableDao;

  private volatile FnbOrderDao _fnbOrderDao;

  private volatile FnbOrderItemDao _fnbOrderItemDao;

  private volatile ModifierGroupDao _modifierGroupDao;

  private volatile ModifierDao _modifierDao;

  private volatile ProductModifierGroupDao _productModifierGroupDao;

  private volatile CashMovementDao _cashMovementDao;

  private volatile RoleDao _roleDao;

  private volatile EmployeeDao _employeeDao;

  private volatile CustomerDao _customerDao;

  private volatile AdditionalChargeGroupDao _additionalChargeGroupDao;

  private volatile AdditionalChargeDao _additionalChargeDao;

  private volatile ProductAdditionalChargeGroupDao _productAdditionalChargeGroupDao;

  private volatile PackageDao _packageDao;

  private volatile PackageOptionDao _packageOptionDao;

  private volatile PackageOptionItemDao _packageOptionItemDao;

  private volatile CategoryDao _categoryDao;

  private volatile HubIdempotencyDao _hubIdempotencyDao;

  private volatile OdsOrderDao _odsOrderDao;

  private volatile CommissionRuleDao _commissionRuleDao;

  private volatile SalesItemCommissionDao _salesItemCommissionDao;

  private volatile CustomerTagDao _customerTagDao;

  private volatile DiscountRuleDao _discountRuleDao;

  private volatile ExpenseCategoryDao _expenseCategoryDao;

  private volatile ExpenseDao _expenseDao;

  // Builds the SupportSQLiteOpenHelper that every DAO ultimately reaches. All schema creation,
  // migration checks and per-connection setup live in the callback assembled here, so a change to
  // any entity's table must be mirrored in createAllTables, dropAllTables, onValidateSchema, the
  // invalidation tracker list and clearAllTables together.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate is built with schema version 41. The two quoted strings passed after it are the
    // identity hash and the legacy hash that RoomOpenHelper compares against the value stored in
    // room_master_table. A stored hash matching neither makes opening fail instead of running on a
    // schema this code does not describe.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(41) {
      // Runs only for a database file that has no tables yet. Each statement uses IF NOT EXISTS,
      // so a repeated call leaves existing tables untouched and creates only those that are
      // missing. Parents are created before the children that reference them, though SQLite does
      // not require that order.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Products are keyed by the barcode text itself, so inserting a second row with the same
        // barcode is a key conflict. Only image_url may be NULL, and description alone has a
        // default. Six tables point at barcode: variants and the two link tables cascade on
        // delete, while sales_items, fnb_order_items and package_option_items restrict it. A
        // product that appears on any sale line therefore cannot be deleted while foreign keys are
        // on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `products` (`barcode` TEXT NOT NULL, `product_name` TEXT NOT NULL, `item_cost` REAL NOT NULL, `selling_price` REAL NOT NULL, `stock_balance` REAL NOT NULL, `unit` TEXT NOT NULL, `category` TEXT NOT NULL, `description` TEXT NOT NULL DEFAULT '', `backorder_enabled` INTEGER NOT NULL, `low_stock_alert` INTEGER NOT NULL, `sell_by_weight` INTEGER NOT NULL, `has_variant` INTEGER NOT NULL, `image_url` TEXT, `use_scale_barcode` INTEGER NOT NULL, `has_additional_price` INTEGER NOT NULL, `additional_price_type` TEXT NOT NULL, `additional_price_value` REAL NOT NULL, `additional_price_desc` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`barcode`))");
        // Variants die with their product through ON DELETE CASCADE: deleting product 'A' removes
        // every row whose product_barcode is 'A'. Because ON UPDATE is NO ACTION, changing a
        // product's barcode is refused while variants still reference the old one. That refusal
        // holds even though sales_items would follow the change through its own ON UPDATE CASCADE.
        db.execSQL("CREATE TABLE IF NOT EXISTS `product_variants` (`variant_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `product_barcode` TEXT NOT NULL, `variant_name` TEXT NOT NULL, `uom` TEXT NOT NULL, `qty` REAL NOT NULL, `price` REAL NOT NULL, `sort_order` INTEGER NOT NULL, FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Without this index, every parent delete or barcode change would scan all of
        // product_variants to enforce the foreign key. Lookups of a product's variants use it as
        // well.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_variants_product_barcode` ON `product_variants` (`product_barcode`)");
        // sales_master has no foreign keys of its own, but sales_items, sales_payments and
        // sales_item_commissions all cascade from invoice_id. original_invoice_id, customer_phone,
        // primary_employee_id and discount_rule_id are plain nullable values with no link
        // enforced. stock_returned defaults to 1, satellite_pending to 0 and terminal_id to '';
        // those defaults apply only when an INSERT leaves the column out.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sales_master` (`invoice_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_number` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `subtotal` REAL NOT NULL, `discount_amount` REAL NOT NULL, `discount_percent` REAL NOT NULL, `total_amount` REAL NOT NULL, `amount_paid` REAL NOT NULL, `change_given` REAL NOT NULL, `payment_method` TEXT NOT NULL, `transaction_type` TEXT NOT NULL, `status` TEXT NOT NULL, `discount_desc` TEXT NOT NULL, `bill_remark` TEXT, `original_invoice_id` INTEGER, `customer_name` TEXT, `customer_phone` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL, `tax_amount` REAL NOT NULL, `rounding_amount` REAL NOT NULL, `void_reason` TEXT, `cashier_name` TEXT, `refund_reason` TEXT, `stock_returned` INTEGER NOT NULL DEFAULT 1, `no_return_reason` TEXT, `receipt_token` TEXT NOT NULL, `satellite_pending` INTEGER NOT NULL DEFAULT 0, `terminal_id` TEXT NOT NULL DEFAULT '', `primary_employee_id` TEXT, `discount_rule_id` TEXT)");
        // Unique, so two invoices can never share a receipt_token. An insert or update that
        // repeats a token fails with a UNIQUE constraint error, or follows whatever conflict
        // clause the DAO supplies.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_master_receipt_token` ON `sales_master` (`receipt_token`)");
        // Composite index with status leading, so it serves queries that filter on status and then
        // range over or sort by timestamp. A query on timestamp alone cannot use it.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_master_status_timestamp` ON `sales_master` (`status`, `timestamp`)");
        // Supports scanning invoices by updated_at. The column is NOT NULL, so every row appears
        // in this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_master_updated_at` ON `sales_master` (`updated_at`)");
        // Deliberately non-unique: the schema allows two rows with the same invoice_number.
        // Uniqueness per invoice is carried by invoice_id and receipt_token instead.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_master_invoice_number` ON `sales_master` (`invoice_number`)");
        // Both of sales_items' foreign keys cascade updates. Changing an invoice_id or barcode in
        // the parent rewrites these lines, and deleting an invoice removes its lines. Deleting a
        // product named here is RESTRICTed and fails at once, even inside a transaction that
        // defers other checks. employee_id and discount_rule_id are free nullable text with no
        // foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sales_items` (`item_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `barcode` TEXT NOT NULL, `product_name_snapshot` TEXT NOT NULL, `quantity_sold` REAL NOT NULL, `variant_qty` REAL NOT NULL, `unit_cost` REAL NOT NULL, `unit_price` REAL NOT NULL, `line_discount` REAL NOT NULL, `line_discount_desc` TEXT NOT NULL, `line_total` REAL NOT NULL, `additional_charge_names_snapshot` TEXT NOT NULL, `additional_charge_total` REAL NOT NULL, `is_refunded` INTEGER NOT NULL, `refunded_qty` REAL NOT NULL, `created_at` INTEGER NOT NULL, `package_group_id` TEXT, `package_label` TEXT, `employee_id` TEXT, `discount_rule_id` TEXT, FOREIGN KEY(`invoice_id`) REFERENCES `sales_master`(`invoice_id`) ON UPDATE CASCADE ON DELETE CASCADE , FOREIGN KEY(`barcode`) REFERENCES `products`(`barcode`) ON UPDATE CASCADE ON DELETE RESTRICT )");
        // Index on invoice_id keeps cascade deletes from sales_master, and loading one invoice's
        // lines, from scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_items_invoice_id` ON `sales_items` (`invoice_id`)");
        // Index on barcode lets the RESTRICT check on product deletes, and ON UPDATE CASCADE on
        // barcode changes, find matching lines without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_items_barcode` ON `sales_items` (`barcode`)");
        // restock_master stands alone with no foreign keys. item_count is a stored number, and
        // nothing in the schema keeps it equal to the count of matching restock_items rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS `restock_master` (`restock_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `restock_number` TEXT NOT NULL, `supplier_name` TEXT NOT NULL, `remark` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `item_count` INTEGER NOT NULL)");
        // Restock lines cascade from their header, so deleting a restock_master row removes its
        // lines. Unlike sales_items, the barcode here has no foreign key to products, so a line
        // may keep a barcode that no longer exists there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `restock_items` (`item_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `restock_id` INTEGER NOT NULL, `barcode` TEXT NOT NULL, `product_name_snapshot` TEXT NOT NULL, `qty` REAL NOT NULL, `unit` TEXT NOT NULL, `unit_cost` REAL NOT NULL, FOREIGN KEY(`restock_id`) REFERENCES `restock_master`(`restock_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_restock_items_restock_id` ON `restock_items` (`restock_id`)");
        // Every money total, tx_count and text field has a default (0.0, 0, '' or 'OPEN'), so a
        // row can be inserted with little more than opened_at and created_at. closed_at,
        // closing_cash and variance are the only nullable columns, and they stay NULL until code
        // sets them. cash_movements cascades from session_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `counter_sessions` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `opened_at` INTEGER NOT NULL, `closed_at` INTEGER, `opening_cash` REAL NOT NULL DEFAULT 0.0, `closing_cash` REAL, `cash_total` REAL NOT NULL DEFAULT 0.0, `qr_total` REAL NOT NULL DEFAULT 0.0, `card_total` REAL NOT NULL DEFAULT 0.0, `mykasih_total` REAL NOT NULL DEFAULT 0.0, `tx_count` INTEGER NOT NULL DEFAULT 0, `total_discount` REAL NOT NULL DEFAULT 0.0, `cash_in_total` REAL NOT NULL DEFAULT 0.0, `cash_out_total` REAL NOT NULL DEFAULT 0.0, `variance` REAL, `cashier_name` TEXT NOT NULL DEFAULT '', `terminal_id` TEXT NOT NULL DEFAULT '', `terminal_name` TEXT NOT NULL DEFAULT '', `device_session_uuid` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL DEFAULT 'OPEN', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL)");
        // Index on opened_at supports range and ordering queries over sessions by open time.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_counter_sessions_opened_at` ON `counter_sessions` (`opened_at`)");
        // kiosk_sessions carries the same running totals and 'OPEN' status default as
        // counter_sessions, but it has no opening or closing cash, no cash in/out totals, no
        // variance and no terminal fields. No table references it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `kiosk_sessions` (`session_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `opened_at` INTEGER NOT NULL, `closed_at` INTEGER, `cash_total` REAL NOT NULL DEFAULT 0.0, `qr_total` REAL NOT NULL DEFAULT 0.0, `card_total` REAL NOT NULL DEFAULT 0.0, `mykasih_total` REAL NOT NULL DEFAULT 0.0, `tx_count` INTEGER NOT NULL DEFAULT 0, `total_discount` REAL NOT NULL DEFAULT 0.0, `kiosk_name` TEXT NOT NULL DEFAULT '', `status` TEXT NOT NULL DEFAULT 'OPEN', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL)");
        // Index on opened_at, mirroring the one on counter_sessions.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_kiosk_sessions_opened_at` ON `kiosk_sessions` (`opened_at`)");
        // fnb_tables has no foreign keys of its own. cloud_id defaults to '' and synced_to_cloud
        // to 0 for rows inserted without them. Deleting a row here cascades to fnb_orders and from
        // there to fnb_order_items.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fnb_tables` (`table_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `section` TEXT NOT NULL, `label` TEXT NOT NULL, `seats` INTEGER NOT NULL, `status` TEXT NOT NULL, `reserve_name` TEXT NOT NULL, `reserve_phone` TEXT NOT NULL, `cloud_id` TEXT NOT NULL DEFAULT '', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0)");
        // Orders cascade from their table, so deleting fnb_tables row 7 removes its orders and,
        // through the next table's rule, their lines. Every column is NOT NULL with no default,
        // including void_reason, so an insert must supply each value, using '' where there is
        // nothing to record.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fnb_orders` (`order_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `table_id` INTEGER NOT NULL, `opened_at` INTEGER NOT NULL, `covers` INTEGER NOT NULL, `cashier_name` TEXT NOT NULL, `note` TEXT NOT NULL, `status` TEXT NOT NULL, `synced_to_cloud` INTEGER NOT NULL, `running_number` INTEGER NOT NULL, `order_type` TEXT NOT NULL, `void_reason` TEXT NOT NULL, FOREIGN KEY(`table_id`) REFERENCES `fnb_tables`(`table_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on table_id serves the cascade from fnb_tables and the lookup of one table's
        // orders.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_orders_table_id` ON `fnb_orders` (`table_id`)");
        // Lines cascade from their order but RESTRICT deletion of the product they name. Deleting
        // an order still works, because the line being removed is the child. Deleting a product
        // that any open or past line mentions fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `fnb_order_items` (`item_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `product_barcode` TEXT NOT NULL, `product_name_snapshot` TEXT NOT NULL, `qty` REAL NOT NULL, `variant_qty` REAL NOT NULL, `unit_price` REAL NOT NULL, `modifier_names_snapshot` TEXT NOT NULL, `modifier_total` REAL NOT NULL, `additional_charge_names_snapshot` TEXT NOT NULL, `additional_charge_total` REAL NOT NULL, `note` TEXT NOT NULL, `fired_to_kitchen` INTEGER NOT NULL, `course` INTEGER NOT NULL, `line_total` REAL NOT NULL, FOREIGN KEY(`order_id`) REFERENCES `fnb_orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        // Index on order_id serves the cascade from fnb_orders and the loading of one order's
        // lines.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_order_items_order_id` ON `fnb_order_items` (`order_id`)");
        // Index on product_barcode serves the RESTRICT check when a product is deleted.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_order_items_product_barcode` ON `fnb_order_items` (`product_barcode`)");
        // modifier_groups has an autoincrement integer key. required and max_select are stored
        // integers whose meaning the schema does not check.
        db.execSQL("CREATE TABLE IF NOT EXISTS `modifier_groups` (`group_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `required` INTEGER NOT NULL, `max_select` INTEGER NOT NULL, `cloud_id` TEXT NOT NULL DEFAULT '', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0)");
        // Modifiers cascade from their group, so deleting a group removes its modifiers and,
        // through product_modifier_groups, its links to products.
        db.execSQL("CREATE TABLE IF NOT EXISTS `modifiers` (`modifier_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `price_add` REAL NOT NULL, `is_active` INTEGER NOT NULL, `cloud_id` TEXT NOT NULL DEFAULT '', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`group_id`) REFERENCES `modifier_groups`(`group_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on group_id serves the cascade and the listing of a group's modifiers.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_modifiers_group_id` ON `modifiers` (`group_id`)");
        // Link table with a composite primary key: the pair (product_barcode, group_id) may appear
        // only once, so linking the same group to a product twice is a key conflict. Deleting
        // either the product or the group removes the link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `product_modifier_groups` (`product_barcode` TEXT NOT NULL, `group_id` INTEGER NOT NULL, PRIMARY KEY(`product_barcode`, `group_id`), FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `modifier_groups`(`group_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes product_barcode on its own, even though the composite primary key already leads
        // with that column.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_modifier_groups_product_barcode` ON `product_modifier_groups` (`product_barcode`)");
        // Needed because the primary key index leads with product_barcode and cannot serve lookups
        // or cascade checks by group_id alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_modifier_groups_group_id` ON `product_modifier_groups` (`group_id`)");
        // Cash movements cascade from their counter session; reason defaults to ''. No foreign key
        // links them to kiosk_sessions.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cash_movements` (`movement_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `amount` REAL NOT NULL, `reason` TEXT NOT NULL DEFAULT '', `created_at` INTEGER NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `counter_sessions`(`session_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on session_id serves the cascade from counter_sessions and per-session listing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_movements_session_id` ON `cash_movements` (`session_id`)");
        // Roles use a text key. permissions defaults to '' and is_system to 0, and employees
        // RESTRICT deletion of any role they use.
        db.execSQL("CREATE TABLE IF NOT EXISTS `roles` (`role_id` TEXT NOT NULL, `name` TEXT NOT NULL, `permissions` TEXT NOT NULL DEFAULT '', `is_system` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`role_id`))");
        // An employee must name an existing role, and that role cannot be deleted while any
        // employee row refers to it. The PIN is kept as two NOT NULL text columns, pin_hash and
        // pin_salt. default_commission_percent has no default, so inserts must give it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `employees` (`employee_id` TEXT NOT NULL, `name` TEXT NOT NULL, `pin_hash` TEXT NOT NULL, `pin_salt` TEXT NOT NULL, `role_id` TEXT NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, `default_commission_percent` REAL NOT NULL, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`employee_id`), FOREIGN KEY(`role_id`) REFERENCES `roles`(`role_id`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        // Index on role_id lets the RESTRICT check on a role delete avoid scanning every employee.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_employees_role_id` ON `employees` (`role_id`)");
        // Customers are keyed by phone text; name and remark may be NULL.
        // sales_master.customer_phone and customer_tag_map.phone are not declared as foreign keys
        // to this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`phone` TEXT NOT NULL, `name` TEXT, `remark` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL, PRIMARY KEY(`phone`))");
        // additional_charge_groups has an autoincrement key. Deleting a group cascades to its
        // charges and its product links.
        db.execSQL("CREATE TABLE IF NOT EXISTS `additional_charge_groups` (`group_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `cloud_id` TEXT NOT NULL DEFAULT '', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0)");
        // Charges cascade from their group. value_type and value are both required, and the schema
        // does not constrain which value_type strings are allowed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `additional_charges` (`charge_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `value_type` TEXT NOT NULL, `value` REAL NOT NULL, `cloud_id` TEXT NOT NULL DEFAULT '', `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`group_id`) REFERENCES `additional_charge_groups`(`group_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on group_id serves the cascade and per-group listing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_additional_charges_group_id` ON `additional_charges` (`group_id`)");
        // Same shape as product_modifier_groups: a composite primary key forbids duplicate
        // (product, group) pairs, and either parent's deletion removes the link.
        db.execSQL("CREATE TABLE IF NOT EXISTS `product_additional_charge_groups` (`product_barcode` TEXT NOT NULL, `group_id` INTEGER NOT NULL, PRIMARY KEY(`product_barcode`, `group_id`), FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`group_id`) REFERENCES `additional_charge_groups`(`group_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Secondary index on product_barcode alongside the composite key.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_additional_charge_groups_product_barcode` ON `product_additional_charge_groups` (`product_barcode`)");
        // Index on group_id, required for group-side lookups because the primary key leads with
        // product_barcode.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_additional_charge_groups_group_id` ON `product_additional_charge_groups` (`group_id`)");
        // packages has a text key. description, is_active, sort_order and synced_to_cloud have
        // defaults; image_url alone may be NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `packages` (`package_id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL DEFAULT '', `image_url` TEXT, `is_active` INTEGER NOT NULL DEFAULT 1, `sort_order` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`package_id`))");
        // Options cascade from their package. price defaults to 0.0 and is_active to 1 when an
        // insert omits them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `package_options` (`option_id` TEXT NOT NULL, `package_id` TEXT NOT NULL, `name` TEXT NOT NULL, `price` REAL NOT NULL DEFAULT 0.0, `is_active` INTEGER NOT NULL DEFAULT 1, `sort_order` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`option_id`), FOREIGN KEY(`package_id`) REFERENCES `packages`(`package_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Index on package_id serves the cascade and per-package listing.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_package_options_package_id` ON `package_options` (`package_id`)");
        // Items cascade from their option but RESTRICT deletion of the product they name. Deleting
        // a package therefore clears its options and items, while a product used in any package
        // item cannot be deleted. qty defaults to 1.0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `package_option_items` (`item_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `option_id` TEXT NOT NULL, `product_barcode` TEXT NOT NULL, `qty` REAL NOT NULL DEFAULT 1.0, `updated_at` INTEGER NOT NULL, FOREIGN KEY(`option_id`) REFERENCES `package_options`(`option_id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON UPDATE NO ACTION ON DELETE RESTRICT )");
        // Index on option_id serves the cascade from package_options.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_package_option_items_option_id` ON `package_option_items` (`option_id`)");
        // Index on product_barcode serves the RESTRICT check on product deletes.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_package_option_items_product_barcode` ON `package_option_items` (`product_barcode`)");
        // categories has a text key. products.category and commission_rules.category_id are plain
        // text here, with no foreign key into this table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `image_url` TEXT, `is_active` INTEGER NOT NULL DEFAULT 1, `sort_order` INTEGER NOT NULL DEFAULT 0, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`category_id`))");
        // Unique on name under SQLite's default BINARY collation. 'Drinks' cannot appear twice,
        // but 'Drinks' and 'drinks' can both exist.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_name` ON `categories` (`name`)");
        // Payments cascade from their invoice on both delete and update. Every column is NOT NULL
        // with no default, including reference, so callers pass '' when there is none.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sales_payments` (`payment_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `method` TEXT NOT NULL, `amount` REAL NOT NULL, `tendered` REAL NOT NULL, `change_given` REAL NOT NULL, `reference` TEXT NOT NULL, `sort_order` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, FOREIGN KEY(`invoice_id`) REFERENCES `sales_master`(`invoice_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on invoice_id serves the cascade and the loading of one invoice's payments.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_payments_invoice_id` ON `sales_payments` (`invoice_id`)");
        // hub_idempotency is keyed by op_id and has no other index or foreign key. A second insert
        // with the same op_id is a key conflict, and response_json must always be present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hub_idempotency` (`op_id` TEXT NOT NULL, `response_json` TEXT NOT NULL, `created_at` INTEGER NOT NULL, PRIMARY KEY(`op_id`))");
        // invoice_id here is a plain integer without a foreign key. Deleting an invoice from
        // sales_master does not remove its ods_orders row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ods_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `invoice_number` TEXT NOT NULL, `terminal_id` TEXT NOT NULL, `day_key` TEXT NOT NULL, `order_no` INTEGER NOT NULL, `source` TEXT NOT NULL, `status` TEXT NOT NULL, `customer_name` TEXT, `created_at` INTEGER NOT NULL, `ready_at` INTEGER, `collected_at` INTEGER)");
        // Unique on invoice_id, so there is at most one ods_orders row per invoice, and a second
        // insert for the same invoice fails or follows the DAO's conflict clause.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ods_orders_invoice_id` ON `ods_orders` (`invoice_id`)");
        // Composite index with day_key leading serves queries that filter one day_key and then by
        // status. It does not serve status alone.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_ods_orders_day_key_status` ON `ods_orders` (`day_key`, `status`)");
        // commission_rules has a text key and no foreign keys. employee_id is required, while
        // category_id and barcode may be NULL; is_active defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `commission_rules` (`rule_id` TEXT NOT NULL, `scope` TEXT NOT NULL, `employee_id` TEXT NOT NULL, `category_id` TEXT, `barcode` TEXT, `percent` REAL NOT NULL, `basis` TEXT NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`rule_id`))");
        // Index on employee_id serves per-employee rule lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_commission_rules_employee_id` ON `commission_rules` (`employee_id`)");
        // Commission rows cascade from sales_master but have no foreign key on item_id. Deleting a
        // single sales_items row leaves its commission rows in place; deleting the whole invoice
        // removes both. reversed defaults to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sales_item_commissions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `employee_id` TEXT NOT NULL, `percent_snapshot` REAL NOT NULL, `basis_snapshot` TEXT NOT NULL, `base_amount` REAL NOT NULL, `commission_amount` REAL NOT NULL, `reversed` INTEGER NOT NULL DEFAULT 0, `created_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`invoice_id`) REFERENCES `sales_master`(`invoice_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Index on invoice_id serves the cascade from sales_master.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_invoice_id` ON `sales_item_commissions` (`invoice_id`)");
        // Index on item_id serves lookups by sale line, since item_id has no foreign key and would
        // otherwise scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_item_id` ON `sales_item_commissions` (`item_id`)");
        // Index on employee_id serves per-employee commission queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_employee_id` ON `sales_item_commissions` (`employee_id`)");
        // customer_tags has a text key; color defaults to '' and synced_to_cloud to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `customer_tags` (`tag_id` TEXT NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL DEFAULT '', `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`tag_id`))");
        // Composite primary key on (phone, tag_id), so a customer holds each tag at most once.
        // There is no foreign key to customers or customer_tags, and deleting either leaves these
        // rows behind.
        db.execSQL("CREATE TABLE IF NOT EXISTS `customer_tag_map` (`phone` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`phone`, `tag_id`))");
        // The primary key index leads with phone, so this separate index is what serves lookups of
        // all customers holding one tag_id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_tag_map_tag_id` ON `customer_tag_map` (`tag_id`)");
        // discount_rules has a text key. require_tag_id, min_spend, starts_at and ends_at are
        // nullable, so NULL is how a rule leaves each of those conditions unset. is_active
        // defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `discount_rules` (`rule_id` TEXT NOT NULL, `name` TEXT NOT NULL, `discount_type` TEXT NOT NULL, `value` REAL NOT NULL, `applies_to` TEXT NOT NULL, `require_tag_id` TEXT, `min_spend` REAL, `starts_at` INTEGER, `ends_at` INTEGER, `is_active` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`rule_id`))");
        // expense_categories has a text key and no foreign keys; is_active defaults to 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS `expense_categories` (`category_id` TEXT NOT NULL, `name` TEXT NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`category_id`))");
        // expenses has a text key. category_id and created_by_employee_id are nullable with no
        // foreign keys, incurred_on is stored as TEXT, and recurrence defaults to 'ONCE' with a
        // nullable recurrence_day.
        db.execSQL("CREATE TABLE IF NOT EXISTS `expenses` (`expense_id` TEXT NOT NULL, `category_id` TEXT, `amount` REAL NOT NULL, `note` TEXT NOT NULL DEFAULT '', `incurred_on` TEXT NOT NULL, `recurrence` TEXT NOT NULL DEFAULT 'ONCE', `recurrence_day` INTEGER, `created_by_employee_id` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`expense_id`))");
        // Index on incurred_on; because the column is TEXT, range queries compare strings, not
        // dates.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_incurred_on` ON `expenses` (`incurred_on`)");
        // Index on category_id serves per-category expense queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_category_id` ON `expenses` (`category_id`)");
        // Bookkeeping table that the open helper reads later to compare the stored schema identity
        // with the hash it was built with.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with a fixed id keeps exactly one row here, so rewriting the hash on a
        // later create replaces it rather than adding a second one.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a6f6b159b9330d9e8dd5b5a359949584')");
      }

      // Used when the open helper falls back to a destructive migration: every table is dropped,
      // after which the helper runs createAllTables again. All stored data is lost on this path.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The drop list names the same 35 tables that createAllTables makes. A table added there
        // but left out here would survive a destructive migration and make the following IF NOT
        // EXISTS create keep its old shape.
        db.execSQL("DROP TABLE IF EXISTS `products`");
        db.execSQL("DROP TABLE IF EXISTS `product_variants`");
        db.execSQL("DROP TABLE IF EXISTS `sales_master`");
        db.execSQL("DROP TABLE IF EXISTS `sales_items`");
        db.execSQL("DROP TABLE IF EXISTS `restock_master`");
        db.execSQL("DROP TABLE IF EXISTS `restock_items`");
        db.execSQL("DROP TABLE IF EXISTS `counter_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `kiosk_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `fnb_tables`");
        db.execSQL("DROP TABLE IF EXISTS `fnb_orders`");
        db.execSQL("DROP TABLE IF EXISTS `fnb_order_items`");
        db.execSQL("DROP TABLE IF EXISTS `modifier_groups`");
        db.execSQL("DROP TABLE IF EXISTS `modifiers`");
        db.execSQL("DROP TABLE IF EXISTS `product_modifier_groups`");
        db.execSQL("DROP TABLE IF EXISTS `cash_movements`");
        db.execSQL("DROP TABLE IF EXISTS `roles`");
        db.execSQL("DROP TABLE IF EXISTS `employees`");
        db.execSQL("DROP TABLE IF EXISTS `customers`");
        db.execSQL("DROP TABLE IF EXISTS `additional_charge_groups`");
        db.execSQL("DROP TABLE IF EXISTS `additional_charges`");
        db.execSQL("DROP TABLE IF EXISTS `product_additional_charge_groups`");
        db.execSQL("DROP TABLE IF EXISTS `packages`");
        db.execSQL("DROP TABLE IF EXISTS `package_options`");
        db.execSQL("DROP TABLE IF EXISTS `package_option_items`");
        db.execSQL("DROP TABLE IF EXISTS `categories`");
        db.execSQL("DROP TABLE IF EXISTS `sales_payments`");
        db.execSQL("DROP TABLE IF EXISTS `hub_idempotency`");
        db.execSQL("DROP TABLE IF EXISTS `ods_orders`");
        db.execSQL("DROP TABLE IF EXISTS `commission_rules`");
        db.execSQL("DROP TABLE IF EXISTS `sales_item_commissions`");
        db.execSQL("DROP TABLE IF EXISTS `customer_tags`");
        db.execSQL("DROP TABLE IF EXISTS `customer_tag_map`");
        db.execSQL("DROP TABLE IF EXISTS `discount_rules`");
        db.execSQL("DROP TABLE IF EXISTS `expense_categories`");
        db.execSQL("DROP TABLE IF EXISTS `expenses`");
        // Registered callbacks hear about the destructive migration only after every table is
        // gone, so they see an empty database. A null list just skips the notification.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after tables are first created. Here it only forwards the event, in registration
      // order, to any callbacks given when the database was built.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs on every open of the connection, after any creation or migration, and before the
      // database is handed to DAOs.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the open connection in the base class so later calls such as transactions and
        // queries have a database to use.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection before callbacks or DAOs run, so
        // writes from that point on can be reported to observers of the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(db);
        // The list is copied to a local before the null check and loop, so both read the same list
        // reference.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before any migration step; removes FTS sync triggers so that migration statements do
      // not fire them.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing needs doing after migrations complete in this schema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Rebuilds the expected description of each table, column by column, and compares it with
      // what SQLite reports for the same table. It returns at the first mismatch, so only one
      // table's difference is reported per failure. The open helper turns a false result into an
      // error carrying the Expected and Found text.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape of products: 21 columns (the map's initial capacity matches that count),
        // no foreign keys and no indices besides the text primary key.
        final HashMap<String, TableInfo.Column> _columnsProducts = new HashMap<String, TableInfo.Column>(21);
        // Column arguments are name, affinity, NOT NULL flag, position in the primary key (0 means
        // not part of it), default expression and origin. barcode is therefore the sole key
        // column, at position 1.
        _columnsProducts.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("product_name", new TableInfo.Column("product_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("item_cost", new TableInfo.Column("item_cost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("selling_price", new TableInfo.Column("selling_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("stock_balance", new TableInfo.Column("stock_balance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default is given as the SQL expression text "''", matching DEFAULT '' in the DDL,
        // not as an empty Java string.
        _columnsProducts.put("description", new TableInfo.Column("description", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("backorder_enabled", new TableInfo.Column("backorder_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("low_stock_alert", new TableInfo.Column("low_stock_alert", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("sell_by_weight", new TableInfo.Column("sell_by_weight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("has_variant", new TableInfo.Column("has_variant", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("use_scale_barcode", new TableInfo.Column("use_scale_barcode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("has_additional_price", new TableInfo.Column("has_additional_price", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("additional_price_type", new TableInfo.Column("additional_price_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("additional_price_value", new TableInfo.Column("additional_price_value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("additional_price_desc", new TableInfo.Column("additional_price_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProducts.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets still take part in the comparison: a products table that had gained a foreign
        // key or an index on disk would fail this check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProducts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProducts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProducts = new TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts);
        // Reads the live table's columns, foreign keys and indices from SQLite's own catalogue for
        // comparison.
        final TableInfo _existingProducts = TableInfo.read(db, "products");
        // Any difference in column affinity, nullability, key position, default, foreign key or
        // index makes the whole open fail. The fix belongs in a migration, not in a relaxed check
        // here.
        if (!_infoProducts.equals(_existingProducts)) {
          return new RoomOpenHelper.ValidationResult(false, "products(com.syterix.wipos.db.entities.Product).\n"
                  + " Expected:\n" + _infoProducts + "\n"
                  + " Found:\n" + _existingProducts);
        }
        // Expected shape of product_variants: 7 columns, one foreign key to products and one index
        // on product_barcode.
        final HashMap<String, TableInfo.Column> _columnsProductVariants = new HashMap<String, TableInfo.Column>(7);
        _columnsProductVariants.put("variant_id", new TableInfo.Column("variant_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("product_barcode", new TableInfo.Column("product_barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("variant_name", new TableInfo.Column("variant_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("uom", new TableInfo.Column("uom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("qty", new TableInfo.Column("qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductVariants.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductVariants = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns, so this reads as delete CASCADE, update NO ACTION,
        // product_barcode pointing to barcode.
        _foreignKeysProductVariants.add(new TableInfo.ForeignKey("products", "CASCADE", "NO ACTION", Arrays.asList("product_barcode"), Arrays.asList("barcode")));
        final HashSet<TableInfo.Index> _indicesProductVariants = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders; this one is non-unique
        // and ascending.
        _indicesProductVariants.add(new TableInfo.Index("index_product_variants_product_barcode", false, Arrays.asList("product_barcode"), Arrays.asList("ASC")));
        final TableInfo _infoProductVariants = new TableInfo("product_variants", _columnsProductVariants, _foreignKeysProductVariants, _indicesProductVariants);
        final TableInfo _existingProductVariants = TableInfo.read(db, "product_variants");
        if (!_infoProductVariants.equals(_existingProductVariants)) {
          return new RoomOpenHelper.ValidationResult(false, "product_variants(com.syterix.wipos.db.entities.ProductVariant).\n"
                  + " Expected:\n" + _infoProductVariants + "\n"
                  + " Found:\n" + _existingProductVariants);
        }
        // Expected shape of sales_master: 32 columns, no foreign keys and four indices, one of
        // them unique.
        final HashMap<String, TableInfo.Column> _columnsSalesMaster = new HashMap<String, TableInfo.Column>(32);
        _columnsSalesMaster.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("invoice_number", new TableInfo.Column("invoice_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("subtotal", new TableInfo.Column("subtotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("discount_amount", new TableInfo.Column("discount_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("discount_percent", new TableInfo.Column("discount_percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("total_amount", new TableInfo.Column("total_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("amount_paid", new TableInfo.Column("amount_paid", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("change_given", new TableInfo.Column("change_given", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("payment_method", new TableInfo.Column("payment_method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("transaction_type", new TableInfo.Column("transaction_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("discount_desc", new TableInfo.Column("discount_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("bill_remark", new TableInfo.Column("bill_remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("original_invoice_id", new TableInfo.Column("original_invoice_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("customer_name", new TableInfo.Column("customer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("customer_phone", new TableInfo.Column("customer_phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("tax_amount", new TableInfo.Column("tax_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("rounding_amount", new TableInfo.Column("rounding_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("void_reason", new TableInfo.Column("void_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("cashier_name", new TableInfo.Column("cashier_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("refund_reason", new TableInfo.Column("refund_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Default "1" here and "0" for satellite_pending must match the DDL defaults exactly; a
        // table whose column lacks the default fails validation.
        _columnsSalesMaster.put("stock_returned", new TableInfo.Column("stock_returned", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("no_return_reason", new TableInfo.Column("no_return_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("receipt_token", new TableInfo.Column("receipt_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("satellite_pending", new TableInfo.Column("satellite_pending", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("terminal_id", new TableInfo.Column("terminal_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("primary_employee_id", new TableInfo.Column("primary_employee_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMaster.put("discount_rule_id", new TableInfo.Column("discount_rule_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesMaster = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSalesMaster = new HashSet<TableInfo.Index>(4);
        // The unique flag is part of the comparison, so a plain index named
        // index_sales_master_receipt_token on disk would not match.
        _indicesSalesMaster.add(new TableInfo.Index("index_sales_master_receipt_token", true, Arrays.asList("receipt_token"), Arrays.asList("ASC")));
        // Two columns with two sort orders: order matters, and an index on (timestamp, status)
        // would not match.
        _indicesSalesMaster.add(new TableInfo.Index("index_sales_master_status_timestamp", false, Arrays.asList("status", "timestamp"), Arrays.asList("ASC", "ASC")));
        _indicesSalesMaster.add(new TableInfo.Index("index_sales_master_updated_at", false, Arrays.asList("updated_at"), Arrays.asList("ASC")));
        _indicesSalesMaster.add(new TableInfo.Index("index_sales_master_invoice_number", false, Arrays.asList("invoice_number"), Arrays.asList("ASC")));
        final TableInfo _infoSalesMaster = new TableInfo("sales_master", _columnsSalesMaster, _foreignKeysSalesMaster, _indicesSalesMaster);
        final TableInfo _existingSalesMaster = TableInfo.read(db, "sales_master");
        if (!_infoSalesMaster.equals(_existingSalesMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "sales_master(com.syterix.wipos.db.entities.SalesMaster).\n"
                  + " Expected:\n" + _infoSalesMaster + "\n"
                  + " Found:\n" + _existingSalesMaster);
        }
        // Expected shape of sales_items: 20 columns, two foreign keys and two single-column
        // indices.
        final HashMap<String, TableInfo.Column> _columnsSalesItems = new HashMap<String, TableInfo.Column>(20);
        _columnsSalesItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("product_name_snapshot", new TableInfo.Column("product_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("quantity_sold", new TableInfo.Column("quantity_sold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("variant_qty", new TableInfo.Column("variant_qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("unit_cost", new TableInfo.Column("unit_cost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("unit_price", new TableInfo.Column("unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("line_discount", new TableInfo.Column("line_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("line_discount_desc", new TableInfo.Column("line_discount_desc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("line_total", new TableInfo.Column("line_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("additional_charge_names_snapshot", new TableInfo.Column("additional_charge_names_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("additional_charge_total", new TableInfo.Column("additional_charge_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("is_refunded", new TableInfo.Column("is_refunded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("refunded_qty", new TableInfo.Column("refunded_qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("package_group_id", new TableInfo.Column("package_group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("package_label", new TableInfo.Column("package_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("employee_id", new TableInfo.Column("employee_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItems.put("discount_rule_id", new TableInfo.Column("discount_rule_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesItems = new HashSet<TableInfo.ForeignKey>(2);
        // Both actions CASCADE: invoice deletes and invoice_id changes in sales_master flow into
        // these lines.
        _foreignKeysSalesItems.add(new TableInfo.ForeignKey("sales_master", "CASCADE", "CASCADE", Arrays.asList("invoice_id"), Arrays.asList("invoice_id")));
        // Delete RESTRICT, update CASCADE: a product cannot be removed while it appears here, but
        // a barcode change is copied into these lines.
        _foreignKeysSalesItems.add(new TableInfo.ForeignKey("products", "RESTRICT", "CASCADE", Arrays.asList("barcode"), Arrays.asList("barcode")));
        final HashSet<TableInfo.Index> _indicesSalesItems = new HashSet<TableInfo.Index>(2);
        _indicesSalesItems.add(new TableInfo.Index("index_sales_items_invoice_id", false, Arrays.asList("invoice_id"), Arrays.asList("ASC")));
        _indicesSalesItems.add(new TableInfo.Index("index_sales_items_barcode", false, Arrays.asList("barcode"), Arrays.asList("ASC")));
        final TableInfo _infoSalesItems = new TableInfo("sales_items", _columnsSalesItems, _foreignKeysSalesItems, _indicesSalesItems);
        final TableInfo _existingSalesItems = TableInfo.read(db, "sales_items");
        if (!_infoSalesItems.equals(_existingSalesItems)) {
          return new RoomOpenHelper.ValidationResult(false, "sales_items(com.syterix.wipos.db.entities.SalesItem).\n"
                  + " Expected:\n" + _infoSalesItems + "\n"
                  + " Found:\n" + _existingSalesItems);
        }
        // Expected shape of restock_master: 6 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsRestockMaster = new HashMap<String, TableInfo.Column>(6);
        _columnsRestockMaster.put("restock_id", new TableInfo.Column("restock_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockMaster.put("restock_number", new TableInfo.Column("restock_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockMaster.put("supplier_name", new TableInfo.Column("supplier_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockMaster.put("remark", new TableInfo.Column("remark", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockMaster.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockMaster.put("item_count", new TableInfo.Column("item_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRestockMaster = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRestockMaster = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRestockMaster = new TableInfo("restock_master", _columnsRestockMaster, _foreignKeysRestockMaster, _indicesRestockMaster);
        final TableInfo _existingRestockMaster = TableInfo.read(db, "restock_master");
        if (!_infoRestockMaster.equals(_existingRestockMaster)) {
          return new RoomOpenHelper.ValidationResult(false, "restock_master(com.syterix.wipos.db.entities.RestockMaster).\n"
                  + " Expected:\n" + _infoRestockMaster + "\n"
                  + " Found:\n" + _existingRestockMaster);
        }
        // Expected shape of restock_items: 7 columns, one cascading foreign key to restock_master
        // and one index on restock_id.
        final HashMap<String, TableInfo.Column> _columnsRestockItems = new HashMap<String, TableInfo.Column>(7);
        _columnsRestockItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("restock_id", new TableInfo.Column("restock_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("barcode", new TableInfo.Column("barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("product_name_snapshot", new TableInfo.Column("product_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("qty", new TableInfo.Column("qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("unit", new TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRestockItems.put("unit_cost", new TableInfo.Column("unit_cost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRestockItems = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysRestockItems.add(new TableInfo.ForeignKey("restock_master", "CASCADE", "NO ACTION", Arrays.asList("restock_id"), Arrays.asList("restock_id")));
        final HashSet<TableInfo.Index> _indicesRestockItems = new HashSet<TableInfo.Index>(1);
        _indicesRestockItems.add(new TableInfo.Index("index_restock_items_restock_id", false, Arrays.asList("restock_id"), Arrays.asList("ASC")));
        final TableInfo _infoRestockItems = new TableInfo("restock_items", _columnsRestockItems, _foreignKeysRestockItems, _indicesRestockItems);
        final TableInfo _existingRestockItems = TableInfo.read(db, "restock_items");
        if (!_infoRestockItems.equals(_existingRestockItems)) {
          return new RoomOpenHelper.ValidationResult(false, "restock_items(com.syterix.wipos.db.entities.RestockItem).\n"
                  + " Expected:\n" + _infoRestockItems + "\n"
                  + " Found:\n" + _existingRestockItems);
        }
        // Expected shape of counter_sessions: 21 columns, most with defaults, no foreign keys and
        // one index on opened_at.
        final HashMap<String, TableInfo.Column> _columnsCounterSessions = new HashMap<String, TableInfo.Column>(21);
        _columnsCounterSessions.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("opened_at", new TableInfo.Column("opened_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("closed_at", new TableInfo.Column("closed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("opening_cash", new TableInfo.Column("opening_cash", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("closing_cash", new TableInfo.Column("closing_cash", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("cash_total", new TableInfo.Column("cash_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("qr_total", new TableInfo.Column("qr_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("card_total", new TableInfo.Column("card_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("mykasih_total", new TableInfo.Column("mykasih_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("tx_count", new TableInfo.Column("tx_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("total_discount", new TableInfo.Column("total_discount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("cash_in_total", new TableInfo.Column("cash_in_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("cash_out_total", new TableInfo.Column("cash_out_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("variance", new TableInfo.Column("variance", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("cashier_name", new TableInfo.Column("cashier_name", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("terminal_id", new TableInfo.Column("terminal_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("terminal_name", new TableInfo.Column("terminal_name", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("device_session_uuid", new TableInfo.Column("device_session_uuid", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        // Text defaults keep their SQL quotes, so 'OPEN' is written with the single quotes
        // included.
        _columnsCounterSessions.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'OPEN'", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterSessions.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCounterSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCounterSessions = new HashSet<TableInfo.Index>(1);
        _indicesCounterSessions.add(new TableInfo.Index("index_counter_sessions_opened_at", false, Arrays.asList("opened_at"), Arrays.asList("ASC")));
        final TableInfo _infoCounterSessions = new TableInfo("counter_sessions", _columnsCounterSessions, _foreignKeysCounterSessions, _indicesCounterSessions);
        final TableInfo _existingCounterSessions = TableInfo.read(db, "counter_sessions");
        if (!_infoCounterSessions.equals(_existingCounterSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "counter_sessions(com.syterix.wipos.db.entities.CounterSession).\n"
                  + " Expected:\n" + _infoCounterSessions + "\n"
                  + " Found:\n" + _existingCounterSessions);
        }
        // Expected shape of kiosk_sessions: 13 columns, no foreign keys and one index on
        // opened_at.
        final HashMap<String, TableInfo.Column> _columnsKioskSessions = new HashMap<String, TableInfo.Column>(13);
        _columnsKioskSessions.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("opened_at", new TableInfo.Column("opened_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("closed_at", new TableInfo.Column("closed_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("cash_total", new TableInfo.Column("cash_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("qr_total", new TableInfo.Column("qr_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("card_total", new TableInfo.Column("card_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("mykasih_total", new TableInfo.Column("mykasih_total", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("tx_count", new TableInfo.Column("tx_count", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("total_discount", new TableInfo.Column("total_discount", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("kiosk_name", new TableInfo.Column("kiosk_name", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'OPEN'", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsKioskSessions.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysKioskSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesKioskSessions = new HashSet<TableInfo.Index>(1);
        _indicesKioskSessions.add(new TableInfo.Index("index_kiosk_sessions_opened_at", false, Arrays.asList("opened_at"), Arrays.asList("ASC")));
        final TableInfo _infoKioskSessions = new TableInfo("kiosk_sessions", _columnsKioskSessions, _foreignKeysKioskSessions, _indicesKioskSessions);
        final TableInfo _existingKioskSessions = TableInfo.read(db, "kiosk_sessions");
        if (!_infoKioskSessions.equals(_existingKioskSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "kiosk_sessions(com.syterix.wipos.db.entities.KioskSession).\n"
                  + " Expected:\n" + _infoKioskSessions + "\n"
                  + " Found:\n" + _existingKioskSessions);
        }
        // Expected shape of fnb_tables: 9 columns, none nullable, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsFnbTables = new HashMap<String, TableInfo.Column>(9);
        _columnsFnbTables.put("table_id", new TableInfo.Column("table_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("section", new TableInfo.Column("section", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("seats", new TableInfo.Column("seats", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("reserve_name", new TableInfo.Column("reserve_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("reserve_phone", new TableInfo.Column("reserve_phone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbTables.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFnbTables = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFnbTables = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFnbTables = new TableInfo("fnb_tables", _columnsFnbTables, _foreignKeysFnbTables, _indicesFnbTables);
        final TableInfo _existingFnbTables = TableInfo.read(db, "fnb_tables");
        if (!_infoFnbTables.equals(_existingFnbTables)) {
          return new RoomOpenHelper.ValidationResult(false, "fnb_tables(com.syterix.wipos.db.entities.FnbTable).\n"
                  + " Expected:\n" + _infoFnbTables + "\n"
                  + " Found:\n" + _existingFnbTables);
        }
        // Expected shape of fnb_orders: 11 columns, one cascading foreign key to fnb_tables and
        // its index.
        final HashMap<String, TableInfo.Column> _columnsFnbOrders = new HashMap<String, TableInfo.Column>(11);
        _columnsFnbOrders.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("table_id", new TableInfo.Column("table_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("opened_at", new TableInfo.Column("opened_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("covers", new TableInfo.Column("covers", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("cashier_name", new TableInfo.Column("cashier_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("running_number", new TableInfo.Column("running_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("order_type", new TableInfo.Column("order_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrders.put("void_reason", new TableInfo.Column("void_reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFnbOrders = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysFnbOrders.add(new TableInfo.ForeignKey("fnb_tables", "CASCADE", "NO ACTION", Arrays.asList("table_id"), Arrays.asList("table_id")));
        final HashSet<TableInfo.Index> _indicesFnbOrders = new HashSet<TableInfo.Index>(1);
        _indicesFnbOrders.add(new TableInfo.Index("index_fnb_orders_table_id", false, Arrays.asList("table_id"), Arrays.asList("ASC")));
        final TableInfo _infoFnbOrders = new TableInfo("fnb_orders", _columnsFnbOrders, _foreignKeysFnbOrders, _indicesFnbOrders);
        final TableInfo _existingFnbOrders = TableInfo.read(db, "fnb_orders");
        if (!_infoFnbOrders.equals(_existingFnbOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "fnb_orders(com.syterix.wipos.db.entities.FnbOrder).\n"
                  + " Expected:\n" + _infoFnbOrders + "\n"
                  + " Found:\n" + _existingFnbOrders);
        }
        // Expected shape of fnb_order_items: 15 columns, two foreign keys (cascade from
        // fnb_orders, restrict on products) and two indices.
        final HashMap<String, TableInfo.Column> _columnsFnbOrderItems = new HashMap<String, TableInfo.Column>(15);
        _columnsFnbOrderItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("product_barcode", new TableInfo.Column("product_barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("product_name_snapshot", new TableInfo.Column("product_name_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("qty", new TableInfo.Column("qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("variant_qty", new TableInfo.Column("variant_qty", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("unit_price", new TableInfo.Column("unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("modifier_names_snapshot", new TableInfo.Column("modifier_names_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("modifier_total", new TableInfo.Column("modifier_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("additional_charge_names_snapshot", new TableInfo.Column("additional_charge_names_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("additional_charge_total", new TableInfo.Column("additional_charge_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("note", new TableInfo.Column("note", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("fired_to_kitchen", new TableInfo.Column("fired_to_kitchen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("course", new TableInfo.Column("course", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFnbOrderItems.put("line_total", new TableInfo.Column("line_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFnbOrderItems = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysFnbOrderItems.add(new TableInfo.ForeignKey("fnb_orders", "CASCADE", "NO ACTION", Arrays.asList("order_id"), Arrays.asList("order_id")));
        // Delete RESTRICT with update NO ACTION, unlike sales_items' barcode key, which cascades
        // updates.
        _foreignKeysFnbOrderItems.add(new TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", Arrays.asList("product_barcode"), Arrays.asList("barcode")));
        final HashSet<TableInfo.Index> _indicesFnbOrderItems = new HashSet<TableInfo.Index>(2);
        _indicesFnbOrderItems.add(new TableInfo.Index("index_fnb_order_items_order_id", false, Arrays.asList("order_id"), Arrays.asList("ASC")));
        _indicesFnbOrderItems.add(new TableInfo.Index("index_fnb_order_items_product_barcode", false, Arrays.asList("product_barcode"), Arrays.asList("ASC")));
        final TableInfo _infoFnbOrderItems = new TableInfo("fnb_order_items", _columnsFnbOrderItems, _foreignKeysFnbOrderItems, _indicesFnbOrderItems);
        final TableInfo _existingFnbOrderItems = TableInfo.read(db, "fnb_order_items");
        if (!_infoFnbOrderItems.equals(_existingFnbOrderItems)) {
          return new RoomOpenHelper.ValidationResult(false, "fnb_order_items(com.syterix.wipos.db.entities.FnbOrderItem).\n"
                  + " Expected:\n" + _infoFnbOrderItems + "\n"
                  + " Found:\n" + _existingFnbOrderItems);
        }
        // Expected shape of modifier_groups: 6 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsModifierGroups = new HashMap<String, TableInfo.Column>(6);
        _columnsModifierGroups.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifierGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifierGroups.put("required", new TableInfo.Column("required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifierGroups.put("max_select", new TableInfo.Column("max_select", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifierGroups.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsModifierGroups.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModifierGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModifierGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModifierGroups = new TableInfo("modifier_groups", _columnsModifierGroups, _foreignKeysModifierGroups, _indicesModifierGroups);
        final TableInfo _existingModifierGroups = TableInfo.read(db, "modifier_groups");
        if (!_infoModifierGroups.equals(_existingModifierGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "modifier_groups(com.syterix.wipos.db.entities.ModifierGroup).\n"
                  + " Expected:\n" + _infoModifierGroups + "\n"
                  + " Found:\n" + _existingModifierGroups);
        }
        // Expected shape of modifiers: 7 columns, one cascading foreign key to modifier_groups and
        // its index.
        final HashMap<String, TableInfo.Column> _columnsModifiers = new HashMap<String, TableInfo.Column>(7);
        _columnsModifiers.put("modifier_id", new TableInfo.Column("modifier_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("price_add", new TableInfo.Column("price_add", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsModifiers.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModifiers = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysModifiers.add(new TableInfo.ForeignKey("modifier_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("group_id")));
        final HashSet<TableInfo.Index> _indicesModifiers = new HashSet<TableInfo.Index>(1);
        _indicesModifiers.add(new TableInfo.Index("index_modifiers_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableInfo _infoModifiers = new TableInfo("modifiers", _columnsModifiers, _foreignKeysModifiers, _indicesModifiers);
        final TableInfo _existingModifiers = TableInfo.read(db, "modifiers");
        if (!_infoModifiers.equals(_existingModifiers)) {
          return new RoomOpenHelper.ValidationResult(false, "modifiers(com.syterix.wipos.db.entities.Modifier).\n"
                  + " Expected:\n" + _infoModifiers + "\n"
                  + " Found:\n" + _existingModifiers);
        }
        // Expected shape of product_modifier_groups: 2 columns forming a composite key, two
        // cascading foreign keys and two indices.
        final HashMap<String, TableInfo.Column> _columnsProductModifierGroups = new HashMap<String, TableInfo.Column>(2);
        // Key position 1 and, on the next column, position 2 record the order inside PRIMARY
        // KEY(product_barcode, group_id); swapping them on disk would fail validation.
        _columnsProductModifierGroups.put("product_barcode", new TableInfo.Column("product_barcode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductModifierGroups.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductModifierGroups = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysProductModifierGroups.add(new TableInfo.ForeignKey("products", "CASCADE", "NO ACTION", Arrays.asList("product_barcode"), Arrays.asList("barcode")));
        _foreignKeysProductModifierGroups.add(new TableInfo.ForeignKey("modifier_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("group_id")));
        final HashSet<TableInfo.Index> _indicesProductModifierGroups = new HashSet<TableInfo.Index>(2);
        _indicesProductModifierGroups.add(new TableInfo.Index("index_product_modifier_groups_product_barcode", false, Arrays.asList("product_barcode"), Arrays.asList("ASC")));
        _indicesProductModifierGroups.add(new TableInfo.Index("index_product_modifier_groups_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableInfo _infoProductModifierGroups = new TableInfo("product_modifier_groups", _columnsProductModifierGroups, _foreignKeysProductModifierGroups, _indicesProductModifierGroups);
        final TableInfo _existingProductModifierGroups = TableInfo.read(db, "product_modifier_groups");
        if (!_infoProductModifierGroups.equals(_existingProductModifierGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "product_modifier_groups(com.syterix.wipos.db.entities.ProductModifierGroup).\n"
                  + " Expected:\n" + _infoProductModifierGroups + "\n"
                  + " Found:\n" + _existingProductModifierGroups);
        }
        // Expected shape of cash_movements: 6 columns, one cascading foreign key to
        // counter_sessions and its index.
        final HashMap<String, TableInfo.Column> _columnsCashMovements = new HashMap<String, TableInfo.Column>(6);
        _columnsCashMovements.put("movement_id", new TableInfo.Column("movement_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashMovements.put("session_id", new TableInfo.Column("session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashMovements.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashMovements.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCashMovements.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCashMovements.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCashMovements = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCashMovements.add(new TableInfo.ForeignKey("counter_sessions", "CASCADE", "NO ACTION", Arrays.asList("session_id"), Arrays.asList("session_id")));
        final HashSet<TableInfo.Index> _indicesCashMovements = new HashSet<TableInfo.Index>(1);
        _indicesCashMovements.add(new TableInfo.Index("index_cash_movements_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        final TableInfo _infoCashMovements = new TableInfo("cash_movements", _columnsCashMovements, _foreignKeysCashMovements, _indicesCashMovements);
        final TableInfo _existingCashMovements = TableInfo.read(db, "cash_movements");
        if (!_infoCashMovements.equals(_existingCashMovements)) {
          return new RoomOpenHelper.ValidationResult(false, "cash_movements(com.syterix.wipos.db.entities.CashMovement).\n"
                  + " Expected:\n" + _infoCashMovements + "\n"
                  + " Found:\n" + _existingCashMovements);
        }
        // Expected shape of roles: 6 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsRoles = new HashMap<String, TableInfo.Column>(6);
        _columnsRoles.put("role_id", new TableInfo.Column("role_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("is_system", new TableInfo.Column("is_system", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoles.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoles = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoles = new TableInfo("roles", _columnsRoles, _foreignKeysRoles, _indicesRoles);
        final TableInfo _existingRoles = TableInfo.read(db, "roles");
        if (!_infoRoles.equals(_existingRoles)) {
          return new RoomOpenHelper.ValidationResult(false, "roles(com.syterix.wipos.db.entities.Role).\n"
                  + " Expected:\n" + _infoRoles + "\n"
                  + " Found:\n" + _existingRoles);
        }
        // Expected shape of employees: 9 columns, one restricting foreign key to roles and its
        // index.
        final HashMap<String, TableInfo.Column> _columnsEmployees = new HashMap<String, TableInfo.Column>(9);
        _columnsEmployees.put("employee_id", new TableInfo.Column("employee_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("pin_hash", new TableInfo.Column("pin_hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("pin_salt", new TableInfo.Column("pin_salt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("role_id", new TableInfo.Column("role_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("default_commission_percent", new TableInfo.Column("default_commission_percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEmployees.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEmployees = new HashSet<TableInfo.ForeignKey>(1);
        // Delete RESTRICT, update NO ACTION: a role in use can be neither deleted nor have its
        // role_id changed while foreign keys are on.
        _foreignKeysEmployees.add(new TableInfo.ForeignKey("roles", "RESTRICT", "NO ACTION", Arrays.asList("role_id"), Arrays.asList("role_id")));
        final HashSet<TableInfo.Index> _indicesEmployees = new HashSet<TableInfo.Index>(1);
        _indicesEmployees.add(new TableInfo.Index("index_employees_role_id", false, Arrays.asList("role_id"), Arrays.asList("ASC")));
        final TableInfo _infoEmployees = new TableInfo("employees", _columnsEmployees, _foreignKeysEmployees, _indicesEmployees);
        final TableInfo _existingEmployees = TableInfo.read(db, "employees");
        if (!_infoEmployees.equals(_existingEmployees)) {
          return new RoomOpenHelper.ValidationResult(false, "employees(com.syterix.wipos.db.entities.Employee).\n"
                  + " Expected:\n" + _infoEmployees + "\n"
                  + " Found:\n" + _existingEmployees);
        }
        // Expected shape of customers: 6 columns, name and remark nullable, no foreign keys and no
        // indices.
        final HashMap<String, TableInfo.Column> _columnsCustomers = new HashMap<String, TableInfo.Column>(6);
        _columnsCustomers.put("phone", new TableInfo.Column("phone", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomers.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomers = new TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers);
        final TableInfo _existingCustomers = TableInfo.read(db, "customers");
        if (!_infoCustomers.equals(_existingCustomers)) {
          return new RoomOpenHelper.ValidationResult(false, "customers(com.syterix.wipos.db.entities.Customer).\n"
                  + " Expected:\n" + _infoCustomers + "\n"
                  + " Found:\n" + _existingCustomers);
        }
        // Expected shape of additional_charge_groups: 5 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsAdditionalChargeGroups = new HashMap<String, TableInfo.Column>(5);
        _columnsAdditionalChargeGroups.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalChargeGroups.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalChargeGroups.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalChargeGroups.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalChargeGroups.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdditionalChargeGroups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdditionalChargeGroups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdditionalChargeGroups = new TableInfo("additional_charge_groups", _columnsAdditionalChargeGroups, _foreignKeysAdditionalChargeGroups, _indicesAdditionalChargeGroups);
        final TableInfo _existingAdditionalChargeGroups = TableInfo.read(db, "additional_charge_groups");
        if (!_infoAdditionalChargeGroups.equals(_existingAdditionalChargeGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "additional_charge_groups(com.syterix.wipos.db.entities.AdditionalChargeGroup).\n"
                  + " Expected:\n" + _infoAdditionalChargeGroups + "\n"
                  + " Found:\n" + _existingAdditionalChargeGroups);
        }
        // Expected shape of additional_charges: 7 columns, one cascading foreign key to
        // additional_charge_groups and its index.
        final HashMap<String, TableInfo.Column> _columnsAdditionalCharges = new HashMap<String, TableInfo.Column>(7);
        _columnsAdditionalCharges.put("charge_id", new TableInfo.Column("charge_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("value_type", new TableInfo.Column("value_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("cloud_id", new TableInfo.Column("cloud_id", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsAdditionalCharges.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdditionalCharges = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAdditionalCharges.add(new TableInfo.ForeignKey("additional_charge_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("group_id")));
        final HashSet<TableInfo.Index> _indicesAdditionalCharges = new HashSet<TableInfo.Index>(1);
        _indicesAdditionalCharges.add(new TableInfo.Index("index_additional_charges_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableInfo _infoAdditionalCharges = new TableInfo("additional_charges", _columnsAdditionalCharges, _foreignKeysAdditionalCharges, _indicesAdditionalCharges);
        final TableInfo _existingAdditionalCharges = TableInfo.read(db, "additional_charges");
        if (!_infoAdditionalCharges.equals(_existingAdditionalCharges)) {
          return new RoomOpenHelper.ValidationResult(false, "additional_charges(com.syterix.wipos.db.entities.AdditionalCharge).\n"
                  + " Expected:\n" + _infoAdditionalCharges + "\n"
                  + " Found:\n" + _existingAdditionalCharges);
        }
        // Expected shape of product_additional_charge_groups: a two-column composite key, two
        // cascading foreign keys and two indices.
        final HashMap<String, TableInfo.Column> _columnsProductAdditionalChargeGroups = new HashMap<String, TableInfo.Column>(2);
        _columnsProductAdditionalChargeGroups.put("product_barcode", new TableInfo.Column("product_barcode", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProductAdditionalChargeGroups.put("group_id", new TableInfo.Column("group_id", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductAdditionalChargeGroups = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysProductAdditionalChargeGroups.add(new TableInfo.ForeignKey("products", "CASCADE", "NO ACTION", Arrays.asList("product_barcode"), Arrays.asList("barcode")));
        _foreignKeysProductAdditionalChargeGroups.add(new TableInfo.ForeignKey("additional_charge_groups", "CASCADE", "NO ACTION", Arrays.asList("group_id"), Arrays.asList("group_id")));
        final HashSet<TableInfo.Index> _indicesProductAdditionalChargeGroups = new HashSet<TableInfo.Index>(2);
        _indicesProductAdditionalChargeGroups.add(new TableInfo.Index("index_product_additional_charge_groups_product_barcode", false, Arrays.asList("product_barcode"), Arrays.asList("ASC")));
        _indicesProductAdditionalChargeGroups.add(new TableInfo.Index("index_product_additional_charge_groups_group_id", false, Arrays.asList("group_id"), Arrays.asList("ASC")));
        final TableInfo _infoProductAdditionalChargeGroups = new TableInfo("product_additional_charge_groups", _columnsProductAdditionalChargeGroups, _foreignKeysProductAdditionalChargeGroups, _indicesProductAdditionalChargeGroups);
        final TableInfo _existingProductAdditionalChargeGroups = TableInfo.read(db, "product_additional_charge_groups");
        if (!_infoProductAdditionalChargeGroups.equals(_existingProductAdditionalChargeGroups)) {
          return new RoomOpenHelper.ValidationResult(false, "product_additional_charge_groups(com.syterix.wipos.db.entities.ProductAdditionalChargeGroup).\n"
                  + " Expected:\n" + _infoProductAdditionalChargeGroups + "\n"
                  + " Found:\n" + _existingProductAdditionalChargeGroups);
        }
        // Expected shape of packages: 8 columns, no foreign keys and no indices. The error text
        // names the PackageBundle entity as the source.
        final HashMap<String, TableInfo.Column> _columnsPackages = new HashMap<String, TableInfo.Column>(8);
        _columnsPackages.put("package_id", new TableInfo.Column("package_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("description", new TableInfo.Column("description", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackages.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPackages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPackages = new TableInfo("packages", _columnsPackages, _foreignKeysPackages, _indicesPackages);
        final TableInfo _existingPackages = TableInfo.read(db, "packages");
        if (!_infoPackages.equals(_existingPackages)) {
          return new RoomOpenHelper.ValidationResult(false, "packages(com.syterix.wipos.db.entities.PackageBundle).\n"
                  + " Expected:\n" + _infoPackages + "\n"
                  + " Found:\n" + _existingPackages);
        }
        // Expected shape of package_options: 8 columns, one cascading foreign key to packages and
        // its index.
        final HashMap<String, TableInfo.Column> _columnsPackageOptions = new HashMap<String, TableInfo.Column>(8);
        _columnsPackageOptions.put("option_id", new TableInfo.Column("option_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("package_id", new TableInfo.Column("package_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("price", new TableInfo.Column("price", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptions.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageOptions = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPackageOptions.add(new TableInfo.ForeignKey("packages", "CASCADE", "NO ACTION", Arrays.asList("package_id"), Arrays.asList("package_id")));
        final HashSet<TableInfo.Index> _indicesPackageOptions = new HashSet<TableInfo.Index>(1);
        _indicesPackageOptions.add(new TableInfo.Index("index_package_options_package_id", false, Arrays.asList("package_id"), Arrays.asList("ASC")));
        final TableInfo _infoPackageOptions = new TableInfo("package_options", _columnsPackageOptions, _foreignKeysPackageOptions, _indicesPackageOptions);
        final TableInfo _existingPackageOptions = TableInfo.read(db, "package_options");
        if (!_infoPackageOptions.equals(_existingPackageOptions)) {
          return new RoomOpenHelper.ValidationResult(false, "package_options(com.syterix.wipos.db.entities.PackageOption).\n"
                  + " Expected:\n" + _infoPackageOptions + "\n"
                  + " Found:\n" + _existingPackageOptions);
        }
        // Expected shape of package_option_items: 5 columns, qty defaulting to 1.0, two foreign
        // keys and two indices.
        final HashMap<String, TableInfo.Column> _columnsPackageOptionItems = new HashMap<String, TableInfo.Column>(5);
        _columnsPackageOptionItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptionItems.put("option_id", new TableInfo.Column("option_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptionItems.put("product_barcode", new TableInfo.Column("product_barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptionItems.put("qty", new TableInfo.Column("qty", "REAL", true, 0, "1.0", TableInfo.CREATED_FROM_ENTITY));
        _columnsPackageOptionItems.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPackageOptionItems = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPackageOptionItems.add(new TableInfo.ForeignKey("package_options", "CASCADE", "NO ACTION", Arrays.asList("option_id"), Arrays.asList("option_id")));
        _foreignKeysPackageOptionItems.add(new TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", Arrays.asList("product_barcode"), Arrays.asList("barcode")));
        final HashSet<TableInfo.Index> _indicesPackageOptionItems = new HashSet<TableInfo.Index>(2);
        _indicesPackageOptionItems.add(new TableInfo.Index("index_package_option_items_option_id", false, Arrays.asList("option_id"), Arrays.asList("ASC")));
        _indicesPackageOptionItems.add(new TableInfo.Index("index_package_option_items_product_barcode", false, Arrays.asList("product_barcode"), Arrays.asList("ASC")));
        final TableInfo _infoPackageOptionItems = new TableInfo("package_option_items", _columnsPackageOptionItems, _foreignKeysPackageOptionItems, _indicesPackageOptionItems);
        final TableInfo _existingPackageOptionItems = TableInfo.read(db, "package_option_items");
        if (!_infoPackageOptionItems.equals(_existingPackageOptionItems)) {
          return new RoomOpenHelper.ValidationResult(false, "package_option_items(com.syterix.wipos.db.entities.PackageOptionItem).\n"
                  + " Expected:\n" + _infoPackageOptionItems + "\n"
                  + " Found:\n" + _existingPackageOptionItems);
        }
        // Expected shape of categories: 7 columns, no foreign keys and one unique index on name.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(7);
        _columnsCategories.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("image_url", new TableInfo.Column("image_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategories.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_name", true, Arrays.asList("name"), Arrays.asList("ASC")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(com.syterix.wipos.db.entities.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        // Expected shape of sales_payments: 9 columns, one foreign key to sales_master cascading
        // both ways, and its index.
        final HashMap<String, TableInfo.Column> _columnsSalesPayments = new HashMap<String, TableInfo.Column>(9);
        _columnsSalesPayments.put("payment_id", new TableInfo.Column("payment_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("method", new TableInfo.Column("method", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("tendered", new TableInfo.Column("tendered", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("change_given", new TableInfo.Column("change_given", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("reference", new TableInfo.Column("reference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("sort_order", new TableInfo.Column("sort_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesPayments.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesPayments = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSalesPayments.add(new TableInfo.ForeignKey("sales_master", "CASCADE", "CASCADE", Arrays.asList("invoice_id"), Arrays.asList("invoice_id")));
        final HashSet<TableInfo.Index> _indicesSalesPayments = new HashSet<TableInfo.Index>(1);
        _indicesSalesPayments.add(new TableInfo.Index("index_sales_payments_invoice_id", false, Arrays.asList("invoice_id"), Arrays.asList("ASC")));
        final TableInfo _infoSalesPayments = new TableInfo("sales_payments", _columnsSalesPayments, _foreignKeysSalesPayments, _indicesSalesPayments);
        final TableInfo _existingSalesPayments = TableInfo.read(db, "sales_payments");
        if (!_infoSalesPayments.equals(_existingSalesPayments)) {
          return new RoomOpenHelper.ValidationResult(false, "sales_payments(com.syterix.wipos.db.entities.SalesPayment).\n"
                  + " Expected:\n" + _infoSalesPayments + "\n"
                  + " Found:\n" + _existingSalesPayments);
        }
        // Expected shape of hub_idempotency: 3 required columns, no foreign keys and no indices
        // beyond the op_id key.
        final HashMap<String, TableInfo.Column> _columnsHubIdempotency = new HashMap<String, TableInfo.Column>(3);
        _columnsHubIdempotency.put("op_id", new TableInfo.Column("op_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHubIdempotency.put("response_json", new TableInfo.Column("response_json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHubIdempotency.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHubIdempotency = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHubIdempotency = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHubIdempotency = new TableInfo("hub_idempotency", _columnsHubIdempotency, _foreignKeysHubIdempotency, _indicesHubIdempotency);
        final TableInfo _existingHubIdempotency = TableInfo.read(db, "hub_idempotency");
        if (!_infoHubIdempotency.equals(_existingHubIdempotency)) {
          return new RoomOpenHelper.ValidationResult(false, "hub_idempotency(com.syterix.wipos.db.entities.HubIdempotencyRecord).\n"
                  + " Expected:\n" + _infoHubIdempotency + "\n"
                  + " Found:\n" + _existingHubIdempotency);
        }
        // Expected shape of ods_orders: 12 columns, no foreign keys and two indices, the one on
        // invoice_id unique.
        final HashMap<String, TableInfo.Column> _columnsOdsOrders = new HashMap<String, TableInfo.Column>(12);
        _columnsOdsOrders.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("invoice_number", new TableInfo.Column("invoice_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("terminal_id", new TableInfo.Column("terminal_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("day_key", new TableInfo.Column("day_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("order_no", new TableInfo.Column("order_no", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("customer_name", new TableInfo.Column("customer_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("ready_at", new TableInfo.Column("ready_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOdsOrders.put("collected_at", new TableInfo.Column("collected_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOdsOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOdsOrders = new HashSet<TableInfo.Index>(2);
        _indicesOdsOrders.add(new TableInfo.Index("index_ods_orders_invoice_id", true, Arrays.asList("invoice_id"), Arrays.asList("ASC")));
        _indicesOdsOrders.add(new TableInfo.Index("index_ods_orders_day_key_status", false, Arrays.asList("day_key", "status"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoOdsOrders = new TableInfo("ods_orders", _columnsOdsOrders, _foreignKeysOdsOrders, _indicesOdsOrders);
        final TableInfo _existingOdsOrders = TableInfo.read(db, "ods_orders");
        if (!_infoOdsOrders.equals(_existingOdsOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "ods_orders(com.syterix.wipos.db.entities.OdsOrder).\n"
                  + " Expected:\n" + _infoOdsOrders + "\n"
                  + " Found:\n" + _existingOdsOrders);
        }
        // Expected shape of commission_rules: 10 columns, no foreign keys and one index on
        // employee_id.
        final HashMap<String, TableInfo.Column> _columnsCommissionRules = new HashMap<String, TableInfo.Column>(10);
        _columnsCommissionRules.put("rule_id", new TableInfo.Column("rule_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("scope", new TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("employee_id", new TableInfo.Column("employee_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("barcode", new TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("percent", new TableInfo.Column("percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("basis", new TableInfo.Column("basis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCommissionRules.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommissionRules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommissionRules = new HashSet<TableInfo.Index>(1);
        _indicesCommissionRules.add(new TableInfo.Index("index_commission_rules_employee_id", false, Arrays.asList("employee_id"), Arrays.asList("ASC")));
        final TableInfo _infoCommissionRules = new TableInfo("commission_rules", _columnsCommissionRules, _foreignKeysCommissionRules, _indicesCommissionRules);
        final TableInfo _existingCommissionRules = TableInfo.read(db, "commission_rules");
        if (!_infoCommissionRules.equals(_existingCommissionRules)) {
          return new RoomOpenHelper.ValidationResult(false, "commission_rules(com.syterix.wipos.db.entities.CommissionRule).\n"
                  + " Expected:\n" + _infoCommissionRules + "\n"
                  + " Found:\n" + _existingCommissionRules);
        }
        // Expected shape of sales_item_commissions: 11 columns, one foreign key to sales_master
        // cascading both ways, and three indices.
        final HashMap<String, TableInfo.Column> _columnsSalesItemCommissions = new HashMap<String, TableInfo.Column>(11);
        _columnsSalesItemCommissions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("invoice_id", new TableInfo.Column("invoice_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("employee_id", new TableInfo.Column("employee_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("percent_snapshot", new TableInfo.Column("percent_snapshot", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("basis_snapshot", new TableInfo.Column("basis_snapshot", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("base_amount", new TableInfo.Column("base_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("commission_amount", new TableInfo.Column("commission_amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("reversed", new TableInfo.Column("reversed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesItemCommissions.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesItemCommissions = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSalesItemCommissions.add(new TableInfo.ForeignKey("sales_master", "CASCADE", "CASCADE", Arrays.asList("invoice_id"), Arrays.asList("invoice_id")));
        final HashSet<TableInfo.Index> _indicesSalesItemCommissions = new HashSet<TableInfo.Index>(3);
        _indicesSalesItemCommissions.add(new TableInfo.Index("index_sales_item_commissions_invoice_id", false, Arrays.asList("invoice_id"), Arrays.asList("ASC")));
        _indicesSalesItemCommissions.add(new TableInfo.Index("index_sales_item_commissions_item_id", false, Arrays.asList("item_id"), Arrays.asList("ASC")));
        _indicesSalesItemCommissions.add(new TableInfo.Index("index_sales_item_commissions_employee_id", false, Arrays.asList("employee_id"), Arrays.asList("ASC")));
        final TableInfo _infoSalesItemCommissions = new TableInfo("sales_item_commissions", _columnsSalesItemCommissions, _foreignKeysSalesItemCommissions, _indicesSalesItemCommissions);
        final TableInfo _existingSalesItemCommissions = TableInfo.read(db, "sales_item_commissions");
        if (!_infoSalesItemCommissions.equals(_existingSalesItemCommissions)) {
          return new RoomOpenHelper.ValidationResult(false, "sales_item_commissions(com.syterix.wipos.db.entities.SalesItemCommission).\n"
                  + " Expected:\n" + _infoSalesItemCommissions + "\n"
                  + " Found:\n" + _existingSalesItemCommissions);
        }
        // Expected shape of customer_tags: 5 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsCustomerTags = new HashMap<String, TableInfo.Column>(5);
        _columnsCustomerTags.put("tag_id", new TableInfo.Column("tag_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTags.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTags.put("color", new TableInfo.Column("color", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTags.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTags.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomerTags = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomerTags = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCustomerTags = new TableInfo("customer_tags", _columnsCustomerTags, _foreignKeysCustomerTags, _indicesCustomerTags);
        final TableInfo _existingCustomerTags = TableInfo.read(db, "customer_tags");
        if (!_infoCustomerTags.equals(_existingCustomerTags)) {
          return new RoomOpenHelper.ValidationResult(false, "customer_tags(com.syterix.wipos.db.entities.CustomerTag).\n"
                  + " Expected:\n" + _infoCustomerTags + "\n"
                  + " Found:\n" + _existingCustomerTags);
        }
        // Expected shape of customer_tag_map: a composite key on phone then tag_id, no foreign
        // keys and one index on tag_id.
        final HashMap<String, TableInfo.Column> _columnsCustomerTagMap = new HashMap<String, TableInfo.Column>(4);
        _columnsCustomerTagMap.put("phone", new TableInfo.Column("phone", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTagMap.put("tag_id", new TableInfo.Column("tag_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTagMap.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCustomerTagMap.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCustomerTagMap = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCustomerTagMap = new HashSet<TableInfo.Index>(1);
        _indicesCustomerTagMap.add(new TableInfo.Index("index_customer_tag_map_tag_id", false, Arrays.asList("tag_id"), Arrays.asList("ASC")));
        final TableInfo _infoCustomerTagMap = new TableInfo("customer_tag_map", _columnsCustomerTagMap, _foreignKeysCustomerTagMap, _indicesCustomerTagMap);
        final TableInfo _existingCustomerTagMap = TableInfo.read(db, "customer_tag_map");
        if (!_infoCustomerTagMap.equals(_existingCustomerTagMap)) {
          return new RoomOpenHelper.ValidationResult(false, "customer_tag_map(com.syterix.wipos.db.entities.CustomerTagMap).\n"
                  + " Expected:\n" + _infoCustomerTagMap + "\n"
                  + " Found:\n" + _existingCustomerTagMap);
        }
        // Expected shape of discount_rules: 12 columns, four of them nullable, no foreign keys and
        // no indices.
        final HashMap<String, TableInfo.Column> _columnsDiscountRules = new HashMap<String, TableInfo.Column>(12);
        _columnsDiscountRules.put("rule_id", new TableInfo.Column("rule_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("discount_type", new TableInfo.Column("discount_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("value", new TableInfo.Column("value", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("applies_to", new TableInfo.Column("applies_to", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("require_tag_id", new TableInfo.Column("require_tag_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("min_spend", new TableInfo.Column("min_spend", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("starts_at", new TableInfo.Column("starts_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("ends_at", new TableInfo.Column("ends_at", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDiscountRules.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDiscountRules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDiscountRules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDiscountRules = new TableInfo("discount_rules", _columnsDiscountRules, _foreignKeysDiscountRules, _indicesDiscountRules);
        final TableInfo _existingDiscountRules = TableInfo.read(db, "discount_rules");
        if (!_infoDiscountRules.equals(_existingDiscountRules)) {
          return new RoomOpenHelper.ValidationResult(false, "discount_rules(com.syterix.wipos.db.entities.DiscountRule).\n"
                  + " Expected:\n" + _infoDiscountRules + "\n"
                  + " Found:\n" + _existingDiscountRules);
        }
        // Expected shape of expense_categories: 5 columns, no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsExpenseCategories = new HashMap<String, TableInfo.Column>(5);
        _columnsExpenseCategories.put("category_id", new TableInfo.Column("category_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenseCategories.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenseCategories.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenseCategories.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenseCategories.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpenseCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpenseCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExpenseCategories = new TableInfo("expense_categories", _columnsExpenseCategories, _foreignKeysExpenseCategories, _indicesExpenseCategories);
        final TableInfo _existingExpenseCategories = TableInfo.read(db, "expense_categories");
        if (!_infoExpenseCategories.equals(_existingExpenseCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "expense_categories(com.syterix.wipos.db.entities.ExpenseCategory).\n"
                  + " Expected:\n" + _infoExpenseCategories + "\n"
                  + " Found:\n" + _existingExpenseCategories);
        }
        // Expected shape of expenses: 11 columns, no foreign keys and indices on incurred_on and
        // category_id.
        final HashMap<String, TableInfo.Column> _columnsExpenses = new HashMap<String, TableInfo.Column>(11);
        _columnsExpenses.put("expense_id", new TableInfo.Column("expense_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("category_id", new TableInfo.Column("category_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("note", new TableInfo.Column("note", "TEXT", true, 0, "''", TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("incurred_on", new TableInfo.Column("incurred_on", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("recurrence", new TableInfo.Column("recurrence", "TEXT", true, 0, "'ONCE'", TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("recurrence_day", new TableInfo.Column("recurrence_day", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("created_by_employee_id", new TableInfo.Column("created_by_employee_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExpenses.put("synced_to_cloud", new TableInfo.Column("synced_to_cloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExpenses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExpenses = new HashSet<TableInfo.Index>(2);
        _indicesExpenses.add(new TableInfo.Index("index_expenses_incurred_on", false, Arrays.asList("incurred_on"), Arrays.asList("ASC")));
        _indicesExpenses.add(new TableInfo.Index("index_expenses_category_id", false, Arrays.asList("category_id"), Arrays.asList("ASC")));
        final TableInfo _infoExpenses = new TableInfo("expenses", _columnsExpenses, _foreignKeysExpenses, _indicesExpenses);
        final TableInfo _existingExpenses = TableInfo.read(db, "expenses");
        if (!_infoExpenses.equals(_existingExpenses)) {
          return new RoomOpenHelper.ValidationResult(false, "expenses(com.syterix.wipos.db.entities.Expense).\n"
                  + " Expected:\n" + _infoExpenses + "\n"
                  + " Found:\n" + _existingExpenses);
        }
        // Reached only when all 35 tables matched; a null message signals success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a6f6b159b9330d9e8dd5b5a359949584", "cf56a4b414981eff14f07a196684364e");
    // Binds the callback to the database name from the builder configuration. Under
    // SupportSQLiteOpenHelper's convention, a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration chooses the concrete SQLite helper. The create, upgrade
    // and open steps above run when that helper first opens the database.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Tells the base class which tables can change so that observable queries re-run after writes to
  // them.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty: this schema declares no FTS shadow tables and no views that would need
    // mapping back to base tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The 35 names must match the tables created above. A write to a table left out of this list
    // would not notify observers, and a name with no table behind it fails when the tracker sets
    // up its triggers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "products","product_variants","sales_master","sales_items","restock_master","restock_items","counter_sessions","kiosk_sessions","fnb_tables","fnb_orders","fnb_order_items","modifier_groups","modifiers","product_modifier_groups","cash_movements","roles","employees","customers","additional_charge_groups","additional_charges","product_additional_charge_groups","packages","package_options","package_option_items","categories","sales_payments","hub_idempotency","ods_orders","commission_rules","sales_item_commissions","customer_tags","customer_tag_map","discount_rules","expense_categories","expenses");
  }

  // Deletes every row from every table while keeping the schema. It runs in one transaction, so a
  // failure part way leaves all data as it was.
  @Override
  public void clearAllTables() {
    // Clearing does blocking I/O, so a call from the main thread is rejected, subject to the
    // builder's main-thread setting.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // With this flag true, foreign keys stay enabled and their checks are deferred to commit,
    // rather than turned off around the deletes.
    final boolean _supportsDeferForeignKeys = true;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // Deferred checks let parents such as sales_master be emptied before children such as
      // sales_payments, which would otherwise break a key in the middle of the sequence. Only the
      // final state at commit must be consistent.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Rows that name a product under a RESTRICT rule are emptied first, because deferring keys
      // does not postpone RESTRICT. Their own DELETE lines below then find nothing left.
      _db.execSQL("DELETE FROM `sales_items`");
      _db.execSQL("DELETE FROM `fnb_order_items`");
      _db.execSQL("DELETE FROM `package_option_items`");
      // By this point every table that RESTRICTs product deletion is empty. This delete then
      // cascades into product_variants and both product link tables, leaving their own DELETE
      // lines nothing to remove.
      _db.execSQL("DELETE FROM `products`");
      _db.execSQL("DELETE FROM `product_variants`");
      // Cascades into sales_items, sales_payments and sales_item_commissions; the later DELETEs on
      // those tables then run over empty tables.
      _db.execSQL("DELETE FROM `sales_master`");
      _db.execSQL("DELETE FROM `sales_items`");
      _db.execSQL("DELETE FROM `restock_master`");
      _db.execSQL("DELETE FROM `restock_items`");
      _db.execSQL("DELETE FROM `counter_sessions`");
      _db.execSQL("DELETE FROM `kiosk_sessions`");
      // Cascades through fnb_orders into fnb_order_items, since both links are ON DELETE CASCADE.
      _db.execSQL("DELETE FROM `fnb_tables`");
      _db.execSQL("DELETE FROM `fnb_orders`");
      _db.execSQL("DELETE FROM `fnb_order_items`");
      // Cascades into modifiers and into any product_modifier_groups rows still left.
      _db.execSQL("DELETE FROM `modifier_groups`");
      _db.execSQL("DELETE FROM `modifiers`");
      _db.execSQL("DELETE FROM `product_modifier_groups`");
      _db.execSQL("DELETE FROM `cash_movements`");
      // Employees are emptied before roles because their role key is RESTRICT. Reversing these two
      // lines would make the roles delete fail whenever any employee exists, even with deferral
      // on.
      _db.execSQL("DELETE FROM `employees`");
      _db.execSQL("DELETE FROM `roles`");
      _db.execSQL("DELETE FROM `customers`");
      // Cascades into additional_charges and any remaining product_additional_charge_groups rows.
      _db.execSQL("DELETE FROM `additional_charge_groups`");
      _db.execSQL("DELETE FROM `additional_charges`");
      _db.execSQL("DELETE FROM `product_additional_charge_groups`");
      // Cascades into package_options and from there into package_option_items, which are already
      // empty.
      _db.execSQL("DELETE FROM `packages`");
      _db.execSQL("DELETE FROM `package_options`");
      _db.execSQL("DELETE FROM `package_option_items`");
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `sales_payments`");
      _db.execSQL("DELETE FROM `hub_idempotency`");
      _db.execSQL("DELETE FROM `ods_orders`");
      _db.execSQL("DELETE FROM `commission_rules`");
      _db.execSQL("DELETE FROM `sales_item_commissions`");
      _db.execSQL("DELETE FROM `customer_tags`");
      _db.execSQL("DELETE FROM `customer_tag_map`");
      _db.execSQL("DELETE FROM `discount_rules`");
      _db.execSQL("DELETE FROM `expense_categories`");
      _db.execSQL("DELETE FROM `expenses`");
      // Marks the transaction for commit; the deferred foreign key checks run at commit, inside
      // endTransaction.
      super.setTransactionSuccessful();
    } finally {
      // Commits if marked successful, otherwise rolls back. Either way it runs before the
      // maintenance steps, which must execute outside the transaction.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full checkpoint so that the pages freed by the deletes move from the write-ahead
      // log into the main file before VACUUM. The returned cursor is closed at once because only
      // the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so when the caller's own outer transaction is
      // still active, the file is left at its current size instead of being rebuilt smaller.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation declares it needs, so that
  // converters missing from the builder can be reported when the database is created.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProductDao.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductVariantDao.class, ProductVariantDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SalesMasterDao.class, SalesMasterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SalesItemDao.class, SalesItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SalesPaymentDao.class, SalesPaymentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RestockDao.class, RestockDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CounterSessionDao.class, CounterSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(KioskSessionDao.class, KioskSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FnbTableDao.class, FnbTableDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FnbOrderDao.class, FnbOrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FnbOrderItemDao.class, FnbOrderItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModifierGroupDao.class, ModifierGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModifierDao.class, ModifierDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductModifierGroupDao.class, ProductModifierGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CashMovementDao.class, CashMovementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RoleDao.class, RoleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EmployeeDao.class, EmployeeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomerDao.class, CustomerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdditionalChargeGroupDao.class, AdditionalChargeGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AdditionalChargeDao.class, AdditionalChargeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductAdditionalChargeGroupDao.class, ProductAdditionalChargeGroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PackageDao.class, PackageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PackageOptionDao.class, PackageOptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PackageOptionItemDao.class, PackageOptionItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(HubIdempotencyDao.class, HubIdempotencyDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OdsOrderDao.class, OdsOrderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CommissionRuleDao.class, CommissionRuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SalesItemCommissionDao.class, SalesItemCommissionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CustomerTagDao.class, CustomerTagDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DiscountRuleDao.class, DiscountRuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExpenseCategoryDao.class, ExpenseCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ExpenseDao.class, ExpenseDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration specs are required; the set is returned empty.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations. Moving from an older schema version relies on migrations
  // supplied to the builder or on the destructive path in dropAllTables.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the first null test runs without the lock for speed, and the
  // second inside synchronized(this) stops two racing threads from each building an instance. The
  // result is one ProductDao_Impl per database object, returned on every later call.
  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  // Once set, _productVariantDao is returned from the unlocked branch, so only the first caller or
  // callers pay for the lock.
  @Override
  public ProductVariantDao productVariantDao() {
    if (_productVariantDao != null) {
      return _productVariantDao;
    } else {
      synchronized(this) {
        if(_productVariantDao == null) {
          _productVariantDao = new ProductVariantDao_Impl(this);
        }
        return _productVariantDao;
      }
    }
  }

  // If two threads both see null, the second one to get the lock finds the field already set and
  // returns the first thread's SalesMasterDao_Impl rather than building another.
  @Override
  public SalesMasterDao salesMasterDao() {
    if (_salesMasterDao != null) {
      return _salesMasterDao;
    } else {
      synchronized(this) {
        if(_salesMasterDao == null) {
          _salesMasterDao = new SalesMasterDao_Impl(this);
        }
        return _salesMasterDao;
      }
    }
  }

  // Never returns null: whichever branch runs, the field has been assigned before the return reads
  // it.
  @Override
  public SalesItemDao salesItemDao() {
    if (_salesItemDao != null) {
      return _salesItemDao;
    } else {
      synchronized(this) {
        if(_salesItemDao == null) {
          _salesItemDao = new SalesItemDao_Impl(this);
        }
        return _salesItemDao;
      }
    }
  }

  // Locks on this database object, the same monitor every other accessor uses, so building
  // SalesPaymentDao_Impl briefly holds up the first creation of any other DAO.
  @Override
  public SalesPaymentDao salesPaymentDao() {
    if (_salesPaymentDao != null) {
      return _salesPaymentDao;
    } else {
      synchronized(this) {
        if(_salesPaymentDao == null) {
          _salesPaymentDao = new SalesPaymentDao_Impl(this);
        }
        return _salesPaymentDao;
      }
    }
  }

  // No DAO is built when the database is constructed; RestockDao_Impl is created only when
  // something first asks for it.
  @Override
  public RestockDao restockDao() {
    if (_restockDao != null) {
      return _restockDao;
    } else {
      synchronized(this) {
        if(_restockDao == null) {
          _restockDao = new RestockDao_Impl(this);
        }
        return _restockDao;
      }
    }
  }

  // This class never resets the field, so the same CounterSessionDao_Impl serves every caller for
  // the life of this database object.
  @Override
  public CounterSessionDao counterSessionDao() {
    if (_counterSessionDao != null) {
      return _counterSessionDao;
    } else {
      synchronized(this) {
        if(_counterSessionDao == null) {
          _counterSessionDao = new CounterSessionDao_Impl(this);
        }
        return _counterSessionDao;
      }
    }
  }

  // The volatile read in the outer test is what makes the unlocked fast path valid; it guarantees
  // that a non-null KioskSessionDao_Impl seen there is fully constructed.
  @Override
  public KioskSessionDao kioskSessionDao() {
    if (_kioskSessionDao != null) {
      return _kioskSessionDao;
    } else {
      synchronized(this) {
        if(_kioskSessionDao == null) {
          _kioskSessionDao = new KioskSessionDao_Impl(this);
        }
        return _kioskSessionDao;
      }
    }
  }

  // The new FnbTableDao_Impl receives this database object, so it is tied to this instance rather
  // than to any other database built in the process.
  @Override
  public FnbTableDao fnbTableDao() {
    if (_fnbTableDao != null) {
      return _fnbTableDao;
    } else {
      synchronized(this) {
        if(_fnbTableDao == null) {
          _fnbTableDao = new FnbTableDao_Impl(this);
        }
        return _fnbTableDao;
      }
    }
  }

  // Follows the same once-only creation as the other accessors and returns the shared
  // FnbOrderDao_Impl instance.
  @Override
  public FnbOrderDao fnbOrderDao() {
    if (_fnbOrderDao != null) {
      return _fnbOrderDao;
    } else {
      synchronized(this) {
        if(_fnbOrderDao == null) {
          _fnbOrderDao = new FnbOrderDao_Impl(this);
        }
        return _fnbOrderDao;
      }
    }
  }

  // Follows the same pattern for FnbOrderItemDao_Impl; concurrent first calls all end up holding
  // one instance.
  @Override
  public FnbOrderItemDao fnbOrderItemDao() {
    if (_fnbOrderItemDao != null) {
      return _fnbOrderItemDao;
    } else {
      synchronized(this) {
        if(_fnbOrderItemDao == null) {
          _fnbOrderItemDao = new FnbOrderItemDao_Impl(this);
        }
        return _fnbOrderItemDao;
      }
    }
  }

  // Lazily builds the single ModifierGroupDao_Impl under the shared lock, then returns it without
  // locking on later calls.
  @Override
  public ModifierGroupDao modifierGroupDao() {
    if (_modifierGroupDao != null) {
      return _modifierGroupDao;
    } else {
      synchronized(this) {
        if(_modifierGroupDao == null) {
          _modifierGroupDao = new ModifierGroupDao_Impl(this);
        }
        return _modifierGroupDao;
      }
    }
  }

  // Returns the one ModifierDao_Impl for this database, creating it on first use inside the
  // synchronized block.
  @Override
  public ModifierDao modifierDao() {
    if (_modifierDao != null) {
      return _modifierDao;
    } else {
      synchronized(this) {
        if(_modifierDao == null) {
          _modifierDao = new ModifierDao_Impl(this);
        }
        return _modifierDao;
      }
    }
  }

  // Creates ProductModifierGroupDao_Impl at most once; the second null check inside the lock is
  // what prevents a duplicate.
  @Override
  public ProductModifierGroupDao productModifierGroupDao() {
    if (_productModifierGroupDao != null) {
      return _productModifierGroupDao;
    } else {
      synchronized(this) {
        if(_productModifierGroupDao == null) {
          _productModifierGroupDao = new ProductModifierGroupDao_Impl(this);
        }
        return _productModifierGroupDao;
      }
    }
  }

  // Returns the cached CashMovementDao_Impl once set; only a call that finds null enters the lock.
  @Override
  public CashMovementDao cashMovementDao() {
    if (_cashMovementDao != null) {
      return _cashMovementDao;
    } else {
      synchronized(this) {
        if(_cashMovementDao == null) {
          _cashMovementDao = new CashMovementDao_Impl(this);
        }
        return _cashMovementDao;
      }
    }
  }

  // Builds RoleDao_Impl on first request; later calls read the volatile field and return
  // immediately.
  @Override
  public RoleDao roleDao() {
    if (_roleDao != null) {
      return _roleDao;
    } else {
      synchronized(this) {
        if(_roleDao == null) {
          _roleDao = new RoleDao_Impl(this);
        }
        return _roleDao;
      }
    }
  }

  // Lazily creates the single EmployeeDao_Impl, using the same monitor as the other accessors.
  @Override
  public EmployeeDao employeeDao() {
    if (_employeeDao != null) {
      return _employeeDao;
    } else {
      synchronized(this) {
        if(_employeeDao == null) {
          _employeeDao = new EmployeeDao_Impl(this);
        }
        return _employeeDao;
      }
    }
  }

  // First use creates CustomerDao_Impl under the lock; after that, every call returns the same
  // object.
  @Override
  public CustomerDao customerDao() {
    if (_customerDao != null) {
      return _customerDao;
    } else {
      synchronized(this) {
        if(_customerDao == null) {
          _customerDao = new CustomerDao_Impl(this);
        }
        return _customerDao;
      }
    }
  }

  // Same once-only creation for AdditionalChargeGroupDao_Impl; no lock is taken once the field is
  // set.
  @Override
  public AdditionalChargeGroupDao additionalChargeGroupDao() {
    if (_additionalChargeGroupDao != null) {
      return _additionalChargeGroupDao;
    } else {
      synchronized(this) {
        if(_additionalChargeGroupDao == null) {
          _additionalChargeGroupDao = new AdditionalChargeGroupDao_Impl(this);
        }
        return _additionalChargeGroupDao;
      }
    }
  }

  // Returns the shared AdditionalChargeDao_Impl, creating it inside synchronized(this) only when
  // the field is still null.
  @Override
  public AdditionalChargeDao additionalChargeDao() {
    if (_additionalChargeDao != null) {
      return _additionalChargeDao;
    } else {
      synchronized(this) {
        if(_additionalChargeDao == null) {
          _additionalChargeDao = new AdditionalChargeDao_Impl(this);
        }
        return _additionalChargeDao;
      }
    }
  }

  // Creates ProductAdditionalChargeGroupDao_Impl at most once per database object and then reuses
  // it.
  @Override
  public ProductAdditionalChargeGroupDao productAdditionalChargeGroupDao() {
    if (_productAdditionalChargeGroupDao != null) {
      return _productAdditionalChargeGroupDao;
    } else {
      synchronized(this) {
        if(_productAdditionalChargeGroupDao == null) {
          _productAdditionalChargeGroupDao = new ProductAdditionalChargeGroupDao_Impl(this);
        }
        return _productAdditionalChargeGroupDao;
      }
    }
  }

  // Lazily builds the single PackageDao_Impl; a thread that loses the race for the lock reuses the
  // winner's instance.
  @Override
  public PackageDao packageDao() {
    if (_packageDao != null) {
      return _packageDao;
    } else {
      synchronized(this) {
        if(_packageDao == null) {
          _packageDao = new PackageDao_Impl(this);
        }
        return _packageDao;
      }
    }
  }

  // Returns one PackageOptionDao_Impl per database object, created on the first call.
  @Override
  public PackageOptionDao packageOptionDao() {
    if (_packageOptionDao != null) {
      return _packageOptionDao;
    } else {
      synchronized(this) {
        if(_packageOptionDao == null) {
          _packageOptionDao = new PackageOptionDao_Impl(this);
        }
        return _packageOptionDao;
      }
    }
  }

  // Same guarded creation for PackageOptionItemDao_Impl; the return inside the lock reads the
  // field after it is known to be set.
  @Override
  public PackageOptionItemDao packageOptionItemDao() {
    if (_packageOptionItemDao != null) {
      return _packageOptionItemDao;
    } else {
      synchronized(this) {
        if(_packageOptionItemDao == null) {
          _packageOptionItemDao = new PackageOptionItemDao_Impl(this);
        }
        return _packageOptionItemDao;
      }
    }
  }

  // Builds CategoryDao_Impl on first request and caches it in the volatile field for lock-free
  // reuse.
  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  // Returns the single HubIdempotencyDao_Impl, created under the shared lock the first time it is
  // needed.
  @Override
  public HubIdempotencyDao hubIdempotencyDao() {
    if (_hubIdempotencyDao != null) {
      return _hubIdempotencyDao;
    } else {
      synchronized(this) {
        if(_hubIdempotencyDao == null) {
          _hubIdempotencyDao = new HubIdempotencyDao_Impl(this);
        }
        return _hubIdempotencyDao;
      }
    }
  }

  // Lazily creates OdsOrderDao_Impl once; later calls return it without synchronizing.
  @Override
  public OdsOrderDao odsOrderDao() {
    if (_odsOrderDao != null) {
      return _odsOrderDao;
    } else {
      synchronized(this) {
        if(_odsOrderDao == null) {
          _odsOrderDao = new OdsOrderDao_Impl(this);
        }
        return _odsOrderDao;
      }
    }
  }

  // First call builds CommissionRuleDao_Impl under synchronized(this); every later call gets that
  // same instance.
  @Override
  public CommissionRuleDao commissionRuleDao() {
    if (_commissionRuleDao != null) {
      return _commissionRuleDao;
    } else {
      synchronized(this) {
        if(_commissionRuleDao == null) {
          _commissionRuleDao = new CommissionRuleDao_Impl(this);
        }
        return _commissionRuleDao;
      }
    }
  }

  // Creates SalesItemCommissionDao_Impl at most once, with the inner null check guarding against a
  // concurrent first call.
  @Override
  public SalesItemCommissionDao salesItemCommissionDao() {
    if (_salesItemCommissionDao != null) {
      return _salesItemCommissionDao;
    } else {
      synchronized(this) {
        if(_salesItemCommissionDao == null) {
          _salesItemCommissionDao = new SalesItemCommissionDao_Impl(this);
        }
        return _salesItemCommissionDao;
      }
    }
  }

  // Returns the cached CustomerTagDao_Impl, building it inside the lock only while the field is
  // null.
  @Override
  public CustomerTagDao customerTagDao() {
    if (_customerTagDao != null) {
      return _customerTagDao;
    } else {
      synchronized(this) {
        if(_customerTagDao == null) {
          _customerTagDao = new CustomerTagDao_Impl(this);
        }
        return _customerTagDao;
      }
    }
  }

  // Lazily builds the one DiscountRuleDao_Impl for this database and reuses it afterwards.
  @Override
  public DiscountRuleDao discountRuleDao() {
    if (_discountRuleDao != null) {
      return _discountRuleDao;
    } else {
      synchronized(this) {
        if(_discountRuleDao == null) {
          _discountRuleDao = new DiscountRuleDao_Impl(this);
        }
        return _discountRuleDao;
      }
    }
  }

  // Same once-only, lock-guarded creation for ExpenseCategoryDao_Impl.
  @Override
  public ExpenseCategoryDao expenseCategoryDao() {
    if (_expenseCategoryDao != null) {
      return _expenseCategoryDao;
    } else {
      synchronized(this) {
        if(_expenseCategoryDao == null) {
          _expenseCategoryDao = new ExpenseCategoryDao_Impl(this);
        }
        return _expenseCategoryDao;
      }
    }
  }

  // Builds ExpenseDao_Impl on first use; as with the other accessors, the field is never cleared,
  // so the instance lasts as long as this database object.
  @Override
  public ExpenseDao expenseDao() {
    if (_expenseDao != null) {
      return _expenseDao;
    } else {
      synchronized(this) {
        if(_expenseDao == null) {
          _expenseDao = new ExpenseDao_Impl(this);
        }
        return _expenseDao;
      }
    }
  }
}
