/*
 * A dialog anchored to the bottom of the screen for setting up a music rippling light effect. The
 * user picks a list of colors, a direction, a form (chunk or side) and a sensitivity, and the
 * dialog turns these into a list of TSAttribute values. The constructor inflates the layout and
 * wires up the views in setView, then adjusts the window. Confirm calls parseData, which snapshots
 * the choices into tempData, builds the attributes and passes them to the listener. Later
 * showDialog calls restore the views from that snapshot or from a device entity. The seek bar and
 * form buttons write mSensitivity and mFormValue, which parseData reads.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.view.ColorBarView
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.DiyDirectionAdapter
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.devicelib.bean.MusicRipplingTempDataBean
import com.velrivik.devicelib.utils.ColorMatchUtils
import com.velrivik.devicelib.utils.Mode
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.constant.DataTypeEnum
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute
import java.util.Locale

class MusicRipplingDialog(context: Context) : Dialog(context, R.style.dialog_NoTitle) {
    private var value: ComponentEntity.Value? = null
    private var tvTitle: TextView? = null
    private var rcvDirection: RecyclerView? = null
    private var sbSensitivity: AppCompatSeekBar? = null
    private var tempData: MusicRipplingTempDataBean? = null
    private lateinit var colorAdapter: MySingleColorAdapter
    private lateinit var icEffectAdapter: DiyDirectionAdapter
    private var onConfirmListener: OnClickConfirmLister? = null
    /**
     * Starts at 50 before the seek bar is touched, and parseData sends it as a short.
     */
    var mSensitivity = 50
    private val tempColorData = mutableListOf<ColourBean>()
    /**
     * Set to 1 by the chunk button and 2 by the side button, then sent as a BYTE attribute and
     * kept in tempData.form.
     */
    private var mFormValue = 1

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_music_rippling_dialog, null)
        if (view != null) {
            if (window != null) {
                window!!.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            }
            setContentView(view)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnDismissListener(null)

            // Views are looked up on the inflated root and kept in fields that setTitle, parseData
            // and showDialog use later, so this must run before any of those.
            setView(view)
            val dialogWindow = window
            val lp = dialogWindow!!.attributes
            lp.dimAmount = 0.8f
            // Full width, content height and pinned to the bottom, so the dialog sits as a bottom
            // sheet that matches the bottom animation style.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            //현재 Activity화면을 어둡게 하여 Dialog에 초점이 가도록 한다
            dialogWindow.attributes = lp
        }
    }

    private fun setView(rootView: View) {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        tvTitle = rootView.findViewById<TextView>(R.id.tv_dialog_title)
        val colorBarView = rootView.findViewById<ColorBarView>(R.id.cbv_color_pick)
        val recyclerColor = rootView.findViewById<RecyclerView>(R.id.color_list)
        rcvDirection = rootView.findViewById(R.id.recycler_direction)
        sbSensitivity = rootView.findViewById(R.id.sb_sensitivity)
        val tvSensValue = rootView.findViewById<TextView>(R.id.tv_sen_value)
        val tvFormChunk = rootView.findViewById<TextView>(R.id.tv_form_chunk)
        // Chunk starts selected to match the initial mFormValue of 1.
        tvFormChunk.isSelected = true
        // The two form buttons act as a radio pair: each one sets mFormValue and clears the
        // other's selected state.
        tvFormChunk.setOnClickListener {
            mFormValue = 1
            tvFormChunk.isSelected = true
            rootView.findViewById<TextView>(R.id.tv_form_side).isSelected = false
        }
        rootView.findViewById<TextView>(R.id.tv_form_side).setOnClickListener {
            mFormValue = 2
            it.isSelected = true
            rootView.findViewById<TextView>(R.id.tv_form_chunk).isSelected = false
        }
        colorAdapter = MySingleColorAdapter(context, true, 0)
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            // The new color comes from the color bar's current color, stored as a decimal string
            // like the default entries. With no color bar the bean is added without a value.
            override fun addColor() {
                val colorBean = ColourBean()
                colorBarView?.let {
                    colorBean.colourValue = it.currentColor.toString()
                }
                colorAdapter.addColor(colorBean)
            }

            override fun selectColor(colourBean: ColourBean) {
            }

            override fun colorSizeChange(size: Int) {
            }

            override fun editColor(position: Int, colourBean: ColourBean) {
            }

            override fun setDefaultColor() {
            }

        });
        // The adapter is capped at 10 colors.
        colorAdapter.setMaxColor(10)
