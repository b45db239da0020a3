/*
 * Sends form-encoded POST requests synchronously and wraps the outcome in a small JSON string with
 * a status field. init stores the Context that cancel needs for its toast, so init has to run
 * before cancel. getPostResult blocks its caller until the reply arrives or a timeout expires.
 */
package sdk.Common;

import android.content.Context;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class NetworkService {
	/**
	 * Set only by init and read only by cancel.
	 */
	private static Context myContext;
    private static String TAG = "NetworkService";

    public static void cancel() 
    {
        Toast.makeText(myContext, "\u68c0\u67e5\u76f8\u5173\u8f93\u5165\u4fe1\u606f\u662f\u5426\u5408\u683c\uff01", Toast.LENGTH_LONG).show();
        android.util.Log.i(TAG, "cancel!");
    }

    /**
     * params is the target URL. Returns a JSON-shaped string: status 200 with the response body
     * as the JSON string resultMsg, or status 405 otherwise.
     */
    public static String  getPostResult(String params, List<NameValuePair> list) 
    {
        UrlEncodedFormEntity entity = null;//把参数封装到一个Entity
        HttpResponse response = null;//发送请求并等待接收回应的对象
        android.util.Log.i(TAG, "getPostResult -1!");
        try {
            // If encoding fails, entity stays null and the post is sent without a body.
            entity = new UrlEncodedFormEntity(list, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        android.util.Log.i(TAG, "getPostResult -2!");
        HttpPost post = new HttpPost(params);//创建一个post对象，需要传入一个网址
        BasicHttpParams htp = new BasicHttpParams();//设置超时连接时间
        // Both the connect and socket-read timeouts are 10 s; expiry throws and leads to the 405
        // result in the catch block.
        HttpConnectionParams.setConnectionTimeout(htp, 10000);//连接超时时间
        HttpConnectionParams.setSoTimeout(htp, 10000);
        post.setEntity(entity);
        android.util.Log.i(TAG, "getPostResult -3!");
        HttpClient client = new DefaultHttpClient(htp);
        try {
            android.util.Log.i(TAG, "getPostResult -4!");
            response = client.execute(post);//执行post方法，会得到一个回应
            android.util.Log.i(TAG, "getPostResult -5!");
            // Only exactly 200 counts; any other status, including other 2xx codes, falls through
            // to the 405 string at the end.
            if (response.getStatusLine().getStatusCode() == 200) {//访问网页是成功的
                //获得响应内容字符串
                android.util.Log.i(TAG, "getPostResult -6!");
                String responseStr = EntityUtils.toString(response.getEntity(), "UTF-8");
                
            	// JSONObject.quote turns the body into a JSON string literal, so resultMsg is
            	// always a string even when the server returned JSON and callers must parse it
            	// again. Example: body {"a":1} gives {"status":200,"resultMsg":"{\"a\":1}"}.
            	return String.format("{\"status\":%d,\"resultMsg\":%s}", 200, JSONObject.quote(responseStr));
            } else {
                android.util.Log.i(TAG, "getPostResult -7!");
                android.util.Log.i(TAG, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u901a!");
            }
        }
        catch (Exception e) {
            // An exception from execute or from reading the body returns the same 405 text as a
            // non-200 reply, so callers cannot tell the two apart.
            android.util.Log.i(TAG, "getPostResult -8!");
            return "{\"status\":405,\"resultMsg\":\"\u7f51\u7edc\u8d85\u65f6\uff01\"}" ;
        }
        finally {
            android.util.Log.i(TAG, "getPostResult -9!");
            // Runs after each return above as well, shutting down the per-call client so its
            // connections are released.
            client.getConnectionManager().shutdown();
            android.util.Log.i(TAG, "getPostResult -10!");
        }
        return "{\"status\":405,\"resultMsg\":\"\u7f51\u7edc\u8d85\u65f6\uff01\"}" ;
    }

    public static void init(Context context) 
    {
        myContext = context;
        android.util.Log.i(TAG, "init!");
    }
}
