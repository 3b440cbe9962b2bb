/*
 * Shows one category of messages, chosen by the "message_type" intent extra, loads them page by
 * page through MessageListActivityVM, and offers an edit mode for selecting and deleting messages.
 * The visibility of flContentFooter serves as the mode flag: GONE means browsing, where tapping a
 * system message opens a web page, and VISIBLE means taps toggle selection. After every selection
 * change, selectCount and the footer labels are brought back in line with listData. resetUI
 * returns the screen to browse mode. It runs on refresh, on an empty list, on cancel and after a
 * successful delete.
 */
package com.velrivik.messagecenter.ui

import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.velrivik.base.BaseListActivity
import com.velrivik.base.CommonWebPageActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.view.xrecycler.XRecyclerView
import com.velrivik.messagecenter.adapter.MessageListAdapter
import com.velrivik.messagecenter.entity.MessageBean
import com.velrivik.messagecenter.vm.MessageListActivityVM
import com.velrivik.bridedex.messagecenter.R
import com.bridedex.device.entity.TSDeviceMessage
import com.bridedex.home.entity.TSFamilyMessage
import com.bridedex.other.entity.TSSystemMessage

import org.greenrobot.eventbus.EventBus

class MessageListActivity : BaseListActivity<MessageListActivityVM, MessageBean>() {

