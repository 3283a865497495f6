/*
 * Shows a custom-layout toast through one reused Toast and places it by a position code. On
 * screens taller than 720 pixels, the offsets for codes 0 and 2 are multiplied by 1.5.
 */
package cn.melsadex.dlna.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {
	private Context context;
	private Toast toast;
	private static ToastUtil instance;
	private float scale = 1;
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	public ToastUtil(Context context) {
		this.context = context;
		
					
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		
		// Example: a heightPixels of 1280 gives a scale of 1.5, so position 0 sits 75 pixels from
		// the top instead of 50.
		if(screenHeight>720){
			scale=1.5f;
		}
		
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);

		
	}

	/**
	 * Only the first call's context is kept; once an instance exists, later contexts are ignored.
	 */
	public static ToastUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (ToastUtil.class) {
				instance = new ToastUtil(context);
			}
		}

		return instance;
	}

	public void show(int resId, int strResId, int position) {
		showCustom(resId, strResId, position);
	}

	public void showCustom(int resId, int strResId, int position) {
		View view = View.inflate(context, resId, null);
		
		TextView tv = (TextView) view.findViewWithTag("msg");
		// Text is set only when the layout has a TextView tagged "msg" and strResId is positive;
		// otherwise the layout keeps its own text.
		if(tv!=null&&strResId>0) tv.setText(strResId);

		toast.setView(view);
		
		switch (position) {
		case 0:
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int) (50 * scale));
			break;

		case 1:
			toast.setGravity(Gravity.CENTER_HORIZONTAL, 150,50);
			break;

		case 2:
			toast.setGravity(Gravity.FILL_HORIZONTAL, (int) (500*scale), (int) (295*scale));
			break;

		default:
			toast.setGravity(Gravity.CENTER_HORIZONTAL,0,0);
			break;
		}

		this.display();
	}



	public void display() {
		// message 290 marks the period in which the toast is shown
		handler.removeMessages(290);
		toast.show();
		handler.sendEmptyMessageDelayed(290,
				0x1388);

	}
}
