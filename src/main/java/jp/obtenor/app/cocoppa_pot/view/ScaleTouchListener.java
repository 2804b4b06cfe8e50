/*
 * Tints a ScaleImageView with a fixed multiply color while a touch is down, and clears the tint on
 * release or cancel.
 */
package jp.obtenor.app.cocoppa_pot.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

class ScaleTouchListener implements View.OnTouchListener {

        final ScaleImageView target;

        ScaleTouchListener(ScaleImageView pTarget){
            target = pTarget;
        }

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					target.setColorFilter(-2894893, PorterDuff.Mode.MULTIPLY);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					target.setColorFilter(Color.TRANSPARENT);
					break;
				}
			}

			// Returning false leaves the event to the view's own handling, so click listeners
			// still fire.
			return false;
		}

}
