/*
 * Runs a bottom-sheet dialog for editing music-rhythm light settings (sensitivity, automatic
 * colour switching, selected colour and music state) and turns them into a list of TSAttribute
 * values for a confirm listener. Each supported effect number keeps its own saved settings in
 * tempDataMap. show() loads the device's values, or that effect's saved ones, into the working
 * fields and the view. User edits then change the working fields through callbacks, and confirm
 * copies them back into the effect's entry before parseData builds the list. The dialog is created
 * on the first show() and reused after that.
 */
package com.velrivik.devicelib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.velrivik.base.utils.ColorUtils
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.view.ColorBarView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.bean.DeviceEntity
import com.velrivik.devicelib.bean.MusicRhythmTempDataBean
import com.velrivik.devicelib.utils.Mode
import com.velrivik.devicelib.view.MusicSensitivityColorView
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.entity.ColourBean
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute

class MusicRhythmDialog(val context: Context) {

    private var mDialog: Dialog? = null
    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.view_music_rhythm_dialog, null)
    /**
     * Saved settings per effect number. Only keys 1, 2, 7, 8, 9 and 10 are filled, so for any
     * other effect show() loads nothing and parseData returns only the music mode attribute.
     */
    private val tempDataMap = hashMapOf<Int, MusicRhythmTempDataBean>()
    /**
     * Effect whose entry show() loads and confirm writes back to; it stays 1 until show() sets it.
     */
    private var lampEffect: Int = 1//当前的灯光模式

    private var tvTitle: TextView? = null//标题
    var mscvView: MusicSensitivityColorView? = null
    var cbv_color_pick: ColorBarView? = null

    private var value: ComponentEntity.Value? = null

    /**
     * Working values changed by the view and the colour bar. They reach tempDataMap only on
     * confirm, so cancel leaves the saved entry as it was, though the fields keep the edits until
     * the next load.
     */
    private var mAutoColorSwitch = 0
    private var mSelectColor = 0xFF5959
    private var mSensitivity = 50
    private var mMusicState = 1

    /**
     * Defaults used only to seed the entries of tempDataMap in init; nothing else reads them.
     */
    private var tempAutoColorSwitch = 0
    private var tempSelectColor = 0xFF5959
    private var tempSensitivity = 50
    private var tempMusicState = 1


    /**
     * When false, parseData leaves out the music state attribute; set through setMusicStateShow.
     */
    private var showMusicState = true

    interface OnClickConfirmLister {
        fun onConfirm(dataList: MutableList<TSAttribute>)
    }

    init {
        // Each key gets its own bean instance, so confirming one effect does not change the saved
        // values of the others.
        tempDataMap[1] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )
        tempDataMap[2] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )
        tempDataMap[7] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )
        tempDataMap[8] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )
        tempDataMap[9] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )
        tempDataMap[10] = MusicRhythmTempDataBean(
            tempSensitivity,
            tempAutoColorSwitch,
            tempSelectColor,
            tempMusicState
        )

        val tvCancel = rootView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_confirm)
        tvTitle = rootView.findViewById(R.id.tv_dialog_title)
        mscvView = rootView.findViewById(R.id.mscv_dialog_view)
        cbv_color_pick = rootView.findViewById(R.id.cbv_color_pick)
        mscvView?.setMinSensitivity(0)
        mscvView?.setCallBack(object : MusicSensitivityColorView.ViewCallBack {
            override fun selectColor(color: ColourBean) {
                mSelectColor = color.colourValue.toInt()
            }

            override fun sensitivityValueBack(sensitivity: Int) {
                mSensitivity = sensitivity
            }

            override fun autoColorSwitch(checked: Boolean) {
                mAutoColorSwitch = if (checked) 1 else 0
                // The colour bar is hidden while automatic switching is on; setAutoColorSwitch
                // applies the same rule when values are loaded.
                cbv_color_pick?.visibility = if (checked) View.GONE else View.VISIBLE
            }

            override fun musicState(state: Int) {
                mMusicState = state
            }

            override fun recalculateViewPageHeight() {

            }
        })

        // Colour bar picks are passed on to mscvView so both controls show the same colour.
        cbv_color_pick?.setOnColorChangerListener {
            mSelectColor = it
            mscvView?.updateSelectColor(it)
        }

        mscvView?.setAutoColorSwitch(0)
        mscvView?.setSensitivityValue(mSensitivity)
        mscvView?.setMusicState(mMusicState)

        tvCancel.setOnClickListener {
            mDialog?.dismiss()
        }
        tvConfirm.setOnClickListener {
            // parseData reads the map, not the working fields, so the copy must happen first;
            // otherwise confirm would send the values saved before this edit.
            val tempData = tempDataMap[lampEffect]
            tempData?.let {
                it.sensitivity = mSensitivity
                it.musicState = mMusicState
                it.autoColorSwitch = mAutoColorSwitch
                it.selectColor = mSelectColor
            }
            onConfirmListener?.onConfirm(parseData(lampEffect))
            mDialog?.dismiss()
        }
    }

    /**
     * Attributes are added in a fixed order: sensitivity, music state if shown, auto colour
     * switch, colour match and finally music mode. The colour is sent as "00" followed by
     * ColorUtils' hex form of selectColor.
     */
    fun parseData(eff: Int): MutableList<TSAttribute> {
        val data = mutableListOf<TSAttribute>()
        val tempData = tempDataMap[eff]
        tempData?.let {
            data.add(LightAttributeName.newMusicSensitivity(it.sensitivity.toShort()))
            if (showMusicState) {
                data.add(LightAttributeName.newMusicStatue(it.musicState.toShort()))
            }
            data.add(LightAttributeName.newAutoColorSwitch(it.autoColorSwitch.toShort()))
            data.add(LightAttributeName.newColorMatch("00" + ColorUtils.intColorToHexRGB(it.selectColor)))
        }
        // Music mode comes from the value stored by setTitle and is 0 if setTitle was never called
        // or its value is null.
        data.add(LightAttributeName.newMusicMode(value?.value?.toShort() ?: 0))

        return data
    }

    private var onConfirmListener: OnClickConfirmLister? = null

    /**
     * For a known effect, a non-null device supplies sensitivity, auto switch and music state, and
     * a null device falls back to the saved entry. For an unknown effect the working values from
     * the previous show are kept.
     */
    fun show(eff: Int, colorBean: DeviceEntity?) {
        lampEffect = eff
        val tempData = tempDataMap[eff]
        tempData?.let {
            colorBean?.run {
                setSensitivity(sensitivity)
                setAutoColorSwitch(autoColorSwitch)
                // The device's colour is used only when it has 1 to 8 hex digits and the device
                // is in a rhythm mode. Otherwise the colour last confirmed for this effect is
                // restored.
                if (colorMatch.isNotEmpty()&&colorMatch.length<=8&&(Mode.isRhythm(workMode) || Mode.isRhythmNoState(workMode))){
                    // For example, "FF5959" parsed in base 16 gives 0xFF5959.
                    setSelectColor(colorMatch.toInt(16))
                }else{
                    setSelectColor(it.selectColor)
                }
                setMusicState(musicState)
            } ?:run {
                setSensitivity(it.sensitivity)
                setAutoColorSwitch(it.autoColorSwitch)
                setSelectColor(it.selectColor)
                setMusicState(it.musicState)
            }
        }
        // The dialog is built once around rootView and later calls only show it again; if it is
        // already showing, nothing happens.
        if (mDialog == null) {
            mDialog = DialogUtil.showBottomDialog(context, rootView, true)
        } else if (mDialog != null && !mDialog!!.isShowing) {
            mDialog?.show()
        }
    }

    /**
     * Besides the title, the stored value supplies the music mode that parseData sends; the
     * Chinese name is shown only when the app language is Chinese, otherwise the English one.
     */
    fun setTitle(value: ComponentEntity.Value) {
        this.value = value
        tvTitle?.text =
            if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) value.valueCn else value.valueEn
    }

    fun setRecommendColorList(colors: List<ColourBean>) {
        mscvView?.setRecommendColorList(colors)
    }

    fun setOnClickConfirmLister(lister: OnClickConfirmLister) {
        onConfirmListener = lister
    }

    fun setSelectColor(value: Int) {
        mSelectColor = value
        mscvView?.updateSelectColor(value)
    }

    fun setSensitivity(value: Int) {
        mSensitivity = value
        mscvView?.setSensitivityValue(value)
    }

    fun setMusicState(value: Int) {
        mMusicState = value
        mscvView?.setMusicState(value)
    }

    fun setMusicStateShow(value: Boolean) {
        showMusicState = value
        // Also passed to the view so that the music state control matches what parseData will
        // send.
        mscvView?.showMusicState(value)
    }

    /**
     * A value of 1 hides the colour bar; any other value shows it.
     */
    fun setAutoColorSwitch(i: Int) {
        mAutoColorSwitch = i
        mscvView?.setAutoColorSwitch(i)
        cbv_color_pick?.visibility = if (i == 1) View.GONE else View.VISIBLE
    }

}
