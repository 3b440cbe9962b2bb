package com.velrivik.devicelib.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.velrivik.base.view.InputLayoutView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.Screens
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.velrivik.tsmartlightlib.entity.SceneInfoBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditScreensTest {

    /** A DIY scene is previewed on the lamp, renamed and saved, then deleted through the light SDK. */
    @Test
    fun aDiySceneIsPreviewedSavedAndDeleted() {
        val sc = Screens().signIn("diy@example.com")
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C138000201")
            // A one-colour scene, saved through the light SDK before the editor opens so that the
            // editor has an existing scene to load.
            val info = SceneInfoBean().apply { speed = 50; style = 2; parm = 1; color1Number = 1; color1 = "0000ff00" }
            val sceneId = Screens.call<Int> { BrideDexLight.getInstance().lightDiySave(null, "Sunset", "", listOf(info), it) }!!
            val scenes = Screens.call<List<SceneDetailBean?>?> { BrideDexLight.getInstance().lightDiySceneList(lamp.productId, it) }!!
            val diyId = scenes.single { it?.sceneId == sceneId }!!.id!!
            val screen = sc.open<EditDiySceneActivity>("diyId" to diyId, "deviceId" to lamp.id).get()

            screen.findViewById<View>(R.id.tv_preview).performClick()
            Screens.await { sc.point(lamp, "work_mode") == "3" }
            assertEquals("3", sc.point(lamp, "work_mode"))
            // Only the start of the effect string is checked, not the whole encoding.
            assertEquals(true, sc.point(lamp, "DIY_effects")!!.startsWith("0132"))

            screen.findViewById<View>(R.id.view_name).performClick()
            // The rename dialog is the latest one shown, opened by the name click just before.
            val rename = ShadowDialog.getLatestDialog()
            rename.findViewById<InputLayoutView>(R.id.input_content).input.setText("Evening")
            rename.findViewById<TextView>(R.id.text_confirm).performClick()
            screen.findViewById<View>(R.id.tv_save).performClick()
            val row = { synchronized(sc.s.state()) { sc.s.state().row("diyScenes", diyId) } }
            Screens.await { row()?.get("sceneName")?.asString == "Evening" }
            assertEquals("Evening", row()!!.get("sceneName").asString)

            // The title bar's right button deletes the scene, and the wait ends when the row
            // disappears.
            screen.titleBar.tv_right1!!.performClick()
            Screens.await { row() == null }
            assertNull(row())
        } finally {
            sc.stop()
        }
    }

    /** A photo from the album gives the picker its colours, and the picked one becomes the new scene's colour. */
    @Test
    fun coloursArePickedFromAnAlbumPhoto() {
        val sc = Screens().signIn("photo@example.com")
        try {
            val lamp = sc.bind("lamp_rgbcw", "A4C138000202")
            // With no diyId extra the editor starts a new scene.
            val editor = sc.open<EditDiySceneActivity>("deviceId" to lamp.id).get()
            editor.findViewById<View>(R.id.btn_pick_color).performClick()
            // The dialog's second option leads to the album, as the ACTION_PICK assertion below
            // confirms.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_content2).performClick()
            val album = shadowOf(editor).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_PICK, album.action)
            val photo = File(editor.filesDir, "photo.png")
            // A 40×40 image filled with a single green, Color.rgb(0, 200, 0), so that every pixel
            // gives the same colour.
            val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(0, 200, 0)) }
            photo.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(editor).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

            // The album result makes the editor start the picker for a result. That intent is then
            // opened as the picker screen.
            val picking = shadowOf(editor).nextStartedActivityForResult.intent
            val picker = sc.start<PickingColorActivity>(picking)
            val colours = picker.findViewById<RecyclerView>(R.id.rcv_color)
            Screens.await { colours.findViewHolderForAdapterPosition(0) != null }
            colours.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            picker.findViewById<View>(R.id.btn_next).performClick()
            shadowOf(editor).receiveResult(picking, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            val shown = editor.findViewById<RecyclerView>(R.id.recycler_colour).adapter as MySingleColorAdapter
            // Alpha is masked off on both sides. For example, Color.rgb(0, 255, 0) is 0xFF00FF00
            // and compares as 0x00FF00. The picked colour is expected to be full green, not the
            // photo's 200.
            assertEquals(listOf(Color.rgb(0, 255, 0) and 0xFFFFFF), shown.data.map { it.colourValue.toInt() and 0xFFFFFF })
        } finally {
            sc.stop()
        }
    }
}
