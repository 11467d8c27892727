/*
 * Keeps reporting the vertical scroll offset to a listener both while the finger is down and after
 * it lifts, while the content may still be moving on its own. Every touch event reports the
 * current offset and stores it in lastScrollY. On ACTION_UP a handler message starts polling every
 * 20 ms, and each poll reschedules itself as long as the offset still differs from the stored one.
 */
package com.selvirel.carmayor.view.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class HoveringScrollview extends ScrollView{

	private int lastScrollY;
    private OnScrollListener onScrollListener;
    
    public static interface OnScrollListener{
        public void onScroll(int scrollY);
    }
    
    public HoveringScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
   
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int scrollY = HoveringScrollview.this.getScrollY();
            
            //此时的距离和记录下的距离不相等，在隔20毫秒给handler发送消息
            if(lastScrollY != scrollY){
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 20); 
            }
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }
             
        };
    };
    
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener != null){
            // The assignment also seeds lastScrollY, so the first poll after release compares
            // against the offset at that moment.
            onScrollListener.onScroll(lastScrollY = this.getScrollY());
        }
        switch(ev.getAction()){
        case MotionEvent.ACTION_UP:
            handler.sendMessageDelayed(handler.obtainMessage(), 20);  
        }
        return super.onTouchEvent(ev);
    }
}
