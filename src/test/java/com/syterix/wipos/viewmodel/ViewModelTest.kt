package com.syterix.wipos.viewmodel

import android.app.Application
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/** The stand-in cloud (CloudTest), an in-memory database, and view models as the app's factory builds them. */
abstract class ViewModelTest : CloudTest() {
    lateinit var db: WiPosDatabase
    lateinit var repo: WiPosRepository
    val app: Application get() = ctx as Application

    @Before
    fun openDb() {
        db = Room.inMemoryDatabaseBuilder(app, WiPosDatabase::class.java).build()
        repo = WiPosRepository(db)
    }

    @After
    fun closeDb() = db.close()

    inline fun <reified T : ViewModel> vm(): T = WiPosViewModelFactory(app, repo).create(T::class.java)

    fun <T> now(block: suspend () -> T): T = runBlocking { block() }

    /** Keeps [flow] (a WhileSubscribed state) collected, as a screen would. */
    fun <T> ViewModel.watch(flow: StateFlow<T>): StateFlow<T> = flow.also { viewModelScope.launch { it.collect {} } }

    /** The values of [key] in the stand-in's [table]. */
    fun cloud(table: String, key: String) = rows(table).map { it[key].toString().trim('"') }

    /** Runs the main looper (where viewModelScope resumes) until [cond] holds. */
    fun until(cond: suspend () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!runBlocking { cond() }) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("condition not met in 10 s")
            Thread.sleep(10)
        }
    }
}
