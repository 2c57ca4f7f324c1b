/*
 * A SeekBar that draws a row of white dots, each labelled with a text tag. showProgessTag narrows
 * the bar, sets its padding, computes one MyBean per tag with dot and text positions, and requests
 * a redraw. onDraw then paints the stored beans over the normal bar. Until showProgessTag runs,
 * waves is null and only the plain bar is drawn.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

public class ZoomProgessTag extends SeekBar {

    int currentPoing=1;
    List<MyBean> waves;
    int startX=0;
    int pointRadius=10;
    /**
     * 间隔数量
     */
    int mSpaceCount=0;
    /**
     * 圆点的数量
     */
    int pointCount=0;
    /**
     * Horizontal padding on each side. It is also subtracted once from the overall width.
     */
    int paddingWidth=30;
    public ZoomProgessTag(Context context) {
        super(context);
    }

    public ZoomProgessTag(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

    }
    public ZoomProgessTag(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(waves!=null){
            for(MyBean wave:waves){
                canvas.drawCircle(wave.X, wave.Y,
                        wave.radius, wave.paint );
                // The text is drawn 10 px left of the computed textX and 35 px below the dot
                // centre, using the dot's paint.
                canvas.drawText(wave.text,wave.textX-10,wave.Y+35,wave.paint);
            }
        }
    }

    /**
     * 显示进度标注
     * @param progessWidth
     * @param pointIdWidth
     */
    public void showProgessTag(int progessWidth,int pointIdWidth,String[]tags) {
        // For example, progessWidth 660 gives totalWidth 630.
        int totalWidth= progessWidth-paddingWidth;
        // 第一个点起点
        startX=pointIdWidth/2;
        //点数量
        pointCount=tags.length;
        //间隔数量
        mSpaceCount=tags.length-1;
        // 进度条位置修改
        ViewGroup.LayoutParams lay = this.getLayoutParams();
        this.setPadding(paddingWidth,0,paddingWidth,10);
        // Changing the width of the existing params and setting them back makes the view lay out
        // at the new width.
        lay.width=totalWidth;
        this.setLayoutParams(lay);
        waves = new ArrayList<MyBean>();
        // A single tag has no space to divide; e.g. totalWidth 630 and 4 tags gives
        // (630-60)/3 = 190 px between dots.
        int pointIdSpace=mSpaceCount>0?(totalWidth-paddingWidth*2)/mSpaceCount:0;
        int currentX=startX;
        // 增加点Id
        for(int i=0;i<pointCount;i++){
            MyBean mb = new MyBean ();
            mb.radius=pointRadius;
            mb.width= mb.radius;
            // Dot i sits at startX + i × pointIdSpace. The dot's y equals startX, so dots are
            // centred vertically at half of pointIdWidth.
            mb.X=currentX;
            mb.Y=startX;
            mb.text=tags[i];
            mb.paint=initPaint(mb.alpha, mb.width);
            int textWidth=getTextWidth(mb.paint, mb.text);
            //最后一个点需要校正Id中心点居中
            if(i==mSpaceCount){
                mb.textX=totalWidth-startX-(textWidth/2);
            }else{
                // Centres the text on X + pointRadius. For example, X 20 and a text width of 30
                // give 20 + 10 - 15 = 15.
                mb.textX=mb.X+pointRadius-(textWidth/2);
            }
            currentX+=pointIdSpace;
            waves.add(mb);
            // Doubles each pass but is never read.
            currentPoing*=2;
        }
        invalidate();
    }
    private int getTextWidth(Paint paint,String DRAW_TEXT){
        Rect textBounds=new Rect();
        paint.getTextBounds(DRAW_TEXT, 0, DRAW_TEXT.length(), textBounds);
        return textBounds.width();
    }
    /**
     * The arguments are not used. Every dot and label gets the same white, anti-aliased paint at
     * text size 25.
     */
    private 	Paint initPaint(int alpha ,float width){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.WHITE);
        paint.setTextSize(25);
        return paint;
    }

    /**
     * Per-dot drawing data filled by showProgessTag and read only in onDraw.
     */
    private class MyBean{
        public int X;
        public int Y;
        public float radius;
        public int alpha;
        public float width;
        public Paint  paint ;
        public String text;
        public int textX;
    }
}
