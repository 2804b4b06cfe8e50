/*
 * Drag handler for the overlay button. On press it takes a start position; on each move it shifts
 * that position by the finger's raw-coordinate change, clamps it to the screen and reports it to
 * the OnTouchMoveListener. On release it stores the position for the next drag, and uses drag
 * distance and press time to decide whether the gesture is consumed as a drag or left to the view
 * as a tap. Screen size is re-read on every press, and LayerService.mButtonSize is read on every
 * clamp.
 */
package jp.obtenor.app.cocoppa_pot.service.button;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa_pot.R;
import jp.obtenor.app.cocoppa_pot.service.LayerService;

public final class MoveViewListener implements View.OnTouchListener {
	private OnTouchMoveListener touchMoveListener;
    // ドラッグ開始からの距離計算用
    private int downRawX;
    private int downRawY;
    private int lastRawX = 0;
    private int lastRawY = 0;
    /**
     * Current button position. clampPosition treats it as an offset from the screen centre,
     * bounded by half the screen minus half the button size.
     */
    private int posX;
    private int posY;
    private int savedX;
    private int savedY;
    private boolean positionSaved = false;
    private int screenWidth;
    private int screenHeight;
    private Context context;

    // コンストラクタ
    public MoveViewListener(OnTouchMoveListener touchMoveListener, Context context) {
        this.touchMoveListener = touchMoveListener;
        this.context = context;
    }
    
    /** 2点間の距離を算出する */
    private int distance(int x, int y){
    	return (int) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    //ボタンの座標を制限
    private void clampPosition(){
        // Example: width 1080 and mButtonSize 144 keep posX within -468..468; a value past either
        // bound is set to that bound.
        if (this.posX >= (this.screenWidth / 2) - (LayerService.mButtonSize/2)) {
            this.posX = (this.screenWidth / 2) - (LayerService.mButtonSize/2);
        } else if (this.posX <= (this.screenWidth / 2 * -1) + (LayerService.mButtonSize/2)) {
            this.posX = (this.screenWidth / 2 * -1) + (LayerService.mButtonSize/2);
        }

        if (this.posY >= (this.screenHeight / 2) - LayerService.mButtonSize/2){
        	this.posY = (this.screenHeight / 2) - LayerService.mButtonSize/2;
        } else if (this.posY <= (this.screenHeight / 2 * -1) + LayerService.mButtonSize/2){
        	this.posY = (this.screenHeight / 2 * -1) + LayerService.mButtonSize/2;
        }
    }
    
    private void updateScreenSize(Context context){
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    // ボタンが押された時の処理
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // タッチ座標の取得
        int newRawX = (int) event.getRawX();
        int newRawY = (int) event.getRawY();
        boolean isDone = false;
        
        if(v.getId() == R.id.image){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                // 移動前のViewコンポーネントの座標を代入
            	if(!this.positionSaved){
            		this.posX = v.getLeft();
            		this.posY = v.getTop();
            	} else {
            		this.posX = this.savedX;
            		this.posY = this.savedY;
            	}
            	
                this.lastRawX = this.downRawX = newRawX;
                this.lastRawY = this.downRawY = newRawY;
                
                // 画面サイズ取得
                updateScreenSize(context);
                clampPosition();
            }
            else if(event.getAction() == MotionEvent.ACTION_MOVE)
            {
                // タッチ座標の移動量を算出
                int dx = lastRawX - newRawX;
                int dy = lastRawY - newRawY;
                
                // posX -= (last - new) moves it by new - last. For example, last 300 and new 320
                // give dx -20, so posX grows by 20.
                this.posX -= dx; 
                this.posY -= dy;

                // 今回のタッチ座標を記録
                this.lastRawX = newRawX;
                this.lastRawY = newRawY;
                
                clampPosition();
                this.touchMoveListener.onTouchMoveListener(this.posX, this.posY);
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){
            	savedX = posX;
            	savedY = posY;
            	positionSaved = true;
            	// Straight-line distance from the press point. A release 60 px right and 80 px
            	// down measures 100, which is not over 100.
            	int dragDistance = distance(newRawX - downRawX, newRawY - downRawY);
            	long touchTime = event.getEventTime() - event.getDownTime();
            	
            	if(dragDistance > 100 || touchTime > 200){
            		isDone = true;
            	}
            }
        }
        // Returning true on a release past 100 px or after more than 200 ms consumes the event, so
        // the view's own touch handling does not treat it as a tap; every other event returns
        // false.
        return isDone;
    }
}
