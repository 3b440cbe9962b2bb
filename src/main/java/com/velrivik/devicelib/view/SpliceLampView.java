/*
 * Draws a flower-shaped splice lamp made of twelve hexagons around a twelve-sided center, and lets
 * the user select pieces by touch. initFlowerView builds the shapes in fixed design units around
 * the view center. onDraw scales them by ratio to fit the height, and onTouchEvent undoes that
 * scale before hit-testing the outlines. The bean list holds each piece's color, brightness and
 * selection. The public setters change the selected pieces and redraw, and getSpliceLampColor
 * encodes every piece into one string.
 */
package com.velrivik.devicelib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrivik.base.utils.ColorUtil;
import com.velrivik.base.utils.ColorUtils;
import com.velrivik.base.utils.DensityUtil;
import com.velrivik.devicelib.R;
import com.velrivik.devicelib.bean.SpliceLampBean;

import java.util.ArrayList;
import java.util.List;

public class SpliceLampView extends View {

    private Paint mPaint;
    private Paint mStrokePaint;
    private Paint textPaint;
    private Path mPath;


    /**
     * The center polygon's apothem is half this height, 90. Its circumradius is therefore 90 / cos
     * 15° ≈ 93.17, and each side is 2 × 90 × tan 15° ≈ 48.2, the same as hexagonSide1, so a
     * hexagon's top edge fits one polygon side.
     */
    private float regular12SidedHeight = 180;
    private float regular12SidedRadius = (float) (90 / Math.cos(Math.toRadians(15)));
    private float regular12SidedSide = 48.2f;

    private int centerX;
    private int centerY;
    /**
     * Converts design units to pixels as height / 420, so an 840 px tall view gives 2.
     */
    private float ratio = 1.5f;

    /**
     * hexagonSide1 is the flat top and bottom edge. hexagonSide2 is each slanted edge, leaning 15°
     * off vertical, so it spans 56.94 × cos 15° ≈ 55 units down and 56.94 × sin 15° ≈ 14.74 units
     * out; these match the 55 and 110 heights in intHexagonPoints.
     */
    private float hexagonSide1 = 48.2f;
    private float hexagonSide2 = 56.94f;

