/*
 * Shows a bottom-anchored dialog where the user picks a color list, a sensitivity, a key count and
 * a gradient switch for a piano music mode, and hands them to a listener as a list of TSAttribute.
 * The constructor inflates the layout, styles the window and calls setView, which finds the
 * controls and wires their listeners. showDialog fills the controls from a DeviceEntity or from
 * the values saved by the last confirm, then shows the dialog. Confirm runs parseData, which
 * copies the current control state into the temp fields before building the attributes, and then
 * dismisses.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.view.ColorBarView
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.devicelib.R
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.devicelib.utils.ColorMatchUtils
import com.velrivik.devicelib.utils.Mode
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.bridedex.core.entity.TSAttribute

import java.util.Locale

class MusicPianoDialog(context: Context) : Dialog(context, R.style.dialog_NoTitle) {
    private var cbv_color_pick: ColorBarView? = null
    private var sbSensitivity: AppCompatSeekBar? = null
    private var edtKeyNums: EditText? = null
    private var scMusicGradient: SwitchCompat? = null
    private var onConfirmListener: OnClickConfirmLister? = null
    private lateinit var colorAdapter: MySingleColorAdapter
    private var tempColorGrSwitch = false
    /**
     * Live seek bar value, updated on every progress change; the temp fields below hold the
     * snapshot taken by the last parseData and are restored by showDialog(null).
     */
    private var sentivity = 50
    private var tempSentivity = 50
    private var tempKeyNums = 2
    /**
     * Starts empty and is seeded with the default colors in setView, so a first showDialog(null)
     * or a non-piano device still shows seven colors.
     */
    private val tempColorDataList = mutableListOf<ColourBean>()

    init {
        val rootView: View? =
            LayoutInflater.from(context).inflate(R.layout.view_music_piano_dialog, null)
        rootView?.apply {
            window?.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setContentView(this)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnDismissListener(null)
            // setView runs inside the constructor so the lateinit colorAdapter exists before
            // showDialog or parseData can touch it.
            setView(this)
            // Dims what is behind the dialog to 0.8 and lays it full width at the bottom of the
            // screen.
            window?.attributes?.let {
                val layoutParams = it
                layoutParams.dimAmount = 0.8f
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.BOTTOM
                window?.attributes = layoutParams
            }
        }
    }

    private fun setView(rootView: View) {
        val cancelTv: TextView = rootView.findViewById(R.id.tv_cancel)
        val confirmTv: TextView = rootView.findViewById(R.id.tv_confirm)
        cbv_color_pick = rootView.findViewById(R.id.cbv_color_pick)
        val rvColorList: RecyclerView = rootView.findViewById(R.id.color_list)
        sbSensitivity = rootView.findViewById(R.id.sb_sensitivity)
        val tvSenValue: TextView = rootView.findViewById(R.id.tv_sen_value)
        val ivKeyMinus: ImageView = rootView.findViewById(R.id.iv_key_minus)
        val ivKeyPlus: ImageView = rootView.findViewById(R.id.iv_key_plus)
        edtKeyNums = rootView.findViewById(R.id.edt_piano_num)
        scMusicGradient = rootView.findViewById(R.id.sw_color_gradient)
        val context = context

        ivKeyPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val s = edtKeyNums?.text.toString()
                if (s.isNotEmpty()) { // 如果输入框不是空的
                    // Plus adds one without its own upper check; the text watcher then clamps, so
                    // 9 becomes 10 and is rewritten to MAX_SEGMENT (9 by default).
                    edtKeyNums?.setText((s.toInt() + 1).toString())
                } else // 如果输入框是空的
                    edtKeyNums?.setText(1.toString())
            }
        })
        ivKeyMinus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val s = edtKeyNums?.text.toString()
                if (s.isNotEmpty()) { // 如果输入框不是空的
                    // Minus can go below the minimum here; the watcher rewrites any value under 2
                    // back to "2".
                    edtKeyNums?.setText((s.toInt() - 1).toString())
                } else // 如果输入框是空的
                    edtKeyNums?.setText(1.toString())
            }
        })

        edtKeyNums?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Unparsable text, including an empty field, counts as 2, so the minus button is
            // disabled but the text is left as is. Each setText below fires this watcher again
            // with the corrected value, which then falls inside the range and stops.
            override fun afterTextChanged(s: Editable?) {
                val int = try {
                    Integer.parseInt(s.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    2
                }
                if (int <= 2) {
                    ivKeyMinus.isEnabled = false
                    if (int < 2) {
                        edtKeyNums?.setText("2")
                    }
                } else
                    ivKeyMinus.isEnabled = true
                if (int >= MAX_SEGMENT) {
                    ivKeyPlus.isEnabled = false
                    if (int > MAX_SEGMENT) {
                        // With the default MAX_SEGMENT of 9, typing 12 becomes "9" and the plus
                        // button is disabled.
                        edtKeyNums?.setText("$MAX_SEGMENT")
                    }
                } else {
                    ivKeyPlus.isEnabled = true
                }
                edtKeyNums?.apply {
                    // setText puts the cursor back at the start, so it is moved to the end after
                    // each change.
                    setSelection(text.length)
                }
            }
        })
        colorAdapter = MySingleColorAdapter(context, true, 0)
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {

            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            // A new color is taken from the color bar's current value and stored as its integer
            // string.
            override fun addColor() {
                val colorBean = ColourBean()
                cbv_color_pick?.apply {
                    this.currentColor.let {
                        colorBean.colourValue = it.toString()
                    }
                }
                colorAdapter.addColor(colorBean)
            }

            override fun colorSizeChange(currentNum: Int) {

            }

            override fun setDefaultColor() {

            }
        })
        // Upper and lower color counts passed to the adapter are 10 and 2.
        colorAdapter.setMaxColor(10);
        colorAdapter.setMinColor(2);
        tempColorDataList.addAll(getDefaultColorList())
        // getDefaultColorList is called twice, so the temp list and the adapter get separate
        // ColourBean objects.
        colorAdapter.updateList(getDefaultColorList())

        // Colors are shown in a grid of six columns.
        rvColorList.layoutManager = GridLayoutManager(context, 6)
        rvColorList.adapter = colorAdapter

        cancelTv.setOnClickListener { dismiss() }
        confirmTv.setOnClickListener {
            // parseData runs before dismiss so the temp snapshot is saved for the next
            // showDialog(null).
            onConfirmListener?.onConfirm(parseData())
            dismiss()
        }
        sbSensitivity?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (null != seekBar) {
                    sentivity = progress
                    // Shows the progress as a percentage, for example 50 becomes "50%".
                    tvSenValue?.text = String.format(Locale.getDefault(), "%d%%", progress)
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }
        })

        //grid拖动排序
        val callback: ItemTouchHelper.Callback =
            SimpleItemTouchHelperCallback(colorAdapter, true)
        val itemTouchHelper = ItemTouchHelper(callback)
        // Dragging reorders the adapter's colors, and parseData reads them in that order, so the
        // order sent to the light follows the grid.
        itemTouchHelper.attachToRecyclerView(rvColorList)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        fun onConfirm(dataList: MutableList<TSAttribute>)
    }

    fun parseData(): MutableList<TSAttribute> {
        tempSentivity = sentivity
        // A blank or non-numeric field falls back to MIN_SEGMENT, since the watcher leaves an
        // empty field empty.
        tempKeyNums = edtKeyNums?.text.toString().toIntOrNull() ?: MIN_SEGMENT
        tempColorGrSwitch = scMusicGradient?.isChecked == true
        tempColorDataList.clear()
        tempColorDataList.addAll(colorAdapter.data)

        val hexColorData = colorAdapter.hexColorData
        val hexBuilder = StringBuilder()
        // Each entry of hexColorData gets a "00" prefix and all are joined; entries "AABBCC" and
        // "112233" give "00AABBCC00112233".
        for (i in hexColorData) {
            hexBuilder.append("00")
            hexBuilder.append(i)
        }
        return mutableListOf<TSAttribute>(
            LightAttributeName.newMusicSensitivity(sentivity.toShort()),
            LightAttributeName.newMusicKeyNums(tempKeyNums),
            LightAttributeName.newMusicGradient(scMusicGradient?.isChecked == true),
            LightAttributeName.newColorMatch(hexBuilder.toString()),
            LightAttributeName.newMusicMode(4)
        )
    }

    /**
     * A null device restores every control from the temp snapshot; otherwise sensitivity, key
     * count and gradient come from the device.
     */
    fun showDialog(data: DeviceEntity?) {
        if (data != null) {
            // Only in piano mode do the colors come from the device; in any other mode the last
            // confirmed or default colors are shown.
            if (Mode.isPiano(data.workMode)) {
                //灯光属性，所见即所得
                colorAdapter.setColorData(ColorMatchUtils.parseSelectColor(data))
            } else {
                colorAdapter.setColorData(tempColorDataList)
            }
            sbSensitivity?.progress = data.sensitivity
            // This setText goes through the watcher, so a device value outside 2 to MAX_SEGMENT is
            // clamped on display.
            edtKeyNums?.setText("${data.musicSegment}")
            scMusicGradient?.isChecked = data.musicGradient
        } else {
            colorAdapter.setColorData(tempColorDataList)
            sbSensitivity?.progress = tempSentivity
            edtKeyNums?.setText("$tempKeyNums")
            scMusicGradient?.isChecked = tempColorGrSwitch
        }
        this.show()
    }

    //初始7个默认颜色
    private fun getDefaultColorList(): List<ColourBean> {
        return mutableListOf(
            ColourBean("16734552", 0),
            ColourBean("16752154", 0),
            ColourBean("16776985", 0),
            ColourBean("5439235", 0),
            ColourBean("2478079", 0),
            ColourBean("5081087", 0),
            ColourBean("12799487", 0)
        )
    }

    /**
     * Read by the text watcher on each change, so a new value set through setMaxSegment applies
     * only to later edits, not to text already in the field.
     */
    var MAX_SEGMENT = 9
    fun setMaxSegment(maxSegment: Int) {
        this@MusicPianoDialog.MAX_SEGMENT = maxSegment
    }

    companion object {
        /**
         * Fallback key count used by parseData; the watcher uses a literal 2 for the same lower
         * bound.
         */
        const val MIN_SEGMENT = 2
    }
}
