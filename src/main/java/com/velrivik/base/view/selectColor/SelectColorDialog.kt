/*
 * Shows a paged color picker in a centred dialog: a ViewPager filled by DialogPageAdapter, with
 * four indicator dots, back and next arrows and a title above it. The nested Builder creates the
 * dialog at once and passes each setting through private setters to the adapter. The adapter
 * reports back through OnOperateListener: a picked color goes to the caller's listener, a page
 * request moves the pager, and a close request dismisses. Each page change updates arrow
 * visibility, the highlighted dot and the title. setViewType reads isShowColorWheel, so
 * setOnColorWheel must run before it.
 */
package com.velrivik.base.view.selectColor

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils

class SelectColorDialog : Dialog {

    private lateinit var dialogView: View
    private lateinit var indexImage1: ImageView
    private lateinit var indexImage2: ImageView
    private lateinit var indexImage3: ImageView
    private lateinit var indexImage4: ImageView
    private lateinit var goBack: ImageView
    private lateinit var goNext: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var adapter: DialogPageAdapter
    /**
     * When true, picking a color also dismisses the dialog; when false, the dialog stays open for
     * more picks.
     */
    private var isChooseColor = false

    /**
     * Only setOnColorWheel changes this flag, and only setViewType reads it, to decide which dots
     * and arrows to hide.
     */
    private var isShowColorWheel = false

    private var colorType: Int = 0

