/*
 * Exposes family, room, weather, location and address data to the UI through LiveData fields that
 * are created once in the constructor and handed out by getters. Most requests go through the
 * BrideDexHome singleton with an HttpUICallback that is given the LiveData to fill. The room list
 * and address requests post their results from their own callbacks instead. The current family is
 * held by BrideDexHome, not here, so the family chosen through setCurrentFamily is the one whose
 * id and coordinates getRoomList and getFamilyAddress later read.
 */
package com.velrivik.devicelist.vm;

import android.location.Address;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;
import com.velrivik.base.AMapHttpCallback;
import com.velrivik.base.AMapManager;
import com.velrivik.base.BaseViewModel;
import com.velrivik.base.HttpUICallback;
import com.bridedex.core.BrideDexLanguage;
import com.bridedex.core.callback.HttpFormatCallback;
import com.bridedex.core.https.action.IHttpAction;
import com.bridedex.home.BrideDexHome;
import com.bridedex.home.entity.TSFamily;
import com.bridedex.home.entity.TSFamilyLocation;
import com.bridedex.home.entity.TSFamilyRoom;
import com.bridedex.home.entity.TSWeather;

import java.util.List;

public class DeviceListVM extends BaseViewModel {

    private MutableLiveData<List<TSFamily>> familyListLiveData;
    private MutableLiveData<JsonObject> familyInviteAcceptLiveData;
    private MutableLiveData<TSFamilyLocation> familyLocationLiveData;
    private MutableLiveData<TSWeather> familyWeatherLiveData;
    private MutableLiveData<Address> getFamilyAddressLiveData;
    private MutableLiveData<List<TSFamilyRoom>> roomListLV;

    public DeviceListVM() {
        familyListLiveData = new MutableLiveData<>();
        familyInviteAcceptLiveData = new MutableLiveData<>();
        familyLocationLiveData = new MutableLiveData<>();
        familyWeatherLiveData = new MutableLiveData<>();
        getFamilyAddressLiveData = new MutableLiveData<>();
        roomListLV = new MutableLiveData<List<TSFamilyRoom>>();
    }

    public MutableLiveData<List<TSFamily>> getFamilyListLiveData() {
        return familyListLiveData;
    }

    public MutableLiveData<JsonObject> getFamilyInviteAcceptLiveData() {
        return familyInviteAcceptLiveData;
    }

    public MutableLiveData<TSFamilyLocation> getFamilyLocationLiveData() {
        return familyLocationLiveData;
    }

    public MutableLiveData<TSWeather> getFamilyWeatherLiveData() {
        return familyWeatherLiveData;
    }

    public MutableLiveData<Address> getGetFamilyAddressLiveData() {
        return getFamilyAddressLiveData;
    }

    public MutableLiveData<List<TSFamilyRoom>> getRoomListLiveData() {
        return roomListLV;
    }

    /**
     * Switches the family held by BrideDexHome; getCurrentFamily, getFamilyAddress and getRoomList
     * all read that shared selection afterwards.
     */
    public void setCurrentFamily(String familyId) {
        BrideDexHome.Companion.getInstance().jumpFamily(familyId);
    }

    public TSFamily getCurrentFamily() {
        return BrideDexHome.Companion.getInstance().currFamily();
    }

    public void getFamilyList() {
        // The HttpUICallback is built around familyListLiveData, and the override only defers to
        // super, so delivering the list is left to the base callback.
        BrideDexHome.Companion.getInstance().familyList(new HttpUICallback<List<TSFamily>>(familyListLiveData) {
            @Override
            public void onSuccess(IHttpAction action, List<TSFamily> result) {
                super.onSuccess(action, result);
            }
        });
    }

    public void familyInviteAccept(String code, int isAccept) {
        // Turns on the loading indicator before the invite code and the isAccept flag are sent;
        // the response goes to familyInviteAcceptLiveData through the HttpUICallback.
        showLoading(true);
        BrideDexHome.Companion.getInstance().familyInviteAccept(code, isAccept, new HttpUICallback<JsonObject>(familyInviteAcceptLiveData) {
        });
    }

    public void getFamilyAddress() {
        // Longitude is passed before latitude. A family whose location is not set has nothing to look
        // up. onFailure does nothing, so the LiveData keeps its previous address.
        if (TextUtils.isEmpty(getCurrentFamily().getLongitude()) || TextUtils.isEmpty(getCurrentFamily().getLatitude())) {
            return;
        }
        // Both coordinates are stored as strings and parsed here, so a non-numeric value makes
        // Double.parseDouble throw before any lookup starts. The current app language is passed
        // along with them.
        AMapManager.getInstance().getAddress(BrideDexLanguage.Companion.getInstance().getAppLanguage(), Double.parseDouble(getCurrentFamily().getLongitude()), Double.parseDouble(getCurrentFamily().getLatitude()), new AMapHttpCallback<Address>() {
            @Override
            public void onSuccess(Address address) {
                // postValue is used because this callback may run off the main thread; observers
                // still receive the address on the main thread.
                getFamilyAddressLiveData.postValue(address);
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public void getFamilyWeather(String familyId) {
        BrideDexHome.Companion.getInstance().getFamilyWeather(familyId, new HttpUICallback<TSWeather>(familyWeatherLiveData) {
        });
    }

    public void getFamilyLocation(String familyId) {
        BrideDexHome.Companion.getInstance().getFamilyLocation(familyId, new HttpUICallback<TSFamilyLocation>(familyLocationLiveData) {
        });
    }

    /**
     * Passing null as the token removes every pending callback and message on the base handler,
     * not just those of one kind.
     */
    public void release() {
        getMHandler().removeCallbacksAndMessages(null);
    }

    public void getRoomList() {
        // A plain HttpFormatCallback is used here, so the list is posted by hand. onFail is empty,
        // which leaves the previous room list in place when the request fails.
        BrideDexHome.Companion.getInstance().familyRoomList(getCurrentFamily().getId(), new HttpFormatCallback<List<TSFamilyRoom>>() {
            @Override
            public void onSuccess(IHttpAction action, List<TSFamilyRoom> list) {
                getRoomListLiveData().postValue(list);
            }

            @Override
            public void onFail(IHttpAction action, String msg, int code) {
            }
        });
    }

}
