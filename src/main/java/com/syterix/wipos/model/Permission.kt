/*
 * Lists access rights a user can hold, each with a display label, and parses them from
 * comma-separated enum names.
 */
package com.syterix.wipos.model

enum class Permission(val label: String) {
    ACCESS_POS("Access POS"),
    ACCESS_TRANSACTIONS("View Transactions Only"),
    ACCESS_SALES_REPORT("Access Sales Report"),
    ACCESS_INVENTORY("Access Inventory"),
    ACCESS_RESTOCK("Access Restock"),
    ACCESS_SETTINGS("Access Settings"),
    ACCESS_KIOSK("Access Kiosk Mode"),
    ACCESS_FNB("Access F&B"),
    OVERRIDE_PRICE("Override Item Price"),
    MANAGE_EMPLOYEES("Manage Employees & Roles"),
    MANAGE_PACKAGES("Manage Packages"),
    ASSIGN_STAFF_TO_SALE("Assign Staff to Sale"),
    MANAGE_COMMISSION("Manage Commission Rules"),
    ACCESS_COMMISSION_REPORT("Access Commission Report"),
    MANAGE_EXPENSES("Manage Expenses");

    companion object {
        /**
         * Trims each comma-separated piece and matches exact, case-sensitive enum names; unknown
         * pieces drop and duplicates collapse, so "ACCESS_POS, FOO,ACCESS_POS" yields
         * {ACCESS_POS}.
         */
        fun setFromCsv(csv: String): Set<Permission> =
            csv.split(",")
                .mapNotNull { key -> entries.firstOrNull { it.name == key.trim() } }
                .toSet()
    }
}
