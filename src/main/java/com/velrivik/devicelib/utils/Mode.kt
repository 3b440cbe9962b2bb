/*
 * Maps raw work-mode numbers to eight mode categories. getModeType tries each is* check in a fixed
 * order and returns the first matching constant, or -1 when none match. The constants are vars in
 * the companion object, so any caller can reassign them, and getModeType returns whatever values
 * they hold at call time.
 */
package com.velrivik.devicelib.utils

/**
 * @ClassName : Mode
 * @Description : 模式
 */
class Mode {
    companion object {
        /**
         * 响应音乐
         */
        var RHYTHM = 1

        /**
         * 向外扩散
         */
        var FOUNTAIN = 2

        /**
         * 钢琴
         */
        var PIANO = 3

        /**
         * 能量模式
         */
        var ENERGY = 4

        var SKITTLE = 5

        var RHYTHM_NO_STATE = 6

        /**
         * 分裂
         */
        var SEPARATION = 7

        /**
         * 涟漪
         */
        var RIPPLING = 8

        /**
         * Example: workMode 9 fails isRhythm, isFountain, isPiano, isEnergy and isSkittle, then
         * matches isRhythmNoState, giving RHYTHM_NO_STATE (6). Raw 0 or 6 matches no check and
         * gives -1.
         */
        fun getModeType(workMode: Int): Int {
            if (isRhythm(workMode)) {
                return RHYTHM
            } else if (isFountain(workMode)) {
                return FOUNTAIN
            } else if (isPiano(workMode)) {
                return PIANO
            } else if (isEnergy(workMode)) {
                return ENERGY
            } else if (isSkittle(workMode)) {
                return SKITTLE
            } else if (isRhythmNoState(workMode)) {
                return RHYTHM_NO_STATE
            } else if (isSeparationState(workMode)) {
                return SEPARATION
            } else if (isRippling(workMode)) {
                return RIPPLING
            }
            return -1
        }

        /**
         * Raw mode numbers differ from the category values: raw 5 gives ENERGY (4) and raw 3 gives
         * FOUNTAIN (2).
         */
        fun isEnergy(currentMode: Int): Boolean {
            return currentMode == 5
        }

        fun isFountain(currentMode: Int): Boolean {
            return currentMode == 3
        }

        fun isPiano(currentMode: Int): Boolean {
            return currentMode == 4
        }

        fun isRhythm(currentMode: Int): Boolean {
            return currentMode == 1 || currentMode == 2
        }

        fun isRhythmNoState(currentMode: Int): Boolean {
            return currentMode == 7 || currentMode == 8 || currentMode == 9 || currentMode == 10
        }

        fun isRippling(currentMode: Int): Boolean {
            return currentMode == 17
        }

        fun isSeparationState(currentMode: Int): Boolean {
            return currentMode == 16
        }

        fun isSkittle(currentMode: Int): Boolean {
            return currentMode == 11 || currentMode == 12 || currentMode == 13 || currentMode == 14 || currentMode == 15
        }
    }
}
