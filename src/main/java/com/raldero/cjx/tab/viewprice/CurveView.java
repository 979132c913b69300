/*
 * Draws a price line chart: an X axis with date labels, a Y axis with numeric labels, and one dot
 * per data value joined by straight segments. initValue stores the labels and values. onLayout
 * then fixes the origin, the axis lengths and the pixel gap between ticks from the view size, and
 * onDraw paints everything from those fields. initValue has to run before the first layout,
 * because onLayout reads the lengths of both label arrays. getYDataPoint maps values to heights
 * and treats the second Y label as the amount one tick stands for.
 */
package com.raldero.cjx.tab.viewprice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 价格曲线
 * 
 */
public class CurveView extends View {
    private int xPoint = 0; // 原点的X坐标
    private int yPoint = 0; // 原点的Y坐标
    private int xLengh = 480; // x轴的长度
    private int yLengh = 400; // y轴的长度
    /**
     * Pixel gaps between neighbouring ticks on each axis, computed in onLayout by getScale.
     */
    private int xScale = 1; // 刻度宽度
    private int yScale = 5; // 刻度高度，根据具体情况指定大小
    /**
     * Margin kept around the axes; it is subtracted twice from each axis length and also places
     * the X caption below the axis.
     */
    private int widthBorder = 40; // 左上留出的边界宽度

    private String[] xLableArray; // x轴的标注
    private int[] yLableArray; // Y轴的标注
    private int[] dataArray; // 数据

    private int mWidth = -1;
    private int mHeight = -1;
    private Paint paint = null;

    public CurveView(Context context) {
        super(context);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Width and height are read only on the first layout, so later layout passes keep the
        // first size.
        if (mWidth == -1)
            mWidth = getWidth();
        if (mHeight == -1)
            mHeight = getHeight();

        if (paint == null)
            paint = new Paint();

        xPoint = widthBorder;
        yPoint = mHeight - widthBorder;// widthBorder为左上角跟View边界的距离
        xLengh = mWidth - (widthBorder * 2);
        yLengh = mHeight - (widthBorder * 2);
        // Five labels give four gaps; with a 400 px axis, getScale(4, 400) gives 97 px per gap.
        xScale = getScale((xLableArray.length - 1), xLengh);
        yScale = getScale((yLableArray.length - 1), yLengh);

    }

    public void initValue(String[] xLable, int[] yLable, int[] dataArray) {
        xLableArray = xLable;
        yLableArray = yLable;
        this.dataArray = dataArray;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(12);

        // X轴
        canvas.drawLine(xPoint, yPoint, xPoint + xLengh, yPoint, paint); // 原点(xPoint,yPoint)
        canvas.drawText("日期：年-月－日", (mWidth >> 1) - 30, yPoint + widthBorder - 10, paint); // X轴显示文字
        canvas.drawLine(xPoint + xLengh - 6, yPoint - 3, xPoint + xLengh, yPoint, paint); // 箭头
        canvas.drawLine(xPoint + xLengh - 6, yPoint + 3, xPoint + xLengh, yPoint, paint);

        // Y轴
        canvas.drawLine(xPoint, yPoint, xPoint, yPoint - yLengh, paint); // Y轴
        canvas.drawLine(xPoint + 3, yPoint - yLengh + 6, xPoint, yPoint - yLengh, paint); // Y轴箭头
        canvas.drawLine(xPoint - 3, yPoint - yLengh + 6, xPoint, yPoint - yLengh, paint); // Y轴箭头
        canvas.drawText("单位:万元", xPoint-30, 20, paint); // Y轴显示文字

        int i = 0;
        // X轴各刻度值
        while (xLableArray != null && i < xLableArray.length) {
            canvas.drawLine(xPoint + (xScale * i), yPoint - 3, xPoint + (xScale * i), yPoint, paint); // 刻度值
            canvas.drawText(xLableArray[i], xPoint + (xScale * i) - 16, yPoint + 15, paint);
            if (dataArray != null && dataArray.length > 0 && i < dataArray.length) {
                int ydata = getYDataPoint(dataArray[i]);
                // A result of 0 is treated as no point, so neither the dot nor the segment to the
                // next value is drawn from it.
                if (ydata != 0) {
                    canvas.drawCircle(xPoint + (xScale * i), ydata, 2f, paint); // 此处f为int转float
                    // Each point draws the segment to its right neighbour, so the last value only
                    // gets a dot.
                    if (dataArray.length > (i + 1)) { // 连接
                        canvas.drawLine(xPoint + (xScale * i), getYDataPoint(dataArray[i]), xPoint
                                + (xScale * (i + 1)), getYDataPoint(dataArray[i + 1]), paint);
                    }
                }
            }
            i++;
        }
        i = 0;
        // Y轴各刻度值
        while (yLableArray != null && i < yLableArray.length) {
            canvas.drawLine(xPoint, yPoint - (yScale * i), xPoint + 3, yPoint - (yScale * i), paint);
            canvas.drawText(String.valueOf(yLableArray[i]), xPoint - 30, yPoint - (yScale * i) + 3, paint);
            i++;
        }

    }

    /**
     * Rounds the usable length (axis minus 10 px) down to a whole multiple of num and returns one
     * share; zero intervals or a non-positive length give 0.
     */
    private int getScale(int num, int length) {
        if (num > 0 && length > 0) {
            int i = length - 10;
            return ((i - (i % num)) / num);
        } else
            return 0;
    }

    /**
     * Converts a value to a canvas y. Each whole step of yLableArray[1] moves up one tick, and any
     * remainder moves up in proportion. It needs at least two Y labels and a non-zero second
     * label.
     */
    private int getYDataPoint(int data) {
        double yScale_db = (double) yScale;
        double pxSize = yScale_db / yLableArray[1];
        int last = data % yLableArray[1];
        if (last == 0) {
            return yPoint - ((data / yLableArray[1]) * yScale);
        } else {

            // Each whole step moves up one tick, and the remainder moves by the pixels per unit.
            // With yScale 80, a step of 20 and data 50, the point is 2 * 80 + 4.0 * 10 = 200 px
            // above the origin.
            return yPoint - ((data / yLableArray[1]) * yScale) - (int) (pxSize * last);
        }
    }
}
