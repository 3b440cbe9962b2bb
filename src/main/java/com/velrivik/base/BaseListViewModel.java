package com.velrivik.base;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

/**
 * View model of a list screen: loadListData fetches a page (from 1) into listData; total is the
 * number of rows the source has, pageSize the rows asked for per page.
 */
public class BaseListViewModel<T> extends BaseViewModel {

    public MutableLiveData<List<T>> listData = new MutableLiveData<>();

    public int total;

    public int pageSize = 20;

    public MutableLiveData<List<T>> getListData() {
        return listData;
    }

    public void loadListData(int pageIndex) {
    }
}
