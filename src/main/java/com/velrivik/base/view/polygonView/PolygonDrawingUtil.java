package com.velrivik.base.view.polygonView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Regular polygons with rounded corners: the corners lie on a circle of the given radius around
 * (centerX, centerY), the first one at rotation degrees from the positive x axis.
 */
public class PolygonDrawingUtil {

    private final Path path = new Path();

    public void drawPolygon(Canvas canvas, int sides, float centerX, float centerY, float radius,
                            float cornerRadius, float rotation, Paint paint) {
        constructPolygonPath(path, sides, centerX, centerY, radius, cornerRadius, rotation);
        canvas.drawPath(path, paint);
    }

    /**
     * Each corner is cut at cornerRadius along both edges (at most half an edge) and joined with a
     * quadratic curve through the corner point.
     */
    public void constructPolygonPath(Path path, int sides, float centerX, float centerY, float radius,
                                     float cornerRadius, float rotation) {
        path.reset();
        if (sides < 3 || radius <= 0) {
            return;
        }
        float[] xs = new float[sides];
        float[] ys = new float[sides];
        for (int i = 0; i < sides; i++) {
            double angle = Math.toRadians(rotation + 360.0 * i / sides);
            xs[i] = (float) (centerX + radius * Math.cos(angle));
            ys[i] = (float) (centerY + radius * Math.sin(angle));
        }
        float edge = (float) (2 * radius * Math.sin(Math.PI / sides));
        float cut = Math.max(0, Math.min(cornerRadius, edge / 2)) / edge;
        for (int i = 0; i < sides; i++) {
            int prev = (i + sides - 1) % sides;
            int next = (i + 1) % sides;
            float startX = xs[i] + (xs[prev] - xs[i]) * cut;
            float startY = ys[i] + (ys[prev] - ys[i]) * cut;
            float endX = xs[i] + (xs[next] - xs[i]) * cut;
            float endY = ys[i] + (ys[next] - ys[i]) * cut;
            if (i == 0) {
                path.moveTo(startX, startY);
            } else {
                path.lineTo(startX, startY);
            }
            path.quadTo(xs[i], ys[i], endX, endY);
        }
        path.close();
    }
}
