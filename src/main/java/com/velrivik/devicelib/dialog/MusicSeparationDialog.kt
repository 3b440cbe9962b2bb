/*
 * A bottom-anchored dialog for the sound-controlled separation mode. It edits a grid of 2 to 10
 * colours, a sensitivity percentage, a three-position separation slider and a gradient switch. The
 * constructor inflates the layout and wires the controls through setView. showDialog fills the
 * controls from a DeviceEntity, or from the snapshot saved by the last confirm when the entity is
 * null, and then shows the dialog. Confirm calls parseData, which saves that snapshot and turns
 * the current values into TSAttribute entries for the registered listener.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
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
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.entity.TSAttribute
import java.util.Locale

/**
 *
 * 描述：声控分离模式，弹窗
 */
class MusicSeparationDialog(context: Context) : Dialog(context, R.style.dialog_NoTitle) {
    private lateinit var colorAdapter: MySingleColorAdapter
    private var seekBarSeparation: AppCompatSeekBar? = null
    private var swGradientColor: SwitchCompat? = null
    private var value: ComponentEntity.Value? = null
    /**
     * Current sensitivity, written by the sensitivity slider's listener; it holds the raw
     * progress, so the value shown as "50%" is sent as 50.
     */
    internal var mSensitivity = 50
    /**
     * Holds the separation value (1, 2 or 3) sent as the direction attribute, not the slider
     * progress.
     */
    private var mSeparation = 1
    /**
     * The temp fields are written only by parseData and read only when showDialog gets a null
     * entity, so a cancelled edit leaves them unchanged.
     */
    private var tempSensitivity = 50
    private var tempSeparation = 1
    private val tempColorData: MutableList<ColourBean> = mutableListOf()
    private var tempColorGradient = false

    private var onConfirmListener: OnClickConfirmLister? = null

