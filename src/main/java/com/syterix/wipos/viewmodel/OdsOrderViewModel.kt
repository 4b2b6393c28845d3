package com.syterix.wipos.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.db.entities.OdsOrder
import com.syterix.wipos.lan.LanUtils
import com.syterix.wipos.ods.OdsOrders
import com.syterix.wipos.ods.OdsService
import com.syterix.wipos.repository.WiPosRepository

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel for the order display: exposes the day's active orders, the ODS service state
 * and one-shot snackbar messages.
 */
class OdsOrderViewModel(application: Application) : AndroidViewModel(application) {

    private val repo = WiPosRepository(WiPosDatabase.getInstance(application))

    /** Today's day key, re-checked every minute; only emits when the day changes. */
    private val dayKeyFlow: Flow<String> =
        flow {
            while (true) {
                emit(OdsOrders.todayKey())
                // The minute poll means a new day is noticed up to a minute late. The loop stops
                // only when collection is cancelled, five seconds after the last subscriber
                // leaves.
                delay(60_000L)
            }
        }.distinctUntilChanged()

    /** Live list of the day's active orders. Re-subscribes when the day key changes so a
     *  board left running past midnight rolls over to the new day on its own. */
    val orders: StateFlow<List<OdsOrder>> =
        dayKeyFlow
            .transformLatest { day -> emitAll(repo.observeActiveOdsOrders(day)) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** State of the ODS service. */
    val serviceState: StateFlow<OdsService.OdsState?> = OdsService.state

    /**
     * This is held as state, not as an event, so a message stays until consumeSnack clears it.
     * Setting the same text again without clearing emits nothing, because StateFlow skips equal
     * values.
     */
    private val _snack = MutableStateFlow<String?>(null)
    val snack = _snack.asStateFlow()
    fun consumeSnack() { _snack.value = null }

    /** `http://<terminal-lan-ip>:<PORT>/ods`, or null if no Wi-Fi IPv4 address is available. */
    fun boardUrl(): String? =
        LanUtils.wifiIpv4()?.let { "http://$it:${OdsService.PORT}/ods" }

    /**
     * Each call launches its own coroutine in viewModelScope, so it is cancelled along with the
     * ViewModel.
     */
    fun markReady(id: Long) = viewModelScope.launch { repo.markOdsOrderReady(id) }
    fun markCollected(id: Long) = viewModelScope.launch { repo.markOdsOrderCollected(id) }
    fun undo(id: Long) = viewModelScope.launch { repo.recallOdsOrder(id) }

    /** Requests a test announcement on the board. */
    fun testAnnounce() {
        OdsOrders.requestTestAnnounce()
        _snack.value = "Test sent — the board should chime in a moment"
    }

    /** Closes the orders still open for today and reports how many were cleared. */
    fun startNewDay(): Job = viewModelScope.launch {
        // The key is read at call time, so this closes the current day even if the orders list has
        // not rolled over yet.
        val cleared = repo.startNewOdsDay(OdsOrders.todayKey())
        _snack.value =
            if (cleared > 0) "Board cleared — $cleared order(s) closed"
            else "Board was already empty"
    }
}
