/*
 * Shows a list of insurance orders read from a locally cached JSON file and, when one is tapped,
 * fetches that order's details from a remote service on a background thread and shows them in a
 * dialog. All UI work goes through the handler: the worker thread posts progress open/close and
 * OK/FAIL messages, which the handler handles on the main thread. A tap stores the order id in
 * selectedOrderId before posting the fetch message, and the busying flag blocks a second fetch
 * while one runs. If the cache yields no orders, a tip view is shown instead of the list.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sm.utils.AESUtils;
import com.sm.utils.SecurityUtil;
import com.sm.view.BaseActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.adapter.BaoXianOrderAdapter;
import solvinix.com.pojo.BaoXianDetails;
import solvinix.com.pojo.BaoXianOrderBasicInfo;
import solvinix.com.utils.Common;

public class ActivityBaoXianOrders extends BaseActivity implements View.OnClickListener {
    /**
     * Codes that show or hide the waiting dialog.
     */
    final int MSG_Open_Progress    =0x1001;
    final int MSG_Close_Progress    =0x1002;
    
    /**
     * Fetch request, success (obj carries a BaoXianDetails) and failure codes.
     */
    final int MSG_GET_ORDER_DETAILS=0x0701;
    final int MSG_GET_ORDER_DETAILS_OK=0x0702;
    final int MSG_GET_ORDER_DETAILS_FAIL=0x0703;
    
    ListView listView;
    TextView tvTip,tvTel;
    BaoXianOrderAdapter adapter;
    
    /**
     * Built on the first progress message and reused for later requests.
     */
    Dialog dlgWaitting=null;
    /**
     * Written by the worker thread and checked on the main thread before a new fetch starts.
     */
    Boolean busying=false;
    
    ArrayList<BaoXianOrderBasicInfo> orders;
    String selectedOrderId;
    BaoXianDetails details;
    
    private Handler handler=new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		switch(msg.what){
	    		case MSG_Open_Progress:
	    			if(dlgWaitting == null){
	    				dlgWaitting = new Dialog(getContext(), R.style.dialog_transfer_dim);
	    				dlgWaitting.setContentView(R.layout.dlg_waitting);
	    			}
	    			 
	    			 String strMessage = msg.getData().getString("msg");
	    			 // sendEmptyMessage carries no "msg" entry, so the message line is hidden and
	    			 // only the dialog layout itself shows.
	    			 if(strMessage == null || TextUtils.isEmpty(strMessage)){
	    				 ((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.GONE);
	    			 }else{
	    				 ((TextView)dlgWaitting.findViewById(R.id.message)).setText(strMessage);
	    				 ((TextView)dlgWaitting.findViewById(R.id.message)).setVisibility(View.VISIBLE);
	    			 }
	    			 
	    			 if(dlgWaitting.isShowing() == false)
	    				 dlgWaitting.show();
	    			 break;
	    		case MSG_Close_Progress:
	    			if(dlgWaitting!=null)dlgWaitting.cancel();
	    			break;
	    		
	    		case MSG_GET_ORDER_DETAILS:
	    			// Taps made while a request is running are dropped, so requests never overlap.
	    			if(!isBusying()){
	    				getOrderInfo(getSelectedOrderId());
	    			}
	    			break;
	    		case MSG_GET_ORDER_DETAILS_OK:
	    			// Stored first because the format call below reads the details back through
	    			// getDetails().
	    			setDetails((BaoXianDetails)msg.obj);
	    			
	    			// Lists insurance info, terms, policy number and policy time, one per line.
	    			String info=String.format("保险信息:%s\n保险条款:%s\n保险单号:%s\n保单时间:%s", 
							getDetails().getInsuInfo(),getDetails().getSafeguard(),getDetails().getPolicyNo(),getDetails().getPolicyTime());
	    			Common.showDialog(getContext(), R.layout.dlg_tip_pick_baoxian, "详情", info, null,null,true, null,null);
	    			break;
	    		case MSG_GET_ORDER_DETAILS_FAIL:
	    			Common.showDialog(getContext(), "服务器忙,请稍后再试", null, null, handler);
	    			break;
    		}
    	}
    };
    
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		// position indexes getOrders(), the same list the adapter was built from.
    		BaoXianOrderBasicInfo order=getOrders().get(position);
    		setSelectedOrderId(order.getOrderId());
    		handler.sendEmptyMessage(MSG_GET_ORDER_DETAILS);
		}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_baoxian_orders);
        iniViews();
    }
    
    private void iniViews(){
    	listView  = (ListView)findViewById(R.id.listview_tickets);
    	tvTip  = (TextView)findViewById(R.id.tv_tip);
    	tvTip.setVisibility(View.GONE);
    	
    	tvTel  = (TextView)findViewById(R.id.tv_tel);
    	tvTel.setVisibility(View.GONE);
    	
    	// getLocalOrders returns null on any read/parse error or an empty array, and the check
    	// below treats that as no orders.
    	setOrders(getLocalOrders(getApp().getCacheDir(4102)+"bx.dat"));

    	if(getOrders()!=null&&getOrders().size()>0){
    		adapter=new BaoXianOrderAdapter(this, getOrders());
    		listView.setAdapter(adapter);
    		listView.setOnItemClickListener(mOnItemClickListener);
    	}else{
    		tvTip.setVisibility(View.VISIBLE);
    	}
    }
    
    public void onBackClick(View view){
		finish();
	 } 
    
    public void onClick(View v) {
        v.getId();
    }
    
    /**
     * Parses the file as a JSON array with one BaoXianOrderBasicInfo per element. Errors are
     * swallowed and give null; an empty array such as "[]" also gives null rather than an empty
     * list.
     */
    private ArrayList<BaoXianOrderBasicInfo> getLocalOrders(String fileName){
		ArrayList<BaoXianOrderBasicInfo> orders=null;
		try{
			
			String fileStr=null;
			File orderFile=new File(fileName);
			fileStr=Common.readFile(orderFile);
			JSONArray jsonArray=new JSONArray(fileStr);
			 
			if(jsonArray.length()>0){
				orders=new ArrayList<BaoXianOrderBasicInfo>();
				for(int i=0;i<jsonArray.length();++i){
					orders.add(new BaoXianOrderBasicInfo(jsonArray.optJSONObject(i)));
				}
			}
		}catch(Exception ex){}
		return orders;
	}
    
    /**
     * Runs the request off the main thread. Order: set busy, show progress, build the signed URL,
     * GET, parse into BaoXianDetails, post OK; on any exception post FAIL. Busy is cleared and
     * progress closed on both paths.
     */
    private void getOrderInfo(final String orderId){
		new Thread() {
			public void run() {
				
				try {
					setBusying(true);
					handler.sendEmptyMessage(MSG_Open_Progress);
			    	 
					// the order id is sent AES-encrypted; the sign is an MD5 over the salt and the plain order id
					String newOrderId=URLEncoder.encode(AESUtils.encrypt("YOUR_AES_KEY", orderId),"UTF-8");
					String newSign=SecurityUtil.getMd5("YOUR_SIGN_SALT"+orderId,"UTF-8");
			    	
					// The URL-encoded, encrypted id goes into the query string together with the
					// source id and the sign.
					final String url = String.format("http://baoxian.163.com/zengxian/exqueryZengxian.html?source=%s&orderId=%s&sign=%s",
                            "YOUR_SOURCE_ID", newOrderId,newSign);
					String result=Common.httpGET(getContext(), url);
					
					JSONObject jsonObj = new JSONObject(result);
					BaoXianDetails baoXianInfo=new BaoXianDetails(jsonObj);
					setBusying(false);
					handler.sendMessage(Common.nMessage(MSG_GET_ORDER_DETAILS_OK,baoXianInfo));
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_GET_ORDER_DETAILS_FAIL);
				}
				// Reached after both success and failure, so the dialog always closes and taps are
				// accepted again.
				setBusying(false);
				handler.sendEmptyMessage(MSG_Close_Progress);
			}
		}.start();
	}

	public ArrayList<BaoXianOrderBasicInfo> getOrders() {
		// Turns a null list into an empty one, so callers such as the item click and adapter never
		// get null.
		if(orders==null){
			orders=new ArrayList<BaoXianOrderBasicInfo>();
		}
		return orders;
	}

	public void setOrders(ArrayList<BaoXianOrderBasicInfo> orders) {
		this.orders = orders;
	}

	public boolean isBusying() {
		return busying;
	}

	public void setBusying(boolean busying) {
		this.busying = busying;
	}

	public BaoXianDetails getDetails() {
		return details;
	}

	public void setDetails(BaoXianDetails details) {
		this.details = details;
	}

	public String getSelectedOrderId() {
		return selectedOrderId;
	}

	public void setSelectedOrderId(String selectedOrderId) {
		this.selectedOrderId = selectedOrderId;
	}
}
