/*
 * Declares a callback that receives a TSUser through responseUser.
 */
package com.bridedex.user.observer

import com.bridedex.core.entity.TSUser

interface TSUserObserver {
    fun responseUser(user: TSUser)
}
