/*
 * Forwards Xiaomi push callbacks to Unity as JSON strings: pass-through messages and command
 * results are each flattened into a JSONObject, logged under the "MiPush" tag, and sent to the
 * "recvMessage" method of the "MiPushBinding" Unity object. Both kinds arrive through that one
 * Unity method, so the receiver must tell them apart by their keys.
 */
package com.xiaomi.unitypush;

import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemoMessageReceiver extends PushMessageReceiver {

    public DemoMessageReceiver() {
        super();
    }

    /**
     * 用于接收透传消息
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {

        try{
            // With org.json, putting a null value removes the key, so fields the message leaves
            // null (such as alias or topic) are absent from the JSON, not written as null.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("alias", message.getAlias());
            jsonObj.put("category", message.getCategory());
            jsonObj.put("content", message.getContent());
            jsonObj.put("description", message.getDescription());
            jsonObj.put("messageId", message.getMessageId());
            jsonObj.put("title", message.getTitle());
            jsonObj.put("topic", message.getTopic());
            jsonObj.put("messageType", message.getMessageType());
            jsonObj.put("notifyId", message.getNotifyId());
            jsonObj.put("notifyType", message.getNotifyType());
            jsonObj.put("passThrough", message.getPassThrough());

            String s = jsonObj.toString();
            Log.i("MiPush", "onReceiveMessage " + s);
            // The Unity scene needs a game object named "MiPushBinding" with a "recvMessage"
            // method taking one string.
            UnityPlayer.UnitySendMessage("MiPushBinding", "recvMessage", s);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 用于接收命令的执行结果，没有参数时不转发
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        try{
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("command", message.getCommand());
            jsonObj.put("resultCode", message.getResultCode());
            jsonObj.put("reason", message.getReason());

            JSONArray jsonArr = new JSONArray();
            List<String> arrList = message.getCommandArguments();
            // Returning here means a result with a null argument list never reaches Unity; an
            // empty list is still forwarded, with "arguments" set to an empty array.
            if (null == arrList) return;
            for (String str:arrList) {
                jsonArr.put(str);
            }

            jsonObj.put("arguments", jsonArr);

            String s = jsonObj.toString();
            Log.i("MiPush", "onCommandResult " + s);
            // Shares the target with pass-through messages; the "command" and "resultCode" keys
            // mark this payload as a command result.
            UnityPlayer.UnitySendMessage("MiPushBinding", "recvMessage", s);
        } catch (JSONException e){
            e.printStackTrace();
        }
    }
}
