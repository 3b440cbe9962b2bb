/*
 * Binds the list of users a device is shared with. Each row shows the account, the name and an
 * avatar, plus a delete icon. Only the first row shows the "share to" header. A delete tap hands
 * the row's userId to mDeleteUserInterface; the adapter itself leaves its list unchanged.
 */
package com.velrivik.devicelib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.devicelib.R
import com.bridedex.device.entity.TSDeviceShareUserBean

class ShareDeviceUserAdapter(context: Context, listdata: List<TSDeviceShareUserBean>) :
    BaseRvAdapter<TSDeviceShareUserBean>(context, listdata) {

    /**
     * Set by the host; while it is null, delete taps do nothing.
     */
    var mDeleteUserInterface: DeleteUserInterface? = null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_share_device_user
    }

    override fun convert(viewHolder: BaseRvHolder?, item: TSDeviceShareUserBean?, position: Int) {
        val shareTo = viewHolder?.getView(R.id.tv_share_to) as TextView?
        shareTo?.visibility = if (position == 0) View.VISIBLE else View.GONE
        item?.let { entity ->
            val userAccount = viewHolder?.getView(R.id.tv_user_account) as TextView?
            userAccount?.text = entity.accountNo
            val userName = viewHolder?.getView(R.id.tv_user_name) as TextView?
            userName?.text = entity.userName ?: entity.accountNo
            val userHeadImg = viewHolder?.getView(R.id.iv_user_headimg) as ImageView?
            userHeadImg?.let {
                // The default photo shows while the image loads and when loading fails, and the
                // image is cropped to a circle.
                Glide.with(it.context)
                    .load(entity.headImage)
                    .apply(RequestOptions.errorOf(R.drawable.personal_photo_icon))
                    .apply(RequestOptions.placeholderOf(R.drawable.personal_photo_icon))
                    .apply(RequestOptions.circleCropTransform())
                    .into(it)
            }
            val deleteIcon = viewHolder?.getView(R.id.iv_delete_icon) as ImageView?
            deleteIcon?.let {
                it.setOnClickListener { _ ->
                    if (mDeleteUserInterface != null) {
                        // The listener receives the entry's userId.
                        mDeleteUserInterface?.deleteUser(entity.userId!!)
                    }
                }
            }
        }
    }


    interface DeleteUserInterface {
        fun deleteUser(account: String)
    }
}
