/*
 * Lets the user pick a country or region and returns it to the caller as an activity result. The
 * view model's country list fills a shared list that backs the adapter, with the stored choice
 * preselected. The letter side bar scrolls the list and row clicks change the selection.
 * Confirming opens a prompt dialog whose confirm button saves the selected id, keeps the matching
 * entry and asks the view model for its domain. The domain observer then either repeats that
 * lookup with a fixed entry or finishes with the chosen entry and the caller's TYPE value.
 */
package com.velrivik.lidot.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.SPHelper
import com.velrivik.base.view.DialogCommonEntity
import com.velrivik.base.view.LetterNavigationView
import com.velrivik.lidot.user.R
import com.velrivik.lidot.user.adapter.CountryRegionAdapter
import com.velrivik.lidot.user.vm.SelectCountryRegionActivityVM
import com.bridedex.core.entity.TSCountry

class SelectCountryRegionActivity : BaseActivity<SelectCountryRegionActivityVM>() {

    /**
     * This must be created by initUi before initLiveData or onClick read it, because it is
     * lateinit.
     */
    private lateinit var mCountryRegionAdapter: CountryRegionAdapter
    /**
     * The adapter and every lookup here share this list. It is cleared and refilled in place, so
     * the adapter keeps the same instance.
     */
    private val mList: ArrayList<TSCountry> = ArrayList()
    /**
     * Built once in initData and reused each time the confirm dialog is shown.
     */
    private lateinit var mDialogCommonEntity: DialogCommonEntity
    /**
     * The entry sent back in the result. It is set from the confirmed row, or replaced by the
     * fixed entry in the domain observer.
     */
    private var mCountryEntity: TSCountry? = null

    companion object {
        /**
         * QQ登录。
         */
        const val COUNTRY_REGION_QQ = 1001

        /**
         * 微信登录。
         */
        const val COUNTRY_REGION_WECHAT = 1002

        /**
         * 注册
         */
        const val COUNTRY_REGION_REGISTER = 1003
    }

    override fun getCenterLayoutId(): Int = R.layout.user_activity_select_country_region

    override fun initData() {
        vm.getCountryList()
        mDialogCommonEntity = DialogCommonEntity()
        mDialogCommonEntity.title = getString(R.string.common_prompt)
        mDialogCommonEntity.msg = getString(R.string.user_country_region_sub_title)
        mDialogCommonEntity.msgGravity = Gravity.CENTER
        mDialogCommonEntity.leftBtnText = getString(R.string.common_string_cancel)
        mDialogCommonEntity.rightBtnText = getString(R.string.common_text_confirm)
        mDialogCommonEntity.leftClick = View.OnClickListener {
            DialogUtil.dismissDialog()
        }
        mDialogCommonEntity.rightClick = View.OnClickListener {
            DialogUtil.dismissDialog()
            // Finds the row whose id equals the adapter's selection. If no row matches, nothing is
            // saved or requested and the screen stays open.
            for (item in mList) {
                if (mCountryRegionAdapter.select == item.id) {
                    mCountryEntity = item

                    // 保存到SP中
                    SPHelper.put("com.velrivik.bridedex.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY", item.id)

                    vm.domainGet(item.id)
                    break
                }
            }
        }
    }

    override fun initUi() {
        this.findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_country_region)
        this.findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_country_region_sub_title)
        mCountryRegionAdapter = CountryRegionAdapter(this,mList)
        this.findViewById<RecyclerView>(R.id.rv_country_region).layoutManager = LinearLayoutManager(this)
        this.findViewById<RecyclerView>(R.id.rv_country_region).adapter = mCountryRegionAdapter
        this.findViewById<RecyclerView>(R.id.rv_country_region).isNestedScrollingEnabled = false
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The dialog opens only when the adapter has a non-empty selected id.
        if (v.id == R.id.btn_confirm && !TextUtils.isEmpty(mCountryRegionAdapter.select)) {
            DialogUtil.showCommonTipDialog(this,mDialogCommonEntity)
        }
    }

    override fun initLiveData() {

        this.findViewById<TextView>(R.id.btn_confirm).setOnClickListener(this)
        this.findViewById<LetterNavigationView>(R.id.letter_view).setIndexChangedListener(object : LetterNavigationView.OnIndexChangedListener{
            override fun onSideBarScrollUpdateItem(word: String) {
                // Scrolls to the first row whose word equals the touched letter. A letter with no
                // rows does nothing.
                for (i in mList.indices) {
                    if (mList[i].word == word) {
                        this@SelectCountryRegionActivity.findViewById<RecyclerView>(R.id.rv_country_region).smoothScrollToPosition(i)
                        break
                    }
                }
            }
        })

        mCountryRegionAdapter.setOnRvItemClickListener { view, i ->
            mCountryRegionAdapter.select = mList[i].id
        }

        vm.countryListLiveData.observe(this){
            // Null emissions are ignored, so the previous list stays.
            if (it != null){
                mList.clear()
                mList.addAll(it)
                // 优先根据SP中的国家Id
                var existInList = mList.isNotEmpty()

                // With a non-empty list, the stored id wins and the first row's id is the
                // fallback. An empty list clears the selection. For example, with nothing stored
                // and the list [A, B], A is selected.
                mCountryRegionAdapter.select = if (existInList){
                    SPHelper.getString("com.velrivik.bridedex.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY",mList[0].id)
                } else {
                    null
                }

                // A stored id that is not in the list stays selected but causes no scroll.
                for (position in mList.indices) {
                    if (mCountryRegionAdapter.select == mList[position].id) {
                        this@SelectCountryRegionActivity.findViewById<RecyclerView>(R.id.rv_country_region).scrollToPosition(
                            position
                        )
                        break
                    }
                }
            }
        }
        vm.domainGetLiveData.observe(this){
            if (it != null && it.isNotEmpty()){
                // Only the first domain entry's flag is checked. A null or empty result does
                // nothing.
                if (it[0].flag == "CN"){
                    mCountryEntity = TSCountry()
                    mCountryEntity!!.id = "c4b68c25fc5011e9bd55005056b853d4"
                    mCountryEntity!!.nameEn = "United States of America"
                    mCountryEntity!!.nameZh = "美国"
                    mCountryEntity!!.countryCode = "USA"
                    mCountryEntity!!.countryPhoneCode = 1
                    mCountryEntity!!.nameInternationalAbbr = "US"
                    mCountryEntity!!.language = "es_US"
                    mCountryEntity!!.zone = "North America"
                    // Asks again with the fixed entry's id, and this same observer handles that
                    // answer.
                    vm.domainGet(mCountryEntity!!.id)
                } else {
                    // Returns the caller's TYPE extra, or -1 if it was absent, together with the
                    // chosen entry.
                    val type = this@SelectCountryRegionActivity.intent.getIntExtra("TYPE", -1)
                    val intent = Intent()
                    intent.putExtra("TYPE", type)
                    intent.putExtra("COUNTRY_REGION", mCountryEntity as Parcelable?)
                    this@SelectCountryRegionActivity.setResult(Activity.RESULT_OK, intent)
                    this@SelectCountryRegionActivity.finish()
                }
            }
        }
    }
}
