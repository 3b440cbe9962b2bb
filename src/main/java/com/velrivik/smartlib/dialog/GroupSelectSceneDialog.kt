/*
 * Shows a bottom dialog that offers two scene lists and reports the scene the user picks. Fixed
 * scenes from sceneBean.fixList appear in a four-column grid, and custom scenes from
 * sceneBean.diyList appear in a vertical list. The init block passes selectBean to both adapters
 * as the initial selection. It then wires each adapter's select callback to store the chosen scene
 * in selectSceneDetailBean and to clear the other list's highlight by passing -1 or null. Confirm
 * passes the stored scene to the listener, and show() builds the Dialog once and reuses it.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SceneDiyAdapter
import com.velrivik.tsmartlightlib.adapter.SceneRecommendAdapter
import com.velrivik.tsmartlightlib.entity.SceneBean
import com.velrivik.tsmartlightlib.entity.SceneDetailBean

/**
 * 描述: 选择群组定时情景弹框
 */
class GroupSelectSceneDialog (val context: Context,private val sceneBean: SceneBean,private val selectBean: SceneDetailBean?){

    private var mDialog: Dialog? = null
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.device_list_select_scene_dialog, null)
    private var recommendAdapter: SceneRecommendAdapter? = null
    private var diyAdapter: SceneDiyAdapter? = null
    private var onConfirmListener: OnClickConfirmLister? = null
    /**
     * Only the two select callbacks set this, never selectBean. Confirming before any tap
     * therefore passes null, even when selectBean was given.
     */
    var selectSceneDetailBean: SceneDetailBean? = null
    private var index = -1


    init {

        recommendAdapter = SceneRecommendAdapter(context,sceneBean.fixList)
        // A missing selectBean becomes -1 here, the same value the custom-list callback uses to
        // clear this adapter's highlight.
        recommendAdapter?.updateSelectedScene(selectBean?.sceneId ?: -1)
        diyAdapter = SceneDiyAdapter(context,sceneBean.diyList)
        diyAdapter?.updateSelectedScene(selectBean)

        val tvCancel: TextView = rootView.findViewById(R.id.tv_cancel)
        val tvConfirm: TextView = rootView.findViewById(R.id.tv_confirm)
        val recyclerViewRecommend: RecyclerView = rootView.findViewById(R.id.recyclerview_recommmend)
        val recyclerViewDiy: RecyclerView = rootView.findViewById(R.id.recyclerview_diy)
        recyclerViewRecommend.layoutManager = GridLayoutManager(context,4)
        recyclerViewDiy.layoutManager = LinearLayoutManager(context)
        recyclerViewRecommend.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val itemPosition = parent.getChildAdapterPosition(view)
                // Each grid cell gets dp16 of space above it, the first row included.
                outRect.top = context.resources.getDimensionPixelOffset(R.dimen.dp16)

            }
        })
        recyclerViewRecommend.adapter = recommendAdapter
        recyclerViewDiy.adapter = diyAdapter
        tvCancel.setOnClickListener { mDialog?.dismiss() }
        tvConfirm.setOnClickListener {
            // This notifies the listener before dismissing, while Cancel only dismisses. The
            // stored choice stays for a later show().
            onConfirmListener?.onConfirm(selectSceneDetailBean)
            mDialog?.dismiss()
        }


        diyAdapter?.diyEffectOperationListener = (object :
            SceneDiyAdapter.SceneOperationListener{
            override fun onSelect(effect: SceneDetailBean) {
                selectSceneDetailBean = effect
                recommendAdapter?.updateSelectedScene(-1)
            }

        })

        recommendAdapter?.setListener(object : SceneRecommendAdapter.SceneOperationListener{
            override fun onSelect(scene: SceneDetailBean) {
                selectSceneDetailBean = scene
                diyAdapter?.updateSelectedScene(null)
            }

        })

    }

    fun show(){
        // The return leaves show(), so only the first call creates the Dialog. Later calls show it
        // again only if it is hidden.
        mDialog?.run {
            if(!isShowing)
                show()
            return
        }
        mDialog = DialogUtil.showBottomDialog(context, rootView, true)
    }

    fun setOnClickConfirmLister(listener: OnClickConfirmLister) {
        onConfirmListener = listener
    }

    interface OnClickConfirmLister {
        fun onConfirm(bean: SceneDetailBean?)
    }

}
