/*
 * Shows the device home screen for the current family: a title bar with a family picker, a weather
 * card, and a tab pager holding fixed device views plus one tab per room. Data comes from
 * DeviceListVM, and the LiveData observers chain the updates: the family list drives
 * updateFamilyUI, which requests rooms and weather, then the room observer rebuilds the tabs and
 * the weather observer triggers the address lookup. EventBus events from other screens reload
 * families, rooms or location, or lock the UI during delete mode. A broadcast receiver toggles the
 * no-Bluetooth and no-network banners, and onDestroyView undoes the registrations made in
 * initData.
 */
package com.velrivik.devicelist.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velrivik.base.BaseFragment;
import com.velrivik.base.RequestPermission;
import com.velrivik.base.bean.FamilyEvent;
import com.velrivik.base.bean.FamilyRoomEvent;
import com.velrivik.base.bean.XgEvent;
import com.velrivik.base.constant.Constant;
import com.velrivik.base.utils.DialogUtil;
import com.velrivik.base.utils.RouterRuler;
import com.velrivik.base.utils.SPHelper;
import com.velrivik.base.utils.TextViewUtils;
import com.velrivik.base.utils.TranslateUtils;
import com.velrivik.base.view.CommonPopupWindow;
import com.velrivik.base.view.DialogCommonEntity;
import com.velrivik.base.view.MaxHeightRecyclerView;
import com.velrivik.base.view.NoScrollViewPager;
import com.velrivik.devicelist.adapter.FamilyListAdapter;
import com.velrivik.devicelist.adapter.TabFragmentAdapter;
import com.velrivik.devicelist.ui.device.FragmentFamilyDeviceList;
import com.velrivik.devicelist.ui.group.FragmentSameTypeGroup;
import com.velrivik.devicelist.vm.DeviceListVM;
import com.velrivik.bridedex.devicelist.R;
import com.bridedex.home.entity.TSFamily;
import com.bridedex.home.entity.TSFamilyRoom;
import com.bridedex.home.entity.TSWeather;
import com.bridedex.home.entity.TSWeatherResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragmentDevice extends BaseFragment<DeviceListVM> {
    private ConstraintLayout mTitleBar;
    private TextView mTextTitle;
    private ImageView mImageAdd, mImageScan;
    private ConstraintLayout mLayoutWeather;
    private TextView mTextSettingLocationTip;
    private TextView mTextSettingLocation;
    private ConstraintLayout mClFamilyWeather;
    private ImageView mTvWeatherIcon;
    private TextView mTvWeatherValue;
    private TextView mTvLocation;
    private TextView mTvTempValue;
    private TextView mTvHumidityValue;
    private TextView mTvWeatherDisabled;
    private TabLayout mTabLayout;
    private NoScrollViewPager mViewPager;
    private SmartRefreshLayout mRefreshView;
    private AppBarLayout mAppBarLayout;
    private ImageView mIvDeviceMore;
    private CommonPopupWindow mPopupMore;
    private CommonPopupWindow mPopupFamilyList;
    private MaxHeightRecyclerView mRvFamilyList;
    private FamilyListAdapter mFamilyListAdapter;
    /**
     * Kept final and refilled in place, because this same instance is handed to FamilyListAdapter
     * and the item click handler indexes into it.
     */
    private final List<TSFamily> mFamilyList = new ArrayList<>();
    private TextView mTextFamilyManagement;
    private TextView textSquare;
    private TextView textRoomSetting;

    /**
     * Holds the page fragments in tab order; the first three are fixed and room pages follow, kept
     * in step with the title list by the room observer.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private Fragment mFragmentAll;
    private Fragment mFragmentGroup;
    private final List<String> title = new ArrayList<>();
    private String[] strTitle;
    /**
     * Selected tab position, updated on page change, reapplied after the room tabs are rebuilt,
     * and reset to 0 whenever the family changes.
     */
    private int currIndex = 0;

    private TSWeather mWeatherEntity;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initUi() {
        // Views are looked up from rootView, so this needs the layout from getLayoutId to be
        // inflated first.
        mTitleBar = (ConstraintLayout) rootView.findViewById(R.id.title_bar);
        mTextTitle = (TextView) rootView.findViewById(R.id.text_title);
        mImageAdd = (ImageView) rootView.findViewById(R.id.image_add);
        mImageScan = (ImageView) rootView.findViewById(R.id.image_scan);
        // Both the top position and the top margin are set to the status bar height so the title
        // bar sits below the system status bar.
        mTitleBar.setTop(statusBarHeight);
        ((ConstraintLayout.LayoutParams) mTitleBar.getLayoutParams()).topMargin = statusBarHeight;

        // The "more" popup holds the layout toggle and the room settings entry; its child views
        // are captured here so initListener can attach clicks to them.
        mPopupMore = new CommonPopupWindow.Builder(getContext())
                .view(R.layout.device_list_popup_more)
                .widthAndHeight(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .isTransparency(true)
                .build();
        textSquare = mPopupMore.getChildView(R.id.text_square);
        textRoomSetting = mPopupMore.getChildView(R.id.text_room_setting);

        mPopupFamilyList = new CommonPopupWindow.Builder(getContext())
                .view(R.layout.device_list_popup_family_list)
                .build();
        mTextFamilyManagement = mPopupFamilyList.getChildView(R.id.text_family_management);
        mRvFamilyList = mPopupFamilyList.getChildView(R.id.rv_device_list);
        mRvFamilyList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mFamilyListAdapter = new FamilyListAdapter(getContext(), mFamilyList);
        mRvFamilyList.setAdapter(mFamilyListAdapter);
        // A tap on a family always closes the popup; the position is checked against mFamilyList
        // so a stale index from the adapter does nothing.
        mFamilyListAdapter.setOnRvItemClickListener((itemView, position) -> {
            mPopupFamilyList.dismiss();
            if (position > -1 && position < mFamilyList.size()) {
                // Entries with flag 2 open the invitation dialog instead of switching; any other
                // flag makes that family current, and currIndex returns to 0 because the room tabs
                // of the new family differ.
                if (mFamilyList.get(position).getFlag() != 2) {
                    currIndex = 0;
                    vm.setCurrentFamily(mFamilyList.get(position).getId());
                    updateFamilyUI();
                } else {
                    waitJoin(mFamilyList.get(position));
                }
            }
        });

        mLayoutWeather = (ConstraintLayout) rootView.findViewById(R.id.layout_weather);
        mTextSettingLocationTip = (TextView) rootView.findViewById(R.id.text_setting_location_tip);
        mTextSettingLocation = (TextView) rootView.findViewById(R.id.text_setting_location);
        mTvWeatherDisabled = (TextView) rootView.findViewById(R.id.tv_weather_disabled);
        mClFamilyWeather = (ConstraintLayout) rootView.findViewById(R.id.cl_family_weather);
        mTvWeatherIcon = (ImageView) rootView.findViewById(R.id.image_weather_icon);
        mTvWeatherValue = (TextView) rootView.findViewById(R.id.tv_weather_value);
        mTvLocation = (TextView) rootView.findViewById(R.id.tv_location);
        mTvTempValue = (TextView) rootView.findViewById(R.id.tv_temp_value);
        mTvHumidityValue = (TextView) rootView.findViewById(R.id.tv_humidity_value);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout_device_list);
        mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.view_pager_device);
        mRefreshView = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_fragment_container);
        mAppBarLayout = rootView.findViewById(R.id.appBarLayout);
        mIvDeviceMore = rootView.findViewById(R.id.iv_device_more);

        // The first and third pages use the same fragment type with a null room, differing only in
        // the boolean argument.
        mFragmentAll = FragmentFamilyDeviceList.newInstance(null, false);
        mFragments.add(mFragmentAll);
        mFragmentGroup = new FragmentSameTypeGroup();
        mFragments.add(mFragmentGroup);
        mFragments.add(FragmentFamilyDeviceList.newInstance(null, true));
        // Titles for the fixed pages come from the home_tab string array; strTitle is kept so the
        // room observer can restore these titles before appending room names.
        strTitle = getContext().getResources().getStringArray(R.array.home_tab);
        Collections.addAll(title, strTitle);

        mViewPager.setAdapter(new TabFragmentAdapter(mFragments, title, getChildFragmentManager()));
        // A limit of size minus one keeps every page alive offscreen, so switching tabs does not
        // recreate fragments.
        mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(currIndex, true);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Pull-to-refresh only requests the family list again; the family-list observer ends the
        // refresh, and load-more is turned off since the list is not paged.
        mRefreshView.setOnRefreshListener(refreshLayout -> vm.getFamilyList());
        mRefreshView.setEnableLoadMore(false);
    }

    private void banAppBarScroll(boolean isBan) {
        View appBarChild = mAppBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) appBarChild.getLayoutParams();
        if (isBan) {
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
            appBarChild.setLayoutParams(lp);
        } else {
            lp.setScrollFlags(0);
        }
    }

    /**
     * Builds a two-button dialog for a pending family invitation; the inviter and family name fill
     * the message, and a user type of 1 selects a different message string.
     */
    private void waitJoin(TSFamily entity) {
        DialogCommonEntity commonEntity = new DialogCommonEntity();
        commonEntity.title = getString(R.string.user_invite_to_family);
        commonEntity.titleSize = 18;
        commonEntity.titleColor = ContextCompat.getColor(getContext(), R.color.color_text_normal);
        if (entity.getUserType() == 1) {
            commonEntity.msg = String.format(getString(R.string.user_invite_to_family_hint), entity.getSender(), entity.getFamilyName());
        } else {
            commonEntity.msg = String.format(getString(R.string.user_invite_to_family_hint2), entity.getSender(), entity.getFamilyName());
        }
        commonEntity.msgColor = ContextCompat.getColor(getContext(), R.color.color_text_hint);
        commonEntity.msgGravity = Gravity.CENTER;
        commonEntity.msgSize = 14;
        commonEntity.leftBtnText = getString(R.string.user_refused_join);
        commonEntity.leftTextColorRes = R.color.color_text_hint;
        commonEntity.leftClick = view -> {
            // Refusing sends status 2 and accepting sends status 1 for the invite id; the
            // invite-result observer then reloads the family list.
            vm.familyInviteAccept(entity.getInviteId(), 2);
            DialogUtil.dismissDialog();
        };
        commonEntity.rightBtnText = getString(R.string.user_accept_invite);
        commonEntity.rightTextColorRes = R.color.theme_color;
        commonEntity.rightClick = view -> {
            vm.familyInviteAccept(entity.getInviteId(), 1);
            DialogUtil.dismissDialog();
        };
        DialogUtil.showCommonTipDialog(getContext(), commonEntity);
    }

    @Override
    protected void initData() {
        // Guarded so that running initData again does not register this fragment with EventBus
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so onDestroyView must unregister it from the same activity.
        requireActivity().registerReceiver(netAndBleReceiver, filter);

        BluetoothManager bluetoothManager = (BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // The receiver reports only later state changes, so the no-Bluetooth banner is set here
        // from the adapter's current state.
        if (!bluetoothManager.getAdapter().isEnabled()) {
            rootView.findViewById(R.id.fl_no_ble).setVisibility(View.VISIBLE);
        }

        vm.getFamilyList();
    }

    @Override
    protected void initListener() {
        mTextSettingLocation.setOnClickListener(this);
        mTvLocation.setOnClickListener(this);
        mTextFamilyManagement.setOnClickListener(this);
        mTextTitle.setOnClickListener(this);
        mImageAdd.setOnClickListener(this);
        mImageScan.setOnClickListener(this);
        mIvDeviceMore.setOnClickListener(this);
        textSquare.setOnClickListener(this);
        textRoomSetting.setOnClickListener(this);
    }

    @Override
    protected void initLiveData() {
        // A null list leaves the current families in place, but finishRefresh still runs so the
        // pull-to-refresh spinner always stops.
        vm.getFamilyListLiveData().observe(this, familyList -> {
            if (familyList != null) {
                mFamilyList.clear();
                mFamilyList.addAll(familyList);
                updateFamilyUI();
            }
            mRefreshView.finishRefresh();
        });

        vm.getFamilyInviteAcceptLiveData().observe(this, result -> {
            if (result != null) {
                vm.getFamilyList();
            }
        });

        vm.getFamilyLocationLiveData().observe(this, locationEntity -> updateFamilyUI());

        // New weather data is shown and triggers the address lookup that fills the location label.
        vm.getFamilyWeatherLiveData().observe(this, weatherEntity -> {
            updateWeather(weatherEntity);
            vm.getFamilyAddress();
        });

        // Picks the most specific non-empty address part: sub-locality, then locality, then admin
        // area, then country; for example, an empty sub-locality with locality set shows the
        // locality. If all four are empty the label keeps its previous text.
        vm.getGetFamilyAddressLiveData().observe(this, addressEntity -> {
            if (!TextUtils.isEmpty(addressEntity.getSubLocality())) {
                mTvLocation.setText(addressEntity.getSubLocality());
            } else if (!TextUtils.isEmpty(addressEntity.getLocality())) {
                mTvLocation.setText(addressEntity.getLocality());
            } else if (!TextUtils.isEmpty(addressEntity.getAdminArea())) {
                mTvLocation.setText(addressEntity.getAdminArea());
            } else if (!TextUtils.isEmpty(addressEntity.getCountryName())) {
                mTvLocation.setText(addressEntity.getCountryName());
            }
        });

        // Rebuilds both lists from scratch on each room update: the three fixed pages and titles
        // first, then one list fragment and one title per room, so a family with two rooms gives
        // five tabs.
        vm.getRoomListLiveData().observe(this, familyRoomList -> {
            mFragments.clear();
            mFragments.add(mFragmentAll);
            mFragments.add(mFragmentGroup);
            mFragments.add(FragmentFamilyDeviceList.newInstance(null, true));
            title.clear();
            Collections.addAll(title, strTitle);
            for (TSFamilyRoom room : familyRoomList) {
                title.add(room.getRoomName());
                mFragments.add(FragmentFamilyDeviceList.newInstance(room, false));
            }
            // Notifying the adapter makes the TabLayout, linked through setupWithViewPager,
            // recreate its tabs, which is why the custom tab views are applied again after this
            // call.
            mViewPager.getAdapter().notifyDataSetChanged();
            mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
            for (int i = 0; i < title.size(); i++) {
                TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
                // A missing tab returns from the whole observer, so later tabs keep the default
                // view and setCurrentItem below is not reached.
                if (tabAt == null) return;
                tabAt.setCustomView(R.layout.device_tab_item);
                TextView title = tabAt.getCustomView().findViewById(R.id.tv_tab_room_name);
                title.setText(this.title.get(i));
            }
            // Restores the tab that was selected before the rebuild; after a family switch
            // currIndex is 0, so the first tab opens.
            mViewPager.setCurrentItem(currIndex);
        });
    }

    /**
     * The weather card is always made visible; either the forecast or the "weather disabled" text
     * is shown, and the location prompt views are hidden in both cases.
     */
    private void updateWeather(TSWeather weatherEntity) {
        this.mWeatherEntity = weatherEntity;
        mLayoutWeather.setVisibility(View.VISIBLE);
        // Only the first result is shown; a null entity or an empty result list takes the disabled
        // branch.
        if (weatherEntity != null && weatherEntity.getResults().size() > 0) {
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.GONE);
            mClFamilyWeather.setVisibility(View.VISIBLE);
            TSWeatherResult result = weatherEntity.getResults().get(0);
            // The icon is looked up by name, such as "weather_4" for code 4; getIdentifier returns
            // 0 when no such drawable exists.
            int weatherIcon = getResources().getIdentifier("weather_" + result.getNow().getCode(), "drawable",
                    requireContext().getPackageName());
            mTvWeatherIcon.setImageResource(weatherIcon);
            mTvWeatherValue.setText(result.getNow().getText());
            // The temperature string must be an integer, otherwise parseInt throws
            // NumberFormatException.
            int temp = Integer.parseInt(result.getNow().getTemperature());
            if (SPHelper.getBoolean("com.velrivik.bridedex.app.SP_KEY_FOR_TEMPERATURE_TEMP_F", false)) {
                // Fahrenheit is temp * 1.8 + 32 cut toward zero: 20 gives 68, 21 gives 69.8 shown
                // as 69, and -18 gives -0.4 shown as 0.
                mTvTempValue.setText((int) (temp * 1.8f + 32) + "℉");
            } else {
                mTvTempValue.setText(temp + "℃");
            }
            mTvHumidityValue.setText(result.getNow().getHumidity() + "%");
        } else {
            mTextSettingLocationTip.setVisibility(View.GONE);
            mTextSettingLocation.setVisibility(View.GONE);
            mTvWeatherDisabled.setVisibility(View.VISIBLE);
            mClFamilyWeather.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until the view model has a current family, so the title, add button and tabs
     * keep their old state until one is set.
     */
    private void updateFamilyUI() {
        if (vm.getCurrentFamily() != null) {

            // Each family update reloads the rooms, and the room observer then rebuilds the tabs,
            // and reloads the family's weather.
            vm.getRoomList();
            vm.getFamilyWeather(vm.getCurrentFamily().getId());

            mTextTitle.setText(TranslateUtils.parseString(getContext(), vm.getCurrentFamily().getFamilyName()));
            mTextTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_text_normal));
            mTextTitle.setTypeface(null, Typeface.BOLD);
            mTextTitle.invalidate();
            // The title opens the family picker only when families are loaded; with an empty list
            // it is disabled and the arrow is removed.
            if (mFamilyList.size() > 0) {
                mTextTitle.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, R.drawable.home_arrow_icon_down, 0);
            } else {
                mTextTitle.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTextTitle, 0, 0, 0, 0);
            }
            mFamilyListAdapter.setCurrentFamilyId(vm.getCurrentFamily().getId());

            // User types 0 and 3 get the add-device button and a tappable location label; every
            // other type gets neither.
            if (vm.getCurrentFamily() != null && (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3)) {
                mImageAdd.setVisibility(View.VISIBLE);

                mTvLocation.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
            } else {
                mImageAdd.setVisibility(View.GONE);

                mTvLocation.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
            }
            // Posted sticky so subscribers that register later still receive the latest family
            // change; onDestroyView removes it.
            EventBus.getDefault().postSticky(new FamilyEvent());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == mTextTitle.getId()) {
            if (!mPopupFamilyList.isShowing()) {
                // Posted so the popup opens after layout, when the title bar's measured height is
                // known; the negative offset of that height moves the popup up over the title bar.
                mTitleBar.post(() -> mPopupFamilyList.showAsDropDown(mTitleBar, 0, -mTitleBar.getMeasuredHeight(), Gravity.TOP));
            } else {
                mPopupFamilyList.dismiss();
            }
        } else if (view.getId() == mTextFamilyManagement.getId()) {
            mPopupFamilyList.dismiss();
            RouterRuler.getInstance().startFamilyManagementActivity(getContext());
        } else if (view.getId() == mTextSettingLocation.getId() || view.getId() == mTvLocation.getId()) {
            // Location settings open only when a family is current, since the target screen is
            // given that family.
            if (vm.getCurrentFamily() != null) {
                RouterRuler.getInstance().startFamilyLocationActivity(getContext(), vm.getCurrentFamily());
            }

        } else if (view.getId() == mImageAdd.getId()) {
            RouterRuler.getInstance().startAddDeviceActivity(getContext(), false);
        } else if (view.getId() == mImageScan.getId()) {
            // Scanning is delegated to the host activity, and only when it implements
            // RequestPermission to handle the camera permission request.
            if (getActivity() instanceof RequestPermission) {
                ((RequestPermission) getActivity()).onRequestCameraPermission();
            }
        } else if (view.getId() == mIvDeviceMore.getId()) {
            if (!mPopupMore.isShowing()) {
                // The entry shows the layout the user would switch to: the square option while the
                // list is not in grid mode, the list option while it is.
                if (!SPHelper.getGridLayout()) {
                    TextViewUtils.setTextViewDrawable(requireContext(), textSquare, R.drawable.rome_square_icon, -1, -1, -1);
                    textSquare.setText(getString(R.string.device_list_square));
                } else {
                    TextViewUtils.setTextViewDrawable(requireContext(), textSquare, R.drawable.rome_rectangle_icon, -1, -1, -1);
                    textSquare.setText(getString(R.string.device_list_list));
                }
                mIvDeviceMore.post(() -> mPopupMore.showAsDropDown(mIvDeviceMore, getResources().getDimensionPixelOffset(R.dimen.dp4), 0, Gravity.END));
            } else {
                mPopupMore.dismiss();
            }
        } else if (view.getId() == textSquare.getId()) {
            mPopupMore.dismiss();
            // Flips the stored grid preference, then posts the layout-change event so listeners
            // can reload with the new setting.
            SPHelper.setGridLayout(!SPHelper.getGridLayout());
            XgEvent event = new XgEvent();
            event.setAction("com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_LAYOUT_CHANGE");
            EventBus.getDefault().post(event);
        } else if (view.getId() == textRoomSetting.getId()) {
            mPopupMore.dismiss();
            RouterRuler.getInstance().startRoomManagementActivity(requireActivity(), vm.getCurrentFamily());
        }
    }

    /**
     * Runs on the main thread because every branch touches views or starts view-model loads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(XgEvent event) {
        if ("com.velrivik.bridedex.base.TAG_FOR_FAMILY_LIST_CHANGE".equals(event.getAction())) {
            // A family list change returns to the first tab before reloading, since the room tabs
            // may change.
            currIndex = 0;
            vm.getFamilyList();
        } else if ("com.velrivik.bridedex.base.TAG_FOR_FAMILY_LOCATION_CHANGE".equals(event.getAction())) {
            vm.getFamilyLocation(vm.getCurrentFamily().getId());
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW.equals(event.getAction())) {
            // Delete mode locks navigation: location links disabled, tabs unclickable, paging and
            // pull-to-refresh off, and the tab strip dimmed to half opacity.
            mTvLocation.setEnabled(false);
            TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
            mTextSettingLocation.setEnabled(false);
            tabEnabled(false);
            mViewPager.isScroll = false;
            mRefreshView.setEnableRefresh(false);
            mTabLayout.setAlpha(0.5f);
        } else if (Constant.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE.equals(event.getAction()) ||
                "com.velrivik.bridedex.base.TAG_FOR_DEVICE_LIST_SORT".equals(event.getAction())) {
            // Leaving delete mode or sorting restores the controls; the location label is again
            // enabled only for user types 0 and 3, as in updateFamilyUI.
            if (vm.getCurrentFamily().getUserType() == 0 || vm.getCurrentFamily().getUserType() == 3) {
                mTvLocation.setEnabled(true);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, R.drawable.home_icon_right, 0);
            } else {
                mTvLocation.setEnabled(false);
                TextViewUtils.setTextViewDrawable(getContext(), mTvLocation, 0, 0, 0, 0);
            }
            mTextSettingLocation.setEnabled(true);
            tabEnabled(true);
            mViewPager.isScroll = true;
            mRefreshView.setEnableRefresh(true);
            mTabLayout.setAlpha(1f);
        } else if ("com.velrivik.bridedex.base.TAG_FOR_ROOM_LIST_CHANGE".equals(event.getAction())) {
            vm.getRoomList();
        }
    }

    /**
     * Reaches the tab views through the TabLayout's first child, which is cast to LinearLayout;
     * each tab view's clickable flag is set to match isEnabled.
     */
    public void tabEnabled(boolean isEnabled) {
        LinearLayout tabStrip = (LinearLayout) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            if (tabView != null) {
                tabView.setClickable(isEnabled);
            }
        }
    }

    private final BroadcastReceiver netAndBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each Bluetooth state change is forwarded as an EventBus event, then the banner is
            // updated.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                XgEvent event = new XgEvent();
                event.setAction(Constant.EVENT_ACTION_FOR_BLE_CHANGE);
                EventBus.getDefault().post(event);

                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // Only fully on or fully off changes the banner; turning-on and turning-off
                // states, and the default 0 when the extra is missing, leave it as it is.
                if (blueState == BluetoothAdapter.STATE_ON) {
                    rootView.findViewById(R.id.fl_no_ble).setVisibility(View.GONE);
                } else if (blueState == BluetoothAdapter.STATE_OFF) {
                    rootView.findViewById(R.id.fl_no_ble).setVisibility(View.VISIBLE);
                }
            }
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // A missing network info extra leaves the banner unchanged; otherwise the network
                // must be both connected and available to hide it.
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                        rootView.findViewById(R.id.fl_no_network).setVisibility(View.GONE);
                    } else {
                        rootView.findViewById(R.id.fl_no_network).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the sticky family and room events so a later view does not receive data left from
        // this one.
        EventBus.getDefault().removeStickyEvent(FamilyEvent.class);
        EventBus.getDefault().removeStickyEvent(FamilyRoomEvent.class);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Pairs with the registration in initData; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        requireActivity().unregisterReceiver(netAndBleReceiver);
        vm.release();
    }
}
