package com.velrivik.lidot.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.MapView
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.velrivik.base.bean.QRShareBean
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.InputLayoutView
import com.velrivik.lidot.user.ui.family.AccountAddMemberActivity
import com.velrivik.lidot.user.ui.family.FamilyLocationActivity
import com.velrivik.lidot.user.ui.family.FamilyManagementActivity
import com.velrivik.lidot.user.ui.family.FamilySettingActivity
import com.velrivik.lidot.user.ui.family.LocationSearchActivity
import com.velrivik.lidot.user.ui.family.MoveToRoomActivity
import com.velrivik.lidot.user.ui.family.NewAddRoomActivity
import com.velrivik.lidot.user.ui.family.NewRoomSettingActivity
import com.velrivik.lidot.user.ui.family.QrAddMemberActivity
import com.velrivik.lidot.user.ui.family.RoomManagementActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.StandIns
import testing.Hosts
import testing.Places
import java.util.Base64

/** The family, member, location and room screens, opened as the Mine tab and the device list open them, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Places::class])
class FamilyScreensTest {
    private lateinit var s: StandIns
    /**
     * The owner's family as loaded in setUp; single() fails setUp unless there is exactly one.
     */
    private lateinit var home: TSFamily
    /**
     * Each child screen built by next, mapped to its parent and the intent that started it; done
     * reads it with getValue, which throws for a screen built directly by start.
     */
    private val opened = mutableMapOf<Activity, Pair<Activity, Intent>>()
    /**
     * Every controller start built, in order, for tearDown to close.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    /** MyApp (from the manifest) restarts its SDKs against the stand-ins; the owner signed in, homes loaded as the home page does. */
    @Before
    fun setUp() {
        s = Hosts.start()
        Hosts.initCloud(s)
        // The guest is registered here but not signed in; tests switch to it with signIn, whose
        // password "secret" matches this hash.
        Hosts.register(s, BrideDexEnvironment.instance.companyId, "guest@example.com", MD5.encryptMD5("secret"))
        // Registers and signs in the owner, so each test begins as the owner.
        Hosts.login(s, "owner@example.com")
        home = families().single()
    }

    @After
    fun tearDown() {
        // The dialogs are static: close them with their screens, so a late answer finds none.
        DialogUtil.dismissLoading()
        DialogUtil.dismissDialog()
        // The screens end with the process, as their requests do.
        screens.forEach { it.close() }
        // known is a companion list that lasts for the whole JVM; clearing it keeps one test's
        // places out of another test's lookups.
        Places.known.clear()
        Hosts.releaseCloud()
        s.stop()
    }

    /**
     * The signed-in account's families; the tests treat flag 2 as an invitation not yet accepted
     * and any other flag as joined. The !! fails on a null answer.
     */
    private fun families() = Hosts.call<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!!

    /**
     * Switches the SDK's signed-in account; every account here shares the password "secret".
     */
    private fun signIn(account: String) = Hosts.call<TSUser> { BrideDexCore.instance.appLogin(account, "secret", it) }!!

    private fun rows(table: String, key: String, value: String) =
        synchronized(s.state()) { s.state().where(table, key, value).map { it.deepCopy() } }

    /**
     * Null for a missing key or a JSON null, otherwise the value as a string.
     */
    private fun str(o: JsonObject, key: String) = o[key]?.takeUnless { it.isJsonNull }?.asString

    /**
     * setup() takes the screen through create, start and resume; a null intent is allowed and
     * gives the screen a default intent.
     */
    private fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).also { screens += it }.setup().get()

    /** The screen [from] opened, started with the intent it was given. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // The parent may start the child only after a later looper turn, hence the wait before
        // reading the intent.
        Hosts.await { shadowOf(from).peekNextStartedActivity() != null }
        // Consumes the started intent, so the next call sees the one after it.
        val intent = shadowOf(from).nextStartedActivity
        // A wrong screen fails here, rather than in a later view lookup.
        assertEquals(type.name, intent.component?.className)
        return start(type, intent).also { opened[it] = from to intent }
    }

    /** Hands [child]'s result to the screen that opened it, once it has finished. */
    private fun done(child: Activity) {
        // await gives up after 30 s without failing; the assertion turns a timeout into a failure.
        Hosts.await { child.isFinishing }
        assertTrue("still open", child.isFinishing)
        val (parent, intent) = opened.getValue(child)
        // Delivers the child's result code and data to the parent, matched through the intent that
        // started the child.
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    /**
     * A plain click that leaves the pressed state alone, unlike Hosts.tap.
     */
    private fun tap(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Acts on the last dialog Robolectric recorded, whichever screen showed it.
     */
    private fun dialogTap(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    /** Types [text] into the input dialog on top and confirms it. */
    private fun input(text: String) {
        // The text goes into the field wrapped by InputLayoutView.
        ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).input.setText(text)
        dialogTap(R.id.text_confirm)
    }

    /** Taps (the view [id] of) the row showing [text] under [root]. */
    private fun tapRow(root: View, text: String, id: Int = 0) {
        // Hosts.row waits up to 30 s for a list to show the text; a null becomes a failure naming
        // the text.
        val found = checkNotNull(Hosts.row(root, text)) { "no row $text" }
        // An id of 0 taps the whole row; otherwise the view with that id inside it.
        val target = if (id == 0) found else found.findViewById(id)
        Hosts.tap(target)
    }

    /**
     * Searches every list in the screen's window.
     */
    private fun tapRow(a: Activity, text: String, id: Int = 0) = tapRow(a.window.decorView, text, id)

    @Test
    fun familiesAreListedAddedAndAnInvitationAccepted() {
        // The guest creates "Guest house" and invites the owner by account, so the owner sees a
        // pending invitation.
        signIn("guest@example.com")
        val guests = Hosts.call<JsonObject> { BrideDexHome.getInstance().addFamily("Guest house", null, it) }!!["id"].asString
        Hosts.call<JsonObject> { BrideDexHome.getInstance().addFamilyAccMember(guests, "owner@example.com", "Owner", 1, it) }
        signIn("owner@example.com")

        val list = start(FamilyManagementActivity::class.java)
        // The pending family's row shows the wait-to-join label in place of the usual right-hand
        // text.
        assertEquals(list.getString(R.string.user_wait_join), Hosts.row(list.window.decorView, "Guest house")!!.findViewById<TextView>(R.id.tv_right_icon).text)
        // The right title button asks for a new family's name.
        tap(list, R.id.tv_right2)
        input("Cabin")
        assertTrue(Hosts.row(list.window.decorView, "Cabin") != null)

        tapRow(list, "Guest house")
        // Confirming the dialog accepts the invitation.
        dialogTap(R.id.text_confirm)
        // Waits until the guest family is no longer flagged 2.
        Hosts.await { families().any { it.id == guests && it.flag != 2 } }
        // A set, so the listing order is not checked.
        assertEquals(setOf("My Home", "Cabin", "Guest house"), families().filter { it.flag != 2 }.map { it.familyName }.toSet())
    }

    @Test
    fun aFamilyIsRenamedCountedAndLeftButNotTheDefaultHome() {
        // One bound device, so the count reads "1 devices".
        Hosts.bind(s, home.id, "lamp_rgbcw", "A4C13800F001")
        val list = start(FamilyManagementActivity::class.java)
        tapRow(list, "My Home")
        val setting = next(list, FamilySettingActivity::class.java)
        val devices = setting.findViewById<TextView>(R.id.tv_device_num_value)
        // Waits for both the device count and the member list before reading them.
        Hosts.await { devices.text == "1 devices" && setting.listData.isNotEmpty() }
        assertEquals("1 devices", devices.text)
        // The home starts with three rooms (Living room, Bedroom, Kitchen), as the preset test's
        // final five names confirm.
        assertEquals("3 rooms", setting.findViewById<TextView>(R.id.tv_room_management_value).text)
        // The creator's row marks itself as the signed-in account.
        assertEquals(View.VISIBLE, Hosts.row(setting.window.decorView, setting.getString(R.string.user_creator))!!.findViewById<View>(R.id.text_self).visibility)

        tap(setting, R.id.tv_family_name)
        input("Home base")
        Hosts.await { setting.findViewById<TextView>(R.id.tv_family_name_value).text == "Home base" }
        assertEquals("Home base", str(rows("families", "id", home.id).single(), "familyName"))

        // Leaving the default home is refused with a dialog instead.
        tapRow(setting, setting.getString(R.string.user_leave_family), R.id.tv_leave_family)
        assertEquals(setting.getString(R.string.user_unable_leave_family), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_title).text)

        // The owner makes a second family and invites the guest, so there is one the guest may
        // leave.
        val cabin = Hosts.call<JsonObject> { BrideDexHome.getInstance().addFamily("Cabin", null, it) }!!["id"].asString
        Hosts.call<JsonObject> { BrideDexHome.getInstance().addFamilyAccMember(cabin, "guest@example.com", "Guest", 1, it) }
        signIn("guest@example.com")
        val invite = families().single { it.id == cabin }
        Hosts.call<JsonObject> { BrideDexHome.getInstance().familyInviteAccept(invite.inviteId, 1, it) }
        val joined = start(FamilySettingActivity::class.java, Intent().putExtra("family", families().single { it.id == cabin }))
        tapRow(joined, joined.getString(R.string.user_leave_family), R.id.tv_leave_family)
        // Confirms leaving.
        dialogTap(R.id.tv_content2)
        Hosts.await { joined.isFinishing }
        // Only the owner remains a member of Cabin.
        assertEquals(listOf("owner@example.com"), rows("members", "familyId", cabin).map { s.state().row("users", str(it, "userId"))["email"].asString })
    }

    @Test
    fun aMemberIsAddedByAccountEditedAndRemoved() {
        val setting = start(FamilySettingActivity::class.java, Intent().putExtra("family", home))
        tapRow(setting, setting.getString(R.string.user_add_member), R.id.v_common_btn)
        val add = next(setting, AccountAddMemberActivity::class.java)
        tap(add, R.id.text_member_name)
        input("Guest")
        tap(add, R.id.text_member_account)
        input("guest@example.com")
        // Marks the new member as administrator.
        tap(add, R.id.text_administrator)
        tap(add, R.id.text_save)
        done(add)
        // The invited account shows as waiting to join until it accepts.
        assertTrue(Hosts.row(setting.window.decorView, setting.getString(R.string.user_waiting_join)) != null)

        val guest = signIn("guest@example.com")
        // The guest's only invitation is the one flagged 2.
        Hosts.call<JsonObject> { BrideDexHome.getInstance().familyInviteAccept(families().single { it.flag == 2 }.inviteId, 1, it) }
        signIn("owner@example.com")
        // Reloads the members so the accepted guest shows as administrator.
        setting.refreshList()
        // The guest is found by its administrator label.
        tapRow(setting, setting.getString(R.string.user_administrator))
        val edit = next(setting, AccountAddMemberActivity::class.java)
        tap(edit, R.id.text_member_name)
        input("Gus")
        tap(edit, R.id.text_ordinary_members)
        tap(edit, R.id.text_save)
        done(edit)
        // Re-reads the guest's membership row in this home each time it is called.
        val member = { rows("members", "userId", guest.userId).singleOrNull { str(it, "familyId") == home.id } }
        assertEquals("Gus", str(member()!!, "nickNameInFamily"))
        // userType reads 1 after choosing ordinary member.
        assertEquals(1, member()!!["userType"].asInt)

        tapRow(setting, setting.getString(R.string.user_ordinary_members))
        val remove = next(setting, AccountAddMemberActivity::class.java)
        // The right title button on a member's screen removes the member; tv_content2 confirms.
        tap(remove, R.id.tv_right2)
        dialogTap(R.id.tv_content2)
        done(remove)
        assertNull(member())
    }

    @Test
    fun theQrInvitationLetsAnotherAccountJoin() {
        val setting = start(FamilySettingActivity::class.java, Intent().putExtra("family", home))
        // The member list must be loaded before the invitation screen opens.
        Hosts.await { setting.listData.isNotEmpty() }
        tap(setting, R.id.tv_right2)
        val qr = next(setting, QrAddMemberActivity::class.java)
        val image = qr.findViewById<ImageView>(R.id.image_qr)
        Hosts.await { image.drawable != null }
        // The QR image is read as a bitmap, so the screen must show a BitmapDrawable.
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Read off a white page: the code's clear background shows white.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels.map { if (it ushr 24 == 0) -1 else it }.toIntArray())
        // The page shows the code alone and upright, as a pure barcode (found by its finder patterns, a
        // few codes in a hundred are misread).
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
        // The code's text is Base64 over the JSON of a QRShareBean.
        val bean = Gson().fromJson(String(Base64.getDecoder().decode(text)), QRShareBean::class.java)
        assertEquals(3, bean.common.type)
        assertEquals("My Home", bean.payload.familyName)

        val guest = signIn("guest@example.com")
        // The guest joins with the invitation id taken from the decoded code.
        Hosts.call<JsonObject> { BrideDexHome.getInstance().familyQrCodeMemberAdd(bean.payload.inviteId, guest.userId, it) }
        assertTrue(families().any { it.id == home.id && it.flag != 2 })
    }

    @Test
    fun aPlaceFoundBySearchAndTappedOnTheMapIsSavedAsTheFamilysLocation() {
        Places.known += Places.Place("West Lake", 30.2431, 120.15, "Hangzhou", "Zhejiang", "China")
        // Granting fine location lets the map screen use the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val map = start(FamilyLocationActivity::class.java, Intent().putExtra("family", home))
        tap(map, R.id.text_location)
        val search = next(map, LocationSearchActivity::class.java)
        // Places matches a name search case-insensitively by contains, so "west" finds "West
        // Lake".
        search.findViewById<EditText>(R.id.et_search).setText("west")
        tapRow(search, "West Lake")
        done(search)
        val location = map.findViewById<TextView>(R.id.text_location)
        assertEquals("West Lake", location.text)

        val view = map.findViewById<MapView>(R.id.map_view)
        // A press and release at the map's centre, read as a tap there.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.width / 2f, view.height / 2f, 0))
        }
        // Reverse geocoding returns the nearest known place, the only one here; the label joins
        // province and city with no space: "Zhejiang" + "Hangzhou".
        Hosts.await { location.text == "ZhejiangHangzhou" }
        assertEquals("ZhejiangHangzhou", location.text)
        // The right title button saves the location and closes the screen.
        map.mTitleBar.tv_right2!!.performClick()
        Hosts.await { map.isFinishing }
        val saved = rows("families", "id", home.id).single()
        // Coordinates and names come from the place picked by the map tap.
        assertEquals(listOf("30.2431", "120.15", "Hangzhou", "China"), listOf("latitude", "longitude", "city", "country").map { str(saved, it) })
    }

    @Test
    fun roomsAreAddedFromFamilySettingsAndCounted() {
        val setting = start(FamilySettingActivity::class.java, Intent().putExtra("family", home))
        tap(setting, R.id.tv_room_management)
        val rooms = next(setting, RoomManagementActivity::class.java)
        assertTrue(Hosts.row(rooms.window.decorView, "Kitchen") != null)
        tap(rooms, R.id.tv_right2)
        // Picks the "Study" preset from the dialog's list.
        tapRow(ShadowDialog.getLatestDialog().window!!.decorView, "Study")
        dialogTap(R.id.text_confirm)
        assertTrue(Hosts.row(rooms.window.decorView, "Study") != null)
        // Going back finishes the screen with a result for the settings screen.
        rooms.onBackPressed()
        done(rooms)
        // Three starting rooms plus "Study" gives "4 rooms".
        assertEquals("4 rooms", setting.findViewById<TextView>(R.id.tv_room_management_value).text)
    }

    @Test
    fun aRoomIsRenamedGivenADeviceTakenItBackAndDeleted() {
        val lamp = Hosts.bind(s, home.id, "lamp_rgbcw", "A4C13800F002")
        val rooms = start(RoomManagementActivity::class.java, Intent().putExtra("family", home))
        // The Kitchen's id is read before it is renamed, since later lookups go by id.
        val kitchen = rows("rooms", "familyId", home.id).single { str(it, "roomName") == "Kitchen" }["id"].asString
        // Re-reads the lamp's room each time it is called; null once it has none.
        val roomOf = { str(s.state().row("devices", lamp).deepCopy(), "roomId") }

        tapRow(rooms, "Kitchen", R.id.cl_tiem)
        var room = next(rooms, NewRoomSettingActivity::class.java)
        tap(room, R.id.tv_room_name)
        input("Galley")
        Hosts.await { room.findViewById<TextView>(R.id.tv_room_name_value).text == "Galley" }
        assertEquals("Galley", str(rows("rooms", "id", kitchen).single(), "roomName"))
        // The operation button in the not-in-room list puts the lamp in this room; nothing is
        // stored until save.
        tapRow(room.findViewById<View>(R.id.rv_not_in_room_device), "RGBCW Bulb", R.id.image_operation)
        tap(room, R.id.text_save)
        done(room)
        assertEquals(kitchen, roomOf())

        tapRow(rooms, "Galley", R.id.cl_tiem)
        room = next(rooms, NewRoomSettingActivity::class.java)
        // The same button in the in-room list takes the lamp out again.
        tapRow(room.findViewById<View>(R.id.rv_in_room_device), "RGBCW Bulb", R.id.image_operation)
        tap(room, R.id.text_save)
        done(room)
        assertNull(roomOf())

        tapRow(rooms, "Galley", R.id.cl_tiem)
        room = next(rooms, NewRoomSettingActivity::class.java)
        // The right title button deletes the room; tv_content2 confirms.
        room.mTitleBar.tv_right2!!.performClick()
        dialogTap(R.id.tv_content2)
        done(room)
        assertTrue(rows("rooms", "id", kitchen).isEmpty())
    }

    @Test
    fun devicesAreMovedToARoomOrToANewOne() {
        val lamp = Hosts.bind(s, home.id, "lamp_rgbcw", "A4C13800F003")
        val roomOf = { str(s.state().row("devices", lamp).deepCopy(), "roomId") }
        val roomName = { str(s.state().row("rooms", roomOf()!!).deepCopy(), "roomName") }
        // The screen takes the devices to move as a list of ids.
        var move = start(MoveToRoomActivity::class.java, Intent().putExtra("deviceIds", arrayListOf(lamp)))
        // Tapping an existing room moves the device there and closes the screen.
        tapRow(move, "Bedroom")
        Hosts.await { move.isFinishing }
        assertEquals("Bedroom", roomName())

        move = start(MoveToRoomActivity::class.java, Intent().putExtra("deviceIds", arrayListOf(lamp)))
        // This button asks for a new room's name; the device moves into the room made.
        tap(move, R.id.v_move_to_room)
        input("Garage")
        Hosts.await { move.isFinishing }
        assertEquals("Garage", roomName())
    }

    @Test
    fun roomsAreAddedFromThePresetsAndByName() {
        val add = start(NewAddRoomActivity::class.java, Intent().putExtra("family", home))
        // Ticks the "Study" preset.
        tapRow(add, "Study", R.id.cb_room_name)
        tapRow(add, add.getString(R.string.user_custom_room_name), R.id.v_common_btn)
        input("Garage")
        // The right title button saves both rooms at once.
        add.mTitleBar.tv_right2!!.performClick()
        Hosts.await { add.isFinishing }
        // The three starting rooms plus the two added.
        assertEquals(setOf("Living room", "Bedroom", "Kitchen", "Study", "Garage"),
            rows("rooms", "familyId", home.id).map { str(it, "roomName") }.toSet())
    }

    @Test
    fun blankFamilyAndRoomNamesAreIgnored() {
        tap(start(FamilyManagementActivity::class.java), R.id.tv_right2)
        val familyName = ShadowDialog.getLatestDialog()
        // A name of only spaces is refused: the dialog stays open.
        input("   ")
        assertTrue(familyName.isShowing)

        tap(start(RoomManagementActivity::class.java, Intent().putExtra("family", home)), R.id.tv_right2)
        val roomName = ShadowDialog.getLatestDialog()
        input("")
        assertTrue(roomName.isShowing)
        // Neither refused name created anything: still one family and three rooms.
        assertEquals(1, families().size)
        assertEquals(3, rows("rooms", "familyId", home.id).size)
    }
}
