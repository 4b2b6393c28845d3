/*
 * Verifies a device ID on the IO dispatcher by sending the stored access token through
 * doVerifyRpc; with no token it returns AuthError without any request.
 */
package com.syterix.wipos.supabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SupabaseAuth.callVerifyDevice(deviceId: String): SupabaseAuth.VerifyResult = withContext(Dispatchers.IO) {
    var token = accessToken ?: return@withContext SupabaseAuth.VerifyResult.AuthError
    var result = doVerifyRpc(token, deviceId)

    // On an auth failure, refresh the token once and retry
    if (result is SupabaseAuth.VerifyResult.AuthError) {
        // An auth error triggers exactly one token refresh. Only a successful refresh repeats the
        // RPC. A rejected token maps to AuthError and a network failure to NetworkError.
        result = when (val r = refreshAccessToken()) {
            is SupabaseAuth.RefreshOutcome.Success -> {
                token = r.token
                doVerifyRpc(token, deviceId)
            }
            SupabaseAuth.RefreshOutcome.InvalidToken -> {
                SupabaseAuth.VerifyResult.AuthError
            }
            SupabaseAuth.RefreshOutcome.NetworkFailure -> {
                SupabaseAuth.VerifyResult.NetworkError
            }
        }
    }
    result
}
