/*
 * Provides a base screen that wraps every subclass layout in a shared frame made of a status-bar
 * spacer, a title bar and a center container, and binds the screen to a ViewModel. onCreate
 * applies the app language and sets the frame. It inflates the subclass's center layout into the
 * frame, sizes the spacer and resolves the ViewModel from the class's first generic argument. It
 * then builds the title-bar handle and calls initUi, initData and initLiveData, in that order. The
 * ViewModel's loading flag drives a dialog, and its two toast streams are observed without a
 * lifecycle owner, so onDestroy must detach them.
 */
package com.velrivik.base

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.BaseUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.base.utils.PermissionsManager
import com.velrivik.base.utils.SingleToast
import com.velrivik.base.utils.StatusNavigationBarUtils
import com.bridedex.core.BrideDexLanguage
import java.lang.reflect.ParameterizedType

/**
 * Subclasses must extend this directly with a concrete ViewModel class as the type argument,
 * because initVM reads the first type argument of the direct generic superclass.
 */
abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity(), View.OnClickListener,
        PermissionsManager.RequestPermissionCallBack {

    /**
     * Assigned in initVM during onCreate; reading it earlier throws because it is lateinit.
     */
    lateinit var vm: VM
    /**
     * Assigned in onCreate, but the titleBar getter also builds it if it is read first.
     */
    lateinit var mTitleBar: BaseActivityTitleHandle

    @JvmField
    var layoutBase: ConstraintLayout? = null
    @JvmField
    var layoutStatusBar: View? = null
    @JvmField
    var layoutTitle: ConstraintLayout? = null
    @JvmField
    var layoutCenter: FrameLayout? = null

    /**
     * 状态栏高度
     */
    @JvmField
    var statusBarHeight = 44

    protected var permissionsManager: PermissionsManager? = null

    /**
     * Bound to the thread that constructs the activity; onDestroy clears every callback and
     * message posted to it, so none of them run after destruction.
     */
    @JvmField
    var mHandler = Handler()

    /**
     * 获取titlebar控制句柄
     */
    val titleBar: BaseActivityTitleHandle
        get() {
            // Builds the handle on first access if onCreate has not assigned it yet; the view
            // lookups only find views after setContentView has run.
            if (!::mTitleBar.isInitialized) {
                mTitleBar = BaseActivityTitleHandle(this,
                        findViewById(R.id.tv_left),
                        findViewById(R.id.tv_title),
                        findViewById(R.id.tv_right1),
                        findViewById(R.id.tv_right2),
                        findViewById(R.id.text_marker))
            }
            return mTitleBar
        }

    /**
     * 获取页面布局
     */
    @LayoutRes
    protected abstract fun getCenterLayoutId(): Int

    /**
     * 初始化界面
     */
    abstract fun initUi()

    /**
     * 初始化本地数据
     */
    abstract fun initData()

    /**
     * 初始化远程通知数据
     */
    abstract fun initLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        //应用语言
        BrideDexLanguage.getInstance().modifyAppLanguage(this)
        // The language change happens before super.onCreate and before any layout is inflated.
        super.onCreate(savedInstanceState)
        // The shared frame must be set before setCenterView and every findViewById below, because
        // they look up its ids.
        setContentView(R.layout.activity_base)
        ActivityManager.getManager().addActivity(this)
        //初始化权限管理
        permissionsManager = PermissionsManager(this)
        // The center layout is inflated before the status bar is sized and before initUi, so
        // subclass views already exist when the hooks run.
        setCenterView()
        setStatusBar()
        StatusNavigationBarUtils.setLightStatusBar(this, true)
        // vm is ready before the three init hooks are called.
        initVM()
        // Reassigned unconditionally, replacing any handle the getter may already have built.
        mTitleBar = BaseActivityTitleHandle(this,
                findViewById(R.id.tv_left),
                findViewById(R.id.tv_title),
                findViewById(R.id.tv_right1),
                findViewById(R.id.tv_right2),
                findViewById(R.id.text_marker))
        layoutBase = findViewById(R.id.layout_base)
        layoutStatusBar = findViewById(R.id.view_top)
        layoutCenter = findViewById(R.id.layout_center)
        layoutTitle = findViewById(R.id.title_bar)
        // The hooks run in this fixed order, after all frame views have been resolved.
        initUi()
        initData()
        initLiveData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These two were observed with observeForever, which has no lifecycle owner, so they must
        // be removed here or the ViewModel keeps a reference to this activity; loadingShow needs
        // no removal because it was observed with this activity as its owner.
        vm.toastShow.removeObserver(toastObserve)
        vm.toastShowRes.removeObserver(toastObserveRes)
        mHandler.removeCallbacksAndMessages(null)
        ActivityManager.getManager().removeActivity(this)
    }

    /**
     * 初始化ViewModel
     */
    private fun initVM() {
        // Example: for LoginActivity : BaseActivity<LoginViewModel>, genericSuperclass is
        // BaseActivity<LoginViewModel> and argument 0 is LoginViewModel.
        val type = javaClass.genericSuperclass as ParameterizedType
        val vmType = type.actualTypeArguments[0]
        // ViewModelProviders.of(this) scopes the instance to this activity, so the same instance
        // is returned across configuration changes.
        @Suppress("UNCHECKED_CAST")
        vm = ViewModelProviders.of(this).get(vmType as Class<VM>)
        vm.loadingShow.observe(this) {
            // A null value counts as false and dismisses the dialog.
            if (it != null && it) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
        vm.toastShow.observeForever(toastObserve)
        vm.toastShowRes.observeForever(toastObserveRes)
    }

    /**
     * 隐藏状态栏
     */
    protected fun hintViewTop() {
        // Shrinks the spacer to 1 pixel instead of removing it, paints it black, hides the title
        // bar and passes false to the light-status-bar setting.
        var layoutParams = layoutStatusBar?.layoutParams
        layoutParams?.height = 1
        layoutStatusBar?.layoutParams = layoutParams
        setStatusBarBg(R.color.black)
        setTitleBarVisibility(View.GONE)
        StatusNavigationBarUtils.setLightStatusBar(this, false)
    }

    /**
     * 显示状态栏
     */
    protected fun showViewTop() {
        // The 1-pixel height is temporary: setStatusBar below replaces it with the measured
        // status-bar height and clears the background.
        var layoutParams = layoutStatusBar?.layoutParams
        layoutParams?.height = 1
        layoutStatusBar?.layoutParams = layoutParams
        setStatusBar()
        setTitleBarVisibility(View.VISIBLE)
        StatusNavigationBarUtils.setLightStatusBar(this, true)
    }

    /**
     * 全屏模式
     */
    protected fun fullScreenMode() {
        // The full-screen flag plus the short-edges cutout mode lets the window extend into the
        // cutout area.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        displayCutoutMode()
    }

    /**
     * 刘海屏幕适配
     */
    private fun displayCutoutMode() {
        // layoutInDisplayCutoutMode exists only from API 28; on older versions the window
        // attributes are left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val lp: WindowManager.LayoutParams = this.window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = lp
        }
    }

    private fun setCenterView() {
        // A non-positive id skips inflation and only shows a toast, which leaves the center
        // container empty.
        if (getCenterLayoutId() > 0) {
            // The layout is inflated with a null parent, so layout params on the subclass layout's
            // root are dropped and replaced by match_parent on both axes.
            val view = layoutInflater.inflate(getCenterLayoutId(), null)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(R.id.layout_center).addView(view, params)
        } else {
            playToast("getLayoutId返回的布局不存在")
        }
    }

    /**
     * An empty default; subclasses override it to handle views that use this activity as their
     * click listener.
     */
    override fun onClick(v: View) {

    }

    /**
     * No-op defaults for the permission callbacks; subclasses override the ones they need.
     */
    override fun onPermissionsSuccess(requestcode: Int) {
    }

    override fun onPermissionsFailure(requestcode: Int) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards every result to the permissions manager that onCreate created.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Kept as a field so that onDestroy can remove the exact instance passed to observeForever.
     */
    private val toastObserve = Observer<String> { s ->
        playToast(s)
    }

    /**
     * 通过key播放一个通用的Toast
     */
    private val toastObserveRes = Observer<Int> { integer ->
        integer?.let { playToast(getString(it)) }
    }

    /**
     * 展示返回
     */
    protected fun showBack() {
        // Uses mTitleBar directly, so it works only after onCreate has assigned it; the new
        // listener replaces any other click listener on the left view.
        mTitleBar.setLeftDrawable(R.drawable.login_back_icon_press)
        mTitleBar.tv_left?.setOnClickListener { onBackPressed() }
    }

    /**
     * 左上角点击
     */
    open fun onLeftClick(view: View) {
        // showBack's listener calls onBackPressed directly, not this method.
        onBackPressed()
    }

    fun playToast(msg: String?) {
        SingleToast.show(applicationContext, msg)
    }

    fun playToast(msgRes: Int) {
        playToast(getString(msgRes))
    }

    fun showLoading() {
        DialogUtil.showLoading(this, "", true)
    }

    fun showLoading(msg: String) {
        DialogUtil.showLoading(this, msg, true)
    }

    fun showLoadingCancelable() {
        DialogUtil.showLoading(this, "", true)
    }

    fun dismissLoading() {
        DialogUtil.dismissLoading()
    }

    fun setStatusBarBg(colorRes: Int) {
        // Looks the spacer up by id on each call; 0, as passed by setStatusBar, clears the
        // background.
        findViewById<View>(R.id.view_top).setBackgroundResource(colorRes)
    }

    fun setTitleBarBg(colorRes: Int) {
        layoutTitle?.setBackgroundResource(colorRes)
    }

    fun setTitleBarVisibility(visible: Int) {
        // Takes View.VISIBLE, INVISIBLE or GONE, and does nothing until onCreate has resolved
        // layoutTitle.
        layoutTitle?.visibility = visible
    }

    fun setSubTitle(subTitle: String) {
        // The subtitle is made visible here and is not hidden again anywhere in this class.
        findViewById<TextView>(R.id.tv_sub_title).text = subTitle
        findViewById<TextView>(R.id.tv_sub_title).visibility = View.VISIBLE
    }

    private fun setStatusBar() {
        setStatusBarBg(0)
        // The local shadows the field, and the measured value is copied into the field so the
        // default of 44 is replaced by the real height.
        val statusBarHeight: Int = BaseUtil.getStatusHeight(this)
        val layoutParams = findViewById<View>(R.id.view_top).layoutParams
        layoutParams.height = statusBarHeight
        this.statusBarHeight = statusBarHeight
        findViewById<View>(R.id.view_top).layoutParams = layoutParams
        // The translucent-status flag lets the frame draw under the status bar, which is why the
        // spacer is sized to the bar's height.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    fun setNavigationBarColor(@ColorRes colorRes: Int) {
        // navigationBarColor exists only from Lollipop; older devices keep their default, and the
        // color resource is resolved through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(this, colorRes)
        }
    }
}
