/*
 * Shows recommended scenes, each with a localized name and a Glide-loaded image, and highlights
 * the one scene whose sceneId matches selectedSceneId. Taps and updateSelectedScene both change
 * that id and refresh the list, but only taps notify SceneOperationListener.
 */
package com.velrivik.tsmartlightlib.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmartlightlib.R
import com.velrivik.tsmartlightlib.entity.SceneDetailBean
import com.bridedex.core.BrideDexLanguage
import com.bridedex.core.entity.Languages

class SceneRecommendAdapter(context: Context, dataList: MutableList<SceneDetailBean>) :
    BaseRvAdapter<SceneDetailBean>(context, dataList) {
    private var listener: SceneOperationListener? = null
    /**
     * -1 means no scene is highlighted.
     */
    private var selectedSceneId = -1
    var selectedEffect :SceneDetailBean?= null

    override fun getLayoutViewId(viewType: Int): Int {
        return R.layout.item_recommand_scene
    }

    override fun convert(h: BaseRvHolder?, entity: SceneDetailBean?, position: Int) {
        h?.let {
            // The Chinese name is shown only when the app language is Chinese; every other
            // language uses enName.
            entity?.let { entity ->
                (h.getView<TextView>(R.id.tv_scene_name)).text =
                    if (BrideDexLanguage.getInstance().appLanguage == Languages.CHINESE) entity.sceneName else entity.enName
                val ivIcon = h.getView<ImageView>(R.id.scene_icon)
                // The same default card drawable covers both loading and a failed load.
                Glide.with(context).load(entity.imgUrl)
                    .apply(RequestOptions.errorOf(R.drawable.device_card_default_white))
                    .apply(RequestOptions.placeholderOf(R.drawable.device_card_default_white))
                    .into(ivIcon)

                (h.getView<ConstraintLayout>(R.id.cons_recommend)).setOnClickListener {
                    // The whole list is refreshed so the previously highlighted item loses its
                    // background.
                    selectedSceneId = entity.sceneId
                    selectedEffect = getItem(position)
                    notifyDataSetChanged()
                    listener?.onSelect(selectedEffect!!)
                }
                (h.getView<ImageView>(R.id.iv_select_bg)).visibility =
                    if (entity.sceneId == selectedSceneId) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    /**
     * null or -1 clears the highlight, and an id equal to the current one returns at once. Any
     * other id is stored before the lookup, so an id missing from data leaves selectedEffect
     * unchanged and triggers no refresh.
     */
    fun updateSelectedScene(sceneId: Int?) {
        if (sceneId == null || sceneId == -1) {
            selectedSceneId = -1
            notifyDataSetChanged()
            return
        }
        if (selectedSceneId == sceneId) return
        selectedSceneId = sceneId
        var selectedSceneBean = data.find { it.sceneId == sceneId }
        selectedSceneBean?.let {
            selectedSceneId = sceneId
            selectedEffect = it
            notifyDataSetChanged()
        }
    }

    fun setListener(listener: SceneOperationListener?) {
        this.listener = listener
    }

    interface SceneOperationListener {
        fun onSelect(effect: SceneDetailBean)
    }
}
