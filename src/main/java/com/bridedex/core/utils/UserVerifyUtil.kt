/*
 * Validates user-entered account fields with regular expressions and masks an account for display.
 * Every check except isUserName returns false for null input instead of matching. accountMask
 * relies on isEmail and isMobileNumber to choose which masking to apply.
 */
package com.bridedex.core.utils

import java.util.regex.Pattern

object UserVerifyUtil {

    /**
     * 用户名校验（数字、大小写字母、中文）
     */
    fun isUserName(userName: String): Boolean {
        val patternName = Regex("^[a-zA-Z0-9\\u4e00-\\u9fa5]+\$")
        return patternName.matches(userName)
    }

    /**
     * 手机号码校验
     */
    fun isMobileNumber(mobiles: String?): Boolean {
        // Eleven digits starting with 1: 13812345678 passes, while 2381234567 fails.
        val p = Pattern
            .compile("^1\\d{10}\$")
        val m = p.matcher(mobiles ?: return false)
        return m.matches()
    }

    /**
     * 座机号码校验
     */
    fun checkTelephone(telephone: String?): Boolean {
        val phone =
            "^(0\\d{2}-\\d{8}(-\\d{1,4})?)|(0\\d{3}-\\d{7,8}(-\\d{1,4})?)$"
        val pattern = Pattern.compile(phone)
        val matcher = pattern.matcher(telephone ?: return false)
        return matcher.matches()
    }

    /**
     * 邮箱校验
     */
    fun isEmail(emails: String?): Boolean {
        val patternEmail =
            Pattern.compile("^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
        val m = patternEmail.matcher(emails ?: return false)
        return m.matches()
    }

    /**
     * 密码校验：6-20位，须含字母和数字
     */
    fun isPassword(password: String?): Boolean {
        // The lookaheads demand at least one letter and one digit anywhere, and the class allows
        // printable ASCII without spaces. So abc123 passes, while abcdef and abc 123 fail.
        return Regex("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,20}\$").matches(password ?: return false)
    }

    /**
     * 掩码账号
     */
    fun accountMask(account: String): String {
        var result = account
        if (isEmail(account)) {
            val index: Int = account.indexOf("@")
            val oldName: String = account.substring(1, index)
            result = account.replaceRange(1, 1 + oldName.length, "*****")
        } else if (isMobileNumber(account)) {
            // The whole 11-digit number matches once, so 13812345678 becomes 138****5678.
            result = account.replace("(\\d{3})(\\d{4})(\\d{4})".toRegex(), "\$1****\$3")
        }
        return result
    }
}