    /**
     * Hexagon i takes entry i as its starting color; initFlowerView reads indexes 0 to 11.
     */
    int[] borderColors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED, Color.YELLOW, Color.MAGENTA, Color.YELLOW};

    /**
     * Holds twelve hexagon beans in index order followed by one center bean.
     */
    private List<SpliceLampBean> spliceLampBeanList = new ArrayList<>();

    private Paint mFillPaint;

    public SpliceLampView(Context context) {
        this(context, null);
    }

    public SpliceLampView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Before layout, getWidth and getHeight return 0, so the center and ratio computed here stay
     * zero until onSizeChanged sets them again.
     */
    private void init() {
        int width = this.getWidth();
        int height = this.getHeight();

        centerX = width / 2;
        centerY = height / 2;
        // 180 + 40 × 5.5 + 20 = 420 units. The hexagons reach about 200 units out from the center,
        // so the 400-unit figure gets a small margin.
        ratio = height/(regular12SidedHeight + 40 * 5.5f + 20);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mPath = new Path();

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(Color.parseColor("#c1c1c1"));

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.sp2px(getContext(), 8));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        initFlowerView();
    }


    /**
     * Each hexagon is first built straight below the center, then rotated about the center by 30°
     * times its index, closing the ring. Border points are the full outline used for strokes and
     * hit tests; vertex points are the 0.8-scale shape that is filled. New beans replace the old
     * ones, so earlier selections and colors are dropped.
     */
    private void initFlowerView() {
        spliceLampBeanList.clear();
        for (int i = 0; i < 12; i++) {
            SpliceLampBean spliceLampBean = new SpliceLampBean();
            spliceLampBean.setType(0);
            spliceLampBean.setColor(borderColors[i]);
            PointF[] pointFs = intHexagonPoints(1);
            PointF[] vertexFs = intHexagonPoints(0.8f);
            for (int j = 0; j < pointFs.length; j++) {
                // With the screen's y axis pointing down, rotatePoint turns positive angles
                // clockwise, so the negative angle steps the hexagons counterclockwise.
                pointFs[j] = rotatePoint(pointFs[j], new PointF(centerX, centerY), (float) -(i * Math.PI/6));
            }
            spliceLampBean.setBorderCoordinates(pointFs);
            for (int j = 0; j < vertexFs.length; j++) {
                vertexFs[j] = rotatePoint(vertexFs[j], new PointF(centerX, centerY), (float) -(i * Math.PI/6));
            }
            spliceLampBean.setVertexCoordinates(vertexFs);
            spliceLampBeanList.add(spliceLampBean);
        }
        SpliceLampBean spliceLampBean = new SpliceLampBean();
        spliceLampBean.setType(1);
        // The radius is truncated to int, so the outline uses 93 and the filled shape uses 83 (0.9
        // × 93.17 ≈ 83.86).
        spliceLampBean.setBorderCoordinates(calculatePolygonPoints(centerX, centerY, (int) regular12SidedRadius, 12));
        spliceLampBean.setVertexCoordinates(calculatePolygonPoints(centerX, centerY, (int) (regular12SidedRadius * 0.9f), 12));
        spliceLampBean.setColor(Color.RED);
        spliceLampBeanList.add(spliceLampBean);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = this.getWidth();
        int height = this.getHeight();

        centerX = width / 2;
        centerY = height / 2;
        ratio = height/(regular12SidedHeight + 40 * 5.5f + 20);
        initFlowerView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Scaling about the center lets every later draw use design units; stroke widths and text
        // sizes are multiplied by ratio as well.
        canvas.scale(ratio,ratio,centerX,centerY);
        ArrayList<PointF[]> selectedBorders = new ArrayList<>();
        for (int i = 0; i < spliceLampBeanList.size(); i++) {
            SpliceLampBean spliceLampBean = spliceLampBeanList.get(i);
            PointF[] pointFsVertex = spliceLampBean.getVertexCoordinates();
            mPath.reset();
            mPath.moveTo(pointFsVertex[0].x, pointFsVertex[0].y);
            float sumX = 0;
            float sumY = 0;
            for (PointF pointF : pointFsVertex) {
                sumX += pointF.x;
                sumY += pointF.y;
                mPath.lineTo(pointF.x, pointF.y);
            }
            // The label is centered on the mean of the vertices, which for these symmetric shapes
            // is the shape's middle.
            PointF centerPoint = new PointF(sumX / pointFsVertex.length, sumY / pointFsVertex.length);
            mPath.close();
            mPaint.setColor(Color.parseColor("#" + ColorUtils.INSTANCE.intColorToHexRGB(spliceLampBean.getColor())));

            // Hexagons (type 0) get 6 sp labels and the center (type 1) gets 8 sp.
            if (spliceLampBean.getType() == 0) {
                textPaint.setTextSize(DensityUtil.sp2px(getContext(), 6));
            } else {
                textPaint.setTextSize(DensityUtil.sp2px(getContext(), 8));
            }
            canvas.drawPath(mPath, mPaint);
            drawText(canvas, centerPoint, spliceLampBean.getBrightness() + "%", spliceLampBean.getColor());

            PointF[] pointFs = spliceLampBean.getBorderCoordinates();
            // Selected outlines are collected and stroked after the loop, so their thicker
            // theme-colored stroke is not covered by later gray outlines.
            if (!spliceLampBean.isSelect()) {
                mPath.reset();
                mPath.moveTo(pointFs[0].x, pointFs[0].y);
                for (PointF pointF : pointFs) {
                    mPath.lineTo(pointF.x, pointF.y);
                }
                mPath.close();
            } else {
                selectedBorders.add(pointFs);
            }
            mStrokePaint.setColor(Color.parseColor("#c1c1c1"));
            mStrokePaint.setStrokeWidth(DensityUtil.dip2fpx(getContext(), 1));
            canvas.drawPath(mPath, mStrokePaint);
        }
        for (PointF[] pointFs : selectedBorders) {
            mPath.reset();
            mPath.moveTo(pointFs[0].x, pointFs[0].y);
            for (PointF pointF : pointFs) {
                mPath.lineTo(pointF.x, pointF.y);
            }
            mPath.close();
            mStrokePaint.setColor(getContext().getResources().getColor(R.color.theme_color));
            mStrokePaint.setStrokeWidth(DensityUtil.dip2fpx(getContext(), 2f));
            canvas.drawPath(mPath, mStrokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Inverts the scale about the center from onDraw. With ratio 2 and centerX 500, a touch at
        // x = 700 maps to 500 + 200 / 2 = 600.
        float trueX = centerX + (x - centerX)/ratio;
        float trueY = centerY + (y - centerY)/ratio;
        for (int i = 0; i < spliceLampBeanList.size(); i++) {
            Path tempPath = new Path();
            PointF[] pointFs = spliceLampBeanList.get(i).getBorderCoordinates();
            tempPath.reset();
            tempPath.moveTo(pointFs[0].x, pointFs[0].y);
            // Tests against the full border outline rather than the smaller fill. Every piece
            // containing the point flips its selection.
            if (isPolygonContainsPoint(pointFs, new PointF(trueX, trueY))) {
                spliceLampBeanList.get(i).setSelect(!spliceLampBeanList.get(i).isSelect());
                postInvalidate();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a hexagon hanging below the center, its top edge 90 units down on the polygon's
     * bottom side; side scales both edge lengths and the 110-unit height. Points run top-left,
     * left, bottom-left, bottom-right, right, top-right.
     */
    private PointF[] intHexagonPoints(float side) {
        PointF[] pointFs = new PointF[6];
        // 缩小后向外侧偏移，使缩小的六边形保持居中
        float offset = (1 - side) * 110 / 2;
        // With side 0.8 the offset is (1 − 0.8) × 110 / 2 = 11, so the shape spans 101 to 189 and
        // keeps the full hexagon's middle at 145.
        pointFs[0] = new PointF(centerX + 0 - hexagonSide1 * side / 2, centerY + 90 + offset);
        pointFs[1] = new PointF(centerX + (float) -(hexagonSide2 * side * Math.sin(Math.toRadians(15))) - hexagonSide1 * side / 2, centerY + 55 * side + 90 + offset);
        pointFs[2] = new PointF(centerX - hexagonSide1 * side / 2, centerY + 110 * side + 90 + offset);
        pointFs[3] = new PointF(centerX + (hexagonSide1 * side) - hexagonSide1 * side / 2, centerY + 110 * side + 90 + offset);
        pointFs[4] = new PointF(centerX + (float) (hexagonSide1 * side + (hexagonSide2 * side * Math.sin(Math.toRadians(15)))) - hexagonSide1 * side / 2, centerY + 55 * side + 90 + offset);
        pointFs[5] = new PointF(centerX + (hexagonSide1 * side) - hexagonSide1 * side / 2, centerY + 0 + 90 + offset);
        return pointFs;
    }

    //正多边形顶点
    private PointF[] calculatePolygonPoints(int centerX, int centerY, int radius, int sides) {
        PointF[] points = new PointF[sides];
        for (int i = 0; i < sides; i++) {
            double angle = 2 * Math.PI * i / sides;
            float x = (float) (centerX + radius * Math.cos(angle));
            float y = (float) (centerY + radius * Math.sin(angle));
            // Vertices start at 0°, 30°, and so on. Turning them by −15° puts two of them at 75°
            // and 105°, about (±24.1, 90) from the center, giving the flat bottom edge the
            // unrotated hexagon sits on.
            PointF pointF = rotatePoint(new PointF(x, y), new PointF(centerX, centerY), (float) Math.toRadians(-15));
            points[i] = pointF;
        }
        return points;
    }

    private PointF rotatePoint(PointF point, PointF center, float angle) {
        // 绕中心点旋转
        float newX = (float) (center.x + (point.x - center.x) * Math.cos(angle) - (point.y - center.y) * Math.sin(angle));
        float newY = (float) (center.y + (point.x - center.x) * Math.sin(angle) + (point.y - center.y) * Math.cos(angle));
        return new PointF(newX, newY);
    }

    private void drawText(Canvas canvas, PointF centerPoint, String text, int color) {
        Rect textBounds = new Rect();
        if (!ColorUtils.INSTANCE.usingWhiteOrBlackText(ColorUtils.INSTANCE.intColorToHexRGB(color))) {
            textPaint.setColor(Color.parseColor("#ffffff"));
        } else {
            textPaint.setColor(Color.parseColor("#333333"));
        }

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Ascent is negative and descent positive, so subtracting half their sum centers the
        // glyphs vertically. With ascent −10 and descent 3, the baseline sits 3.5 below the point.
        float baseline = textPaint.getFontMetrics().descent + textPaint.getFontMetrics().ascent;
        canvas.drawText(text, centerPoint.x, centerPoint.y - baseline / 2, textPaint);
    }


    /**
     * Even-odd ray cast: counts the edges crossed by a ray from the point toward larger x, and an
     * odd count means inside. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only
     * the edge at x = 10 lies to the right, so the result is true.
     */
    private static boolean isPolygonContainsPoint(PointF[] polygonPoints, PointF point) {
        boolean isInside = false;
        for (int i = 0, j = polygonPoints.length - 1; i < polygonPoints.length; j = i++) {
            PointF p1 = polygonPoints[i];
            PointF p2 = polygonPoints[j];
            // Skipping horizontal edges avoids a division by zero in the crossing formula below.
            if (p1.y == p2.y) continue;
            if (point.y < Math.min(p1.y, p2.y)) continue;
            // Including the lower y and excluding the upper keeps a ray through a shared vertex
            // from being counted twice where the outline crosses it.
            if (point.y >= Math.max(p1.y, p2.y)) continue;
            double x = (point.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (x > point.x) {
                isInside = !isInside;
            }
        }
        return isInside;
    }


    /**
     * Only selected pieces change; with nothing selected this just redraws.
     */
    public void setSelectColor(int color) {
        for (SpliceLampBean spliceLampBean : spliceLampBeanList) {
            if (spliceLampBean.isSelect()) {
                spliceLampBean.setColor(color);
            }
        }
        postInvalidate();
    }

    public void setSelectBrightness(int brightness) {
        for (SpliceLampBean spliceLampBean : spliceLampBeanList) {
            if (spliceLampBean.isSelect()) {
                spliceLampBean.setBrightness(brightness);
            }
        }
        postInvalidate();
    }

    /**
     * Returns the live list, so a caller's changes show on the next redraw and are replaced on the
     * next size change.
     */
    public List<SpliceLampBean> getSpliceLampList() {
        return spliceLampBeanList;
    }

    /**
     * Emits one "00"-prefixed hex entry per hexagon in index order, then the center's entry twice,
     * 14 entries in all. Each color is first combined with its brightness as a fraction, so 50
     * becomes 0.5.
     */
    public String getSpliceLampColor() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (SpliceLampBean spliceLampBean : spliceLampBeanList) {
            int colorHsv = ColorUtil.rgbAndLightToHsv(spliceLampBean.getColor(), spliceLampBean.getBrightness()/100.0f);
            if (spliceLampBean.getType() == 1) {
                stringBuilder.append("00").append(ColorUtils.INSTANCE.intColorToHexRGB(colorHsv));
                stringBuilder.append("00").append(ColorUtils.INSTANCE.intColorToHexRGB(colorHsv));
            } else {
                stringBuilder.append("00").append(ColorUtils.INSTANCE.intColorToHexRGB(colorHsv));
            }
        }
        return stringBuilder.toString();
    }


    public void setSelectAll(boolean isSelect) {
        for (SpliceLampBean spliceLampBean : spliceLampBeanList) {
            spliceLampBean.setSelect(isSelect);
        }
        postInvalidate();
    }

    /**
     * Returns true at the first selected piece, false when none is selected.
     */
    public boolean hasSelectLump() {
        for (SpliceLampBean spliceLampBean : spliceLampBeanList) {
            if (spliceLampBean.isSelect()) {
                return true;
            }
        }
        return false;
    }
}
