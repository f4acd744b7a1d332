/*
 * Shows the insurance terms page. onCreate schedules a handler message 500 ms later. That message
 * reads the bundled bxtk.html asset and renders it as styled text in tv_bxtk.
 */
package solvinix.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sm.view.BaseActivity;

import solvinix.com.R;
import solvinix.com.utils.Common;

public class ActivityBaoXianTiaoKuan extends BaseActivity implements View.OnClickListener {
	final int MSG_LOAD_TIAOKUAN=0x0101;
	
	TextView tvBxtk;
	
	private Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch(msg.what){
    			case MSG_LOAD_TIAOKUAN:
    				loadBaoXianTiaoKuan();
    				break;
    		}
    	}
    };
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baoxian_tiaokuan);
        
        tvBxtk  = (TextView)findViewById(R.id.tv_bxtk);
        // Loading is delayed so it runs after onCreate returns, not during it.
        handler.sendEmptyMessageDelayed(MSG_LOAD_TIAOKUAN,500);
    }
    
    public void onBackClick(View view){
		finish();
	 } 
    
    public void onClick(View v) {
        v.getId();
    }
    
    public void loadBaoXianTiaoKuan(){
    	// Html.fromHtml turns the asset's markup into spans for the TextView.
    	tvBxtk.setText(Html.fromHtml(Common.getAssetFile(getContext(), "bxtk.html")));
    }
}
