/*
 * Drives the smart library's group and schedule screens end to end under Robolectric. Each test
 * gets a fresh server from Hosts.start, signs in and binds one lamp in setUp, then taps through
 * real activities and checks the server's rows or the SDK's list calls. next() reads the intent a
 * parent started, launches that screen and records the parent and intent in opened. done() later
 * uses that record to hand the child's result back, so done calls run child-first, in reverse
 * order of the next calls. Server rows are always read under a lock on s.state(), and Hosts.await
 * polls until a condition holds.
 */
package com.velrivik.smartlib

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bridedex.core.BrideDexCore
import com.bridedex.core.BrideDexEnvironment
import com.bridedex.core.callback.HttpFormatCallback
import com.bridedex.core.constant.Environment
import com.bridedex.core.entity.TSAttribute
import com.bridedex.core.entity.TSDevice
import com.bridedex.core.entity.TSUser
import com.bridedex.core.utils.MD5
import com.bridedex.device.BrideDexDevice
import com.bridedex.home.BrideDexHome
import com.bridedex.home.entity.TSFamily
import com.google.gson.JsonObject
import com.velrivik.base.BaseActivity
import com.velrivik.base.BaseApplication
import com.velrivik.base.view.InputLayoutView
import com.velrivik.smartlib.ui.SmartEditActionDeviceListActivity
import com.velrivik.smartlib.ui.SmartSelectDeviceActivity
import com.velrivik.smartlib.ui.action.LightSelectActionActivity
import com.velrivik.smartlib.ui.action.LightSelectConditionActivity
import com.velrivik.smartlib.ui.action.SelectActionTypeActivity
import com.velrivik.smartlib.ui.group.AddOnOffActivity
import com.velrivik.smartlib.ui.group.DeviceLinkageActivity
import com.velrivik.smartlib.ui.group.GroupAddColorActivity
import com.velrivik.smartlib.ui.group.FragmentGroup
import com.velrivik.smartlib.ui.group.GroupOneExecuteActivity
import com.velrivik.smartlib.ui.schedule.FragmentSchedule
import com.velrivik.smartlib.ui.schedule.HolidayDetailsActivity
import com.velrivik.smartlib.ui.schedule.ScheduleDetailsActivity
import com.velrivik.smartlib.ui.schedule.ScheduleSelectActionActivity
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.BrideDexLightGroup
import com.velrivik.tsmartlightlib.BrideDexSchedule
import com.velrivik.tsmartlightlib.entity.DeviceBean
import com.velrivik.tsmartlightlib.entity.GroupControlBean
import com.velrivik.tsmartlightlib.entity.LinkageInfoBean
import com.velrivik.tsmartlightlib.entity.OneClickGoBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.StandIns
import testing.Hosts

