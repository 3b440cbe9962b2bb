/*
 * Names the three stages: develop, test and release.
 */
package com.bridedex.core.constant

/**
 * 环境
 */
enum class Environment {
    DEVELOP,
    TEST,
    RELEASE
}
