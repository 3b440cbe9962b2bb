/*
 * Binds family rooms into list rows that each carry a swipe menu, and tracks which row's menu is
 * open. convert fills each row from the data list, caches the row's SwipeMenuLayout by position
 * and closes it if still expanded; in edit mode a delete icon shows, and tapping it opens that
 * row's menu and closes the previously opened one. setSwipeEnable switches edit mode and rebinds,
 * and removeAt closes a row before deleting it; both may wait 350 ms for the close animation.
 * mCurrentExpand and mLastExpand are shared by the click handler and these methods, with -1
 * meaning no row.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.base.view.sidemenu.SwipeMenuLayout
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyRoom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RoomManagementAdapter(context: Context, list: List<TSFamilyRoom>) :
    BaseRvAdapter<TSFamilyRoom>(context, list) {
    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_room_management_list
    }

    /**
     * Keyed by adapter position; entries are never removed, so a recycled layout can stay stored
     * under an earlier position as well as its new one.
     */
    private val mMapView = HashMap<Int, SwipeMenuLayout>()

    //当前打开和上次打开的索引
    var mCurrentExpand = -1
    var mLastExpand = -1

    override fun convert(h: BaseRvHolder?, entity: TSFamilyRoom?, position: Int) {
        h?.getView<TextView>(R.id.text_room_name)?.text = data[position].roomName

        // A count of 0 or less shows empty text; a count of 3 fills the user_device_num format
        // with 3.
        h?.getView<TextView>(R.id.text_room_value)?.text = if (data[position].deviceNum > 0) {
            String.format(context.getString(R.string.user_device_num), data[position].deviceNum)
        } else {
            ""
        }
        // The row container is disabled while editing, when the delete icon is shown instead.
        h?.getView<ConstraintLayout>(R.id.cl_tiem)?.isEnabled = !isEdit

        // Outside edit mode the right-hand arrow drawable is set; in edit mode all four drawables
        // are cleared.
        h?.getView<TextView>(R.id.text_room_value)?.apply {
            if (isEdit) {
                TextViewUtils.setTextViewDrawable(context, this, 0, 0, 0, 0)
            } else {
                TextViewUtils.setTextViewDrawable(context, this, 0, 0, R.drawable.personal_right_icon, 0)
            }
        }

        //注意缓存
        h?.getView<SwipeMenuLayout>(R.id.sml)?.apply {
            mMapView[position] = this
            // A reused layout can still be expanded from the row it showed before, so every bind
            // starts closed.
            if (this.isExpand) {
                this.smoothClose()
            }
        }

        h?.getView<ImageView>(R.id.image_delete_icon)?.apply {
            visibility = if (isEdit) View.VISIBLE else View.GONE
            // With row 2 open, tapping row 5 sets mLastExpand to 2 and mCurrentExpand to 5, then
            // opens 5 and closes 2; tapping the open row again sets both to that row, so it opens
            // and then closes.
            setOnClickListener {
                //记录上次的打开索引
                mLastExpand = mCurrentExpand
                mCurrentExpand = position

                //打开本次
                mMapView[position]?.run {
                    //使用平滑展开
                    smoothExpand()
                }

                //关闭上次
                mMapView[mLastExpand]?.run {
                    //使用平滑关闭
                    smoothClose()
                }
            }
        }
    }

    private var isEdit: Boolean = false

    fun setSwipeEnable(edit: Boolean) {
        isEdit = edit
        // Saved before the reset so the row that was open can still be closed below.
        val index = mCurrentExpand
        //重置展开索引
        mCurrentExpand = -1
        mLastExpand = -1
        // When leaving edit mode with a row open, the rebind waits 350 ms so the close animation
        // can finish; in every other case the rebind is immediate.
        if (!edit) {
            //关闭展开的选项
            if (quickClose(index)) {
                //等待上个条目关闭, 这里延时350ms
                CoroutineScope(Dispatchers.IO).launch {
                    delay(350)
                    launch(Dispatchers.Main) {
                        notifyDataSetChanged()
                    }
                }
            } else {
                notifyDataSetChanged()
            }
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Closes the row, then after 350 ms on the main thread removes the item, clears both indices,
     * rebinds the list and passes true to the callback when the list is now empty.
     */
    fun removeAt(position: Int, callback: ((Boolean) -> Unit)? = null) {
        quickClose(position)
        //等待上个条目关闭, 这里延时350ms
        CoroutineScope(Dispatchers.IO).launch {
            delay(350)
            launch(Dispatchers.Main) {
                data.removeAt(position)
                mCurrentExpand = -1
                mLastExpand = -1
                notifyDataSetChanged()
                callback?.invoke(data.isEmpty())
            }
        }
    }

    private fun quickClose(position: Int): Boolean {
        // Reads the state before closing, so the result reflects whether the row was open; false
        // when no layout is cached for the position, such as -1.
        val isExpand = mMapView[position]?.isExpand == true
        mMapView[position]?.smoothClose()
        return isExpand
    }
}
