/*
 * Gives each verification code purpose an integer type, and the values 4 to 6 are skipped.
 */
package com.bridedex.core.constant

/**
 * 验证码类型
 */
enum class VerificationCodeType(val type: Int) {
    REGISTER(0),
    CHANGE_PASSWORD(1),
    FORGET_PASSWORD(2),
    MODIFY_ACCOUNT(3),
    QUICK_LOGON(7),
    LOGIN(8)
}
