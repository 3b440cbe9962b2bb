/*
 * Shows an RGBIC device's scenes in two groups: recommended scenes split into category tabs, and
 * the user's DIY scenes filtered to the effects this product supports. The shared view model
 * publishes categories, fixed scenes, DIY scenes and attribute updates as LiveData. The observers
 * copy them into the fragment's own lists and notify the adapters. Tapping a scene sends its
 * command through the view model, and the attributes cloud_scence_id, diy_id and ic_segment decide
 * which item is marked and which tab is shown. Tabs and tabTagAndIndexMap come from
 * sceneClassifyList and must exist before fixSceneResult arrives, because that observer reads the
 * first tab's tag.
 */
package com.velrivik.devicelib.ui.rgbiccw.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.SceneDiyAdapter
import com.velrivik.devicelib.ui.rgbiccw.EditICDiySceneActivity
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.BrideDexLight
import com.velrivik.tsmartlightlib.adapter.SceneRecommendAdapter
import com.velrivik.tsmartlightlib.entity.ComponentEntity
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ICSceneModeFragment : BaseShareVMFragment<RGBICDeviceDetailsVM>() {
    var recommendAdapter: SceneRecommendAdapter? = null
    var diyAdapter: SceneDiyAdapter? = null
    override fun getLayoutId(): Int = R.layout.device_rgbic_fragment_scene_mode

    /**
     * The adapters receive these exact list instances, so both lists are always cleared and
     * refilled in place. Assigning a new list here would leave an adapter showing the old one.
     */
    var recommendList: MutableList<SceneDetailBean> = mutableListOf()
    var diyList: MutableList<SceneDetailBean> = mutableListOf()

    override fun initData() {
        // The guard keeps a repeated initData from registering this subscriber twice with
        // EventBus.
        if (EventBus.getDefault().isRegistered(this).not()) {
            EventBus.getDefault().register(this)
        }
        // The DIY scenes come back through diySceneBeanLV, which rebuilds diyList.
        vm.getDiyScene()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initUi() {
        recommendAdapter = SceneRecommendAdapter(requireContext(), recommendList)
        // The grid has four columns and never scrolls itself, so it grows to full height inside
        // the page. recalculateViewPageHeight is called after every change to the list.
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).layoutManager = object : GridLayoutManager(requireContext(), 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every cell, including the first row, gets a top offset of dp15.
                outRect.top = requireContext().resources.getDimensionPixelOffset(R.dimen.dp15)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).adapter = recommendAdapter
        recommendAdapter?.setListener(object : SceneRecommendAdapter.SceneOperationListener {
            override fun onSelect(effect: SceneDetailBean) {
                // A scene without a command is ignored, and nothing is sent.
                effect.command?.let {
                    vm.sendDiyExecute(it)
                }
            }
        })
        // With no device loaded, the adapter gets an empty product id.
        diyAdapter = SceneDiyAdapter(requireContext(), diyList, vm.mtsDevice?.productId ?: "")
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        diyAdapter?.setDiyEffectOperationListener(object : SceneDiyAdapter.SceneOperationListener {
            override fun onSelect(effect: SceneDetailBean) {
                effect.command?.run {
                    vm.sendDiyExecute(this)
                }

            }
        })
        diyAdapter?.setOnRvViewInItemClickListener({ _, position: Int ->
            val intent = Intent(requireContext(), EditICDiySceneActivity::class.java)
            // The position indexes diyList directly, which is safe only because the adapter
            // displays that same list.
            intent.putExtra("diyId", diyList[position].id)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        }, R.id.iv_edit)
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).adapter = diyAdapter
        // Applies the device's current attributes at once, so a selection is shown even before any
        // update arrives.
        vm.mtsDevice?.pointDataMap?.let {
            updateSelectedScene(it)
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_add_diy).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                recommendList.clear()
                // The tab tag holds the category id set in initLiveData. An unknown tag leaves the
                // recommended list empty.
                vm.fixSceneBean?.get(tab?.tag)?.let { beans -> recommendList.addAll(beans) }
                recommendAdapter?.notifyDataSetChanged()
                vm.recalculateViewPageHeight()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initLiveData() {
        vm.sceneClassifyList.observe(this) { it ->
            it?.let {
                // The map is rebuilt from the new categories and maps category id to tab position,
                // for example id 7 at index 2. updateSelectedScene uses it to select the right
                // tab.
                vm.tabTagAndIndexMap.clear()
                for (i in it.indices) {
                    val newTab = requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).newTab()
                    newTab.tag = it[i].id
                    // The Chinese name is used only when the app language is Chinese, and the
                    // English name in every other case.
                    newTab.text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) {
                        it[i].cnName
                    } else {
                        it[i].enName
                    }
                    // Every category id must be non-null, because the !! throws otherwise.
                    vm.tabTagAndIndexMap[it[i].id!!] = i
                    requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addTab(newTab)
                }
            }
        }
        vm.fixSceneResult.observe(this) {
            recommendList.clear()
            // Shows the first tab's category by default. If no tabs exist yet, the lookup key is
            // null and the list stays empty.
            vm.fixSceneBean[requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).getTabAt(0)?.tag]?.let { beans ->
                recommendList.addAll(beans)
            }
            recommendAdapter?.notifyDataSetChanged()
            vm.recalculateViewPageHeight()
            (vm.mtsDevice)?.let { device ->
                device.pointDataMap?.let { updateSelectedScene(it) }
            }
        }
        vm.diySceneBeanLV.observe(this@ICSceneModeFragment) {
            it?.let {
                diyList.clear()
                // These are the DIY effect values this product supports. When the product has
                // none, only scenes with no effect entries pass isSupportDiy.
                val supportDiyEffects = BrideDexLight.getInstance()
                    .getComponentDetailByIndex(vm.mtsDevice?.productId ?: "", LightAttributeName.DIY_effects.typeCmd) ?: listOf()
                it.filterNotNull().forEach { scene ->
                    if (isSupportDiy(supportDiyEffects, scene)) diyList.add(scene)
                }
                // The add link and the empty hint are shown only when no supported DIY scene
                // remains.
                if (diyList.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.VISIBLE
                }
                diyAdapter?.notifyDataSetChanged()
                vm.recalculateViewPageHeight()
                (vm.mtsDevice)?.let { device ->
                    device.pointDataMap?.let { updateSelectedScene(it) }
                }
            }
        }
        vm.updatedAttributeMap.observe(this) { attributes ->
            attributes?.let {
                updateSelectedScene(it)
            }
        }
    }

    /**
     * 判断DIY场景是否支持DIY的特效
     */
    private fun isSupportDiy(supportDiyEffect: List<ComponentEntity.Value>, scene: SceneDetailBean): Boolean {
        // A scene passes only if every entry's style appears among the supported values. For
        // example, styles 3 and 5 against supported values 3 and 4 fail on 5, while a scene with
        // no entries passes.
        if (scene.sceneInfoList.isNullOrEmpty()) {
            return true
        }
        scene.sceneInfoList?.forEach { info ->
            if (supportDiyEffect.none { it.value == info.style }) return false
        }
        return true
    }

    /**
     * Registered as a property initializer so it exists before the fragment starts, which
     * registerForActivityResult requires. Any editor result reloads colours, and a cancelled
     * result also resets the scene.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        vm.colorModeLightColourList()
        // Colours are reloaded after every editor result, but the scene is reset only on a cancel.
        if (result.resultCode == Activity.RESULT_CANCELED) {
            vm.resetScene()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateSelectedScene(attributeMap: Map<String, TSAttribute>) {
        attributeMap["cloud_scence_id"]?.let {
            val sceneId = it.asSignedInt
            Log.i("SceneLog", "cloud_scence_id $sceneId")
            // A zero id is ignored. For a nonzero id, the DIY selection is cleared with -1, and
            // every category is searched for a bean with that sceneId. The matching category fills
            // recommendList, its tab is selected, and the scene is marked.
            if (sceneId != 0) {
                diyAdapter?.updateSelectedScene(-1)
                vm.fixSceneBean.forEach { (t, u) ->
                    u.find { b -> b.sceneId == sceneId }?.let {
                        recommendList.clear()
                        recommendList.addAll(u)
                        vm.tabTagAndIndexMap[t]?.let { index ->
                            requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).run {
                                // Selecting the tab fires onTabSelected when the tab changes,
                                // which refills recommendList from the same category and
                                // recalculates the height.
                                this.selectTab(this.getTabAt(index))
                            }
                        }
                        recommendAdapter?.updateSelectedScene(sceneId)
                    }
                }
            }
        }
        // diy_id is handled after cloud_scence_id. When both are nonzero, the DIY scene ends up
        // selected and the recommended selection is cleared.
        attributeMap["diy_id"]?.let {
            val diyId = it.asSignedInt
            Log.i("SceneLog", "diy_id $diyId")
            if (diyId != 0) {
                diyAdapter?.updateSelectedScene(diyId)
                recommendAdapter?.updateSelectedScene(-1)
            }
        }
        attributeMap["ic_segment"]?.let {
            val num = it.asSignedInt
            // The segment count is passed to the DIY adapter on every update that carries
            // ic_segment.
            diyAdapter?.updateIcNum(num)
        }
    }


    private fun updateUi(attributes: Map<String, TSAttribute>?) {
        // Merges the given attributes into the device's pointDataMap. A null or empty map, or a
        // missing device, changes nothing.
        attributes?.let {
            if (it.isNotEmpty()) {
                vm.mtsDevice?.pointDataMap?.putAll(it)
            }
        }
        vm.mtsDevice?.pointDataMap
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // The add icon and the add link both open the editor without a diyId, unlike the edit icon
        // on an item.
        if (v == requireView().findViewById<ImageView>(R.id.btn_add) || v == requireView().findViewById<TextView>(R.id.tv_add_diy)) {
            val intent = Intent(requireContext(), EditICDiySceneActivity::class.java)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // This action reloads the DIY list from the view model, and the list refreshes through
        // diySceneBeanLV.
        if (event.action == Constant.EVENT_ACTION_FOR_DIY_EDIT) { //刷新DIY效果
            vm.getDiyScene()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the subscriber that initData registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
