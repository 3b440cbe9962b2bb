/*
 * Binds a SceneBean LiveData to HttpUICallback, so getScene can pass sceneBeanLV into the
 * scene-list request.
 */
package com.velrivik.devicelib.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.HttpUICallback
import com.velrivik.tsmartlightlib.entity.SceneBean

class SceneBeanCallback(data: MutableLiveData<SceneBean>) :
    HttpUICallback<SceneBean>(data)
