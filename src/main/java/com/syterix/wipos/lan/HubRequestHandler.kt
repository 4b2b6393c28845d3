package com.syterix.wipos.lan

/**
 * Handler interface for LAN request dispatch.
 *
 * Each method receives the raw JSON request body and returns a JSON response string.
 * The implementation is responsible for deserialising the request, performing the
 * operation, and serialising the response to JSON.
 */
interface HubRequestHandler {
    /**
     * Handle a sale transaction request.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleSale(reqJson: String): String

    /**
     * Handle a refund request.
     * Optional: hubs without refund routing return a structured error.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleRefund(reqJson: String): String = """{"ok":false,"error":"refund routing not available on this hub"}"""

    /**
     * Handle a customer upsert request.
     * Optional: hubs without customer routing return a structured error.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleCustomerUpsert(reqJson: String): String = """{"ok":false,"error":"customer routing not available on this hub"}"""

    /**
     * Handle a cash in/out request.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleCash(reqJson: String): String

    /**
     * Handle a session open request.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleSessionOpen(reqJson: String): String

    /**
     * Handle a session close request.
     * @param reqJson JSON request body
     * @return JSON response
     */
    suspend fun handleSessionClose(reqJson: String): String
}
