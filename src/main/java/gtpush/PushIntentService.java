package gtpush;

import android.content.Context;
import android.os.Message;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.sytanix.baoying.MyApplication;

/**
 * Receives Getui's client id and pass-through payloads and hands them to MyApplication's handler:
 * what 1 carries the client id, what 0 the payload text.
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = clientid;
        MyApplication.sendMessage(msg);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Message message = Message.obtain();
        message.what = 0;
        message.obj = new String(msg.getPayload());
        MyApplication.sendMessage(message);
    }
}
