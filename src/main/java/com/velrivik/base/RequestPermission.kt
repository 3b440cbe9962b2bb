package com.velrivik.base

/**
 * A host activity that its fragments can ask for the camera permission.
 */
interface RequestPermission {
    fun onRequestCameraPermission()
}
