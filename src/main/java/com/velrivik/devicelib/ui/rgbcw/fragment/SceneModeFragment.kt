/*
 * Shows a device's scenes: recommended scenes sorted into category tabs in a four-column grid, and
 * a list of user-made DIY scenes. All data comes from the shared DeviceDetailsVM.
 * sceneClassifyList builds the tabs and tabTagAndIndexMap, fixSceneResult fills recommendList from
 * fixSceneBean, and diySceneBeanLV fills diyList. Tapping a scene sends its command through
 * vm.sendDiyExecute, while the add and edit controls open EditDiySceneActivity through launcher.
 * The device's attribute map decides which scene is highlighted, and an EventBus subscription
 * (registered in initData, removed in onDestroy) refetches DIY scenes after an edit.
 */
package com.velrivik.devicelib.ui.rgbcw.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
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
import com.velrivik.devicelib.ui.EditDiySceneActivity
import com.velrivik.devicelib.vm.DeviceDetailsVM
import com.velrivik.tsmartlightlib.adapter.SceneRecommendAdapter
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages
import com.bridedex.core.entity.TSAttribute
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SceneModeFragment : BaseShareVMFragment<DeviceDetailsVM>() {

    var recommendAdapter: SceneRecommendAdapter? = null
    var diyAdapter: SceneDiyAdapter? = null

    /**
     * Holds the scenes of the currently shown category. It is cleared and refilled in place,
     * followed by notifyDataSetChanged, rather than replaced.
     */
    var recommendList: MutableList<SceneDetailBean> = mutableListOf()
    var diyList: MutableList<SceneDetailBean> = mutableListOf()

    @SuppressLint("NotifyDataSetChanged")
    override fun initUi() {
        recommendAdapter = SceneRecommendAdapter(requireContext(), recommendList)
        // Vertical scrolling is turned off. After each content change the code asks the view model
        // to recalculate the page height.
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).layoutManager = object : GridLayoutManager(requireContext(), 4) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every grid item gets a top gap of the dp15 dimension, including items in the
                // first row.
                outRect.top = requireContext().resources.getDimensionPixelOffset(R.dimen.dp15)
            }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).adapter = recommendAdapter
        recommendAdapter?.setListener(object : SceneRecommendAdapter.SceneOperationListener {
            override fun onSelect(effect: SceneDetailBean) {
                // A scene with a null command does nothing when tapped.
                effect.command?.let { vm.sendDiyExecute(it) }
            }
        })

        // Falls back to an empty product id when the view model has no device yet.
        diyAdapter = SceneDiyAdapter(requireContext(), diyList, vm.mtsDevice?.productId ?: "")
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        diyAdapter?.setDiyEffectOperationListener(object : SceneDiyAdapter.SceneOperationListener {
            override fun onSelect(effect: SceneDetailBean) {
                effect.command?.let { vm.sendDiyExecute(it) }
            }
        })

        // Only taps on the R.id.iv_edit view inside a row open the editor, passing that row's DIY
        // id. The result comes back to launcher.
        diyAdapter?.setOnRvViewInItemClickListener(fun(_: View, position: Int) {
            val intent = Intent(requireContext(), EditDiySceneActivity::class.java)
            intent.putExtra("diyId", diyList[position].id)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        }, R.id.iv_edit)
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).adapter = diyAdapter
        // Applies the highlight from attributes the device already holds, before any live data
        // arrives.
        vm.mtsDevice?.pointDataMap?.let { updateSelectedScene(pointDataMap = it) }
    }

    override fun initData() {
        // The isRegistered check avoids the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        vm.getDiyScene()
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_add_diy).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                @SuppressLint("NotifyDataSetChanged")
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    recommendList.clear()
                    // The tab tag is the category id set in initLiveData. A null tab or an unknown
                    // id leaves the grid empty.
                    vm.fixSceneBean[tab?.tag]?.let { recommendList.addAll(it) }
                    recommendAdapter?.notifyDataSetChanged()
                    vm.recalculateViewPageHeight()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            })
    }

    // Reloads the colour list when the DIY scene editor returns successfully
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            vm.colorModeLightColourList()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun initLiveData() {
        vm.sceneClassifyList.observe(this) {
            // Maps each category id to its tab position. updateSelectedScene uses this map to pick
            // the tab that holds the active scene.
            vm.tabTagAndIndexMap.clear()
            for (i in it.indices) {
                val tab = requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).newTab()
                tab.tag = it[i].id
                // Uses the Chinese name when the app language is Chinese, and the English name
                // otherwise.
                tab.text = if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) it[i].cnName else it[i].enName
                // The !! throws if a category has a null id.
                vm.tabTagAndIndexMap[it[i].id!!] = i
                requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addTab(tab)
            }
            // With zero or one category the tab bar is hidden, although its tabs are still added.
            if (it.size < 2) {
                requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).visibility = View.GONE
            }
        }
        vm.fixSceneResult.observe(this) {
            recommendList.clear()
            // Loads the scenes of the first tab. Re-applying the highlight below may then switch
            // to another tab.
            vm.fixSceneBean[requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).getTabAt(0)?.tag]?.let { recommendList.addAll(it) }
            recommendAdapter?.notifyDataSetChanged()
            vm.recalculateViewPageHeight()
            vm.mtsDevice?.pointDataMap?.let { map ->
                updateSelectedScene(map)
            }
        }
        vm.diySceneBeanLV.observe(this) {

            // A null emission is ignored entirely. Null entries inside a list are dropped.
            it?.let { list ->
                diyList.clear()
                if (list.isNotEmpty()) {
                    diyList.addAll(list.filterNotNull())
                }
                // An empty DIY list shows the add text and the empty tip, and a non-empty list
                // hides both.
                if (diyList.size > 0) {
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.VISIBLE
                }
                diyAdapter?.notifyDataSetChanged()
                vm.recalculateViewPageHeight()
                vm.mtsDevice?.pointDataMap?.let { map ->
                    updateSelectedScene(map)
                }
            }
        }
        // Attribute updates from the device re-run the highlight logic, without changing the lists
        // first.
        vm.updatedAttributeMap.observe(this) {
            it?.let { map ->
                updateSelectedScene(map)
            }
        }
    }

    // Highlights the active recommended or DIY scene and switches to the tab holding it
    private fun updateSelectedScene(pointDataMap: Map<String, TSAttribute>) {
        // A value of 0 means no recommended scene is active. For a nonzero id, say 12, the DIY
        // highlight is cleared and every category whose scenes include sceneId 12 is loaded and
        // its tab selected. If several categories match, the last one visited wins. Selecting the
        // tab also fires onTabSelected, which reloads the same list.
        pointDataMap["cloud_scence_id"]?.asSignedInt?.let { sceneId ->
            Log.i("SceneLog", "cloud_scence_id " + sceneId)
            if (sceneId != 0) {
                diyAdapter?.updateSelectedScene(-1)
                vm.fixSceneBean.forEach { fixSceneBeans ->
                    if (fixSceneBeans.value.any { it.sceneId == sceneId }) {
                        recommendList.clear()
                        fixSceneBeans.value?.let { list -> recommendList.addAll(list) }
                        vm.tabTagAndIndexMap[fixSceneBeans.key]?.let { position ->
                            requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).selectTab(requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).getTabAt(
                                position
                                )
                            )
                        }
                        recommendAdapter?.updateSelectedScene(sceneId)
                    }
                }
            }
        }

        // This check runs after the recommended one. When both ids are nonzero, the DIY scene ends
        // up highlighted and the recommended highlight is reset to -1.
        pointDataMap["diy_id"]?.asSignedInt?.let { diyId ->
            Log.i("SceneLog", "diy_id " + diyId)
            if (diyId != 0) {
                diyAdapter?.updateSelectedScene(diyId)
                recommendAdapter?.updateSelectedScene(-1)
            }
        }
    }

    private fun updateUi(attributes: Map<String, TSAttribute>?) {
        // Null or empty input leaves the device map unchanged. Otherwise the new values overwrite
        // matching keys.
        if (attributes.isNullOrEmpty().not()) {
            vm.mtsDevice?.pointDataMap?.putAll(attributes!!)
        }
        vm.mtsDevice?.pointDataMap
    }

    override fun getLayoutId(): Int {
        return R.layout.device_fragment_scene_mode
    }

    override fun onClick(view: View) {
        super.onClick(view)
        // The add button and the add text open the same editor as editing, but pass only deviceId
        // and no diyId.
        if (view == requireView().findViewById<ImageView>(R.id.btn_add) || view == requireView().findViewById<TextView>(R.id.tv_add_diy)) {
            val intent = Intent(requireContext(), EditDiySceneActivity::class.java)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        // Other actions are ignored. The refetched list arrives through the diySceneBeanLV
        // observer.
        if (event.action == Constant.EVENT_ACTION_FOR_DIY_EDIT) {
            vm.getDiyScene()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initData, so the destroyed fragment no longer receives
        // events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
