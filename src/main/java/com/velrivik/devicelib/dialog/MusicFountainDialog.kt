/*
 * Shows a bottom-anchored dialog where the user picks a colour list, a sensitivity percentage and,
 * if enabled, a direction for a music fountain effect, then hands the choices to a listener as a
 * list of TSAttribute values. Settings are cached per effect number in tempDataMap, so showDialog
 * can restore the last confirmed colours and sensitivity when it gets no device entity. Confirm
 * first stores the current widget state under lampEffect and then has parseData read that same
 * entry back. setTitle supplies the music mode value that parseData sends, falling back to 0 if it
 * was never called.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.ColorUtil
import com.velrivik.base.view.ColorBarView
import com.velrivik.base.view.itemtouch.SimpleItemTouchHelperCallback
import com.velrivik.devicelib.R
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.devicelib.bean.MusicFountainTempDataBean
import com.velrivik.devicelib.utils.ColorMatchUtils
import com.velrivik.devicelib.utils.Mode
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.IcDirectionAdapter
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute
import java.util.Locale

/**
 * showDirection decides both whether the direction grid is visible and whether parseData adds a
 * direction attribute.
 */
class MusicFountainDialog(context: Context, showDirection: Boolean) :
    Dialog(context, R.style.dialog_NoTitle) {
    private lateinit var colorAdapter: MySingleColorAdapter
    private lateinit var icEffectAdapter: IcDirectionAdapter
    private var sbSensitivity: AppCompatSeekBar? = null
    private var rcvDirection: RecyclerView? = null
    private var onConfirmListener: OnClickConfirmLister? = null
    private var tvTitle: TextView? = null
    private var value: ComponentEntity.Value? = null
    /**
     * Follows the seek bar on every progress change and is copied into tempDataMap only when the
     * user confirms.
     */
    internal var sentivity = 50
    /**
     * Set by the direction adapter's callback; parseData always sends this live value, not a
     * cached one.
     */
    private var mDirection = 1
    /**
     * Only used as the starting sensitivity of the seeded cache entries.
     */
    private var tempSentivity = 50
    /**
     * Snapshot of mDirection taken in parseData, restored by showDialog when no entity is passed.
     */
    private var tempDirection = 1
    private var tempColorData: MutableList<ColourBean> = mutableListOf()
    private var showDirection = true
    /**
     * Keyed by effect number; only 3 and 11 to 15 are seeded, so any other number has no entry
     * until a confirm writes one.
     */
    private val tempDataMap = hashMapOf<Int, MusicFountainTempDataBean>()
    /**
     * Key used by the confirm button; showDialog overwrites it before the dialog appears.
     */
    private var lampEffect = 11
    /**
     * The adapter is created in the constructor through setView, so after construction this check
     * always passes.
     */
    fun setMinColor(min: Int) {
        if (this::colorAdapter.isInitialized)
            colorAdapter.setMinColor(min)
    }

    init {
        this.showDirection = showDirection
        tempDataMap[3] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())
        tempDataMap[11] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())
        tempDataMap[12] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())
        tempDataMap[13] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())
        tempDataMap[14] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())
        tempDataMap[15] =
            MusicFountainTempDataBean(tempSentivity, ColorMatchUtils.getDefaultColorList())

        // Inflated without a parent, so the window attributes set below decide the dialog's size
        // and placement.
        val view = LayoutInflater.from(context).inflate(R.layout.view_music_fountain_dialog, null)
        view?.apply {
            if (window != null) {
                window!!.setWindowAnimations(R.style.Dialog_Anim_Bottom)
            }
            setContentView(this)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnDismissListener(null)
            // Wires all views and listeners; it has to run here because setTitle and showDialog
            // use the adapters it creates.
            setView(this)
            val window = this@MusicFountainDialog.window
            // Full width, height fitted to the content, pinned to the bottom with a dark dim
            // behind it.
            val layoutParams = window!!.attributes
            layoutParams.dimAmount = 0.8f
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            window.attributes = layoutParams
        }
    }

    private fun setView(rootView: View) {
        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        tvTitle = rootView.findViewById(R.id.tv_dialog_title)
        val cbvColorPick = rootView.findViewById<ColorBarView?>(R.id.cbv_color_pick)
        val rcvColor = rootView.findViewById<RecyclerView>(R.id.color_list)
        rcvDirection = rootView.findViewById(R.id.rcv_direction)
        rcvDirection?.visibility = if (showDirection) {
            View.VISIBLE
        } else {
            View.GONE
        }
        sbSensitivity = rootView.findViewById(R.id.sb_sensitivity)
        val tvSenValue = rootView.findViewById<TextView>(R.id.tv_sen_value)

        val context = context
        colorAdapter = MySingleColorAdapter(context, true, 0)
        colorAdapter.setListener(object : MySingleColorAdapter.OnItemClickListener {
            override fun selectColor(color: ColourBean) {

            }

            override fun editColor(position: Int, color: ColourBean) {

            }

            // Adds the colour currently shown on the colour bar, stored as its int value in string
            // form; if the bar is missing, a ColourBean with default fields is added.
            override fun addColor() {
                val colourBean = ColourBean()
                cbvColorPick?.currentColor?.run {
                    colourBean.colourValue = toString()
                }
                colorAdapter.addColor(colourBean)
            }

            override fun colorSizeChange(num: Int) {
            }

            override fun setDefaultColor() {

            }
        })
        // The user can hold at most 10 colours; the minimum comes from setMinColor or setTitle.
        colorAdapter.setMaxColor(10)
        tempColorData.addAll(ColorMatchUtils.getDefaultColorList())
        colorAdapter.updateList(ColorMatchUtils.getDefaultColorList())

        icEffectAdapter = IcDirectionAdapter(context).apply {
            mSelectDirectionCallback = object : IcDirectionAdapter.SelectDirectionCallback {
                override fun callback(direction: Int) {
                    mDirection = direction
                }
            }

        }.also {
            it.MAX = 3
        }
        rcvDirection?.apply {
            layoutManager = GridLayoutManager(context, 3)
        }
        rcvDirection?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position: Int = parent.getChildAdapterPosition(view)
                // Spacing depends on the column: position 3 gives 0 and gets a left gap, position
                // 5 gives 2 and gets a right gap, position 4 gives 1 and gets both. A view with no
                // adapter position (-1) gives -1 in Kotlin and falls into the centre branch.
                when (position % 3) {
                    // left
                    0 -> outRect.left = context.resources.getDimensionPixelSize(R.dimen.dp16)
                    //  right
                    2 -> outRect.right = context.resources.getDimensionPixelSize(R.dimen.dp16)
                    // center
                    else -> {
                        outRect.left = context.resources.getDimensionPixelSize(R.dimen.dp16)
                        outRect.right = context.resources.getDimensionPixelSize(R.dimen.dp16)
                    }
                }
            }
        })
        rcvDirection?.adapter = icEffectAdapter
        // The colour grid shows six swatches per row.
        rcvColor.layoutManager = GridLayoutManager(context, 6)
        rcvColor.adapter = colorAdapter
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // toMutableList copies the adapter's list, so later edits in the adapter do not change
            // the cached entry's list.
            tempDataMap[lampEffect] =
                MusicFountainTempDataBean(sentivity, colorAdapter.getData().toMutableList())
            onConfirmListener?.onConfirm(parseData(lampEffect))
            dismiss()
        }
        sbSensitivity?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                seekBar?.apply {
                    tvSenValue?.run {
                        // Shows the raw progress as a percentage, for example 75 becomes "75%".
                        text = String.format(Locale.getDefault(), "%d%%", progress)
                    }
                    // fromUser is not checked, so progress set from code in showDialog also
                    // updates sentivity.
                    sentivity = progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })

        // Lets the user drag swatches to reorder the colour list.
        val callback: ItemTouchHelper.Callback = SimpleItemTouchHelperCallback(colorAdapter, true)
        ItemTouchHelper(callback).attachToRecyclerView(rcvColor)
    }

    /**
     * Stores the value for the music mode attribute and sets the minimum colour count per mode: 11
     * and 14 need 2, 12 needs 1, 13 needs 3, 15 needs 4; any other mode keeps the current minimum.
     */
    fun setTitle(value: ComponentEntity.Value) {
        this.value = value
        when (value.value) {
            11, 14 -> {
                colorAdapter.setMinColor(2)
            }

            12 -> {
                colorAdapter.setMinColor(1)
            }

            13 -> {
                colorAdapter.setMinColor(3)
            }

            15 -> {
                colorAdapter.setMinColor(4)
            }
        }
        // The Chinese name is used only when the app language is Chinese; every other language
        // gets the English name.
        val name = if (BrideDexLanguage.getInstance()
                .appLanguage == Languages.CHINESE
        ) value.valueCn else value.valueEn
        tvTitle?.run {
            text = name
        }
    }


    fun setDirectionValue(listValue: List<ComponentEntity.Value>) {
        icEffectAdapter.updateList(listValue)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    /**
     * Builds the colour string by prefixing each colour's hex RGB with "00", so two colours give
     * "00" + hex1 + "00" + hex2. colourValue must be a decimal int string, or toInt throws. If eff
     * has no cache entry, the string is empty and the sensitivity falls back to 50.
     */
    fun parseData(eff: Int): MutableList<TSAttribute> {
        val colorList = tempDataMap[eff]?.colorList
        val builder = StringBuilder()
        colorList?.forEach {
            builder.append("00")
            builder.append(
                ColorUtil.intColorToHexRGB(
                    it.colourValue.toInt()
                )
            )
        }
        //记下当前的方向值
        tempDirection = mDirection
        // Attribute order is sensitivity, direction (only when showDirection), colour match, then
        // music mode; sensitivity comes from the cache while direction is the live selection.
        val list = mutableListOf(
            LightAttributeName.newMusicSensitivity(
                tempDataMap[eff]?.sensitive?.toShort() ?: 50
            )
        )
        if (showDirection) {
            list.add(LightAttributeName.newDirection(mDirection.toShort()))
        }
        list.add(
            LightAttributeName.newColorMatch(
                builder.toString()
            )
        )
        list.add(
            LightAttributeName.newMusicMode(
                value?.value?.toShort() ?: 0
            )
        )

        return list
    }

    /**
     * Records eff for the confirm button. With no entity, it restores the cached colours and
     * sensitivity and the direction last sent. With an entity, it takes colours from the entity
     * only in skittle or fountain work modes (defaults otherwise), plus the entity's direction and
     * sensitivity. If eff has no cache entry, the widgets stay as they are, but the dialog is
     * still shown.
     */
    fun showDialog(eff: Int, entity: DeviceEntity?) {
        lampEffect = eff
        tempDataMap[eff]?.let {
            if (entity == null) {
                colorAdapter.setColorData(it.colorList.toMutableList())
                //使用上次记下的方向值
                icEffectAdapter.updateDirection(tempDirection)
                sbSensitivity?.progress = it.sensitive
            } else {
                if (Mode.isSkittle(entity.workMode) || Mode.isFountain(entity.workMode)) {
                    colorAdapter.setColorData(ColorMatchUtils.parseSelectColor(entity))
                } else {
                    colorAdapter.setColorData(ColorMatchUtils.getDefaultColorList())
                }
                icEffectAdapter.updateDirection(entity.direction)
                sbSensitivity?.progress = entity.sensitivity
            }
        }
        show()
    }

    /**
     * Same as setDirectionValue; both replace the direction adapter's items.
     */
    fun setDirection(direction: MutableList<ComponentEntity.Value>) {
        icEffectAdapter.updateList(direction)
    }

    /**
     * Gets the attributes built by parseData for the confirmed effect, just before the dialog
     * dismisses itself.
     */
    interface OnClickConfirmLister {
        fun onConfirm(dataList: MutableList<TSAttribute>)
    }

}