    private var sbSensitivity: AppCompatSeekBar? = null

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_music_separation_dialog, null)
        inflate?.let { view ->
            window?.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setContentView(view)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnDismissListener(null)

            setView(view)
            // Window attributes are set after setContentView: they dim the screen behind by 0.8,
            // span the full width, wrap the height and sit at the bottom.
            val dialogWindow: Window = window!!
            val attributes = dialogWindow.attributes
            attributes.dimAmount = 0.8f
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.gravity = Gravity.BOTTOM
            dialogWindow.attributes = attributes
        }
    }

    private fun setView(rootView: View) {
        val tvCancel: TextView = rootView.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = rootView.findViewById(R.id.tv_confirm)
        val tvDialogTitle: TextView = rootView.findViewById(R.id.tv_dialog_title)
        val colorBarView: ColorBarView? = rootView.findViewById(R.id.cbv_color_pick)
        val colorList: RecyclerView = rootView.findViewById(R.id.color_list)
        sbSensitivity = rootView.findViewById(R.id.sb_sensitivity)
        val tvSenValue: TextView? = rootView.findViewById(R.id.tv_sen_value)
        seekBarSeparation = rootView.findViewById(R.id.seek_separation)
        val tvSeparationDot: TextView = rootView.findViewById(R.id.tv_separation_dot)
        swGradientColor = rootView.findViewById(R.id.sw_color)

        // The adapter keeps at least 2 colours (setMinColor) and at most 10 (setMaxColor below);
        // only the add action does anything here.
        colorAdapter = MySingleColorAdapter(context, true, 0).apply {
            setMinColor(2)
            setListener(object : MySingleColorAdapter.OnItemClickListener {
                override fun editColor(position: Int, color: ColourBean) {}
                override fun addColor() {
                    val colourBean = ColourBean().apply {
                        // New colours take the colour bar's current colour as a decimal string; if
                        // the bar is missing from the layout, a ColourBean with no value set is
                        // added.
                        colorBarView?.let { setColourValue(it.getCurrentColor().toString()) }
                    }
                    addColor(colourBean)
                }

                override fun selectColor(color: ColourBean) {}
                override fun colorSizeChange(num: Int) {}
                override fun setDefaultColor() {}
            })
        }
        colorAdapter.setMaxColor(10)
        // The snapshot starts as the default list, so a first showDialog(null) shows the defaults.
        tempColorData.addAll(ColorMatchUtils.getDefaultColorList())
        colorAdapter.updateList(ColorMatchUtils.getDefaultColorList())
        colorList.layoutManager = GridLayoutManager(context, 6)
        colorList.adapter = colorAdapter

        tvCancel.setOnClickListener {
            dismiss()
        }

        tvConfirm.setOnClickListener {
            onConfirmListener?.onConfirm(parseData())
            dismiss()
        }

        sbSensitivity?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.let {
                    // Shows the raw progress with a percent sign, e.g. progress 75 gives "75%".
                    tvSenValue?.text = String.format(Locale.getDefault(), "%d%%", progress)
                    mSensitivity = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })

        seekBarSeparation?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The order is not monotonic: progress 0 gives 1, progress 1 gives 3, and 2 (or
                // any other value) gives 2; showDialog applies the reverse mapping.
                mSeparation = when (progress) {
                    0 -> 1
                    1 -> 3
                    else -> 2
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        ItemTouchHelper(SimpleItemTouchHelperCallback(colorAdapter, true)).attachToRecyclerView(colorList)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        this.onConfirmListener = listener
    }

    /**
     * Each adapter hex string is prefixed with "00" and joined, e.g. ["FF0000", "00FF00"] gives
     * "00FF000000FF00". Calling this also overwrites the temp snapshot with the current state.
     * Attributes come in this order: sensitivity, direction, colours, gradient (added only if the
     * switch exists), then a fixed music mode of 16.
     */
    fun parseData(): MutableList<TSAttribute> {
        val colorHex = colorAdapter.hexColorData
        val stringBuilder = StringBuilder()
        for (hexStr in colorHex) {
            stringBuilder.append("00").append(hexStr)
        }
        tempColorData.clear()
        tempColorData.addAll(colorAdapter.getData())
        tempSensitivity = mSensitivity
        tempSeparation = mSeparation
        val attrList = mutableListOf<TSAttribute>()
        //声音控制灵敏度
        attrList.add(LightAttributeName.newMusicSensitivity(mSensitivity.toShort()))
        //方向
        attrList.add(LightAttributeName.newDirection(mSeparation.toShort()))
        //颜色
        attrList.add(LightAttributeName.newColorMatch(stringBuilder.toString()))
        //音乐渐变
        swGradientColor?.let {
            // The gradient flag is saved before it is added, so showDialog(null) restores the
            // switch too.
            tempColorGradient = it.isChecked
            attrList.add(LightAttributeName.newMusicGradient(it.isChecked))
        }
        //音乐模式
        attrList.add(LightAttributeName.newMusicMode(16.toShort()))
        return attrList
    }

    /**
     * Receives the list built by parseData just before the dialog dismisses.
     */
    interface OnClickConfirmLister {
        fun onConfirm(dataList: MutableList<TSAttribute>)
    }

    /**
     * 展示设备属性/临时数据
     */
    fun showDialog(entity: DeviceEntity?) {
        // False when there is no entity or its work mode is not the separation state; in that case
        // the device's colours are replaced by the default list.
        val isSeparationState = entity?.let {
            Mode.isSeparationState(it.workMode)
        } ?: false
        entity?.let {
            if (isSeparationState) {
                colorAdapter.setColorData(ColorMatchUtils.parseSelectColor(it))
            } else {
                colorAdapter.setColorData(ColorMatchUtils.getDefaultColorList())
            }
            swGradientColor?.isChecked = it.musicGradient
            // Reverse of the slider mapping: direction 1 gives progress 0, 3 gives 1 and 2 gives
            // 2, and any other value leaves the slider as it is. Setting a different progress
            // fires the slider listeners, which is how mSeparation and mSensitivity take the shown
            // values.
            when (it.direction) {
                1 -> {
                    seekBarSeparation?.progress = 0
                }
                2 -> {
                    seekBarSeparation?.progress = 2
                }
                3 -> {
                    seekBarSeparation?.progress = 1
                }
            }
            sbSensitivity?.progress = it.sensitivity
        } ?: run {
            colorAdapter.setColorData(tempColorData)
            swGradientColor?.isChecked = tempColorGradient
            when (tempSeparation) {
                1 -> {
                    seekBarSeparation?.progress = 0
                }
                2 -> {
                    seekBarSeparation?.progress = 2
                }
                3 -> {
                    seekBarSeparation?.progress = 1
                }
            }
            sbSensitivity?.progress = tempSensitivity
        }
        show()
    }
}
