/*
 * Reuses RGBICDeviceDetailsVM unchanged under its own type and declares no members.
 */
package com.velrivik.devicelib.vm

class ICMusicVM : RGBICDeviceDetailsVM()