//        细致方向
        val directionData = listOf(
            ComponentEntity.Value(4),
            ComponentEntity.Value(5),
            ComponentEntity.Value(6),
            ComponentEntity.Value(7),
            ComponentEntity.Value(8),
            ComponentEntity.Value(9),
        ).toMutableList()
        // Offers directions 4 to 9 in a six-column grid, so all six fit in one row.
        icEffectAdapter = DiyDirectionAdapter(context, true, directionData)
        rcvDirection?.layoutManager = GridLayoutManager(context, 6)
        rcvDirection?.adapter = icEffectAdapter

        // Each getDefaultColorList call builds new beans, so tempColorData and the adapter hold
        // separate objects.
        tempColorData.addAll(getDefaultColorList())
        colorAdapter.updateList(getDefaultColorList())

        recyclerColor.layoutManager = GridLayoutManager(context, 6)
        recyclerColor.adapter = colorAdapter

        tvCancel.setOnClickListener {
            this.dismiss()
        }

        // parseData runs before dismiss. Besides building the attributes, it stores tempData,
        // which later showDialog calls restore from.
        tvConfirm.setOnClickListener {
            onConfirmListener?.onConfirm(
                parseData()
            )
            dismiss()
        }
        sbSensitivity?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.let {
                    // The label shows the progress as a percent, for example 75 becomes "75%".
                    // This runs even when fromUser is false, so the progress set in showDialog
                    // also updates mSensitivity.
                    tvSensValue?.text = String.format(Locale.getDefault(), "%d%%", progress)
                    mSensitivity = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })
        // Lets the user drag items in the color list through the adapter.
        val callback = SimpleItemTouchHelperCallback(colorAdapter, true)
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recyclerColor) // 클래스와 리싸이클러뷰와 연결
    }

    fun setTitle(value: ComponentEntity.Value) {
        this.value = value
        // The Chinese name is used only when the app language is Chinese, and the English name for
        // every other language.
        tvTitle?.text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) {
            value.valueCn
        } else {
            value.valueEn
        }
    }

    /**
     * 设置方向
     */
    fun setDirectionValue(listValue: List<ComponentEntity.Value>) {
        // Replaces the offered directions. It relies on icEffectAdapter, which setView already
        // built during construction.
        icEffectAdapter.updateList(listValue)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        this.onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        fun onConfirm(dataList: MutableList<TSAttribute>)
    }

    /**
     * 音乐律动数据
     */
    fun parseData(): MutableList<TSAttribute> {
        // Each hex color gets the prefix "00", so entries A and B give "00A00B" as the color match
        // string.
        val colorData = colorAdapter.hexColorData
        val colorValue = StringBuilder()
        colorData.forEach {
            colorValue.append("00")
            colorValue.append(it)
        }
        // This snapshot is what showDialog restores from the next time it is called.
        tempData = MusicRipplingTempDataBean(
            mSensitivity,
            mFormValue,
            icEffectAdapter.selectDirection,
            colorAdapter.data.toMutableList()
        )
        val tsAttributes = mutableListOf<TSAttribute>()

        tsAttributes.add(LightAttributeName.newMusicSensitivity(mSensitivity.toShort()))
        // Falls back to 1 only when the stored direction is null.
        tsAttributes.add(LightAttributeName.newDirection(tempData?.direction?.toShort() ?: 0x01))
        tsAttributes.add(LightAttributeName.newColorMatch(colorValue.toString()))
        // The form value goes out raw under the music_shapes command as a BYTE.
        tsAttributes.add(
            TSAttribute.newTSAttribute(
                LightAttributeName.music_shapes.typeCmd,
                DataTypeEnum.BYTE,
                mFormValue
            )
        )
        tsAttributes.add(LightAttributeName.newMusicMode(17.toShort()))
        return tsAttributes
    }

    /**
     * Colors are decimal strings, each with 0 as the second argument. A new list is built on every
     * call.
     */
    private fun getDefaultColorList(): MutableList<ColourBean> {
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

    fun showDialog(entity: DeviceEntity?) {
        // Nothing is restored until a confirm has set tempData. Before that, the dialog opens with
        // the defaults from setView.
        tempData?.let {
            mFormValue = it.form
            // With no entity, colors, direction, form and sensitivity all come from the last
            // confirmed snapshot.
            if (entity == null) {
                colorAdapter.setColorData(it.colorList)
                icEffectAdapter.selectDirection = it.direction;
                findViewById<TextView>(R.id.tv_form_chunk).isSelected = it.form == 1
                findViewById<TextView>(R.id.tv_form_side).isSelected = it.form == 2;
                sbSensitivity?.progress = it.sensitive
            } else {
                // With an entity, colors are read from the device only when its work mode is
                // rippling, and otherwise from the snapshot. Direction and sensitivity always come
                // from the entity, while the form still comes from the snapshot.
                if (Mode.isRippling(entity.workMode)) {//当前是音乐律动
                    colorAdapter.setColorData(
                        ColorMatchUtils.parseSelectColor(entity)
                    )
                } else {
                    colorAdapter.setColorData(it.colorList)
                }
                icEffectAdapter.selectDirection = entity.direction
                findViewById<TextView>(R.id.tv_form_chunk).isSelected = it.form == 1
                findViewById<TextView>(R.id.tv_form_side).isSelected = it.form == 2
                // Setting progress fires the seek bar listener, which updates mSensitivity and the
                // percent label to match the device.
                sbSensitivity?.progress = entity.sensitivity
            }
        }
        show()
    }
}
