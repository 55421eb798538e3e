/*
 * Provides an AlertDialog that can show a horizontal download bar with speed and downloaded/total
 * size text. Setters called before onCreate store their values in pending fields, and onCreate
 * replays them once the layout is inflated. In style 1, each progress update stores the speed and
 * byte counts, then posts an empty message to a ProgressHandler, which formats them into the two
 * text views. The static formatters turn byte counts and rates into B, K, M or G strings using
 * base-1024 steps.
 */
package cn.telsarel.paipai.update;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telsarel.paipai.R;

import java.text.NumberFormat;

public class  CustomProgressDialog extends AlertDialog {
	
	private Context context;
	
	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	TextView speedView;
	TextView progressText;
	/**
	 * Picks the unit by base-1024 thresholds; below 1024 it prints whole bytes and above that two
	 * decimals, so 1536 gives "1.50K/S" and a negative rate prints "0B/S".
	 */
	public static String formatSpeed(float speed){
		if(speed < 0)return String.format("%dB/S", 0);
		
		if(speed < 1024){
			return String.format("%dB/S", (int)speed);
		}
		
		if(speed < 1024 * 1024){
			return String.format("%.2fK/S", speed/1024);
		}
		
		if(speed < 1024 * 1024 * 1024){
			return String.format("%.2fM/S", speed/(1024*1024));
		}
		
		return String.format("%.2fG/S", speed/(1024*1024*1024));
	}
	
	public static String formatFileSize(long fileSize){
		// Delegates to the float overload, so both share the same thresholds and output.
		return formatFileSize((float)fileSize);
	}
	
	float speed;
	int downloaded;
	int total;
	
	private void refreshView(){
		// Only style 1 has the handler and text views, which onCreate creates, so other styles
		// skip the refresh.
		if(style == 1){
	        handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Returns "未知" for negative sizes, so an unknown length of -1 shows that text; otherwise, for
	 * example, 3145728 gives "3.00M".
	 */
	public static String formatFileSize(float fileSize){
		if(fileSize < 0)return "未知";
		
		if(fileSize < 1024){
			return String.format("%dB", (int)fileSize);
		}
		
		if(fileSize < 1024 * 1024){
			return String.format("%.2fK", fileSize/1024);
		}
		
		if(fileSize < 1024 * 1024 * 1024){
			return String.format("%.2fM", fileSize/(1024*1024));
		}
		
		return String.format("%.2fG", fileSize/(1024*1024*1024));
	}
	
	public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            refreshView();
        } else {
            this.pendingMax = max;
        }
    }		
	
	public void setProgress(int value,float speed,int downloaded,int total) {
        // Values are applied only while the dialog is started; otherwise just the bar value is
        // kept pending and the speed and byte counts are dropped.
        if (showing && progressBar != null) {
        	this.speed = speed;
	        this.downloaded = downloaded;
	        this.total = total;
            progressBar.setProgress(value);
            refreshView();
        } else {
            this.pendingProgress = value;
        }
    }
	
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            this.progressDrawable = d;
        }
    }
    
	public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            this.indeterminate = indeterminate;
        }
    }
	
	// 1 表示带速度和大小显示的横向进度条
	private int style = 0;
	
    public void setStyle(int style){
    	this.style=style;
    }
    
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            this.indeterminateDrawable = d;
        }
    }
    
    private Handler handler;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The custom view is set here, before super.onCreate, which builds the AlertDialog's
        // content from it.
        if (style == 1) {
            handler = new ProgressHandler(this);
            View view = inflater.inflate(R.layout.progress_dialog, null);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            speedView = (TextView)view.findViewById(R.id.speed);
            progressText = (TextView)view.findViewById(R.id.progressText);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(0);
            setView(view);
        }
        
        // Replays values stored by setters called before the bar existed; a pending value of zero
        // is treated as unset.
        if (pendingMax > 0) {
            setMax(pendingMax);
        }
        if (pendingProgress > 0) {
            setProgress(pendingProgress,0,0,0);
        }
        if (progressDrawable != null) {
            setProgressDrawable(progressDrawable);
        }
        if (indeterminateDrawable != null) {
            setIndeterminateDrawable(indeterminateDrawable);
        }
        if (pendingMessage != null) {
            setMessage(pendingMessage);
        }
        setIndeterminate(indeterminate);
        refreshView();
        super.onCreate(savedInstanceState);
    }

	@Override
	public void onStart() {
		super.onStart();
		// setProgress checks this flag, so updates that arrive before onStart or after onStop are
		// not shown.
		showing = true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		showing = false;
	}
	
	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
            if (style == 1) {
                super.setMessage(message);
            } else {
                messageView.setText(message);
            }
        } else {
            pendingMessage = message;
        }
	}

	private NumberFormat percentFormat;
	private ProgressBar progressBar;

	/***
	 * 指定进度条的最大值，默认值为0
	 */
	private int pendingMax;

	/***
	 * 指定进度条的当前值，默认值为0
	 */
	private int pendingProgress;

	private Drawable progressDrawable;

	private Drawable indeterminateDrawable;

	private CharSequence pendingMessage;

	private boolean indeterminate;
	private boolean showing;
	private TextView messageView;
}
