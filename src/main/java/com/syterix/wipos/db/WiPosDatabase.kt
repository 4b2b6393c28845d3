/*
 * Defines the Room database for the point-of-sale app: the entity list at schema version 41, one
 * accessor per DAO, a chain of SQL migrations that upgrades an older on-device schema one version
 * at a time, and a lazily built, process-wide instance. Callers get the database through
 * getInstance, which builds it once with every migration registered and write-ahead logging turned
 * on. The member functions after the companion each combine several DAOs inside one Room
 * transaction to record a sale, refund, void, restock, table checkout or full reset. Those
 * functions keep stock levels, invoice status, payment rows and commission snapshots consistent
 * with one another.
 */
package com.syterix.wipos.db

import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.syterix.wipos.BuildConfig
import com.syterix.wipos.db.dao.AdditionalChargeDao
import com.syterix.wipos.db.dao.AdditionalChargeGroupDao
import com.syterix.wipos.db.dao.CashMovementDao
import com.syterix.wipos.db.dao.CategoryDao
import com.syterix.wipos.db.dao.CommissionRuleDao
import com.syterix.wipos.db.dao.CounterSessionDao
import com.syterix.wipos.db.dao.CustomerDao
import com.syterix.wipos.db.dao.CustomerTagDao
import com.syterix.wipos.db.dao.DiscountRuleDao
import com.syterix.wipos.db.dao.EmployeeDao
import com.syterix.wipos.db.dao.ExpenseCategoryDao
import com.syterix.wipos.db.dao.ExpenseDao
import com.syterix.wipos.db.dao.FnbOrderDao
import com.syterix.wipos.db.dao.FnbOrderItemDao
import com.syterix.wipos.db.dao.FnbTableDao
import com.syterix.wipos.db.dao.HubIdempotencyDao
import com.syterix.wipos.db.dao.KioskSessionDao
import com.syterix.wipos.db.dao.ModifierDao
import com.syterix.wipos.db.dao.ModifierGroupDao
import com.syterix.wipos.db.dao.OdsOrderDao
import com.syterix.wipos.db.dao.PackageDao
import com.syterix.wipos.db.dao.PackageOptionDao
import com.syterix.wipos.db.dao.PackageOptionItemDao
import com.syterix.wipos.db.dao.ProductAdditionalChargeGroupDao
import com.syterix.wipos.db.dao.ProductDao
import com.syterix.wipos.db.dao.ProductModifierGroupDao
import com.syterix.wipos.db.dao.ProductVariantDao
import com.syterix.wipos.db.dao.RestockDao
import com.syterix.wipos.db.dao.RoleDao
import com.syterix.wipos.db.dao.SalesItemCommissionDao
import com.syterix.wipos.db.dao.SalesItemDao
import com.syterix.wipos.db.dao.SalesMasterDao
import com.syterix.wipos.db.dao.SalesPaymentDao
import com.syterix.wipos.db.entities.AdditionalCharge
import com.syterix.wipos.db.entities.AdditionalChargeGroup
import com.syterix.wipos.db.entities.CashMovement
import com.syterix.wipos.db.entities.Category
import com.syterix.wipos.db.entities.CommissionRule
import com.syterix.wipos.db.entities.CounterSession
import com.syterix.wipos.db.entities.Customer
import com.syterix.wipos.db.entities.CustomerTagMap
import com.syterix.wipos.db.entities.CustomerTag
import com.syterix.wipos.db.entities.DiscountRule
import com.syterix.wipos.db.entities.Employee
import com.syterix.wipos.db.entities.ExpenseCategory
import com.syterix.wipos.db.entities.Expense
import com.syterix.wipos.db.entities.FnbOrder
import com.syterix.wipos.db.entities.FnbOrderItem
import com.syterix.wipos.db.entities.FnbTable
import com.syterix.wipos.db.entities.HubIdempotencyRecord
import com.syterix.wipos.db.entities.KioskSession
import com.syterix.wipos.db.entities.Modifier
import com.syterix.wipos.db.entities.ModifierGroup
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.db.entities.PackageBundle
import com.syterix.wipos.db.entities.PackageOption
import com.syterix.wipos.db.entities.PackageOptionItem
import com.syterix.wipos.db.entities.ProductAdditionalChargeGroup
import com.syterix.wipos.db.entities.Product
import com.syterix.wipos.db.entities.ProductModifierGroup
import com.syterix.wipos.db.entities.ProductVariant
import com.syterix.wipos.db.entities.RestockItem
import com.syterix.wipos.db.entities.RestockMaster
import com.syterix.wipos.db.entities.Role
import com.syterix.wipos.db.entities.SalesItem
import com.syterix.wipos.db.entities.SalesItemCommission
import com.syterix.wipos.db.entities.SalesMaster
import com.syterix.wipos.db.entities.SalesPayment
import com.syterix.wipos.util.AppLogger

/**
 * The WiPos local POS database.
 *
 * Holds the schema migrations, the multi-table write helpers and the
 * companion singleton builder.
 */
@Database(
    entities = [
        Product::class,
        SalesMaster::class,
        SalesItem::class,
        RestockMaster::class,
        RestockItem::class,
        ProductVariant::class,
        CounterSession::class,
        FnbTable::class,
        FnbOrder::class,
        FnbOrderItem::class,
        ModifierGroup::class,
        Modifier::class,
        ProductModifierGroup::class,
        KioskSession::class,
        Role::class,
        Employee::class,
        CashMovement::class,
        OdsOrder::class,
        Customer::class,
        AdditionalChargeGroup::class,
        AdditionalCharge::class,
        ProductAdditionalChargeGroup::class,
        PackageBundle::class,
        PackageOption::class,
        PackageOptionItem::class,
        Category::class,
        SalesPayment::class,
        HubIdempotencyRecord::class,
        CommissionRule::class,
        SalesItemCommission::class,
        CustomerTag::class,
        CustomerTagMap::class,
        DiscountRule::class,
        ExpenseCategory::class,
        Expense::class
    ],
    version = 41,
    exportSchema = true,
)
/**
 * Room generates the concrete subclass and implements every abstract DAO getter. The transaction
 * helpers are declared open, so a subclass can override them. They reach the DAOs only through
 * these getters, so every DAO write they make runs inside their surrounding withTransaction block.
 */
abstract class WiPosDatabase : RoomDatabase() {

    /**
     * Each getter is abstract and has no state here. The helpers below call the getter every time
     * they need a DAO instead of caching one, so their writes stay on this database instance.
     */
    abstract fun productDao(): ProductDao
    abstract fun categoryDao(): CategoryDao
    abstract fun salesMasterDao(): SalesMasterDao
    abstract fun salesItemDao(): SalesItemDao
    abstract fun restockDao(): RestockDao
    abstract fun productVariantDao(): ProductVariantDao
    abstract fun counterSessionDao(): CounterSessionDao
    abstract fun fnbTableDao(): FnbTableDao
    abstract fun fnbOrderDao(): FnbOrderDao
    abstract fun fnbOrderItemDao(): FnbOrderItemDao
    abstract fun modifierGroupDao(): ModifierGroupDao
    abstract fun modifierDao(): ModifierDao
    abstract fun productModifierGroupDao(): ProductModifierGroupDao
    abstract fun kioskSessionDao(): KioskSessionDao
    abstract fun roleDao(): RoleDao
    abstract fun employeeDao(): EmployeeDao
    abstract fun cashMovementDao(): CashMovementDao
    abstract fun odsOrderDao(): OdsOrderDao
    abstract fun customerDao(): com.syterix.wipos.db.dao.CustomerDao
    abstract fun additionalChargeGroupDao(): AdditionalChargeGroupDao
    abstract fun additionalChargeDao(): AdditionalChargeDao
    abstract fun productAdditionalChargeGroupDao(): ProductAdditionalChargeGroupDao
    abstract fun packageDao(): PackageDao
    abstract fun packageOptionDao(): PackageOptionDao
    abstract fun packageOptionItemDao(): PackageOptionItemDao
    abstract fun salesPaymentDao(): SalesPaymentDao
    abstract fun hubIdempotencyDao(): HubIdempotencyDao
    abstract fun commissionRuleDao(): CommissionRuleDao
    abstract fun salesItemCommissionDao(): SalesItemCommissionDao
    abstract fun customerTagDao(): CustomerTagDao
    abstract fun discountRuleDao(): DiscountRuleDao
    abstract fun expenseCategoryDao(): ExpenseCategoryDao
    abstract fun expenseDao(): ExpenseDao

