/*
 * A CardView subclass whose constructors only pass through to CardView. Its onDraw override is
 * empty and does not call the superclass. drawScene clips to a 100 by 100 area and fills it white.
 * It then draws a red diagonal and a green circle, and black text.
 */
package com.jalsalio.pinghua.newpersonal.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class MyCardView extends CardView {
    private Paint paint=new Paint();
    private Path path=new Path();

    public MyCardView(Context context) {
        super(context);
    }

    public MyCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
    private void drawScene(Canvas canvas){
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.WHITE);
        paint.setColor(Color.RED);
        canvas.drawLine(0, 0, 100, 100, paint);
        paint.setColor((Color.GREEN));
        // The circle has centre (30, 70) and radius 30, so it spans x 0–60 and y 40–100, inside
        // the clip area.
        canvas.drawCircle(30,70,30,paint);
        paint.setColor(Color.BLACK);

        canvas.drawText("Clipping", 100, 30, paint);


    }
}
