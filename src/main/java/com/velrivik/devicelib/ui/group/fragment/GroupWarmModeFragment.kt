/*
 * Shows a warm-white colour picker and a grid of saved favourite warm values for a light group,
 * sharing GroupDetailVM with its host. initData asks the VM for the favourites, and the list
 * arrives through warmModeLightColourListLiveData into initCollectionColor, which refills the
 * adapter and has the VM recompute the pager height. Moving the picker or tapping a favourite
 * sends a value to vm.setWarmLight. The collect button saves the picker's current position as a
 * new favourite after a duplicate check and a 30-entry cap, and a successful save reloads the
 * list. The edit icon opens EditMyColorActivity with the current list, and its result replaces the
 * grid.
 */
package com.velrivik.devicelib.ui.group.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseShareVMFragment
import com.velrivik.base.view.ColorPickerView
import com.velrivik.devicelib.R
import com.velrivik.devicelib.ui.EditMyColorActivity
import com.velrivik.devicelib.ui.group.GroupRGBCWDetailActivity
import com.velrivik.devicelib.vm.GroupDetailVM
import com.velrivik.tsmartlightlib.adapter.MySingleColorAdapter
import com.velrivik.tsmartlightlib.entity.ColourBean

class GroupWarmModeFragment : BaseShareVMFragment<GroupDetailVM>() {
    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * fragment starts. A list replaces the grid only when the result is RESULT_OK and it carries a
     * "colors" extra; any other result leaves the grid unchanged.
     */
    private val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val colorList =
                result.data?.getParcelableArrayListExtra<ColourBean>("colors") ?: return@registerForActivityResult
            initCollectionColor(colorList)
        }
    }

    /**
     * Created in initUi, and every use goes through a safe call, so a callback that runs before
     * then does nothing.
     */
    private var collectionColorAdapter: MySingleColorAdapter? = null

    override fun getLayoutId() = R.layout.device_fragment_warm_mode

    override fun initData() {
        updateUi()
        vm.warmModeLightColourList()
    }

    override fun initUi() {
        collectionColorAdapter = MySingleColorAdapter(
            requireContext(),
            false,
            1
        )
        requireView().findViewById<RecyclerView>(R.id.collect_list).run {
            // Six columns, so the 30-entry cap checked in onClick fills at most five rows.
            layoutManager = GridLayoutManager(requireContext(), 6)
            adapter = collectionColorAdapter
        }
        (mActivity as? GroupRGBCWDetailActivity)?.let {
            // Deferred with post until the host's scroll view has been laid out. This runs only
            // when the host is GroupRGBCWDetailActivity; in any other host the picker never
            // receives the scroll view.
            it.findViewById<NestedScrollView>(R.id.scrollView).post {
                // Both views are looked up in the host activity's hierarchy, not the fragment's
                // own view.
                it.findViewById<ColorPickerView>(R.id.cp_warm_color)
                    ?.setNestedScrollView(it.findViewById<NestedScrollView>(R.id.scrollView))
            }
        }
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.edit_collect).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_collect).setOnClickListener(this)
        // The value the picker reports is sent unchanged to the VM as the group's warm setting.
        requireView().findViewById<ColorPickerView>(R.id.cp_warm_color)
            .setOnColorBackListener { cct ->
                vm.setWarmLight(cct)
            }
        // Only the second reported value is used, so the adapter's selection follows the picker;
        // the first is ignored.
        requireView().findViewById<ColorPickerView>(R.id.cp_warm_color)
            .setOnColorEchoListener { warm, cole ->
                collectionColorAdapter?.setSelectedPercent(cole)
            }
        collectionColorAdapter?.apply {
            setListener(object : MySingleColorAdapter.OnItemClickListener {
                override fun selectColor(color: ColourBean) {
                    // The stored colourValue is turned into an Int and sent through the same VM
                    // call the picker uses.
                    vm.setWarmLight(color.colourValue.toInt())
                }

                // This and the callbacks below have empty bodies, so add, default, edit and
                // size-change events from the adapter cause no action here.
                override fun addColor() {
                }

                override fun setDefaultColor() {
                }

                override fun editColor(position: Int, color: ColourBean) {
                }

                override fun colorSizeChange(colorSize: Int) {
                }

            })
        }
    }

    override fun initLiveData() {
        // Null emissions are skipped, so the grid keeps its last list.
        vm.warmModeLightColourListLiveData.observe(this) {
            it?.let {
                initCollectionColor(it)
            }
        }
        // Any non-null value counts as a successful save: a toast is shown, and the list is
        // fetched again so the new favourite reaches the grid through the observer above.
        vm.warmModeLightColourAdd.observe(this) {
            it?.let {
                playToast(getString(R.string.net_add_success))
                vm.warmModeLightColourList()
            }
        }
    }

    private fun initCollectionColor(colourBean: List<ColourBean>) {
        collectionColorAdapter?.updateList(colourBean)
        // Refilling the grid can change its height, so the pager that hosts this fragment is
        // resized.
        vm.recalculateViewPageHeight()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.edit_collect -> {
                val intent = Intent(requireContext(), EditMyColorActivity::class.java)
                // The adapter's data is copied into an ArrayList because the extra needs that
                // type; with no adapter, the extra is null.
                intent.putParcelableArrayListExtra("singleColorList", collectionColorAdapter?.getData()?.let { ArrayList(it) })
                intent.putExtra("colourType",1)
                launcher.launch(intent)
            }

            R.id.btn_collect -> {
                // The duplicate check runs first, so when the list is full and already holds the
                // value, the user sees "already exists", not "full".
                if (vm.isExistWarm(collectionColorAdapter?.data?.toMutableList(),requireView().findViewById<ColorPickerView>(R.id.cp_warm_color).getSelectPosition())) {
                    playToast(requireContext().getString(R.string.device_color_already_exists))
                } else {
                    // The elvis binds tighter than >=, so a missing adapter counts as 0 entries;
                    // with 29 entries a save goes ahead, and with 30 it is refused.
                    if (collectionColorAdapter?.data?.size ?: 0 >= 30) {
                        playToast(getString(R.string.device_favorites_full))
                    } else {
                        // A one-element list holding the picker's position is sent; completion is
                        // reported through warmModeLightColourAdd.
                        vm.warmModeLightColourAdd(
                            colorsList = arrayListOf(
                                requireView().findViewById<ColorPickerView>(R.id.cp_warm_color)
                                    .getSelectPosition()
                            ), isAdd = true
                        )
                    }
                }
            }
        }
    }

    private fun updateUi() {
    }

}
