/*
 * Shows up to MAX image paths as thumbnails with delete buttons. While fewer than MAX paths are
 * present, one extra trailing slot asks the listener to add an image. Deleting removes the path
 * from the backing list and rebinds, which brings the add slot back.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.lidot.user.R

class FeedbackImageAdapter(context: Context, data: MutableList<String>) :
    BaseRvAdapter<String>(context, data) {
    private val VIEW_TYPE_ADD = 2
    private val VIEW_TYPE_NORMAL = 3
    var mAddImageListener:AddImageListener? = null
    interface AddImageListener{
        fun addImage()
    }
    private var MAX = 3

    override fun getItemViewType(position: Int): Int {
        // With MAX 3 and 2 images, position 2 is the add slot and the count is 3. With 3 images
        // there is no add slot.
        return if (data.size<MAX && position == data.size) VIEW_TYPE_ADD else VIEW_TYPE_NORMAL
    }

    override fun getItemCount(): Int {
        return if (data.size < MAX)  data.size + 1 else data.size
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_ADD) R.layout.item_feedback_add_image else R.layout.item_feedback_add_image
    }

    override fun convert(h: BaseRvHolder?, entity: String?, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            // INVISIBLE keeps the space of the delete icon, so the add slot lays out like an image
            // slot.
            h?.getView<ImageView>(R.id.iv_delete)?.visibility = View.INVISIBLE
            h?.itemView?.setOnClickListener {
                mAddImageListener?.addImage()
            }
        } else if (getItemViewType(position) == VIEW_TYPE_NORMAL) {
            //显示图片的配置
            h?.getView<ImageView>(R.id.iv_add_image)?.apply {
                Glide.with(context).load(entity)
                    .apply(RequestOptions.errorOf(R.drawable.device_card_default_white))
                    .apply(RequestOptions.placeholderOf(R.drawable.device_card_default_white))
                    .into(this)
            }
            h?.getView<ImageView>(R.id.iv_delete)?.apply {
                this.setOnClickListener {
                    // Removes the first path in the list that equals this one.
                    data.remove(entity)
                    notifyDataSetChanged()
                }
                visibility = View.VISIBLE
            }
        }
    }
}