/** The group and schedule tabs and the screens they open, against the cloud and lamp stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class SmartLibTest {
    /**
     * Server handle from Hosts.start, new for each test. Its state() holds the rows the assertions
     * read, and tearDown stops it.
     */
    private lateinit var s: StandIns
    /**
     * Id of the first home the signed-in account lists. Every control, schedule and holiday the
     * tests save or query is scoped to it.
     */
    private lateinit var familyId: String
    /**
     * The one device the family lists after binding. pickLamp finds rows by its deviceName, and
     * saveControl sends its id, extAddr, gatewayUid and lineType.
     */
    private lateinit var lamp: TSDevice
    /**
     * Maps each screen started by next() to its opener and the intent it got. getValue in done()
     * throws for a screen launched with start() instead, because it has no entry here.
     */
    private val opened = mutableMapOf<Activity, Pair<Activity, Intent>>()

    /** Signs in, takes the first home and binds a lamp to it, as the app's start and device tab do. */
    @Before
    fun setUp() {
        s = Hosts.start()
        val app = RuntimeEnvironment.getApplication()
        BrideDexCore.instance.init(app, Environment.RELEASE, true)
        // Runs right after core init and before any module init or request, the same order signIn
        // uses in BrideDexLightTest.
        Hosts.pointAppAt(s)
        BrideDexHome.getInstance().init(app)
        BrideDexDevice.getInstance().init(app)
        BrideDexLight.getInstance().init()
        BrideDexLightGroup.instance.init()
        BrideDexSchedule.instance.init()
        // Creates the account directly on the server under the environment's companyId with the
        // MD5 of the password, so the appLogin below can use the plain password.
        Hosts.register(s, BrideDexEnvironment.instance.companyId, "smart@example.com", MD5.encryptMD5("secret"))
        ask<TSUser> { BrideDexCore.instance.appLogin("smart@example.com", "secret", it) }
        // The first !! throws if the list is null, and [0] throws if it is empty.
        familyId = ask<List<TSFamily>> { BrideDexHome.getInstance().familyList(it) }!![0].id!!
        // addDevice returns the server's own row for the lamp, which is why later reads of its
        // fields take the lock.
        val row = s.addDevice("lamp_rgbcw", "A4C1380000AA")
        ask<JsonObject> { BrideDexDevice.getInstance().bindDevice(familyId, null, row["gatewayUid"].asString, null, null, 0, it) }
        // Polls the row's online flag under the lock until it reads 1, so the device list below is
        // fetched only after the server has marked the lamp online.
        Hosts.await { synchronized(s.state()) { row["online"]?.asInt == 1 } }
        // single() fails setup unless exactly one device is listed.
        lamp = ask<List<TSDevice>> { BrideDexDevice.getInstance().familyDeviceList(familyId, null, null, it) }!!.single()
    }

    @After
    fun tearDown() {
        // Stops the server after each test, whether it passed or failed.
        s.stop()
    }

    /**
     * Hands the callback-taking request to Hosts.call and returns the decoded answer. Reified T
     * lets each call site pick the answer type.
     */
    private inline fun <reified T> ask(crossinline request: (HttpFormatCallback<T>) -> Unit): T? = Hosts.call(request)

    /**
     * Fetches the family's group controls fresh from the server on each call. The !! fails the
     * test on a null list.
     */
    private fun controls() = ask<MutableList<GroupControlBean>> { BrideDexLightGroup.instance.groupControlList(null, familyId, it) }!!

    /**
     * Saves a control of the given type and command whose only device is the bound lamp, passing
     * null as the first argument.
     */
    private fun saveControl(name: String, type: Int, command: String) = ask<JsonObject> {
        BrideDexLightGroup.instance.groupControlSave(null, familyId, name, type, command,
            mutableListOf(DeviceBean(lamp.id, lamp.extAddr, lamp.gatewayUid, lamp.lineType)), it)
    }

    /**
     * Deep-copies each matching row while holding the lock, so assertions work on snapshots that
     * later server updates cannot change.
     */
    private fun rows(table: String) = synchronized(s.state()) { s.state().where(table, "familyId", familyId).map { it.deepCopy() } }

    /** A plain activity holding the tab, as the home page will. */
    private fun host(fragment: Fragment): AppCompatActivity {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The AppCompat theme is set before setup() because AppCompatActivity needs an AppCompat
        // theme when its views are created.
        controller.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar)
        val activity = controller.setup().get()
        // commitNow attaches the fragment synchronously, so its views can be found as soon as host
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /**
     * setup() takes the activity through create, start and resume. A null intent gives
     * Robolectric's default launch intent.
     */
    private fun <A : Activity> start(type: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(type, intent).setup().get()

    /** The screen [from] opened, started with the intent it was given. */
    private fun <A : Activity> next(from: Activity, type: Class<A>): A {
        // Waits because a tap may start the screen only after an asynchronous reply. Peeking
        // leaves the intent queued for the next line to take.
        Hosts.await { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        // Fails at once if the parent started a different screen than the test expects.
        assertEquals(type.name, intent.component?.className)
        // The child is launched with the exact intent the parent sent, so any extras it carries
        // are present.
        return start(type, intent).also { opened[it] = from to intent }
    }

    /** Hands [child]'s result to the screen that opened it, once it has finished. */
    private fun done(child: Activity) {
        // The result is read only after the child has finished, so resultCode and resultIntent are
        // final.
        Hosts.await { child.isFinishing }
        val (parent, intent) = opened.getValue(child)
        // receiveResult matches this intent to the parent's recorded startActivityForResult call,
        // which supplies the request code for onActivityResult.
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    private fun tap(a: Activity, id: Int) = tap(a.findViewById(id))

    private fun tap(v: View) {
        // A disabled control fails here with "disabled" rather than later as a timed-out await.
        assertTrue("disabled", v.isEnabled)
        Hosts.tap(v)
    }

    /** Types a name into the name dialog that the name row opens. */
    private fun name(a: Activity, text: String) {
        tap(a, R.id.view_name)
        // No wait is made, so tapping view_name must show its dialog synchronously for this to be
        // that dialog.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<InputLayoutView>(R.id.input_content).input.setText(text)
        dialog.findViewById<View>(R.id.text_confirm).performClick()
    }

    private fun confirmDelete(a: BaseActivity<*>) {
        // The title bar's tv_right1 opens the confirmation, which then has to be the latest
        // dialog.
        a.mTitleBar.tv_right1!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        // Callers query the server once the screen has finished.
        Hosts.await { a.isFinishing }
    }

    /** Taps (the view [id] of) the first row showing [text] in the lists under [root]. */
    private fun tapRow(root: View, text: String, id: Int = 0) {
        // The !! fails the test if no row under root shows text.
        val row = Hosts.row(root, text)
        // With an id, the child view goes straight to Hosts.tap and skips the enabled check that
        // tap(View) makes.
        if (id == 0) tap(row!!) else Hosts.tap(row!!.findViewById<View>(id))
    }

    /**
     * Searches the screen's whole window for a row showing the lamp's device name.
     */
    private fun pickLamp(from: Activity) = tapRow(from.window.decorView, lamp.deviceName!!)

    @Test
    fun groupTabExecutesAControlAndOffersTheNewTypes() {
        // Seeds a type-0 control whose command is a JSON list holding one boolean attribute with
        // index 1 set to true.
        saveControl("Lamps on", 0, BrideDexCore.buildGson().toJson(listOf(TSAttribute.newBoolAttribute(1, true))))
        val tab = host(FragmentGroup())
        // Taps the row's tv_execute child rather than the row itself.
        tapRow(tab.findViewById(R.id.group_recyclerview), "Lamps on", R.id.tv_execute)
        // Reads the lamp's power_onoff value as a string from the server row under the lock.
        val power = { synchronized(s.state()) { s.state().row("devices", lamp.id)["pointDataMap"].asJsonObject["power_onoff"].asJsonObject["v"].asString } }
        // The value changes asynchronously after execute, so the test waits for "true" before
        // asserting.
        Hosts.await { power() == "true" }
        assertEquals("true", power())

        tap(tab, R.id.image_add)
        val dialog = ShadowDialog.getLatestDialog()
        // Finds the entry by its localised label, read from the tab's resources.
        tapRow(dialog.findViewById(R.id.recyclerview_action), tab.getString(R.string.device_list_all_on_off))
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // nextStartedActivity is read without waiting, so confirming must start AddOnOffActivity
        // synchronously.
        assertEquals(AddOnOffActivity::class.java.name, shadowOf(tab).nextStartedActivity.component?.className)
    }

    @Test
    fun anOnOffControlIsSavedEditedAndDeleted() {
        // No extras are passed, so the screen opens empty for a new control.
        val add = start(AddOnOffActivity::class.java)
        name(add, "Lamps")
        tap(add, R.id.iv_add_action)
        val pick = next(add, SmartSelectDeviceActivity::class.java)
        pickLamp(pick)
        tap(pick, R.id.tv_save)
        // The picker has finished after its save, and done() hands its picked lamp back to add.
        done(pick)
        tap(add, R.id.rb_off)
        tap(add, R.id.tv_save)
        Hosts.await { add.isFinishing }
        // The list is read only after add has finished. single() requires exactly one stored
        // control.
        val saved = controls().single()
        assertEquals(listOf(lamp.id), saved.deviceList)
        assertEquals(listOf(false), saved.attributeList.map { it.asBool })

        // Passing the saved bean as groupDetails opens this existing control. The next line waits
        // until its one device has loaded, then renames it.
        val edit = start(AddOnOffActivity::class.java, Intent().putExtra("groupDetails", saved))
        Hosts.await { edit.findViewById<RecyclerView>(R.id.recyclerview_device).adapter!!.itemCount == 1 }
        name(edit, "Desk")
        tap(edit, R.id.tv_save)
        Hosts.await { edit.isFinishing }
        // single() also checks that the edit changed the control instead of adding a second one.
        assertEquals("Desk", controls().single().actionName)

        // Reopens the renamed control, freshly listed from the server, and deletes it.
        confirmDelete(start(AddOnOffActivity::class.java, Intent().putExtra("groupDetails", controls().single())))
        assertTrue(controls().isEmpty())
    }

    /** A swatch picked on the dialog's scene page shows as checked when the colour dialog opens again. */
    @Test
    fun aColourControlShowsThePickedSceneSwatchChecked() {
        val add = start(GroupAddColorActivity::class.java)
        // Each call records the dialog shown before tapping and waits for a different, showing
        // one, so the second call gets the reopened dialog.
        fun firstSwatch(): View {
            val before = ShadowDialog.getLatestDialog()
            tap(add, R.id.tv_colour)
            Hosts.await { ShadowDialog.getLatestDialog().let { it != before && it.isShowing } }
            val dialog = ShadowDialog.getLatestDialog()
            // Moves the pager to page 2, where the "Colorful" row holding the swatches is looked
            // up.
            dialog.findViewById<ViewPager>(R.id.vp_content).currentItem = 2
            return Hosts.row(dialog.window!!.decorView, "Colorful")!!.findViewById<RecyclerView>(R.id.recycler_color).getChildAt(0)
        }
        tap(firstSwatch().findViewById(R.id.color))
        // The checked state is read from the newly opened dialog, so the first pick must carry
        // over into it.
        assertTrue(firstSwatch().findViewById<CheckBox>(R.id.cb_color).isChecked)
    }

    @Test
    fun aOneTapActionRunsAPickedScene() {
        val oneTap = start(GroupOneExecuteActivity::class.java)
        name(oneTap, "Evening")
        tap(oneTap, R.id.iv_add_action)
        val devices = next(oneTap, SmartEditActionDeviceListActivity::class.java)
        pickLamp(devices)
        val light = next(devices, LightSelectActionActivity::class.java)
        // Waits for the view model's scene list to load, then picks the first entry of fixList.
        Hosts.await { light.vm.sceneListLV.value != null }
        val scene = light.vm.sceneListLV.value!!.fixList[0]
        tap(light, R.id.tv_scene)
        val dialog = ShadowDialog.getLatestDialog()
        // Finds the scene's row in the dialog by its English name.
        tapRow(dialog.findViewById(R.id.recyclerview_recommmend), scene.enName!!)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        tap(light, R.id.tv_save)
        // Results go back child-first: the light screen to the device list, then the device list
        // to oneTap.
        done(light)
        done(devices)
        tap(oneTap, R.id.tv_save)
        Hosts.await { oneTap.isFinishing }

        val saved = controls().single()
        assertEquals(3, saved.actionType)
        // single() requires the saved one-tap control to hold exactly one device command.
        val cmd = ask<OneClickGoBean> { BrideDexLightGroup.instance.oneClickExecuteInfo(saved.id!!, it) }!!.deviceCmdList!!.single()
        assertEquals(lamp.id, cmd.deviceId)
        // The stored sceneId is compared with the string form of the picked scene's id.
        assertEquals(scene.sceneId.toString(), cmd.sceneId)
    }

    @Test
    fun aLinkageIsSavedWithItsConditionAndActionThenDeleted() {
        val link = start(DeviceLinkageActivity::class.java)
        name(link, "Night")
        tap(link, R.id.iv_add_condition)
        val where = next(link, SmartEditActionDeviceListActivity::class.java)
        pickLamp(where)
        val condition = next(where, LightSelectConditionActivity::class.java)
        // performClick toggles the checkbox directly and skips tap's enabled check.
        condition.findViewById<CheckBox>(R.id.cb_switch).performClick()
        tap(condition, R.id.tv_save)
        // The condition's result goes to the device list, and then the device list's result goes
        // to link.
        done(condition)
        done(where)
        tap(link, R.id.iv_add_action)
        val type = next(link, SelectActionTypeActivity::class.java)
        tap(type, R.id.type_device)
        val what = next(type, SmartEditActionDeviceListActivity::class.java)
        pickLamp(what)
        val action = next(what, LightSelectActionActivity::class.java)
        tap(action, R.id.rb_off)
        tap(action, R.id.tv_save)
        // Unwinds three levels, innermost first: action, device list, then the action-type screen.
        done(action)
        done(what)
        done(type)
        tap(link, R.id.tv_save)
        Hosts.await { link.isFinishing }

        val saved = controls().single()
        assertEquals(5, saved.actionType)
        val info = ask<LinkageInfoBean> { BrideDexLightGroup.instance.groupControlLinkageInfo(saved.id!!, it) }!!
        // Each attribute is paired as index to bool. The condition holds index 1 true from the
        // toggled checkbox, and the action holds index 1 false from rb_off.
        assertEquals(listOf(1 to true), info.whereDeviceCmdList.single().attributeList.map { it.i to it.asBool })
        assertEquals(listOf(1 to false), info.executeDeviceCmdList.single().attributeList.map { it.i to it.asBool })

        val open = start(DeviceLinkageActivity::class.java, Intent().putExtra("groupDetails", saved))
        // Waits for the saved condition to load before deleting.
        Hosts.await { open.findViewById<RecyclerView>(R.id.recyclerview_condition).adapter!!.itemCount == 1 }
        confirmDelete(open)
        assertTrue(controls().isEmpty())
    }

    @Test
    fun aLinkageWithoutAConditionIsNotSaved() {
        val link = start(DeviceLinkageActivity::class.java)
        name(link, "Nothing yet")
        tap(link, R.id.tv_save)
        // Checked at once, without waiting: the screen must stay open, and the next line checks
        // that nothing was stored.
        assertFalse(link.isFinishing)
        assertTrue(controls().isEmpty())
    }

    @Test
    fun scheduleTabSavesASceneScheduleSwitchesItOffAndDeletesIt() {
        // Seeds a type-2 control named "Reading" with command "1" for the action dialog to list.
        saveControl("Reading", 2, "1")
        val tab = host(FragmentSchedule())
        tap(tab, R.id.image_add)
        val details = next(tab, ScheduleDetailsActivity::class.java)
        name(details, "Wake")
        // Selecting all days is checked below as week 0x7F, that is, the seven low bits set.
        tap(details, R.id.tv_time_select_all)
        // Waits until the view model has loaded the family's controls before opening the action
        // picker.
        Hosts.await { details.vm.groupControlBeanList.isNotEmpty() }
        tap(details, R.id.iv_add_action)
        val select = next(details, ScheduleSelectActionActivity::class.java)
        // tv_action4 opens the dialog from which "Reading" is picked.
        tap(select, R.id.tv_action4)
        val dialog = ShadowDialog.getLatestDialog()
        tapRow(dialog.findViewById(R.id.recyclerview_action), "Reading")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        done(select)
        tap(details, R.id.tv_save)
        Hosts.await { details.isFinishing }
        val saved = rows("schedules").single()
        assertEquals(0x7F, saved["week"].asInt)
        // actionList stores control ids as strings and must hold only the seeded control's id.
        assertEquals(listOf(controls().single().id), saved["actionList"].asJsonArray.map { it.asString })

        val list = tab.findViewById<RecyclerView>(R.id.schedule_recyclerview)
        // Taps the row's switch_open. The server's enable then changes to 0 asynchronously, hence
        // the wait.
        tapRow(list, "Wake", R.id.switch_open)
        Hosts.await { rows("schedules").single()["enable"].asInt == 0 }
        assertEquals(0, rows("schedules").single()["enable"].asInt)

        // Tapping the row body reopens details for the same schedule, which is then deleted.
        tapRow(list, "Wake")
        confirmDelete(next(tab, ScheduleDetailsActivity::class.java))
        assertTrue(rows("schedules").isEmpty())
    }

    @Test
    fun holidayModeIsSavedForALampAndSwitchedOff() {
        val tab = host(FragmentSchedule())
        tap(tab, R.id.view_holiday)
        val holiday = next(tab, HolidayDetailsActivity::class.java)
        tap(holiday, R.id.iv_add_action)
        val pick = next(holiday, SmartSelectDeviceActivity::class.java)
        pickLamp(pick)
        tap(pick, R.id.tv_save)
        done(pick)
        tap(holiday, R.id.tv_save)
        Hosts.await { holiday.isFinishing }
        // deviceList stores device ids as strings and must hold only the lamp.
        assertEquals(listOf(lamp.id), rows("holidays").single()["deviceList"].asJsonArray.map { it.asString })

        val switch = tab.findViewById<SwitchCompat>(R.id.switch_holiday)
        // Waits for the tab's switch to show checked before tapping it off.
        Hosts.await { switch.isChecked }
        tap(switch)
        Hosts.await { rows("holidays").single()["enable"].asInt == 0 }
        assertEquals(0, rows("holidays").single()["enable"].asInt)
    }
}
