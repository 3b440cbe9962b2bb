/*
 * Mutable room name and selected flag, defaulting to empty and false.
 */
package com.velrivik.lidot.user.entity

class LocalRoomEntity(
    var roomName: String = "",
    var selector: Boolean = false,
)
