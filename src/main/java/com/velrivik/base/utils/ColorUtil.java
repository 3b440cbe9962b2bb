/*
 * Works on Android ARGB colour ints through Color.colorToHSV/HSVToColor or the per-channel Color
 * accessors, with every method static. It can replace brightness or alpha, split a colour into its
 * brightness and a full-brightness version, and measure how far apart two colours lie in an HSV
 * cone. It also turns colours into hex text and back, and blends along a three-stop warm scale.
 * The only shared state is the constant cone geometry that both compareColor forms use.
 */
package com.velrivik.base.utils;

import android.graphics.Color;

public class ColorUtil {
    /**
     * Cone geometry with slant length R = 100 and a half-angle of 30°. The height is h =
     * 100·cos30° ≈ 86.6 and the base radius is r = 100·sin30° = 50.
     */
    private static final double R = 100;
    private static final double angle = 30.0;
    private static final double h = R * Math.cos(angle * Math.PI / 180);
    private static final double r = R * Math.sin(angle * Math.PI / 180);

    /**
     * 重新设置颜色的亮度
     *
     * @param color 当前的颜色值
     * @param light 1-0 1最亮，0最暗
     * @return 新的颜色值
     */
    public static int rgbAndLightToHsv(int color, float light) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only V is replaced; hue and saturation stay. The result is always opaque, because
        // HSVToColor(float[]) sets alpha to 0xFF, so any alpha in color is dropped. For example,
        // 0xFFFF0000 with light 0.5 gives about 0xFF800000.
        hsv[2] = light;
        return Color.HSVToColor(hsv);
    }

    /**
     * 替换颜色的透明度
     *
     * @param color 当前的颜色值
     * @param alpha 透明度，0-255
     */
    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits and puts alpha in the top byte. For example, 0xFF336699 with
        // alpha 128 gives 0x80336699.
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * 调整完颜色亮度后，可通过此方法，保存当前亮度与颜色,返回String，格式为：亮度_当前颜色
     *
     * @param color 当前的颜色值
     */
    public static String HsvToRGBAndLight(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float light = hsv[2];
        // The colour part of the output is the same hue and saturation at full brightness, printed
        // as a signed decimal int. For example, 0xFF800000 gives "0.5019608_-65536", and
        // rgbAndLightToHsv(-65536, 0.5019608f) rebuilds it as an opaque colour.
        hsv[2] = 1.0f;
        int rgb = Color.HSVToColor(hsv);
        return light + "_" + rgb;
    }

    /**
     * 对比两种颜色在HSV立体空间中是否在Z轴相同平面 ，H为其余点到Z轴的线，S为其余点到Z轴的最短距离与半径的比，V为点的高度
     *
     * @param color1 第一种颜色 android color int 值
     * @param color2 第二种颜色 android color int 值
     * @return HSV立体空间中是否在Z轴相同平面 ,小于5.5为相同
     */

    public static boolean compareColor(int color1, int color2) {
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv1);

        float[] hsv2 = new float[3];
        Color.colorToHSV(color2, hsv2);

        //需要进行颜色差距判断使用
        double x1 = r * hsv1[2] * hsv1[1] * Math.cos(hsv1[0] / 180 * Math.PI);
        double y1 = r * hsv1[2] * hsv1[1] * Math.sin(hsv1[0] / 180 * Math.PI);
        double z1 = h * (1 - hsv1[2]);

        double x2 = r * hsv2[2] * hsv2[1] * Math.cos(hsv2[0] / 180 * Math.PI);
        double y2 = r * hsv2[2] * hsv2[1] * Math.sin(hsv2[0] / 180 * Math.PI);
        double z2 = h * (1 - hsv2[2]);

        double result = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));

        // The test is strict. As examples, white and pure red are 50 apart, pure red and pure
        // green are 50·√3 ≈ 86.6 apart, and black and white are about 86.6 apart.
        return result < 5.5;
    }

    /**
     * 对比两种颜色在HSV立体空间中是否在Z轴相同平面 ，H为其余点到Z轴的线，S为其余点到Z轴的最短距离与半径的比，V为点的高度
     *
     * @param color1 第一种颜色 android color int 值
     * @param color2 第二种颜色 android color int 值
     * @param range  颜色之间差距的范围，小于范围则认为颜色一样
     * @return HSV立体空间中是否在Z轴相同平面 ,小于range为相同
     */

    public static boolean compareColor(int color1, int color2, float range) {
        float[] hsv1 = new float[3];
        Color.colorToHSV(color1, hsv1);

        float[] hsv2 = new float[3];
        Color.colorToHSV(color2, hsv2);

        //需要进行颜色差距判断使用
        double x1 = r * hsv1[2] * hsv1[1] * Math.cos(hsv1[0] / 180 * Math.PI);
        double y1 = r * hsv1[2] * hsv1[1] * Math.sin(hsv1[0] / 180 * Math.PI);
        double z1 = h * (1 - hsv1[2]);

        double x2 = r * hsv2[2] * hsv2[1] * Math.cos(hsv2[0] / 180 * Math.PI);
        double y2 = r * hsv2[2] * hsv2[1] * Math.sin(hsv2[0] / 180 * Math.PI);
        double z2 = h * (1 - hsv2[2]);

        double result = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));

        // Uses the same mapping as the two-argument form, so range 5.5 gives the same answer as
        // compareColor(color1, color2).
        return result < range;
    }
    /**
     * 根据颜色的背景深浅确定字体颜色
     * @param bgColor 颜色
     * @return 字体颜色
     */
    public static boolean usingWhiteOrBlackText(String bgColor) {
        // Needs at least six hex digits, RRGGBB, with no "#" or alpha. A shorter string throws
        // StringIndexOutOfBoundsException, and a non-hex pair throws NumberFormatException. True
        // means the weighted sum is above 155: "ffffff" scores 255 (true) and "808080" scores 128
        // (false).
        String r1 = bgColor.substring(0, 2);
        String g1 = bgColor.substring(2, 4);
        String b1 = bgColor.substring(4, 6);

        //按RGB加权亮度判断是否为浅色背景
        return Integer.parseInt(r1, 16) * 0.299 + Integer.parseInt(g1, 16) * 0.587 + Integer.parseInt(b1, 16) * 0.114 > 155;
    }
    
    /**
     * Builds lowercase RRGGBB text with no alpha and no "#". Each channel below 16 gets a leading
     * zero, so the text always has six characters; for example, 0xFF0A80FF gives "0a80ff".
     */
    public static String intColorToHexRGB(int color) {
        String r;
        String g;
        String b;
        String rgb;
        if (Color.red(color) < 16) {
            r = "0" + Integer.toHexString(Color.red(color));
        } else {
            r = Integer.toHexString(Color.red(color));
        }

        if (Color.green(color) < 16) {
            g = "0" + Integer.toHexString(Color.green(color));
        } else {
            g = Integer.toHexString(Color.green(color));
        }

        if (Color.blue(color) < 16) {
            b = "0" + Integer.toHexString(Color.blue(color));
        } else {
            b = Integer.toHexString(Color.blue(color));
        }
        rgb = r + g + b;
        return rgb;
    }

    /**
     * 根据指定的颜色和透明度，获得最新颜色
     *
     * @param color
     * @param percentage
     * @return
     */
    public static int intColorToLucencyColor(int color, int percentage) {
        String r;
        String g;
        String b;
        String rgb;
        if (Color.red(color) < 16) {
            r = "0" + Integer.toHexString(Color.red(color));
        } else {
            r = Integer.toHexString(Color.red(color));
        }

        if (Color.green(color) < 16) {
            g = "0" + Integer.toHexString(Color.green(color));
        } else {
            g = Integer.toHexString(Color.green(color));
        }

        if (Color.blue(color) < 16) {
            b = "0" + Integer.toHexString(Color.blue(color));
        } else {
            b = Integer.toHexString(Color.blue(color));
        }
        // percentage is scaled to an alpha byte by integer division, so 50 gives 127 ("7f") and
        // 100 gives 255. Above 100 the hex text grows to three digits, and below 0 it becomes
        // eight digits. Either case makes Color.parseColor throw IllegalArgumentException.
        String alpha = Integer.toHexString(percentage * 255 / 100);
        if (alpha.length() < 2) {
            alpha = "0" + alpha;
        }
        rgb = "#" + alpha + r + g + b;
        return Color.parseColor(rgb);
    }

    /**
     * 根据颜色占比获取该颜色的rgb值
     * @param radio
     * @return
     */
    public static int getWarmColor(float radio) {
        int[] warmColors = new int[] {
                Color.parseColor("#ffe599"), Color.parseColor("#edf2ee"), Color.parseColor("#99bbff")
        };
        // Values at or above 1 return the third stop. Values at or below 0 hit the i == 0 branch
        // and return the first stop, so input outside 0–1 is clamped.
        if (radio >= 1f) {
            return warmColors[2];
        }
        Float[] warmColorRadio = new Float[] {
                0f,0.5f,1f
        };
        // Finds the first stop at or above radio and blends from the stop before it. For example,
        // radio 0.25 lies halfway between 0 and 0.5, so the result is halfway from the first
        // colour to the second.
        for (int i = 0; i < warmColorRadio.length; i++) {
            if (radio <= warmColorRadio[i]) {
                if (i == 0) { //暖色
                    return warmColors[0];
                }else {
                    //获取当前位置在第几个块内
                    int position = i - 1;
                    //该颜色位于相邻两个颜色区间的相对占比  很关键(! ! ! ! ! ! )
                    float colorRadio = getAreaRadio(radio, warmColorRadio[position], warmColorRadio[i]);
                    //根据相对位置和颜色获取计算相应颜色
                    int color = getColorFrom(warmColors[position], warmColors[i], colorRadio);
                    return color;
                }
            }
        }
        // Only reached for NaN, since every other float is caught by one of the branches above.
        return Color.WHITE;
    }
    private static int getColorFrom(int fromColor, int toColor, float colorRadio) {
        int fromRed = Color.red(fromColor);
        int fromBlue = Color.blue(fromColor);
        int fromGreen = Color.green(fromColor);
        int toRed = Color.red(toColor);
        int toBlue = Color.blue(toColor);
        int toGreen = Color.green(toColor);
        // Each channel moves the given fraction of the way, and 0.5 is added before the cast
        // truncates. For example, going from 255 toward 237 at 0.5 gives 255 + (−9 + 0.5) = 246.5,
        // which becomes 246. Alpha is always 255.
        int newRed = (int) (fromRed + ((toRed - fromRed) * colorRadio + 0.5));
        int newGreen = (int) (fromGreen + ((toGreen - fromGreen) * colorRadio + 0.5));
        int newBlue = (int) (fromBlue + ((toBlue - fromBlue) * colorRadio + 0.5));
        return Color.argb(255,newRed,newGreen,newBlue);
    }
    private static float getAreaRadio(float position, float startPosition, float nextPosition) {
        //所选中颜色位于start 与 next之间所占的百分比
        return (position - startPosition) / (nextPosition - startPosition);
    }

    public static int getRgbColor(int color) {
        return ((0xFF000000 & color) >>> 24) + ((0x00FF0000 & color) >> 16) + ((0x0000FF00 & color) >> 8) + (0x000000FF & color);
    }

}
