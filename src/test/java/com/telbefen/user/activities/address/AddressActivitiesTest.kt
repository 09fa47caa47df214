/*
 * Exercises the address picker and the address manager against BackendServer, signed in as seeded
 * user 3. Each test builds its activity, waits for the list rows, and taps a row or its edit or
 * delete link. Results are checked both in the server state, read through addresses, and in the
 * locally stored active address. selectAndConfirm is shared: the same taps must lead
 * SelectAddressActivity on to MainActivity, and must leave ManageAddressActivity finishing with
 * AppUtils.activeAddress set.
 */
package com.telbefen.user.activities.address

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.telbefen.stub.backend.BackendServer
import com.telbefen.stub.backend.addresses
import com.telbefen.stub.backend.bool
import com.telbefen.stub.backend.int
import com.telbefen.user.R
import com.telbefen.user.activities.locationpick.LocationPickActivity
import com.telbefen.user.activities.main.MainActivity
import com.telbefen.user.awaitStarted
import com.telbefen.user.freshBackend
import com.telbefen.user.utils.AppUtils
import com.telbefen.user.utils.Constant
import com.telbefen.user.utils.Preferences
import com.telbefen.user.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Seeded user 3 has Home (default, id 3), Office (id 4) and Farm (id 5, not delivered to). */
@RunWith(RobolectricTestRunner::class)
class AddressActivitiesTest {

    @Before
    fun signIn() {
        freshBackend("+919900000003")
        // Set before any activity is built, so every screen reads this user type when it is
        // created.
        Preferences.setSharedPreferenceString(RuntimeEnvironment.getApplication(), Preferences.USER_TYPE, "individual")
    }

    /**
     * Returns the raw JSON of the stored address, or "" when none is stored; tests only search it
     * for substrings.
     */
    private fun activeAddress() = Preferences.getSharedPreferenceString(RuntimeEnvironment.getApplication(), Preferences.ACTIVE_ADDRESS)

    /**
     * single throws unless exactly one of user 3's addresses is marked default, so every call also
     * checks that the default stays unique.
     */
    private fun defaultOnServer() = addresses(BackendServer.state, 3).single { it.bool("isDefault") }.int("addressId")

    private fun Activity.row(position: Int, count: Int = 3): View {
        val list = findViewById<RecyclerView>(R.id.rvAddress)
        // Waiting for the expected count keeps taps off a list that is still loading; count
        // defaults to the three seeded addresses.
        waitUntil { list.adapter!!.itemCount == count }
        // Scrolling first brings the row into range; the second wait lets layout bind its holder
        // before it is read.
        list.scrollToPosition(position)
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Undeliverable Farm gets the toast; Office is made the default; tapping the default confirms it. */
    private fun selectAndConfirm(screen: Activity) {
        screen.row(2).performClick()
        assertEquals("Not delivering in this location at the moment", ShadowToast.getTextOfLatestToast())
        screen.row(1).performClick()
        // The server default and the stored address both change asynchronously. The test waits for
        // id 4 on the server and for Office's locality, Mount Road, in preferences before tapping
        // again.
        waitUntil { defaultOnServer() == 4 && activeAddress().contains("Mount Road") }
        screen.row(1).performClick()
    }

    @Test
    fun selectAddressToastSelectAndConfirm() {
        val screen = Robolectric.buildActivity(SelectAddressActivity::class.java).setup().get()
        selectAndConfirm(screen)
        assertEquals(MainActivity::class.java.name, screen.awaitStarted().component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun manageAddressToastSelectAndConfirm() {
        val screen = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        // Row 0 is the default, Home, and it is expected to show no delete link.
        assertEquals(View.GONE, screen.row(0).findViewById<View>(R.id.tvDeleteAddress).visibility)
        selectAndConfirm(screen)
        assertEquals(4, AppUtils.activeAddress!!.addressId)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun manageAddressEditAndDelete() {
        val screen = Robolectric.buildActivity(ManageAddressActivity::class.java).setup().get()
        screen.row(1).findViewById<View>(R.id.tvEditAddress).performClick()
        val edit = screen.awaitStarted()
        assertEquals(LocationPickActivity::class.java.name, edit.component!!.className)
        assertEquals(listOf<Any?>("Office", 13.05, 80.25, "21", "Opp. Spencer Plaza", "Mount Road"),
            listOf(Constant.EDIT_ADDRESS_NAME, Constant.EDIT_LATITUDE, Constant.EDIT_LONGITUDE, Constant.EDIT_DOOR_NO,
                Constant.EDIT_LANDMARK, Constant.EDIT_LOCALITY).map { edit.extras!![it] })

        // Deleting Farm in row 2 leaves two rows. row(1, count = 2) is called only to wait for the
        // list to shrink before the server is read.
        screen.row(2).findViewById<View>(R.id.tvDeleteAddress).performClick()
        screen.row(1, count = 2)
        assertEquals(listOf(3, 4), addresses(BackendServer.state, 3).map { it.int("addressId") })
    }
}
