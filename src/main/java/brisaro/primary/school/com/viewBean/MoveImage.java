/*
 * A horizontally draggable ImageView. The caller first calls getScreenWidth, then initLocation
 * after layout. After that, autoMouse turns touch events into setLocation calls, which keep the
 * view within the screen, shift it by the leftMove offset and report the view's centre x through
 * TouchCallBack. The shared state is screenWidth, width (half the view width), leftMove and the
 * startMove drag flag.
 */
package brisaro.primary.school.com.viewBean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import brisaro.primary.school.com.util.KQUtils;

public class MoveImage extends ImageView {
    /**
     * Screen width in pixels; it stays 0 until getScreenWidth runs, and while it is 0 setLocation
     * rejects every position.
     */
    int screenWidth=0;
    private TouchCallBack touchCallBack;
    /**
     * 是否可以手动移动图片
     */
    boolean startMove=false;
    /**
     * Half of the view's measured width, set by initLocation.
     */
    int width=0;
    public MoveImage(Context context) {
        super(context);
    }

    public MoveImage(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

    }

    public MoveImage(Context context,AttributeSet attrs, int defStyle) {
        super(context,attrs, defStyle);

    }

    public void setTouchCallBack(TouchCallBack touchCallBack){
        this.touchCallBack=touchCallBack;
    }

    /**
     * 获得屏幕宽度
     */
    public  void getScreenWidth(Context context){
        screenWidth= KQUtils.getDisplayWidth(context);
    }



    /**
     * Offset subtracted from every requested x. setLocation keeps it between 0 and width: it grows
     * by 1 per accepted call on the left half and shrinks by 1 on the right half.
     */
    int leftMove=0;
    /**
     * 设置位置
     * @param x
     */
    public  void setLocation(int x){
        //左右边界限制
        if((x+width*2<(screenWidth+width) )&&(x-leftMove>(0-width))) {
            //在右半边
            if(this.getX()>screenWidth/2) {
                if (leftMove>0){
                    leftMove--;
                }
                this.setX(x - leftMove);
                // 在左半边
            }else{
                if (leftMove<width){
                    leftMove++;
                }
                this.setX(x-leftMove);
            }
            if(touchCallBack!=null){
                // getX() plus half the width is the view's horizontal centre after the move.
                int leftPadding=(int)(this.getX()+width);
                touchCallBack.X(leftPadding);
            }
        }
    }
    public void initLocation(){
        // Must run after layout and after getScreenWidth, since getWidth() is 0 before layout and
        // screenWidth is 0 until set.
        width=this.getWidth()/2;
        int x=screenWidth/2;
        setLocation(x);
    }

    /**
     * 自动移动
     * @param event
     */
    public  boolean autoMouse(MotionEvent event){
        boolean rb=false;
        switch (event.getAction()) {
            // A drag starts only if the press lands between the view's left edge (getX) and its
            // right edge (getX plus width). Both edges are counted as inside.
            case MotionEvent.ACTION_DOWN:
                //右中心点
                int centerPointRight=(int)(this.getX()+this.getWidth());
                //在左边空白位置不可滑动
                if(event.getX() > centerPointRight ){
                    startMove=false;
                }else if(event.getX() < this.getX()){
                    startMove=false;
                }else{
                    startMove=true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger always ends the drag, so a later ACTION_MOVE does nothing
                // until a new press lands on the view.
                startMove=false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(startMove){
                    setLocation((int)event.getX());
                    rb=true;
                }
                break;
        }
        // Returns true only for move events that actually moved the view.
        return rb;
    }

    public  boolean checkTouchPointIn(MotionEvent event){
        //滑动点
        float clickX = event.getX();
        float clikcY = event.getY();
        float mineLeft = this.getX();
        float mineRight = this.getX() + this.getWidth();
        float mineTop = this.getY();
        float mineBottom = this.getY() + this.getHeight();
        // The bounds test is inclusive, so a point exactly on an edge counts as inside.
        if (clickX < mineLeft || clickX > mineRight ||
                clikcY < mineTop || clikcY > mineBottom) {
            return false;
        }
        return true;
    }


    /**
     * Receives the view's centre x after each accepted move.
     */
    public interface TouchCallBack{
        void X(int leftPadding);
    }
}
