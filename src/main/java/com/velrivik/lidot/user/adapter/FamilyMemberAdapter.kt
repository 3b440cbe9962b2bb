/*
 * Binds family members into rows showing an avatar, a display name, a masked account, an optional
 * role label and a marker on the signed-in user's own row. It can also append one footer row for
 * adding a member or leaving the family. Item count, view type and binding all depend on the
 * isFooter field: when it is set, the last position is the footer and every other position is a
 * member row handed to the base adapter. The footer view is kept in foot when it is created, so
 * hideFooter can later toggle parts of it. Its two buttons report through the listener set with
 * setOnClickAddMemberListener.
 */
package com.velrivik.lidot.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.bridedex.core.utils.UserVerifyUtil
import com.velrivik.lidot.user.R
import com.bridedex.home.entity.TSFamilyMember
import com.bridedex.user.BrideDexUser

/**
 * 家庭成员Adapter
 */
class FamilyMemberAdapter(
    context: Context,
    list: List<TSFamilyMember>,
    isFooter: Boolean = false,
    private val isValue: Boolean = false
) : BaseRvAdapter<TSFamilyMember>(context, list) {

    /**
     * Holds the most recently inflated footer view, so onBindViewHolder can show or hide its
     * button, the button background and the title.
     */
    private var foot: View? = null
    private var isHideFooter = false
    /**
     * Copied from the constructor argument in init. When true, getItemCount adds one position and
     * getItemViewType marks the last one as the footer.
     */
    private var isFooter: Boolean = false

    /**
     * Stores the flag and rebinds every row, so the footer's button, its background and its title
     * switch between GONE and VISIBLE. The leave-family text is never toggled.
     */
    fun hideFooter(hide: Boolean) {
        this.isHideFooter = hide
        notifyDataSetChanged()
    }

    init {
        this.isFooter = isFooter
    }

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.user_item_family_member_list
    }

    private var mOnClickAddMemberListener: OnClickMemberOperationListener? = null

    interface OnClickMemberOperationListener {
        fun onAddMember()//添加成员
        fun onLeaveFamily()//退出家庭
    }

    override fun getItemViewType(position: Int): Int {
        // With 3 members and a footer, itemCount is 4, so position 3 is the footer and positions 0
        // to 2 are members.
        if (position == itemCount - 1 && isFooter == true) {
            return TYPE_FOOTER
        }
        return TYPE_NORMAL
    }

    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        var holder: BaseRvHolder
        if (viewType == TYPE_FOOTER) {
            foot = LayoutInflater.from(context).inflate(R.layout.user_layout_add_member_foot, parent, false)
            holder = BaseRvHolder(foot!!)
        } else {
            holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun getItemCount(): Int {
        if (isFooter == true) {
            return  super.getItemCount() + 1
        }
        return super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Click listeners are reattached on each bind; if no listener has been registered,
            // taps do nothing.
            h.getView<View>(R.id.v_common_btn)!!.setOnClickListener {
                mOnClickAddMemberListener?.onAddMember()
            }
            h.getView<View>(R.id.tv_leave_family)!!.setOnClickListener {
                mOnClickAddMemberListener?.onLeaveFamily()
            }

            foot?.findViewById<View>(R.id.v_btn_bg)?.visibility = if (isHideFooter)View.GONE else View.VISIBLE
            foot?.findViewById<View>(R.id.v_common_btn)?.visibility = if (isHideFooter)View.GONE else View.VISIBLE
            foot?.findViewById<TextView>(R.id.tv_title)?.visibility = if (isHideFooter)View.GONE else View.VISIBLE
        } else {
            super.onBindViewHolder(h, position)
        }
    }

    override fun convert(h: BaseRvHolder?, entity: TSFamilyMember?, position: Int) {
        val head: ImageView? = h?.getView<ImageView>(R.id.image_head_portrait)
        val userName: TextView? = h?.getView<TextView>(R.id.tv_user_name)
        val account: TextView? = h?.getView<TextView>(R.id.tv_account)
        val value: TextView? = h?.getView<TextView>(R.id.tv_value)
        val textSelf: TextView? = h?.getView<TextView>(R.id.text_self)

        if (null != entity) {
            Glide.with(context).load(entity.headImgUrl)
                .apply(RequestOptions.errorOf(R.drawable.personal_headdefault_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.personal_headdefault_image1))
                .apply(RequestOptions.circleCropTransform())
                .into(head as ImageView)

            // Takes the first non-empty value of family nickname, user name, phone and email. For
            // example, an empty nickname and a null user name with a phone set shows the phone.
            val userNameStr =
                if (!TextUtils.isEmpty(entity.nickNameInFamily)) entity.nickNameInFamily
                else if (!TextUtils.isEmpty(entity.userName)) entity.userName
                else if (!TextUtils.isEmpty(entity.phone)) entity.phone
                else if (!TextUtils.isEmpty(entity.email)) entity.email
                else ""

            userName?.setText(UserVerifyUtil.accountMask(userNameStr))
            // Unlike the name chain above, this falls back to email only when phone is null, not
            // when phone is an empty string.
            account?.text = UserVerifyUtil.accountMask(entity.phone ?: entity.email)
            // The role label appears only when isValue is set. userType 0 to 3 map to the
            // administrator, ordinary member, waiting to join and creator strings; any other value
            // leaves the label blank.
            value?.text = if (isValue) {
                when (entity.userType) {
                    0 -> context.getString(R.string.user_administrator)
                    1 -> context.getString(R.string.user_ordinary_members)
                    2 -> context.getString(R.string.user_waiting_join)
                    3 -> context.getString(R.string.user_creator)
                    else -> ""
                }
            } else ""
            // Shows the marker only on the row whose userId equals the id of the currently held
            // tsUser.
            textSelf?.visibility = if (entity.userId == BrideDexUser.getInstance().tsUser?.userId) View.VISIBLE else View.GONE
        }
    }

    fun setOnClickAddMemberListener(listener: OnClickMemberOperationListener) {
        this.mOnClickAddMemberListener = listener
    }
}