    @SuppressLint("InflateParams")
    constructor(context: Context) : super(context, R.style.dialog_NoTitle) {

        // The view is inflated without a parent, so its root layout params are not used; the
        // window width and height set further down size the dialog instead.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_select_color, null)

        // These window settings are applied again after setContentView, together with gravity, dim
        // and size.
        window?.let {
            it.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            it.setBackgroundDrawableResource(android.R.color.transparent)
        }

        indexImage1 = dialogView.findViewById(R.id.index1)
        indexImage2 = dialogView.findViewById(R.id.index2)
        indexImage3 = dialogView.findViewById(R.id.index3)
        indexImage4 = dialogView.findViewById(R.id.index4)
        goBack = dialogView.findViewById(R.id.go_back)
        goNext = dialogView.findViewById(R.id.go_next)
        tvTitle = dialogView.findViewById(R.id.tv_title)

        val viewpager = dialogView.findViewById<ViewPager>(R.id.vp_content)

        dialogView.findViewById<ImageView>(R.id.btn_cancel).run {
            setOnClickListener {
                dismiss()
            }
        }

        goBack.run {
            setOnClickListener {
                // The back and next arrows each move one page with animation; the pager keeps the
                // index inside its page range, so a step past either end has no effect.
                viewpager.setCurrentItem(viewpager.currentItem - 1, true)
            }
        }

        goNext.run {
            setOnClickListener {
                viewpager.setCurrentItem(viewpager.currentItem + 1, true)
            }
        }

        adapter = DialogPageAdapter(context)
        viewpager.adapter = adapter
        adapter.setListener(object : DialogPageAdapter.OnOperateListener {

            override fun onSelectColor(color: Int) {
                // A color reaches the caller only when a listener has been set, and the dialog
                // closes only if chooseColor(true) was used; otherwise the pick is forwarded and
                // the dialog stays open.
                listener?.run {
                    if(listener != null) {
                        listener?.onSelectColor(color)
                        if (isChooseColor) {
                            dismiss()
                        }
                    }

                }
            }

            // Lets a page inside the adapter jump the pager straight to another page.
            override fun onShowPage(page: Int) {
                viewpager.setCurrentItem(page, true)
            }

            override fun onClose() {
                dismiss()
            }
        })



        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // With one page both arrows are hidden. For example, with four pages, position 3 hides
            // next and shows back, position 0 does the reverse, and positions 1 and 2 show both.
            override fun onPageSelected(position: Int) {
                if (adapter.count == 1) {
                    goNext.visibility = View.GONE
                    goBack.visibility = View.GONE
                } else {
                    if (position == (adapter.count - 1)) {
                        goNext.visibility = View.GONE
                        goBack.visibility = View.VISIBLE
                    } else if (position == 0) {
                        goNext.visibility = View.VISIBLE
                        goBack.visibility = View.GONE
                    } else {
                        goNext.visibility = View.VISIBLE
                        goBack.visibility = View.VISIBLE
                    }
                }
                // Pages 0 to 2 share the color title and icon and differ only in which dot is
                // filled, while page 3 switches to the favorite title with the collect icon. A
                // position above 3 leaves the dots and title as they were.
                when (position) {
                    0 -> {
                        indexImage1.setImageResource(R.drawable.shape_index_select)
                        indexImage2.setImageResource(R.drawable.shape_index_unselect)
                        indexImage3.setImageResource(R.drawable.shape_index_unselect)
                        indexImage4.setImageResource(R.drawable.shape_index_unselect)
                        tvTitle.text = context.getString(R.string.device_color_dial_color)
                        TextViewUtils.setTextViewDrawable(context, tvTitle, R.drawable.device_details_color_icon, 0, 0, 0)
                    }
                    1 -> {
                        indexImage1.setImageResource(R.drawable.shape_index_unselect)
                        indexImage2.setImageResource(R.drawable.shape_index_select)
                        indexImage3.setImageResource(R.drawable.shape_index_unselect)
                        indexImage4.setImageResource(R.drawable.shape_index_unselect)
                        tvTitle.text = context.getString(R.string.device_color_dial_color)
                        TextViewUtils.setTextViewDrawable(context, tvTitle, R.drawable.device_details_color_icon, 0, 0, 0)
                    }
                    2 -> {
                        indexImage1.setImageResource(R.drawable.shape_index_unselect)
                        indexImage2.setImageResource(R.drawable.shape_index_unselect)
                        indexImage3.setImageResource(R.drawable.shape_index_select)
                        indexImage4.setImageResource(R.drawable.shape_index_unselect)
                        tvTitle.text = context.getString(R.string.device_color_dial_color)
                        TextViewUtils.setTextViewDrawable(context, tvTitle, R.drawable.device_details_color_icon, 0, 0, 0)
                    }
                    3 -> {
                        tvTitle.text = context.getString(R.string.device_color_favorite)
                        TextViewUtils.setTextViewDrawable(
                            context,
                            tvTitle,
                            R.drawable.device_details_collect_icon,
                            0,
                            0,
                            0
                        )
                        indexImage1.setImageResource(R.drawable.shape_index_unselect)
                        indexImage2.setImageResource(R.drawable.shape_index_unselect)
                        indexImage3.setImageResource(R.drawable.shape_index_unselect)
                        indexImage4.setImageResource(R.drawable.shape_index_select)
                    }

                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })



        // The content is set only after the adapter and listeners are wired, so the pager is fully
        // set up when the view is attached.
        setContentView(dialogView)

        // The dialog fills the screen width, wraps its height, sits in the centre and dims the
        // screen behind it to half.
        window?.let {
            it.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(0.5f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // Both the back key and a touch outside the dialog close it.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    /**
     * Type 0 keeps the fourth dot only when the color wheel is off. For any other type with the
     * wheel on, every dot and the next arrow are hidden; with the wheel off, dots 3 and 4 are
     * hidden, leaving two. The type is then passed to the adapter, which decides the pages.
     */
    fun setViewType(type: Int) {
        when (type) {
            0 -> {
                if (isShowColorWheel) {
                    indexImage4.visibility = View.GONE
                } else {
                    indexImage4.visibility = View.VISIBLE
                }
            }
            else -> {
                if (isShowColorWheel) {
                    indexImage1.visibility = View.GONE
                    indexImage2.visibility = View.GONE
                    indexImage3.visibility = View.GONE
                    indexImage4.visibility = View.GONE
                    goNext.visibility = View.GONE
                } else {
                    indexImage3.visibility = View.GONE
                    indexImage4.visibility = View.GONE
                }
            }
        }
        adapter.setViewType(type)
    }

    /**
     * Public, so it can be set here directly or through setColorSelectListener. The adapter
     * callback reads it at the moment a color is picked.
     */
    var listener: OnColorSelecterListener? = null
    fun setColorSelectListener(listener: OnColorSelecterListener) {
        this.listener = listener
    }

    /**
     * Passed straight to the adapter, which decides how the current color is shown.
     */
    fun setCurrentColor(color: Int) {
        adapter.setCurrentColor(color)
    }

    private fun setIsChooseColor(isChoose: Boolean) {
        isChooseColor = isChoose
    }

    /**
     * The flag is always stored, but the adapter is told only when the value is true. Passing
     * false after true leaves the adapter in wheel mode.
     */
    private fun setOnColorWheel(flag: Boolean) {
        isShowColorWheel = flag
        if (flag) adapter.setOnColorWheel(true)
    }

    /**
     * The list object is handed to the adapter as is.
     */
    private fun setColors(colors: MutableList<Int>) {
        adapter.setColors(colors)
    }

    /**
     * The dialog is built as soon as the Builder is created, and every setter changes that same
     * instance. build returns it, so calling build twice gives the same dialog. setViewType is not
     * on the Builder and must be called on the built dialog.
     */
    class Builder(context: Context) {
        var dialog: SelectColorDialog = SelectColorDialog(context)

        fun chooseColor(isChooseColor: Boolean): Builder {
            dialog.setIsChooseColor(isChooseColor)
            return this
        }

        fun setOnColorWheel(isColorWheel: Boolean): Builder {
            dialog.setOnColorWheel(isColorWheel)
            return this
        }

        fun setColors(colors: MutableList<Int>): Builder {
            dialog.setColors(colors)
            return this
        }

        fun setCurrentColor(color: Int): Builder {
            dialog.setCurrentColor(color)
            return this
        }

        fun setColorSelectListener(listener: OnColorSelecterListener): Builder {
            dialog.setColorSelectListener(listener)
            return this
        }

        fun build(): SelectColorDialog {
            return dialog
        }
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda that receives the picked color as
     * an int.
     */
    fun interface OnColorSelecterListener {
        fun onSelectColor(color: Int)
    }
}
