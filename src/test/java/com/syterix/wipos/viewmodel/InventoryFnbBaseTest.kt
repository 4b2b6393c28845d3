package com.syterix.wipos.viewmodel

import android.app.Application
import android.os.Looper
import androidx.room.Room
import com.syterix.wipos.db.WiPosDatabase
import com.syterix.wipos.repository.SettingsRepository
import com.syterix.wipos.repository.WiPosRepository
import com.syterix.wipos.supabase.CloudTest
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf

/**
 * The view models over an in-memory database, with the stand-in cloud signed in (CloudTest), built
 * with the arguments WiPosViewModelFactory gives them (the factory itself builds once every view
 * model it names exists).
 */
abstract class InventoryFnbBaseTest : CloudTest() {
    lateinit var db: WiPosDatabase
    lateinit var repo: WiPosRepository
    val app: Application get() = ctx as Application

    @Before
    fun openDb() {
        db = Room.inMemoryDatabaseBuilder(ctx, WiPosDatabase::class.java).build()
        repo = WiPosRepository(db)
    }

    @After
    fun closeDb() = db.close()

    fun inventory() = InventoryViewModel(app, repo, SettingsRepository(app))
    fun fnb() = FnbViewModel(app, repo)

    /** Runs the main looper (viewModelScope) until [done] holds; fails after 10 s. */
    fun await(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }
}
