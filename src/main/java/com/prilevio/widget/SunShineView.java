/*
 * Draws a sunburst of fading white rays centred in the view. onMeasure records the centre and a
 * gradient radius. onDraw then paints fifteen wedges with a radial gradient that fades from
 * half-transparent white at the centre to transparent at that radius.
 */
package com.prilevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 向日葵View
 */

public class SunShineView extends View {

    private int centerX;
    private int centerY;
    private int circleR;
    private RadialGradient radialGradient;
    private Paint paint =  new Paint();

    public SunShineView(Context context) {
        this(context,null);
    }

    public SunShineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SunShineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        centerX = getMeasuredWidth()/2;
        centerY = getMeasuredHeight()/2;
        // The radius is half the longer side. For example, a 300x200 view gives centre (150,100)
        // and radius 150, so the rays fade out at the ends of the longer axis.
        circleR = Math.max(centerX,centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制外部光线
        RectF oval = new RectF(-getWidth(),-getHeight(),getWidth()*2,getHeight()*2);
        radialGradient = new RadialGradient(centerX,centerY,circleR,Color.parseColor("#80ffffff"),Color.parseColor("#00ffffff"), Shader.TileMode.CLAMP);
        paint.setShader(radialGradient);
        int dgree = 12;
        // Each wedge spans 12 degrees and starts 24 degrees after the previous one, so 15 wedges
        // cover 360 degrees with equal gaps. The oval is three times the view's size and centred
        // on it, so only the gradient limits ray length.
        for (int i= 0;i<15;i++){
            canvas.drawArc(oval, dgree*i*2,dgree, true, paint);
        }
    }

}
