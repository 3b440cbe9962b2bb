/*
 * Holds single-point settings; both colors default to hex "FF0000".
 */
package com.velrivik.devicelib.bean

class SinglePointData {
    var colorNumber = 0
    var speed = 50
    var style = 1
    var relativeBrightness = 100
    var backgroundColor = "FF0000"
    var foregroundColor = "FF0000"
}
