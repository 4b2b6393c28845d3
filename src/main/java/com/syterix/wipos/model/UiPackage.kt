package com.syterix.wipos.model

data class UiPackage(
    val packageId: String,
    val name: String,
    val description: String,
    val imageUrl: String? = null,
    val options: List<UiPackageOption>,
) {
    /**
     * A package with no options is never available.
     */
    val isAvailable: Boolean
        get() = options.any { it.isAvailable }

    /**
     * Price summary based on all options' prices.
     * Returns "from RM X.XX" using the minimum option price,
     * "RM X.XX" if all options cost the same, or "RM 0.00" if there are no options.
     */
    val priceLabel: String
        get() {
            // Duplicates are removed first so that options sharing one price give a plain "RM"
            // label rather than "from RM".
            val prices = options.map { it.price }.distinct()
            return when {
                prices.isEmpty() -> "RM 0.00"
                prices.size == 1 -> "RM %.2f".format(prices.first())
                else -> "from RM %.2f".format(prices.min())
            }
        }
}