    companion object {
        const val LATEST_VERSION_FOR_TEST = 41

        /**
         * Each Migration is keyed by its start and end version. When the database opens, Room
         * chains the steps from the stored version up to 41, so each step assumes exactly the
         * schema the previous step left behind.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite does not allow a NOT NULL column to be added without a non-null default.
                // The empty-string default satisfies that rule and also becomes the value of every
                // existing line item.
                db.execSQL("ALTER TABLE sales_items ADD COLUMN line_discount_desc TEXT NOT NULL DEFAULT ''")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing invoices get an empty discount description. The column's type,
                // nullability and default have to match what Room derives from SalesMaster, or
                // schema validation fails when the database opens after the upgrade.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN discount_desc TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Adds the low-stock alert threshold column (default 5). */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            // The default of 5 is written into every product that exists at upgrade time, so all
            // old products start with the same threshold until someone edits them.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE products " +
                    "ADD COLUMN low_stock_alert INTEGER NOT NULL DEFAULT 5")
            }
        }

        /** Rebuilds `products` with its current column set, copying every existing row. */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            // Uses the rebuild pattern: create the new table, copy the rows, drop the old table,
            // then rename. SQLiteOpenHelper runs the upgrade inside a transaction, so a failure at
            // any step leaves the version-6 table as it was.
            override fun migrate(db: SupportSQLiteDatabase) {
                // None of these columns has a DEFAULT clause, so every insert into the rebuilt
                // table has to supply all twelve values. The primary key on barcode means one row
                // per barcode.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `products_new` (\n" +
                        "    `barcode` TEXT NOT NULL,\n" +
                        "    `product_name` TEXT NOT NULL,\n" +
                        "    `item_cost` REAL NOT NULL,\n" +
                        "    `selling_price` REAL NOT NULL,\n" +
                        "    `stock_balance` REAL NOT NULL,\n" +
                        "    `unit` TEXT NOT NULL,\n" +
                        "    `category` TEXT NOT NULL,\n" +
                        "    `backorder_enabled` INTEGER NOT NULL,\n" +
                        "    `low_stock_alert` INTEGER NOT NULL,\n" +
                        "    `is_active` INTEGER NOT NULL,\n" +
                        "    `created_at` INTEGER NOT NULL,\n" +
                        "    `updated_at` INTEGER NOT NULL,\n" +
                        "    PRIMARY KEY(`barcode`)\n" +
                        ")",
                )
                // The SELECT is positional. Its twelve columns must stay in the same order as the
                // CREATE above, and any column of the old products table that is not named here is
                // lost when that table is dropped.
                db.execSQL(
                    "INSERT INTO `products_new`\n" +
                        "SELECT barcode, product_name, item_cost, selling_price, stock_balance,\n" +
                        "       unit, category, backorder_enabled, low_stock_alert, is_active,\n" +
                        "       created_at, updated_at\n" +
                        "FROM products",
                )
                // The old table has to be dropped before the rename, because the name products
                // stays taken until it is gone.
                db.execSQL("DROP TABLE `products`")
                db.execSQL("ALTER TABLE `products_new` RENAME TO `products`")
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Every invoice that exists at upgrade time starts with synced_to_cloud = 0.
                // Booleans are stored as INTEGER 0/1 throughout this schema.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0")
            }
        }

        /** Adds the "sold by weight" flag to product rows. */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing products get 0, so none of them is flagged as sold by weight after the
                // upgrade.
                db.execSQL("ALTER TABLE products ADD COLUMN sell_by_weight INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The flag is added before the variants table is created. Every existing product
                // reads 0 for has_variant, and there are no variant rows yet to contradict that.
                db.execSQL("ALTER TABLE products ADD COLUMN has_variant INTEGER NOT NULL DEFAULT 0")
                // ON DELETE CASCADE ties each variant to its product, so deleting a products row
                // also removes its product_variants rows. resetAll relies on this when it clears
                // the catalogue.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `product_variants` (\n" +
                        "    `variant_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `product_barcode` TEXT NOT NULL,\n" +
                        "    `variant_name` TEXT NOT NULL,\n" +
                        "    `uom` TEXT NOT NULL DEFAULT 'pcs',\n" +
                        "    `qty` REAL NOT NULL DEFAULT 1.0,\n" +
                        "    `price` REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `sort_order` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`)\n" +
                        "        ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                // The index name follows Room's index_<table>_<column> form, which has to match
                // the index Room expects for ProductVariant. It also lets the cascade and any
                // per-product variant lookup find rows without scanning the table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_variants_product_barcode` ON `product_variants` (`product_barcode`)")
            }
        }

        /** Adds tax, rounding, void reason, and cashier name columns to sales_master. */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Both amounts are NOT NULL, so they need the 0.0 default, and every invoice that
                // exists at upgrade time reads zero tax and zero rounding.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN tax_amount REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE sales_master ADD COLUMN rounding_amount REAL NOT NULL DEFAULT 0.0")
                // These two columns are nullable and have no default, so existing invoices read
                // null for void_reason and cashier_name.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN void_reason TEXT")
                db.execSQL("ALTER TABLE sales_master ADD COLUMN cashier_name TEXT")
            }
        }

        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable with no default, so every existing product has a null image_url after
                // the upgrade.
                db.execSQL("ALTER TABLE products ADD COLUMN image_url TEXT")
            }
        }

        /** Adds the cash-drawer [CounterSession] table. */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Only opened_at and created_at lack defaults, so every insert has to supply them.
                // The totals start at 0.0 and status starts at 'OPEN', while closed_at,
                // closing_cash and variance stay NULL until they are set.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `counter_sessions` (\n" +
                        "    `session_id`     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `opened_at`      INTEGER NOT NULL,\n" +
                        "    `closed_at`      INTEGER,\n" +
                        "    `opening_cash`   REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `closing_cash`   REAL,\n" +
                        "    `cash_total`     REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `qr_total`       REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `card_total`     REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `mykasih_total`  REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `tx_count`       INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `total_discount` REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `variance`       REAL,\n" +
                        "    `cashier_name`   TEXT NOT NULL DEFAULT '',\n" +
                        "    `status`         TEXT NOT NULL DEFAULT 'OPEN',\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `created_at`     INTEGER NOT NULL\n" +
                        ")",
                )
                // Indexes opened_at so sessions can be looked up or ordered by opening time
                // without a full scan.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_counter_sessions_opened_at` ON `counter_sessions` (`opened_at`)",
                )
            }
        }

        /**
         * Adds dine-in support: [FnbTable], [FnbOrder], [FnbOrderItem], plus the modifier
         * engine [ModifierGroup], [Modifier], [ProductModifierGroup]. All new —
         * no destructive change to any existing table.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The tables are created parent first: fnb_tables, then fnb_orders, which
                // references it, then fnb_order_items, which references both fnb_orders and
                // products.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `fnb_tables` (\n" +
                        "    `table_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `section`  TEXT NOT NULL DEFAULT '',\n" +
                        "    `label`    TEXT NOT NULL,\n" +
                        "    `seats`    INTEGER NOT NULL DEFAULT 4,\n" +
                        "    `status`   TEXT NOT NULL DEFAULT 'EMPTY'\n" +
                        ")",
                )
                // Deleting a table row cascades to its orders. resetAll uses this to clear dine-in
                // orders by deleting fnb_tables first.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `fnb_orders` (\n" +
                        "    `order_id`        INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `table_id`        INTEGER NOT NULL,\n" +
                        "    `opened_at`       INTEGER NOT NULL,\n" +
                        "    `covers`          INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `cashier_name`    TEXT NOT NULL DEFAULT '',\n" +
                        "    `note`            TEXT NOT NULL DEFAULT '',\n" +
                        "    `status`          TEXT NOT NULL DEFAULT 'OPEN',\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    FOREIGN KEY(`table_id`) REFERENCES `fnb_tables`(`table_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                // Indexes the foreign-key column so per-table order lookups and the cascade from
                // fnb_tables do not scan every order.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_orders_table_id` ON `fnb_orders` (`table_id`)")
                // ON DELETE CASCADE from fnb_orders removes an order's lines along with the order.
                // ON DELETE RESTRICT on product_barcode blocks deleting any product that still
                // appears on an order line.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `fnb_order_items` (\n" +
                        "    `item_id`                 INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `order_id`                INTEGER NOT NULL,\n" +
                        "    `product_barcode`         TEXT NOT NULL,\n" +
                        "    `product_name_snapshot`   TEXT NOT NULL,\n" +
                        "    `qty`                     REAL NOT NULL DEFAULT 1.0,\n" +
                        "    `unit_price`              REAL NOT NULL,\n" +
                        "    `modifier_names_snapshot` TEXT NOT NULL DEFAULT '',\n" +
                        "    `modifier_total`          REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `note`                    TEXT NOT NULL DEFAULT '',\n" +
                        "    `fired_to_kitchen`        INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `course`                  INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `line_total`              REAL NOT NULL,\n" +
                        "    FOREIGN KEY(`order_id`) REFERENCES `fnb_orders`(`order_id`) ON DELETE CASCADE,\n" +
                        "    FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON DELETE RESTRICT\n" +
                        ")",
                )
                // Supports fetching an order's lines and the cascade when an order is deleted.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_order_items_order_id` ON `fnb_order_items` (`order_id`)")
                // Lets SQLite check the RESTRICT rule on product deletion by index instead of a
                // full scan of the order lines.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_fnb_order_items_product_barcode` ON `fnb_order_items` (`product_barcode`)")
                // Modifier engine — groups, their options, and the product↔group link.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `modifier_groups` (\n" +
                        "    `group_id`   INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `name`       TEXT NOT NULL,\n" +
                        "    `required`   INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `max_select` INTEGER NOT NULL DEFAULT 1\n" +
                        ")",
                )
                // Modifiers cascade from their group, so deleting a modifier_groups row also
                // removes its options.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `modifiers` (\n" +
                        "    `modifier_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `group_id`    INTEGER NOT NULL,\n" +
                        "    `name`        TEXT NOT NULL,\n" +
                        "    `price_add`   REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `is_active`   INTEGER NOT NULL DEFAULT 1,\n" +
                        "    FOREIGN KEY(`group_id`) REFERENCES `modifier_groups`(`group_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_modifiers_group_id` ON `modifiers` (`group_id`)")
                // The composite primary key allows one link per product and group pair; inserting
                // the same pair twice violates the key. Either side's deletion cascades the link
                // away.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `product_modifier_groups` (\n" +
                        "    `product_barcode` TEXT NOT NULL,\n" +
                        "    `group_id`        INTEGER NOT NULL,\n" +
                        "    PRIMARY KEY(`product_barcode`, `group_id`),\n" +
                        "    FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON DELETE CASCADE,\n" +
                        "    FOREIGN KEY(`group_id`) REFERENCES `modifier_groups`(`group_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                // There is one index per side of the link, so lookups by product or by group, and
                // the cascades from either parent, avoid scanning the link table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_modifier_groups_product_barcode` ON `product_modifier_groups` (`product_barcode`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_modifier_groups_group_id` ON `product_modifier_groups` (`group_id`)")
            }
        }

        /**
         * Adds running number, order type and void reason to F&B orders, and the
         * reservation name/phone to F&B tables. All additive.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Orders that exist at upgrade time get running number 0, order type 'DINE_IN' and
                // an empty void reason. All three are NOT NULL, hence the defaults.
                db.execSQL("ALTER TABLE fnb_orders ADD COLUMN running_number INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fnb_orders ADD COLUMN order_type TEXT NOT NULL DEFAULT 'DINE_IN'")
                db.execSQL("ALTER TABLE fnb_orders ADD COLUMN void_reason TEXT NOT NULL DEFAULT ''")
                // Existing tables get empty reservation name and phone strings rather than NULL.
                db.execSQL("ALTER TABLE fnb_tables ADD COLUMN reserve_name TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE fnb_tables ADD COLUMN reserve_phone TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Adds the per-product `use_scale_barcode` flag (default off). */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Stored as INTEGER 0/1. Every existing product starts with 0.
                db.execSQL("ALTER TABLE products ADD COLUMN use_scale_barcode INTEGER NOT NULL DEFAULT 0")
            }
        }

        /**
         * Adds the [KioskSession] table.
         * All new — no destructive change to any existing table.
         */
        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Same shape as counter_sessions, but with no opening or closing cash, no variance
                // and no cashier name. opened_at and created_at have no default and must be
                // supplied on insert.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `kiosk_sessions` (\n" +
                        "    `session_id`     INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `opened_at`      INTEGER NOT NULL,\n" +
                        "    `closed_at`      INTEGER,\n" +
                        "    `cash_total`     REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `qr_total`       REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `card_total`     REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `mykasih_total`  REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `tx_count`       INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `total_discount` REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `kiosk_name`     TEXT NOT NULL DEFAULT '',\n" +
                        "    `status`         TEXT NOT NULL DEFAULT 'OPEN',\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `created_at`     INTEGER NOT NULL\n" +
                        ")",
                )
                // Indexes opened_at, matching the counter_sessions index.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_kiosk_sessions_opened_at` ON `kiosk_sessions` (`opened_at`)")
            }
        }

        /** Adds the refund reason and stock-return columns to sales_master. */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE sales_master ADD COLUMN refund_reason TEXT")
                // stock_returned defaults to 1, so every invoice that exists at upgrade time reads
                // as having returned stock. The two reason columns are nullable.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN stock_returned INTEGER NOT NULL DEFAULT 1")
                db.execSQL("ALTER TABLE sales_master ADD COLUMN no_return_reason TEXT")
            }
        }

        /** Adds the per-product additional price columns. */
        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Four NOT NULL columns, each with its own default. Existing products get the flag
                // off, type 'FLAT', value 0.0 and an empty description.
                db.execSQL("ALTER TABLE products ADD COLUMN has_additional_price INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE products ADD COLUMN additional_price_type TEXT NOT NULL DEFAULT 'FLAT'")
                db.execSQL("ALTER TABLE products ADD COLUMN additional_price_value REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE products ADD COLUMN additional_price_desc TEXT NOT NULL DEFAULT ''")
            }
        }

        /** Adds cash in/out totals to counter sessions and the `cash_movements` table. */
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing sessions start with zero cash-in and cash-out totals.
                db.execSQL("ALTER TABLE counter_sessions ADD COLUMN cash_in_total REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE counter_sessions ADD COLUMN cash_out_total REAL NOT NULL DEFAULT 0.0")
                // At this version cash_movements has no foreign key to counter_sessions.
                // MIGRATION_25_26 later rebuilds the table to add one.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cash_movements` (\n" +
                        "    `movement_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `session_id`  INTEGER NOT NULL,\n" +
                        "    `type`        TEXT NOT NULL,\n" +
                        "    `amount`      REAL NOT NULL,\n" +
                        "    `reason`      TEXT NOT NULL DEFAULT '',\n" +
                        "    `created_at`  INTEGER NOT NULL\n" +
                        ")",
                )
                // Lets a session's movements be fetched without a full scan.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_cash_movements_session_id` ON `cash_movements` (`session_id`)")
            }
        }

        /**
         * Adds the [Role]/[Employee] staff tables. All additive — no
         * destructive change to any existing table or row.
         */
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // role_id is a TEXT primary key with no autoincrement, so each insert must supply
                // its own id.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `roles` (\n" +
                        "    `role_id`         TEXT PRIMARY KEY NOT NULL,\n" +
                        "    `name`            TEXT NOT NULL,\n" +
                        "    `permissions`     TEXT NOT NULL DEFAULT '',\n" +
                        "    `is_system`       INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0\n" +
                        ")",
                )
                // pin_hash and pin_salt have no defaults, so every employee insert has to supply
                // both. The RESTRICT rule on role_id blocks deleting a role that any employee
                // still references.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `employees` (\n" +
                        "    `employee_id`     TEXT PRIMARY KEY NOT NULL,\n" +
                        "    `name`            TEXT NOT NULL,\n" +
                        "    `pin_hash`        TEXT NOT NULL,\n" +
                        "    `pin_salt`        TEXT NOT NULL,\n" +
                        "    `role_id`         TEXT NOT NULL,\n" +
                        "    `is_active`       INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    FOREIGN KEY(`role_id`) REFERENCES `roles`(`role_id`)\n" +
                        "        ON UPDATE NO ACTION ON DELETE RESTRICT\n" +
                        ")",
                )
                // Supports lookups by role and the RESTRICT check whenever a role is deleted.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_employees_role_id` ON `employees` (`role_id`)")
            }
        }

        /** Adds the unique `receipt_token` column, backfilling a random token for existing sales. */
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The column is added with '' as its default because SQLite needs a default for a
                // NOT NULL column. That leaves every existing sale with the same empty token until
                // the backfill below runs.
                db.execSQL("ALTER TABLE sales_master ADD COLUMN receipt_token TEXT NOT NULL DEFAULT ''")
                // randomblob(16) draws 16 random bytes, and hex plus lower turn them into 32
                // lowercase hex characters, giving each existing row its own token. The WHERE
                // clause touches only rows that still hold the default.
                db.execSQL(
                    "UPDATE sales_master " +
                        "SET receipt_token = lower(hex(randomblob(16))) " +
                        "WHERE receipt_token = ''",
                )
                // This index must come after the backfill. With two or more sales still holding
                // '', building a unique index would fail. After this step, inserting a second sale
                // with an existing receipt_token raises a constraint error.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS " +
                        "`index_sales_master_receipt_token` ON `sales_master` (`receipt_token`)",
                )
            }
        }

        /** Adds the local `customers` table, keyed by phone. */
        private val MIGRATION_22_23 = object : Migration(22, 23) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The phone number is the primary key, so there is at most one customer row per
                // phone and name may be null. created_at and updated_at must be supplied on
                // insert.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `customers` (\n" +
                        "    `phone`      TEXT PRIMARY KEY NOT NULL,\n" +
                        "    `name`       TEXT,\n" +
                        "    `created_at` INTEGER NOT NULL,\n" +
                        "    `updated_at` INTEGER NOT NULL\n" +
                        ")",
                )
            }
        }

        /**
         * Adds the Additional Charge engine — [AdditionalChargeGroup], [AdditionalCharge],
         * [ProductAdditionalChargeGroup] (mirroring the modifier engine), plus the audit-snapshot
         * columns on [FnbOrderItem]. All new/additive — no destructive change to any existing row.
         */
        private val MIGRATION_23_24 = object : Migration(23, 24) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Follows the modifier-engine layout: groups, their charges with cascade on group
                // deletion, and a product–group link table with a composite primary key.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `additional_charge_groups` (\n" +
                        "    `group_id`  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `name`      TEXT NOT NULL,\n" +
                        "    `is_active` INTEGER NOT NULL DEFAULT 1\n" +
                        ")",
                )
                // value_type defaults to 'FLAT' and value to 0.0. Deleting a group cascades to its
                // charges.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `additional_charges` (\n" +
                        "    `charge_id`  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `group_id`   INTEGER NOT NULL,\n" +
                        "    `name`       TEXT NOT NULL,\n" +
                        "    `value_type` TEXT NOT NULL DEFAULT 'FLAT',\n" +
                        "    `value`      REAL NOT NULL DEFAULT 0.0,\n" +
                        "    FOREIGN KEY(`group_id`) REFERENCES `additional_charge_groups`(`group_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_additional_charges_group_id` ON `additional_charges` (`group_id`)")
                // Both parents cascade, so deleting either the product or the group removes the
                // link.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `product_additional_charge_groups` (\n" +
                        "    `product_barcode` TEXT NOT NULL,\n" +
                        "    `group_id`        INTEGER NOT NULL,\n" +
                        "    PRIMARY KEY(`product_barcode`, `group_id`),\n" +
                        "    FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON DELETE CASCADE,\n" +
                        "    FOREIGN KEY(`group_id`) REFERENCES `additional_charge_groups`(`group_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_additional_charge_groups_product_barcode` ON `product_additional_charge_groups` (`product_barcode`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_product_additional_charge_groups_group_id` ON `product_additional_charge_groups` (`group_id`)")
                // Existing F&B lines get an empty name snapshot and a zero charge total, so their
                // stored line totals are left untouched.
                db.execSQL("ALTER TABLE fnb_order_items ADD COLUMN additional_charge_names_snapshot TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE fnb_order_items ADD COLUMN additional_charge_total REAL NOT NULL DEFAULT 0.0")
            }
        }

        /** Adds `variant_qty` (base-unit multiplier) to committed POS & F&B line items. */
        private val MIGRATION_24_25 = object : Migration(24, 25) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A default of 1.0 means each existing line's stock effect, quantitySold *
                // variantQty, stays equal to quantitySold. The sale, refund and void helpers below
                // all use that product.
                db.execSQL("ALTER TABLE sales_items ADD COLUMN variant_qty REAL NOT NULL DEFAULT 1.0")
                // F&B lines get the same multiplier with the same default. recordFnbCheckout
                // decrements stock by variantQty * quantitySold.
                db.execSQL("ALTER TABLE fnb_order_items ADD COLUMN variant_qty REAL NOT NULL DEFAULT 1.0")
            }
        }

        /**
         * Restock history. All new, additive tables; no existing table is
         * altered.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            // Declared out of numeric order, which is harmless because Room picks migrations by
            // their start and end versions, not by where they are declared or their position in
            // ALL_MIGRATIONS.
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `restock_master` (\n" +
                        "    `restock_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `restock_number` TEXT NOT NULL,\n" +
                        "    `supplier_name` TEXT NOT NULL DEFAULT '',\n" +
                        "    `remark` TEXT NOT NULL DEFAULT '',\n" +
                        "    `timestamp` INTEGER NOT NULL,\n" +
                        "    `item_count` INTEGER NOT NULL DEFAULT 0\n" +
                        ")",
                )
                // Lines cascade from restock_master. barcode has no foreign key to products, so
                // restock lines are not blocked by, and do not follow, product deletion.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `restock_items` (\n" +
                        "    `item_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `restock_id` INTEGER NOT NULL,\n" +
                        "    `barcode` TEXT NOT NULL,\n" +
                        "    `product_name_snapshot` TEXT NOT NULL,\n" +
                        "    `qty` REAL NOT NULL,\n" +
                        "    `unit` TEXT NOT NULL DEFAULT 'pcs',\n" +
                        "    `unit_cost` REAL NOT NULL DEFAULT 0.0,\n" +
                        "    FOREIGN KEY(`restock_id`) REFERENCES `restock_master`(`restock_id`)\n" +
                        "        ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_restock_items_restock_id` ON `restock_items` (`restock_id`)")
            }
        }

        /**
         * Adds indexes on [SalesMaster] for status + timestamp and updated_at lookups.
         *
         * Also adds the cash movement FK on [CashMovement.sessionId] →
         * [CounterSession.sessionId] with CASCADE. Movements whose session no longer
         * exists are deleted first so the rebuilt table cannot hold orphaned rows.
         */
        private val MIGRATION_25_26 = object : Migration(25, 26) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A composite index with status first serves queries that filter by status and
                // then range or order by timestamp.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_sales_master_status_timestamp` " +
                        "ON `sales_master` (`status`, `timestamp`)",
                )
                // A separate index for lookups by updated_at.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_sales_master_updated_at` " +
                        "ON `sales_master` (`updated_at`)",
                )

                db.execSQL(
                    "DELETE FROM cash_movements " +
                        "WHERE session_id NOT IN (SELECT session_id FROM counter_sessions)",
                )
                // Same columns as before, now with a cascading foreign key, so deleting a counter
                // session later removes its movements too.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `cash_movements_new` (\n" +
                        "    `movement_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `session_id`  INTEGER NOT NULL,\n" +
                        "    `type`        TEXT NOT NULL,\n" +
                        "    `amount`      REAL NOT NULL,\n" +
                        "    `reason`      TEXT NOT NULL DEFAULT '',\n" +
                        "    `created_at`  INTEGER NOT NULL,\n" +
                        "    FOREIGN KEY(`session_id`) REFERENCES `counter_sessions`(`session_id`)\n" +
                        "        ON UPDATE NO ACTION ON DELETE CASCADE\n" +
                        ")",
                )
                // Copies movement_id explicitly, so existing movement ids are kept.
                db.execSQL(
                    "INSERT INTO `cash_movements_new`\n" +
                        "SELECT movement_id, session_id, type, amount, reason, created_at\n" +
                        "FROM cash_movements",
                )
                // Dropping the old table also drops its index, which is why the session index is
                // created again below.
                db.execSQL("DROP TABLE `cash_movements`")
                db.execSQL("ALTER TABLE `cash_movements_new` RENAME TO `cash_movements`")
                // The index is recreated under the same name on the renamed table, so the schema
                // again matches what Room expects for CashMovement.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_cash_movements_session_id` " +
                        "ON `cash_movements` (`session_id`)",
                )
            }
        }

        /** Adds the additional-charge name/total snapshot columns to POS line items. */
        private val MIGRATION_26_27 = object : Migration(26, 27) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // POS lines get the same charge snapshot columns as F&B lines. Existing lines get
                // an empty name list and a zero total.
                db.execSQL(
                    "ALTER TABLE sales_items " +
                        "ADD COLUMN additional_charge_names_snapshot TEXT NOT NULL DEFAULT ''",
                )
                db.execSQL(
                    "ALTER TABLE sales_items " +
                        "ADD COLUMN additional_charge_total REAL NOT NULL DEFAULT 0.0",
                )
            }
        }

        /**
         * F&B Packages — multi-component meal builders ("1 rice + 1 grilled meat
         * + 1 soup") sold as one line. All new/additive — no destructive change
         * to any existing row. [PackageBundle] is the parent package,
         * [PackageOption] is a choice group local to that package, and
         * [PackageOptionItem] is one product selection inside that choice.
         */
        private val MIGRATION_27_28 = object : Migration(27, 28) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // TEXT primary keys mean ids are supplied by the caller. Parents are created
                // before children: packages, then package_options, then package_option_items.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `packages` (\n" +
                        "    `package_id`      TEXT PRIMARY KEY NOT NULL,\n" +
                        "    `name`            TEXT NOT NULL,\n" +
                        "    `description`     TEXT NOT NULL DEFAULT '',\n" +
                        "    `image_url`       TEXT,\n" +
                        "    `is_active`       INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `sort_order`      INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0\n" +
                        ")",
                )
                // Deleting a package cascades to its options, and through them to their items.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `package_options` (\n" +
                        "    `option_id`       TEXT PRIMARY KEY NOT NULL,\n" +
                        "    `package_id`      TEXT NOT NULL,\n" +
                        "    `name`            TEXT NOT NULL,\n" +
                        "    `price`           REAL NOT NULL DEFAULT 0.0,\n" +
                        "    `is_active`       INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `sort_order`      INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0,\n" +
                        "    FOREIGN KEY(`package_id`) REFERENCES `packages`(`package_id`) ON DELETE CASCADE\n" +
                        ")",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_package_options_package_id` " +
                        "ON `package_options` (`package_id`)",
                )
                // ON DELETE RESTRICT on product_barcode blocks deleting a product that any package
                // option still uses. resetAll deletes packages before products for this reason.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `package_option_items` (\n" +
                        "    `item_id`         INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `option_id`       TEXT NOT NULL,\n" +
                        "    `product_barcode` TEXT NOT NULL,\n" +
                        "    `qty`             REAL NOT NULL DEFAULT 1.0,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    FOREIGN KEY(`option_id`) REFERENCES `package_options`(`option_id`) ON DELETE CASCADE,\n" +
                        "    FOREIGN KEY(`product_barcode`) REFERENCES `products`(`barcode`) ON DELETE RESTRICT\n" +
                        ")",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_package_option_items_option_id` " +
                        "ON `package_option_items` (`option_id`)",
                )
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_package_option_items_product_barcode` " +
                        "ON `package_option_items` (`product_barcode`)",
                )
                // Both columns are nullable, so every existing sales line reads null for them.
                db.execSQL("ALTER TABLE sales_items ADD COLUMN package_group_id TEXT")
                db.execSQL("ALTER TABLE sales_items ADD COLUMN package_label TEXT")
            }
        }

        /**
         * Adds [Product.description] so older databases get the same
         * free-form detail field as fresh installs. The default empty string
         * keeps all existing products valid without a data backfill.
         */
        private val MIGRATION_28_29 = object : Migration(28, 29) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "ALTER TABLE products " +
                        "ADD COLUMN description TEXT NOT NULL DEFAULT ''",
                )
            }
        }

        /**
         * Adds the product-category catalog and backfills it with the distinct,
         * non-empty category strings of the existing active products.
         */
        private val MIGRATION_29_30 = object : Migration(29, 30) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The TEXT primary key means category ids are generated outside SQLite, except for
                // the backfill below, which generates its own.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `categories` (\n" +
                        "    `category_id`     TEXT NOT NULL PRIMARY KEY,\n" +
                        "    `name`            TEXT NOT NULL,\n" +
                        "    `image_url`       TEXT,\n" +
                        "    `is_active`       INTEGER NOT NULL DEFAULT 1,\n" +
                        "    `sort_order`      INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `updated_at`      INTEGER NOT NULL,\n" +
                        "    `synced_to_cloud` INTEGER NOT NULL DEFAULT 0\n" +
                        ")",
                )
                // The unique index on name is created before the backfill, so any duplicate name
                // in the insert would abort the migration. The DISTINCT in the subquery prevents
                // that.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_categories_name` " +
                        "ON `categories` (`name`)",
                )
                // For example, active products with categories 'Drinks', 'Drinks', 'Food' and ''
                // plus an inactive product in 'Old' produce two rows, 'Drinks' and 'Food'.
                // strftime('%s','now')*1000 gives the current epoch time in milliseconds with a
                // zero millisecond part.
                db.execSQL(
                    "INSERT INTO categories " +
                        "(category_id, name, is_active, sort_order, updated_at, synced_to_cloud)\n" +
                        "SELECT lower(hex(randomblob(16))), category, 1, 0, strftime('%s','now')*1000, 0\n" +
                        "FROM (SELECT DISTINCT category FROM products " +
                        "WHERE category IS NOT NULL AND category != '' AND is_active = 1)",
                )
            }
        }

        /**
         * Adds a cross-device identity (`cloud_id`) and a sync flag
         * (`synced_to_cloud`) to modifier groups, modifiers and F&B tables.
         *
         * Existing rows get a random `lower(hex(randomblob(16)))` id so no row is
         * left with an empty id.
         */
        private val MIGRATION_30_31 = object : Migration(30, 31) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // All three tables get cloud_id with default '' and synced_to_cloud with default
                // 0. The defaults only make the ALTERs legal; the UPDATEs below replace every
                // empty id.
                db.execSQL("ALTER TABLE modifier_groups ADD COLUMN cloud_id TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE modifier_groups ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE modifiers ADD COLUMN cloud_id TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE modifiers ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE fnb_tables ADD COLUMN cloud_id TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE fnb_tables ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0")
                // Each row gets its own random 32-character lowercase hex id. The updates run
                // after all ALTERs, so every column they touch already exists.
                db.execSQL(
                    "UPDATE modifier_groups SET cloud_id = lower(hex(randomblob(16))) WHERE cloud_id = ''",
                )
                db.execSQL(
                    "UPDATE modifiers SET cloud_id = lower(hex(randomblob(16))) WHERE cloud_id = ''",
                )
                db.execSQL(
                    "UPDATE fnb_tables SET cloud_id = lower(hex(randomblob(16))) WHERE cloud_id = ''",
                )
            }
        }

        /**
         * v31 → v32: adds the `sales_payments` split ledger and backfills one
         * payment row per existing COMPLETED invoice from the invoice's summary
         * columns (`payment_method`, `total_amount`, `amount_paid`, `change_given`).
         */
        private val MIGRATION_31_32 = object : Migration(31, 32) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The foreign key cascades on both update and delete of the invoice, so deleting a
                // sales_master row removes its payment rows.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `sales_payments` (\n" +
                        "    `payment_id`   INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                        "    `invoice_id`   INTEGER NOT NULL,\n" +
                        "    `method`       TEXT NOT NULL,\n" +
                        "    `amount`       REAL NOT NULL,\n" +
                        "    `tendered`     REAL NOT NULL,\n" +
                        "    `change_given` REAL NOT NULL DEFAULT 0,\n" +
                        "    `reference`    TEXT NOT NULL DEFAULT '',\n" +
                        "    `sort_order`   INTEGER NOT NULL DEFAULT 0,\n" +
                        "    `created_at`   INTEGER NOT NULL,\n" +
                        "    FOREIGN KEY(`invoice_id`) REFERENCES `sales_master`(`invoice_id`) ON UPDATE CASCADE ON DELETE CASCADE\n" +
                        ")",
                )
                // Supports fetching the payment rows of one invoice.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_sales_payments_invoice_id` " +
                        "ON `sales_payments` (`invoice_id`)",
                )
                // For example, a completed invoice with total 10.50, paid 20.00 and change 9.50
                // gets one row with amount 10.50, tendered 20.00, change 9.50, an empty reference
                // and sort order 0. Invoices with any other status get no row.
                db.execSQL(
                    "INSERT INTO sales_payments (invoice_id, method, amount, tendered, change_given, reference, sort_order, created_at)\n" +
                        "SELECT invoice_id, payment_method, total_amount, amount_paid, change_given, '', 0, created_at\n" +
                        "FROM sales_master\n" +
                        "WHERE status = 'COMPLETED'",
                )
            }
        }

        /**
         * v32 → v33: adds a cross-device identity (`cloud_id`) and a sync flag
         * (`synced_to_cloud`) to both additional-charge tables.
         *
         * Existing rows receive a random lowercase hex id so no row is left with
         * an empty id.
         */
        private val MIGRATION_32_33 = object : Migration(32, 33) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The pattern matches MIGRATION_30_31: add the columns with placeholder defaults,
                // then backfill every empty cloud_id.
                db.execSQL(
                    "ALTER TABLE additional_charge_groups " +
                        "ADD COLUMN cloud_id TEXT NOT NULL DEFAULT ''",
                )
                db.execSQL(
                    "ALTER TABLE additional_charge_groups " +
                        "ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0",
                )
                db.execSQL(
                    "ALTER TABLE additional_charges " +
                        "ADD COLUMN cloud_id TEXT NOT NULL DEFAULT ''",
                )
                db.execSQL(
                    "ALTER TABLE additional_charges " +
                        "ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0",
                )
                // Runs only after both ALTERs on this table, so cloud_id exists. Each row receives
                // a distinct random hex id.
                db.execSQL(
                    "UPDATE additional_charge_groups " +
                        "SET cloud_id = lower(hex(randomblob(16))) " +
                        "WHERE cloud_id = ''",
                )
                db.execSQL(
                    "UPDATE additional_charges " +
                        "SET cloud_id = lower(hex(randomblob(16))) " +
                        "WHERE cloud_id = ''",
                )
            }
        }

        /** v33 → v34: adds the `satellite_pending` flag to sales rows. */
        private val MIGRATION_33_34 = object : Migration(33, 34) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing sales start with satellite_pending = 0.
                db.execSQL(
                    "ALTER TABLE sales_master " +
                        "ADD COLUMN satellite_pending INTEGER NOT NULL DEFAULT 0",
                )
            }
        }

        /** v34 → v35: idempotency cache for hub operations, keyed by operation id. */
        private val MIGRATION_34_35 = object : Migration(34, 35) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // op_id is the primary key, so a second record with the same operation id is
                // rejected by the key. Both other columns are required.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS hub_idempotency (\n" +
                        "    op_id TEXT NOT NULL PRIMARY KEY,\n" +
                        "    response_json TEXT NOT NULL,\n" +
                        "    created_at INTEGER NOT NULL\n" +
                        ")",
                )
            }
        }

        /**
         * v35 → v36: adds terminal ownership fields to sales and counter sessions.
         * Existing rows get an empty terminal id/name.
         */
        private val MIGRATION_35_36 = object : Migration(35, 36) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Three separate ALTERs, all NOT NULL with an empty default, so existing sales and
                // sessions read '' for the terminal id and name.
                db.execSQL(
                    "ALTER TABLE sales_master " +
                        "ADD COLUMN terminal_id TEXT NOT NULL DEFAULT ''",
                )
                db.execSQL(
                    "ALTER TABLE counter_sessions " +
                        "ADD COLUMN terminal_id TEXT NOT NULL DEFAULT ''",
                )
                db.execSQL(
                    "ALTER TABLE counter_sessions " +
                        "ADD COLUMN terminal_name TEXT NOT NULL DEFAULT ''",
                )
            }
        }

        /**
         * v37 → v38: adds a per-session device UUID to [CounterSession].
         * Existing rows each receive a freshly generated id, so no session is
         * left with a blank identity.
         */
        private val MIGRATION_37_38 = object : Migration(37, 38) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The placeholder '' satisfies the NOT NULL rule until the update below replaces
                // it for each row.
                db.execSQL(
                    "ALTER TABLE counter_sessions " +
                        "ADD COLUMN device_session_uuid TEXT NOT NULL DEFAULT ''",
                )
                // Every existing session gets its own 32-character random hex id.
                db.execSQL(
                    "UPDATE counter_sessions " +
                        "SET device_session_uuid = lower(hex(randomblob(16))) " +
                        "WHERE device_session_uuid = ''",
                )
            }
        }

        /**
         * v36 → v37: adds the ODS (Order Display System) queue-numbering
         * table. Purely additive — a new table, no existing table or column
         * is modified.
         */
        private val MIGRATION_36_37 = object : Migration(36, 37) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Single-line CREATE with every column except the id required on insert, apart
                // from customer_name and the ready and collected timestamps, which are nullable.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ods_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invoice_id` INTEGER NOT NULL, `invoice_number` TEXT NOT NULL, `terminal_id` TEXT NOT NULL, `day_key` TEXT NOT NULL, `order_no` INTEGER NOT NULL, `source` TEXT NOT NULL, `status` TEXT NOT NULL, `customer_name` TEXT, `created_at` INTEGER NOT NULL, `ready_at` INTEGER, `collected_at` INTEGER)",
                )
                // The unique index allows at most one ODS row per invoice, which backs the
                // idempotent insert in insertOdsOrderWithNumber.
                db.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_ods_orders_invoice_id` ON `ods_orders` (`invoice_id`)",
                )
                // Serves queries for one day's orders filtered by status, with day_key as the
                // leading column.
                db.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_ods_orders_day_key_status` ON `ods_orders` (`day_key`, `status`)",
                )
            }
        }

        /**
         * v38 → v39: adds the employee-commission engine (rules + per-sale
         * snapshots), customer tags, discount rules and expense bookkeeping,
         * plus nullable employee/discount-rule links on existing sales tables
         * and a default commission percent on employees. Purely additive; no
         * backfill.
         */
        private val MIGRATION_38_39 = object : Migration(38, 39) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Commissions.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `commission_rules` (`rule_id` TEXT NOT NULL, " +
                        "`scope` TEXT NOT NULL, `employee_id` TEXT NOT NULL, `category_id` TEXT, " +
                        "`barcode` TEXT, `percent` REAL NOT NULL, `basis` TEXT NOT NULL, " +
                        "`is_active` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, " +
                        "`synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`rule_id`))",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_commission_rules_employee_id` ON `commission_rules` (`employee_id`)")
                // Commission snapshots cascade from sales_master on delete or id update. item_id
                // has no foreign key, so a snapshot does not follow the deletion of a single sales
                // line.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `sales_item_commissions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`invoice_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `employee_id` TEXT NOT NULL, " +
                        "`percent_snapshot` REAL NOT NULL, `basis_snapshot` TEXT NOT NULL, `base_amount` REAL NOT NULL, " +
                        "`commission_amount` REAL NOT NULL, `reversed` INTEGER NOT NULL DEFAULT 0, " +
                        "`created_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, " +
                        "FOREIGN KEY(`invoice_id`) REFERENCES `sales_master`(`invoice_id`) ON UPDATE CASCADE ON DELETE CASCADE)",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_invoice_id` ON `sales_item_commissions` (`invoice_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_item_id` ON `sales_item_commissions` (`item_id`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_sales_item_commissions_employee_id` ON `sales_item_commissions` (`employee_id`)")
                // Customer tags.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `customer_tags` (`tag_id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                        "`color` TEXT NOT NULL DEFAULT '', `updated_at` INTEGER NOT NULL, " +
                        "`synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`tag_id`))",
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `customer_tag_map` (`phone` TEXT NOT NULL, `tag_id` TEXT NOT NULL, " +
                        "`updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`phone`, `tag_id`))",
                )
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_customer_tag_map_tag_id` ON `customer_tag_map` (`tag_id`)")
                // Discount rules.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `discount_rules` (`rule_id` TEXT NOT NULL, `name` TEXT NOT NULL, " +
                        "`discount_type` TEXT NOT NULL, `value` REAL NOT NULL, `applies_to` TEXT NOT NULL, " +
                        "`require_tag_id` TEXT, `min_spend` REAL, `starts_at` INTEGER, `ends_at` INTEGER, " +
                        "`is_active` INTEGER NOT NULL DEFAULT 1, `updated_at` INTEGER NOT NULL, " +
                        "`synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`rule_id`))",
                )
                // Expenses.
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `expense_categories` (`category_id` TEXT NOT NULL, " +
                        "`name` TEXT NOT NULL, `is_active` INTEGER NOT NULL DEFAULT 1, " +
                        "`updated_at` INTEGER NOT NULL, `synced_to_cloud` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`category_id`))",
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `expenses` (`expense_id` TEXT NOT NULL, `category_id` TEXT, " +
                        "`amount` REAL NOT NULL, `note` TEXT NOT NULL DEFAULT '', " +
                        "`incurred_on` TEXT NOT NULL, `recurrence` TEXT NOT NULL DEFAULT 'ONCE', " +
                        "`recurrence_day` INTEGER, `created_by_employee_id` TEXT, " +
                        "`created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, " +
                        "`synced_to_cloud` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`expense_id`))",
                )
                // Indexes support looking up expenses by date and by category.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_incurred_on` ON `expenses` (`incurred_on`)")
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_expenses_category_id` ON `expenses` (`category_id`)")
                // Additive columns on existing rows.
                db.execSQL("ALTER TABLE employees ADD COLUMN default_commission_percent REAL NOT NULL DEFAULT 0")
                db.execSQL("ALTER TABLE sales_items ADD COLUMN employee_id TEXT")
                db.execSQL("ALTER TABLE sales_items ADD COLUMN discount_rule_id TEXT")
                db.execSQL("ALTER TABLE sales_master ADD COLUMN primary_employee_id TEXT")
                db.execSQL("ALTER TABLE sales_master ADD COLUMN discount_rule_id TEXT")
            }
        }

        /** Adds the free-text `remark` column to customers. */
        private val MIGRATION_39_40 = object : Migration(39, 40) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable with no default, so existing customers read null.
                db.execSQL("ALTER TABLE customers ADD COLUMN remark TEXT")
            }
        }

        /** Adds the `synced_to_cloud` pending-sync flag to customers. */
        private val MIGRATION_40_41 = object : Migration(40, 41) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing customers start with synced_to_cloud = 0, like the other syncable
                // tables.
                db.execSQL(
                    "ALTER TABLE customers " +
                        "ADD COLUMN synced_to_cloud INTEGER NOT NULL DEFAULT 0",
                )
            }
        }

        /**
         * Passed in full to the builder. The array's order does not matter because Room looks up
         * each step by its start and end version. internal keeps it visible within the module, for
         * example to migration tests.
         */
        internal val ALL_MIGRATIONS: Array<Migration> = arrayOf(
            MIGRATION_2_3, MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13,
            MIGRATION_13_14,
            MIGRATION_14_15,
            MIGRATION_15_16,
            MIGRATION_16_17,
            MIGRATION_17_18,
            MIGRATION_18_19,
            MIGRATION_19_20,
            MIGRATION_20_21,
            MIGRATION_21_22,
            MIGRATION_22_23,
            MIGRATION_23_24,
            MIGRATION_24_25,
            MIGRATION_25_26,
            MIGRATION_26_27,
            MIGRATION_27_28,
            MIGRATION_28_29,
            MIGRATION_29_30,
            MIGRATION_30_31,
            MIGRATION_31_32,
            MIGRATION_32_33,
            MIGRATION_33_34,
            MIGRATION_34_35,
            MIGRATION_35_36,
            MIGRATION_36_37,
            MIGRATION_37_38,
            MIGRATION_38_39,
            MIGRATION_39_40,
            MIGRATION_40_41,
        )

        @Volatile
        private var INSTANCE: WiPosDatabase? = null

        /**
         * Double-checked locking: the fast path returns an existing instance without locking, and
         * only the first callers contend for the monitor.
         */
        fun getInstance(context: Context): WiPosDatabase =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so two threads that both saw null do not each
                // build a database; the second one finds the first one's instance.
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        private fun buildDatabase(context: Context): WiPosDatabase {
            // Uses applicationContext so the singleton never holds a shorter-lived context, such
            // as an activity, for the life of the process.
            val builder = Room.databaseBuilder(
                context.applicationContext,
                WiPosDatabase::class.java,
                "wipos_database.db",
            ).addMigrations(*ALL_MIGRATIONS)

            // In debug builds, when Room finds no migration path from the stored version, it drops
            // and recreates the database, losing its data. Release builds do not set this, so a
            // missing path makes opening fail instead.
            if (BuildConfig.DEBUG) {
                builder.fallbackToDestructiveMigration()
            }

            // Write-ahead logging lets readers proceed while a transaction, such as one of the
            // helpers below, is writing.
            return builder
                .setJournalMode(RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING)
                .build()
        }
    }

    /**
     * Persists the [SalesMaster], its [SalesItem] line rows, optional
     * [SalesPayment] row(s) and [SalesItemCommission] snapshots, then
     * decrements stock with one [ProductDao.decrementStock] call per line.
     *
     * [payments] and [commissions] default to empty. A null entry in
     * [commissions] means the line at that position has no commission.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun recordSale(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        payments: List<SalesPayment> = emptyList(),
        commissions: List<SalesItemCommission?> = emptyList(),
    ): Long = withTransaction {
        // The returned row id becomes the invoice id that is stamped on every line and payment
        // below.
        val invoiceId = salesMasterDao().insertInvoice(salesMaster)
        // The caller's lines are copied with the new invoiceId. Any invoiceId they already carried
        // is replaced.
        val itemsWithId = items.map { it.copy(invoiceId = invoiceId) }
        salesItemDao().insertItems(itemsWithId)
        // With an empty list, no payment rows are written for the invoice.
        if (payments.isNotEmpty()) {
            salesPaymentDao().insertPayments(payments.map { it.copy(invoiceId = invoiceId) })
        }
        // Stock falls by quantitySold * variantQty. For example, 2 packs of a variant with
        // variantQty 6 remove 12 base units, while a plain line with variantQty 1.0 removes just
        // its quantity.
        itemsWithId.forEach { sold ->
            productDao().decrementStock(sold.barcode, sold.quantitySold * sold.variantQty)
        }
        // Commission rows are paired by position with the persisted lines of the
        // invoice, which supply the freshly assigned itemIds.
        if (commissions.any { it != null }) {
            // Lines are read back because the insert above does not return the generated itemIds.
            // zip stops at the shorter list: with 3 lines and commissions [c1, null, c3], it
            // writes 2 rows, tied to the first and third persisted lines.
            val persistedItems = salesItemDao().getItemsByInvoice(invoiceId)
            // id = 0 lets Room generate a fresh key. invoiceId and itemId are overwritten, so
            // whatever the caller set for them is ignored.
            val toInsert = persistedItems.zip(commissions).mapNotNull { (persistedItem, commission) ->
                commission?.copy(id = 0, invoiceId = invoiceId, itemId = persistedItem.itemId)
            }
            if (toInsert.isNotEmpty()) {
                salesItemCommissionDao().insertAll(toInsert)
            }
        }
        // The new invoice id is the transaction's result, and so the function's return value.
        invoiceId
    }

    /**
     * Persists a partial or full refund:
     * 1. Marks the selected, not yet refunded sale items as refunded and, when
     *    [returnStock] is set, increments stock for them.
     * 2. Writes reversed commission rows for their active commissions.
     * 3. Updates [originalInvoiceId] status to REFUNDED if no other item is left unrefunded.
     * 4. Inserts the refund audit master + item rows and returns the refund invoice id.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun processPartialRefund(
        originalInvoiceId: Long,
        refundInvoice: SalesMaster,
        refundItemIds: List<Long>,
        returnStock: Boolean,
    ): Long = withTransaction {
        // Reads every line of the original invoice once. The same list feeds both the refund
        // selection and the fully-refunded check below.
        val originalItems = salesItemDao().getItemsByInvoice(originalInvoiceId)
        // Lines that are already refunded are skipped, so refunding the same ids a second time
        // neither marks them again nor returns their stock twice. Ids in refundItemIds that are
        // not on this invoice are also ignored.
        val refundRows = originalItems.filter { it.itemId in refundItemIds && !it.isRefunded }
        for (item in refundRows) {
            // Each selected line is marked refunded for its full quantitySold; there is no
            // per-line partial quantity.
            salesItemDao().markItemRefunded(item.itemId, item.quantitySold)
            if (returnStock) {
                // Uses the same quantitySold * variantQty product as recordSale, so a refunded
                // line puts back exactly the base units its sale removed.
                productDao().incrementStock(item.barcode, item.quantitySold * item.variantQty)
            }
        }
        // Reverse the commission snapshot of every refunded item, regardless of
        // whether stock was returned.
        val refundedItemIds = refundRows.map { it.itemId }
        if (refundedItemIds.isNotEmpty()) {
            // Only commissions the DAO reports as active for these lines are reversed.
            val activeCommissions = salesItemCommissionDao().getActiveForItems(refundedItemIds)
            if (activeCommissions.isNotEmpty()) {
                // Each reversal is a new row with a fresh id and the base and commission amounts
                // negated. For example, base 50.00 and commission 2.50 become -50.00 and -2.50, so
                // the original and reversal rows sum to zero.
                val reversals = activeCommissions.map {
                    it.copy(
                        id = 0,
                        baseAmount = -it.baseAmount,
                        commissionAmount = -it.commissionAmount,
                        reversed = true,
                        createdAt = System.currentTimeMillis(),
                        syncedToCloud = 0,
                    )
                }
                salesItemCommissionDao().insertAll(reversals)
            }
        }
        // True when every line is either in refundItemIds or was already refunded before this
        // call. For example, with lines A, B and C where C was refunded earlier, refunding [A, B]
        // makes it true, while refunding only [A] leaves B open and the status unchanged.
        val allRefunded = originalItems.none { it.itemId !in refundItemIds && !it.isRefunded }
        if (allRefunded) {
            salesMasterDao().updateStatusWithRefundReason(
                originalInvoiceId,
                "REFUNDED",
                refundInvoice.refundReason,
                refundInvoice.stockReturned,
                refundInvoice.noReturnReason,
            )
        }

        // transactionType, status and originalInvoiceId are always overwritten here, so the
        // caller's values for these three fields have no effect.
        val refundMaster = refundInvoice.copy(
            transactionType = "REFUND",
            status = "REFUNDED",
            originalInvoiceId = originalInvoiceId,
        )
        // The refund invoice is inserted even when no line qualified, in which case it has no item
        // rows.
        val newRefundId = salesMasterDao().insertInvoice(refundMaster)
        // Audit lines are copies of the refunded originals, each with a new generated id, linked
        // to the refund invoice, and marked refunded for the full line quantity.
        val auditItems = refundRows.map {
            it.copy(
                itemId = 0, // auto-generate new
                invoiceId = newRefundId,
                isRefunded = true,
                refundedQty = it.quantitySold,
            )
        }
        // These audit lines are only inserted; they do not change stock. Stock was returned above,
        // if at all.
        salesItemDao().insertItems(auditItems)
        // Returns the refund invoice id, not the original invoice id.
        newRefundId
    }

    /**
     * Mirrors, into this local database, a refund that happened on another terminal:
     *
     * 1. Marks [refundedItemIds] on [originalInvoiceId] as refunded.
     * 2. If [originalBecameRefunded], flips the original sale's own status to
     *    REFUNDED with the given reason/stock metadata.
     * 3. Inserts [refundMaster] and [refundItems] and marks the refund as synced.
     *
     * Does not touch stock. A refund whose receipt token already exists locally
     * is a complete no-op. A constraint failure while inserting the refund rows
     * is logged and skipped.
     *
     * It runs in one transaction: any other failure part-way rolls back all of its writes.
     */
    open suspend fun mirrorRemoteRefund(
        originalInvoiceId: Long,
        refundedItemIds: List<Long>,
        originalBecameRefunded: Boolean,
        refundReason: String?,
        stockReturned: Boolean,
        noReturnReason: String?,
        refundMaster: SalesMaster,
        refundItems: List<SalesItem>,
    ): Unit = withTransaction {
        // The receipt_token is unique, so finding it means this refund was already mirrored.
        // Returning here commits an empty transaction and changes nothing.
        if (salesMasterDao().getByReceiptToken(refundMaster.receiptToken) != null) {
            return@withTransaction
        }
        // Only lines listed in refundedItemIds and not yet refunded are marked, so partial overlap
        // with a refund already applied locally does not mark any line twice.
        val originalItems = salesItemDao().getItemsByInvoice(originalInvoiceId)
        originalItems
            .filter { it.itemId in refundedItemIds && !it.isRefunded }
            .forEach { salesItemDao().markItemRefunded(it.itemId, it.quantitySold) }
        // Whether the original becomes REFUNDED is decided by the caller's flag, not recomputed
        // from the local lines.
        if (originalBecameRefunded) {
            salesMasterDao().updateStatusWithRefundReason(
                originalInvoiceId,
                "REFUNDED",
                refundReason,
                stockReturned,
                noReturnReason,
            )
        }
        // refundMaster and refundItems are inserted as given, so the refund keeps whatever ids the
        // caller supplied, and markAsSynced uses refundMaster.invoiceId.
        try {
            salesMasterDao().insertInvoice(refundMaster)
            salesItemDao().insertItems(refundItems)
            salesMasterDao().markAsSynced(refundMaster.invoiceId)
        } catch (e: SQLiteConstraintException) {
            AppLogger.w("WiPosDatabase", "mirrorRemoteRefund audit row skipped (id ${refundMaster.invoiceId}): ${e.message}")
        }
    }

    /**
     * Persists the [RestockMaster] and its [RestockItem] lines, then increases
     * stock with one [ProductDao.incrementStock] call per line.
     *
     * [items]' `restockId` is replaced with the freshly generated id.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun recordRestock(master: RestockMaster, items: List<RestockItem>): Long = withTransaction {
        // The generated master id is stamped on every restock line below.
        val restockId = restockDao().insertMaster(master)
        val itemsWithId = items.map { it.copy(restockId = restockId) }
        restockDao().insertItems(itemsWithId)
        // Stock rises by each line's qty directly; restock lines apply no variant multiplier.
        itemsWithId.forEach { productDao().incrementStock(it.barcode, it.qty) }
        // The new restock id is returned as the function's result.
        restockId
    }

    /**
     * Voids a COMPLETED sale. No-op when the status update touched no row.
     * Otherwise restores stock for every not yet refunded line and writes a
     * reversed commission row (sign flipped, [SalesItemCommission.reversed] set)
     * for each of their active commissions.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun voidCompletedSale(invoiceId: Long, reason: String): Unit = withTransaction {
        // The update only touches an invoice whose status is COMPLETED. A missing invoice, or one
        // already voided or refunded, gives 0, so voiding twice never restores stock twice.
        val updated = salesMasterDao().updateStatusWithReasonIfCompleted(invoiceId, "VOID", reason)
        if (updated == 0) return@withTransaction
        // Refunded lines are excluded, so this void does not return stock for a line that was
        // already refunded.
        val unrefundedItems = salesItemDao().getItemsByInvoice(invoiceId).filter { !it.isRefunded }
        // Each remaining line adds back quantitySold * variantQty base units, mirroring the
        // decrement in recordSale.
        unrefundedItems.forEach { productDao().incrementStock(it.barcode, it.quantitySold * it.variantQty) }
        val itemIds = unrefundedItems.map { it.itemId }
        // With every line already refunded, there is nothing left to reverse.
        if (itemIds.isEmpty()) return@withTransaction
        val activeCommissions = salesItemCommissionDao().getActiveForItems(itemIds)
        if (activeCommissions.isEmpty()) return@withTransaction
        // Builds the same negated reversal rows as processPartialRefund: fresh id, negated
        // amounts, reversed set and marked unsynced.
        val reversals = activeCommissions.map {
            it.copy(
                id = 0,
                baseAmount = -it.baseAmount,
                commissionAmount = -it.commissionAmount,
                reversed = true,
                createdAt = System.currentTimeMillis(),
                syncedToCloud = 0,
            )
        }
        salesItemCommissionDao().insertAll(reversals)
    }

    /**
     * Persists an F&B table-checkout sale — [recordSale]'s invoice + items +
     * payments + stock decrement — then flips the [FnbOrder] to `PAID` and
     * frees its [FnbTable] back to `EMPTY`.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun recordFnbCheckout(
        salesMaster: SalesMaster,
        items: List<SalesItem>,
        orderId: Long,
        tableId: Long,
        payments: List<SalesPayment> = emptyList(),
    ): Long = withTransaction {
        // Same invoice, line and payment writes as recordSale, without the commission step.
        val invoiceId = salesMasterDao().insertInvoice(salesMaster)
        val itemsWithId = items.map { it.copy(invoiceId = invoiceId) }
        salesItemDao().insertItems(itemsWithId)
        if (payments.isNotEmpty()) {
            salesPaymentDao().insertPayments(payments.map { it.copy(invoiceId = invoiceId) })
        }
        // The same base-unit product as recordSale, written with the factors in the other order.
        itemsWithId.forEach { sold ->
            productDao().decrementStock(sold.barcode, sold.variantQty * sold.quantitySold)
        }
        // The order and table status flips run in the same transaction as the sale, so a failure
        // in either one also rolls back the invoice and the stock changes.
        fnbOrderDao().updateStatus(orderId, "PAID")
        fnbTableDao().updateStatus(tableId, "EMPTY")
        invoiceId
    }

    /**
     * Inserts [base] into the ODS order tracker with the next order number
     * for its `dayKey`. Idempotent on `invoiceId`: when the invoice already
     * has a row, that row's id is returned and nothing is inserted.
     */
    open suspend fun insertOdsOrderWithNumber(base: com.syterix.wipos.db.entities.OdsOrder): Long = withTransaction {
        // The lookup and the insert share one transaction. Together with the unique invoice_id
        // index, this makes a repeat call return the existing row's id.
        odsOrderDao().getByInvoiceId(base.invoiceId)?.let { return@withTransaction it.id }
        // The next number is the day's highest number plus one. For example, if the highest order
        // number for the day is 7, this row gets 8, while another day_key counts on its own.
        val next = odsOrderDao().maxOrderNoForDay(base.dayKey) + 1
        // Returns the new row id that the DAO's insert reports.
        odsOrderDao().insert(base.copy(orderNo = next))
    }

    /**
     * The deletion order follows the foreign keys. fnb_tables goes first so its cascade removes
     * fnb_orders and then their fnb_order_items, whose link to products is RESTRICT. Packages go
     * before products for the same reason. Deleting products cascades to variants and to the
     * product–modifier and product–charge links. Deleting sales_master cascades to sales_payments
     * and sales_item_commissions, and counter_sessions cascades to cash_movements. Employees go
     * before roles because employees.role_id is RESTRICT, and tag links go before tags.
     *
     * All of its writes run in one transaction, so a failure part-way leaves nothing half done.
     */
    open suspend fun resetAll(): Unit = withTransaction {
        // Deleting tables cascades to fnb_orders and then to fnb_order_items, removing the
        // RESTRICT links to products before products are deleted.
        fnbTableDao().deleteAll()
        // Packages have restrictive foreign keys on FnB products, so they must be
        // removed before the product catalogue (fnb_orders already cascade).
        packageDao().deleteAll()
        // Cascades to sales_payments and sales_item_commissions. sales_items rows are not removed
        // by this cascade in the migrated schema.
        salesMasterDao().deleteAll()
        // Whether this removes restock lines too depends on the DAO; in the schema, restock_items
        // cascade from restock_master.
        restockDao().deleteAll()
        // Safe only after the F&B and package deletes above, because their RESTRICT foreign keys
        // would block it. It cascades to product_variants and both product link tables.
        productDao().deleteAll()
        categoryDao().deleteAll()
        // Cascades to modifiers and any remaining product–modifier links.
        modifierGroupDao().deleteAll()
        // Cascades to additional_charges and any remaining product–charge links.
        additionalChargeGroupDao().deleteAll()
        // Cascades to cash_movements through the foreign key added in MIGRATION_25_26.
        counterSessionDao().deleteAll()
        kioskSessionDao().deleteAll()
        // Employees must go first, because employees.role_id is RESTRICT and would block deleting
        // any role they still reference.
        employeeDao().deleteAll()
        roleDao().deleteAll()
        odsOrderDao().deleteAll()
        commissionRuleDao().deleteAll()
        // Clears any commission rows the sales_master cascade above did not remove.
        salesItemCommissionDao().deleteAll()
        // customer_tag_map has no foreign key, so clearing customers before the tag links breaks
        // no constraint.
        customerDao().deleteAll()
        // Links are removed before the tags they point to.
        customerTagDao().deleteAllLinks()
        customerTagDao().deleteAllTags()
        discountRuleDao().deleteAll()
        // Expenses are deleted before their categories, although no foreign key between the two
        // tables enforces this order.
        expenseDao().deleteAll()
        expenseCategoryDao().deleteAll()
    }
}