    // 1000: system messages, 1001: family messages, 1002: device (alarm) messages
    private var messageType = 0
    /**
     * Number of selected items in listData. Taps recount it from scratch, select-all sets it
     * directly, resetUI sets it to 0, and the delete click refuses to act while it is 0.
     */
    private var selectCount = 0
    override fun initUi() {
        super.initUi()
        setRight2Text(getString(R.string.list_text_delete))
        setRight2Image(0)
        xrvListContentContainer.setBackgroundColor(ActivityCompat.getColor(this, R.color.color_product_bg))
        tvRight2.setPadding(0, 0, DensityUtil.dip2px(this, 17F), 0)
        // Limits the right-hand label to 6 characters. The same view shows both the delete text
        // and the cancel text.
        tvRight2.filters = arrayOf(InputFilter.LengthFilter(6))
        // Stays hidden until the list observer sees a non-empty list.
        tvRight2.visibility = View.GONE
        tvTitle.filters = arrayOf(InputFilter.LengthFilter(20))
        tvTitle.maxWidth = DensityUtil.dip2px(this, 200F)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // The footer holds the select-all and delete buttons. It starts hidden, so the screen
        // opens in browse mode.
        addContentFooter(layoutInflater.inflate(R.layout.message_center_footer_for_delete_message, null))
        flContentFooter.visibility = View.GONE
        findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), 0)
        addEmptyView(R.layout.message_center_list_empty_fragment)
    }

    override fun initData() {
        // Falls back to 1000 when the extra is missing. A value outside 1000–1002 leaves the title
        // unset, and no branch in resetUI or in the delete handler runs for it.
        messageType = intent.getIntExtra("message_type", 1000)
        when (messageType) {
            1000 -> title = getString(R.string.message_center_system_message)
            1001 -> title = getString(R.string.message_center_family_message)
            1002 -> title = getString(R.string.message_center_alarm_message)
        }
        // The view model receives the message type before the first refreshList call.
        vm.init(messageType)
        refreshList()
    }

    override fun initListener() {
        super.initListener()
        tvRight2.setOnClickListener(this)
        listAdapter.setOnRvItemClickListener { v, position ->
            if (flContentFooter.visibility == View.GONE) {
                if (messageType == 1000) {
                    val tsSystemMessage = listData[position].getMessageDetail() as TSSystemMessage
                    toH5Page(tsSystemMessage.getJumpUrl() ?: "", tsSystemMessage.getTitle())
                }
            } else {
                listData[position].setSelect(!listData[position].getSelect())
                listAdapter.updateList(listData)
                // Recounts all items rather than adjusting by one. Example: with 3 items, 2
                // selected gives selectCount 2 and the "select all" label, and 3 selected gives
                // the "unselect all" label.
                selectCount = 0
                listData.forEach {
                    if (it.getSelect()) {
                        selectCount++
                    }
                }
                if (selectCount < listData.size) {
                    findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_select_all)
                } else if (selectCount == listData.size) {
                    findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_unselect_all)
                }
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), selectCount)
            }
        }
        // Unlike the item click above, this handler does not check the footer visibility. It
        // toggles selection for any click on R.id.text_message_select, then recounts exactly as
        // the item click does.
        listAdapter.setOnRvViewInItemClickListener({ v, position ->
            listData[position].setSelect(!listData[position].getSelect())
            listAdapter.updateList(listData)
            selectCount = 0
            listData.forEach {
                if (it.getSelect()) {
                    selectCount++
                }
            }
            if (selectCount < listData.size) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_select_all)
            } else if (selectCount == listData.size) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_unselect_all)
            }
            findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), selectCount)
        }, R.id.text_message_select)
        // Both footer buttons go through this activity's onClick, which tells them apart by
        // comparing views.
        findViewById<TextView>(R.id.tv_delete_message_on_footer).setOnClickListener(this@MessageListActivity)
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).setOnClickListener(this@MessageListActivity)
        vm.getListData().observe(this) {
            // A null or empty list drops any edit mode and hides the delete entry, because there
            // is nothing to select.
            if (it.isNullOrEmpty()) {
                resetUI()
                tvRight2.visibility = View.GONE
            } else {
                tvRight2.visibility = View.VISIBLE
            }
        }
        vm.messageAllReadLiveData.observe(this) {
            // Any non-null value posts an XgEvent with this action on the default EventBus. The
            // value itself is not read.
            it?.let {
                val xgEvent = XgEvent().apply {
                    action = "com.velrivik.bridedex.base.TAG_FOR_NEW_MESSAGE"
                }
                EventBus.getDefault().post(xgEvent)
            }
        }
        vm.deleteResult.observe(this) {
            // On success the whole local list is cleared, not only the selected items, and then
            // the screen returns to browse mode.
            if (it == true) {
                listData.clear()
                listAdapter.notifyDataSetChanged()
                resetUI()
                playToast(getString(R.string.message_center_delete_message_success))
            }
        }
        xrvListContentContainer.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                // A pull-to-refresh starts again from page 1 and leaves edit mode before loading.
                pageIndex = 1
                resetUI()
                vm.loadListData(pageIndex)
            }

            override fun onLoadMore() {
                // Each load-more asks for the next page. For example, after a refresh, two
                // load-mores request pages 2 and 3.
                pageIndex++
                vm.loadListData(pageIndex)
            }

        })
    }

    /**
     * Resets only the views and selectCount. It does not clear the items' canSelect or select
     * flags, so the cancel branch of onClick clears those itself before calling this.
     */
    private fun resetUI() {
        when (messageType) {
            1000 -> findViewById<TextView>(R.id.tv_not_message).text = getString(R.string.message_center_no_system_message)
            1001 -> findViewById<TextView>(R.id.tv_not_message).text = getString(R.string.message_center_no_family_message)
            1002 -> findViewById<TextView>(R.id.tv_not_message).text = getString(R.string.message_center_no_device_message)
        }
        findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_select_all)
        tvRight2.text = getString(R.string.list_text_delete)
        findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), 0)
        selectCount = 0
        flContentFooter.visibility = View.GONE
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return MessageListAdapter(this, listData)
    }

    /**
     * Handles three targets: the right-hand text, select-all and delete. Every click ends with a
     * full adapter refresh, so item views pick up any canSelect or select changes.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v == tvRight2) {
            // Entering edit mode shows the footer, turns the label into cancel, and makes every
            // item selectable.
            if (flContentFooter.visibility == View.GONE) {
                flContentFooter.visibility = View.VISIBLE
                tvRight2.text = getString(R.string.common_string_cancel)
                listData.forEach {
                    it.setCanSelect(true)
                }
            } else if (flContentFooter.visibility == View.VISIBLE) {
                listData.forEach {
                    it.setCanSelect(false)
                    it.setSelect(false)
                }
                resetUI()
            }
        } else if (v == findViewById<TextView>(R.id.tv_select_all_message_on_footer)) {
            // The label's current text records the select-all state. Matching "select all" selects
            // everything, and matching "unselect all" clears everything.
            if (findViewById<TextView>(R.id.tv_select_all_message_on_footer).text == getString(R.string.device_text_for_select_all)) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_unselect_all)
                listData.forEach {
                    it.setSelect(true)
                }
                // Set directly, since every item was just selected.
                selectCount = listData.size
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), listData.size)
            } else if (findViewById<TextView>(R.id.tv_select_all_message_on_footer).text == getString(R.string.device_text_for_unselect_all)) {
                findViewById<TextView>(R.id.tv_select_all_message_on_footer).text = getString(R.string.device_text_for_select_all)
                listData.forEach {
                    it.setSelect(false)
                }
                selectCount = 0
                findViewById<TextView>(R.id.tv_delete_message_on_footer).text = String.format(getString(R.string.list_text_delete_with_count), 0)
            }
        } else if (v == findViewById<TextView>(R.id.tv_delete_message_on_footer)) {
            // Deleting with nothing selected only shows a prompt.
            if (selectCount == 0) {
                playToast(getString(R.string.message_center_please_select_message))
            } else {
                // Collects the ids of selected items and casts each detail to the type that
                // matches messageType. The list is handed to that type's delete call, and the
                // result arrives through deleteResult.
                when (messageType) {
                    1000 -> {
                        val list = arrayListOf<String>()
                        listData.forEach {
                            if (it.getSelect()) {
                                list.add((it.getMessageDetail() as TSSystemMessage).getId())
                            }
                        }
                        vm.deleteSystemMessage(list)
                    }
                    1001 -> {
                        val list = arrayListOf<String>()
                        listData.forEach {
                            if (it.getSelect()) {
                                list.add((it.getMessageDetail() as TSFamilyMessage).getId())
                            }
                        }
                        vm.deleteFamilyMessage(list)
                    }
                    1002 -> {
                        val list = arrayListOf<String>()
                        listData.forEach {
                            if (it.getSelect()) {
                                list.add((it.getMessageDetail() as TSDeviceMessage).getId())
                            }
                        }
                        vm.deleteDeviceMessage(list)
                    }
                }
            }
        }
        // Runs after every click, including clicks that match none of the branches above.
        listAdapter.notifyDataSetChanged()
    }

    /**
     * Opens CommonWebPageActivity, passing the title and URL as extras under the Constant keys.
     */
    private fun toH5Page(url: String, title: String) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, title)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
}
