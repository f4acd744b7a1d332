/*
 * Collects a written suggestion and posts it to a feedback web service, showing a progress dialog
 * while the request runs. A tap on the OK view checks the text, stores it in feedBackContent and
 * queues MSG_FEED_BACK. The handler then starts feedBack, which does the HTTP POST on a new
 * thread. The worker never touches views: it reports each outcome as a Message, and the handler
 * turns that into a dialog, a toast or a finish() on the thread that created the activity.
 */
package solvinix.com.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sm.view.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import solvinix.com.R;
import solvinix.com.utils.Common;

//APP反馈
public class APPfeedbackActivity extends BaseActivity implements View.OnClickListener  {
    /**
     * Replaced on every MSG_Open_Progress, so MSG_Close_Progress cancels only the most recently
     * opened dialog.
     */
    Dialog dlgWaitting=null;
    final int MSG_Open_Progress=1;
    final int MSG_Close_Progress=2;
    final int MSG_DisplayMessage=3;// 显示消息
    final int MSG_CloseActivity=4;
    final int MSG_FEED_BACK = 16;//反馈信息
    final int MSG_FEED_BACK_OK = 17;//反馈成功
    final String appName = "APP_NAME_PLACEHOLDER";
    /**
     * Written by onClick just before MSG_FEED_BACK is queued, so the handler reads the text that
     * passed validation.
     */
    String feedBackContent;
    CustomDialog dlgReply;
    int mPanelId;
    String feedBackTopicID=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appfeedback);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_Open_Progress:
                    // 开始进度
                    dlgWaitting = new Dialog(APPfeedbackActivity.this,R.style.dialog_transfer_dim);
                    dlgWaitting.setContentView(R.layout.dlg_waitting);
                    dlgWaitting.show();
                    break;
                case MSG_Close_Progress:
                    // 进度结束
                    if (dlgWaitting != null)
                        dlgWaitting.cancel();
                    break;
                case MSG_DisplayMessage:
                    // 显示消息
                    String msginfo = msg.getData().get("msg").toString();
                    Toast.makeText(APPfeedbackActivity.this, msginfo, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CloseActivity:
                    finish();
                    break;
                case MSG_FEED_BACK://反馈信息
                    // An empty string goes in as device, and feedBack posts it under the "author"
                    // key.
                    feedBack(getFeedBackContent(), "", Common.getAppStringById(getContext(),R.string.softver));
                    break;
                case MSG_FEED_BACK_OK://反馈信息成功
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "反馈信息成功,非常感谢您的建议"));
                    // The 500 ms delay lets the success toast be queued and shown before the
                    // activity finishes.
                    handler.sendEmptyMessageDelayed(MSG_CloseActivity,500);
                    break;
                default:
                    break;
            }
        }
    };

    public void onBackClick(View v) {
        finish();
    }

    //反馈建议
    private void feedBack( final String content,final String device,final String softVer){
        new Thread(){
            public void run() {
                // Sent from the worker thread, but the handler runs the dialog code on its own
                // thread.
                handler.sendEmptyMessage(MSG_Open_Progress);
                String url = "http://feedback.feedback-service.example/feedback/newfeedback";
                String[] keys= {"appname","author","content","version1","version2"};
                // Each value pairs with the key at the same index, so version2 gets the data
                // version from the app's data center.
                String[] values={appName,device,content,softVer,Integer.toString(getApp().getDataCenter().getDataVer())};
                String rtnCode = Common.httpPOST(APPfeedbackActivity.this,url,keys,values);
                // A null reply counts as a failed send; the code does not try to parse it.
                if (rtnCode == null) {
                    handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "信息发送失败请稍后再试"));
                }else {
                    JSONObject json;
                    try {
                        json = new JSONObject(rtnCode);
                        // getString throws JSONException when "status" is missing, which the catch
                        // below reports as a bad server reply.
                        String resultCOde = json.getString("status");
                        if ("ok".equals(resultCOde)) {
                            handler.sendEmptyMessage(MSG_FEED_BACK_OK);
                        } else {
                            // optString gives the generic failure text when the reply has no
                            // "errors" field.
                            handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg",json.optString("errors","信息发送失败") ));
                        }
                    } catch (JSONException e) {
                        handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", "服务器返回信息错误"));
                    }

                }
                // Queued on every path after the result message, so the progress dialog closes
                // only after the toast or success step.
                handler.sendEmptyMessage(MSG_Close_Progress);
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            String des = ((TextView) findViewById(R.id.ed_feedback)).getText().toString().trim();
            // The text is trimmed first, and the empty case only picks which message to show. For
            // example, "bad app" has 7 characters and gets the "at least 10 characters" message.
            if (des.equals("") || des.length() < 10) {
                handler.sendMessage(Common.nMessage(MSG_DisplayMessage, "msg", des.equals("") ? "问题描述不能为空" : "问题描述不能低于10个字"));
            } else {
                setFeedBackContent(des);
                handler.sendEmptyMessage(MSG_FEED_BACK);
            }
        }
    }

    public String getFeedBackContent() {
        return feedBackContent;
    }

    public void setFeedBackContent(String feedBackContent) {
        this.feedBackContent = feedBackContent;
    }
}
