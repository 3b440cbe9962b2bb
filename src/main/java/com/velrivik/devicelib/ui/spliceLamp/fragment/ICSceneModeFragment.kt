/*
 * Shows a device's scene screen, with a tabbed grid of recommended scenes and a list of user-made
 * DIY scenes, both filled from LiveData on the shared view model. Tabs are built from the
 * classification list. The grid refills when a tab is selected or fixed-scene results arrive, and
 * the DIY list refills from its LiveData, switching the empty-state views on or off. Tapping an
 * item sends its command through the view model, while the edit and add actions open the DIY
 * editor through an activity result launcher. Device attribute maps drive updateSelectedScene,
 * which picks the highlighted scene and tab, and an EventBus subscription, live from initData to
 * onDestroy, reloads DIY scenes after an edit event.
 */
package com.velrivik.devicelib.ui.spliceLamp.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.devicelib.R
import com.velrivik.devicelib.adapter.SceneDiyAdapter
import com.velrivik.devicelib.ui.spliceLamp.EditSpliceDiySceneActivity
import com.velrivik.devicelib.vm.RGBICDeviceDetailsVM
import com.velrivik.tsmartlightlib.LightAttributeName
import com.velrivik.tsmartlightlib.adapter.SceneRecommendAdapter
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
    /**
     * This same list instance is handed to recommendAdapter, so it is only changed in place
     * (clear, addAll) and then followed by notifyDataSetChanged.
     */
    var recommendList: MutableList<SceneDetailBean> = mutableListOf()
    /**
     * This list is shared with diyAdapter in the same way, and the edit click's position indexes
     * straight into it.
     */
    var diyList: MutableList<SceneDetailBean> = mutableListOf()
    override fun getLayoutId(): Int {
        return R.layout.device_rgbic_fragment_scene_mode
    }

    override fun initData() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The result comes back through diySceneBeanLV, observed in initLiveData.
        vm.getDiyScene()
    }

    override fun initUi() {
        recommendAdapter = SceneRecommendAdapter(requireContext(), recommendList)
        // Four columns with vertical scrolling turned off, so the grid's height depends on
        // recalculateViewPageHeight being called after each data change.
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).layoutManager = object  :GridLayoutManager(requireContext(),4){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).addItemDecoration(object :
            RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item, first row included, gets a top gap of dp15.
                outRect.top = requireContext().resources.getDimensionPixelOffset(R.dimen.dp15)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_commend_scene).adapter = recommendAdapter
        recommendAdapter?.setListener(object : SceneRecommendAdapter.SceneOperationListener{
            override fun onSelect(effect: SceneDetailBean) {
                // Scenes with a null command are ignored.
                effect.command?.let {
                    vm.sendDiyExecute(it)
                }
            }
        })

        // The segment count comes from the ic_segment attribute and falls back to 15 when the
        // device, map or attribute is missing; the productId falls back to an empty string.
        diyAdapter = SceneDiyAdapter(requireContext(), diyList,vm.mtsDevice?.productId?:"",vm.mtsDevice?.pointDataMap?.get(LightAttributeName.ic_segment.typeTag)?.asSignedInt?:15)
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).layoutManager = object  :LinearLayoutManager(requireContext()){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        diyAdapter?.setDiyEffectOperationListener(object :SceneDiyAdapter.SceneOperationListener{
            override fun onSelect(effect: SceneDetailBean) {
                effect.command?.let {
                    vm.sendDiyExecute(it)
                }
            }

        })
        // The listener is bound only to the iv_edit view inside an item, and it opens the editor
        // for that DIY scene's id.
        diyAdapter?.setOnRvViewInItemClickListener({ view, position ->
            val intent = Intent(requireContext(), EditSpliceDiySceneActivity::class.java)
            intent.putExtra("diyId", diyList[position].id)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        },R.id.iv_edit)
        requireView().findViewById<RecyclerView>(R.id.rv_diy_list).adapter = diyAdapter
        // Applies the device's current selection as soon as both adapters exist.
        vm.mtsDevice?.pointDataMap?.let {
            updateSelectedScene(it)
        }
    }

    override fun initListener() {
        // Both add controls are handled in this fragment's onClick.
        requireView().findViewById<ImageView>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_add_diy).setOnClickListener(this)
        requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                recommendList.clear()
                // The tab tag is the classification id set in initLiveData; a null tag or an
                // unknown key leaves the grid empty.
                vm.fixSceneBean[tab?.tag as String?]?.let {
                    recommendList.addAll(it)
                }
                recommendAdapter?.notifyDataSetChanged()
                vm.recalculateViewPageHeight()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    override fun initLiveData() {
        vm.sceneClassifyList.observe(this, Observer {
            it?.let {
                // The map is cleared first so each id maps to the position its tab is added at in
                // this pass.
                vm.tabTagAndIndexMap.clear()
                for (index in it.indices){
                    val tab = requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).newTab()
                    tab.tag = it[index].id
                    // Shows the Chinese name when the app language is Chinese, and the English
                    // name otherwise.
                    tab.text =  if(BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE){
                        it[index].cnName
                    }else{
                        it[index].enName
                    }
                    // Throws if a classification has a null id.
                    vm.tabTagAndIndexMap[it[index].id!!] = index
                    requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).addTab(tab)
                }
            }
        })
        vm.fixSceneResult.observe(this, Observer {
            recommendList.clear()
            // Always shows the first tab's scenes; with no tab or no matching key the grid becomes
            // empty.
            recommendList.addAll(vm.fixSceneBean[requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).getTabAt(0)?.tag as String?]?: mutableListOf())
            recommendAdapter?.notifyDataSetChanged()
            vm.recalculateViewPageHeight()
            // Reapplies the selection after the recommended data reloads, so the highlight and tab
            // follow the device state.
            vm.mtsDevice?.pointDataMap?.let {
                updateSelectedScene(it)
            }
        })

        vm.diySceneBeanLV.observe(this, Observer {
            it?.let {
                diyList.clear()
                // Null entries are dropped.
                if(it.isNotEmpty()) diyList.addAll(it.filterNotNull())
                // An empty list shows both the add text and the empty tips, and a non-empty list
                // hides them.
                if(diyList.size > 0){
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.GONE
                }else{
                    requireView().findViewById<TextView>(R.id.tv_add_diy).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.empty_tips).visibility = View.VISIBLE
                }
                diyAdapter?.notifyDataSetChanged()
                vm.recalculateViewPageHeight()
                vm.mtsDevice?.pointDataMap?.let {
                    updateSelectedScene(it)
                }
            }
        })

        // Each attribute update from the device recomputes the highlighted scene.
        vm.updatedAttributeMap.observe(this, Observer {
            it?.let {
                updateSelectedScene(it)
            }
        })
    }

    // Highlights the active recommended or DIY scene reported by the device attributes
    private fun updateSelectedScene(attributeMap: Map<String, TSAttribute>){
        // The key is used exactly as spelled here; a value of 0 is skipped and leaves the
        // highlights unchanged.
        val sceneAttribute = attributeMap["cloud_scence_id"]
        if (sceneAttribute != null){
            val sceneId = sceneAttribute.asSignedInt
            Log.i("SceneLog","cloud_scence_id $sceneId")
            if(sceneId != 0){
                // A value of -1 clears the DIY highlight while a recommended scene is active.
                diyAdapter?.updateSelectedScene(-1)
                // Every category is scanned, so if several contain the id, the last match sets the
                // list and the tab. Example: if id 7 is found in category "a", recommendList is
                // refilled from "a", the tab at tabTagAndIndexMap["a"] is selected and the adapter
                // highlights 7.
                for (item in vm.fixSceneBean.entries){
                    val sceneBeanIndex = item.value.indexOfFirst { it.sceneId == sceneId }
                    if(sceneBeanIndex != -1){
                        recommendList.clear()
                        recommendList.addAll(item.value)
                        vm.tabTagAndIndexMap[item.key]?.let {
                            // Selecting a different tab also fires onTabSelected, which refills
                            // recommendList from the same map entry and recalculates the height.
                            requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).selectTab(requireView().findViewById<TabLayout>(R.id.scene_title_tablayout).getTabAt(it))
                        }
                        recommendAdapter?.updateSelectedScene(sceneId)
                    }
                }
            }
        }
        // This check runs after the cloud scene check, so when both ids are non-zero the DIY
        // highlight wins and the recommended highlight is cleared with -1.
        val diyAttribute = attributeMap["diy_id"]
        if (diyAttribute != null){
            val diyId = diyAttribute.asSignedInt
            Log.i("SceneLog","diy_id $diyId")
            if(diyId != 0){
                diyAdapter?.updateSelectedScene(diyId)
                recommendAdapter?.updateSelectedScene(-1)
            }
        }
    }

    /**
     * Merges the given attributes into the device's point map; null or empty input leaves the map
     * unchanged.
     */
    private fun updateUi(attributes: Map<String, TSAttribute>?) {
        if (attributes.isNullOrEmpty().not()) {
            vm.mtsDevice?.pointDataMap?.putAll(attributes!!)
        }
        val pointDataMap = vm.mtsDevice?.pointDataMap
    }

    override fun onClick(view: View) {
        super.onClick(view)

        // The tapped view is matched against freshly looked-up button views.
        if (view == requireView().findViewById<ImageView>(R.id.btn_add) || view == requireView().findViewById<TextView>(R.id.tv_add_diy)){
            // No diyId extra is sent, unlike the edit path, so the editor opens without an
            // existing scene.
            val intent = Intent(requireContext(), EditSpliceDiySceneActivity::class.java)
            intent.putExtra("deviceId", vm.mtsDevice?.id)
            launcher.launch(intent)
        }
    }

    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed, before it starts, as the Activity Result API requires.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK triggers a refresh; cancelled or other results are ignored.
            vm.colorModeLightColourList()
        }
    }

    /**
     * MAIN thread mode delivers the event on the main thread before the view model is called.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        if (event.action == Constant.EVENT_ACTION_FOR_DIY_EDIT) {
            vm.getDiyScene()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This guard mirrors the one in initData, so the fragment is unregistered only if it is
        // currently registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
