/*
 * Builds the request parameters for each server call and hands them, with the caller's Callback,
 * to OkHttp.get or OkHttp.post; replies arrive only through that callback. Most calls go to paths
 * under OLDURL, while the free play-auth and video-URL calls go to a separate host on port 8080.
 * An exception thrown while starting a request is printed and swallowed, so the callback is never
 * invoked for it and the caller gets no signal. StringFilter is the one helper that returns a
 * value, and it cleans the registration nickname.
 */
package com.galnelio.primary.net;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.melveren.utillibrary.EncryptUtil;
import com.galnelio.primary.App;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import okhttp3.Callback;

public class Http {
    /**
     * Base for every endpoint except the two on the port 8080 host.
     */
    private static final  String OLDURL = "https://www.api-host.example/us/api/v1";

    //第一次通过微信登陆获取用户参数
    public static void firstLogin(String code, Callback callback) {
        Map<String, Object> params = new HashMap<>();

        // The login code is the only parameter sent.
        params.put("code", code);
        try {
            OkHttp.get(OLDURL+"/start/get_oauthinfo/wxopenweb", params, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }

    //通过unionid获取token
    public static void getToken (String  provider, String unionid,Callback callback) {
        Map<String, Object> params = new HashMap<>();

        params.put("provider", "weixin");
        Map<String, Object> providerData = new HashMap<>();
        // unionid travels nested inside a providerdata map rather than at the top level of the
        // request.
        providerData.put("unionid", unionid);
        params.put("providerdata", providerData);

        try {
            OkHttp.post(OLDURL+"/start/get_token", params, callback);
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }


    //register
    public static void setRegister (String username, String password, String mobile, String nickname,String unionid, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("mobilephone", mobile);
        params.put("provider", "weixin");

        Map<String, Object> providerData = new HashMap<>();
        providerData.put("unionid", unionid);
        params.put("providerdata", providerData);
        // sn, email and homephone are always sent as empty strings, and only the filtered nickname
        // becomes displayname.
        params.put("sn", "");
        params.put("displayname", StringFilter(nickname));
        params.put("email", "");

        params.put("homephone", "");
        try {
            OkHttp.post(OLDURL+"/start/register", params,callback);
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }

    //获取资源包
    public static void getRspkg(String token,String rspkgid,String rspkgcode,Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("rspkgid",rspkgid);

        params.put("rspkgcode", rspkgcode);

        try {
            OkHttp.get(OLDURL+"/list/get_rspkg", params, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }

    //获取资源包
    public static void getRspkgByPkgId(String token,String rspkgid,String rspkgcode,Callback callback) {
        // Sends the same token, rspkgid and rspkgcode fields as getRspkg; only the endpoint path
        // differs.
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("rspkgid",rspkgid);

        params.put("rspkgcode", rspkgcode);

        try {
            OkHttp.get(OLDURL+"/list/get_rs", params, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }

    //获取资源包
    public static void getRspkgDetail(String token, String rspkgid, String rspkgCode, Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("rspkgid", rspkgid);
        params.put("rspkgcode", rspkgCode);

        try {
            OkHttp.get(OLDURL+"/list/get_rspkgdetail", params, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }


    public static void getUserInfo(String token,Callback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", token);
        try {
            OkHttp.get(OLDURL+"/manage/get", params, callback);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OkHttpException e) {
            e.printStackTrace();
        }
    }

    public static void getGoods(String goodsid,String goodscode,Callback callback){
        Map<String, Object> params = new HashMap<>();
        params.put("token",App.TOKEN);
        // Uses the global App.TOKEN rather than a parameter. goodsid and goodscode are left out
        // when empty, so passing both empty sends only the token.
        if (!goodsid.isEmpty()){
            params.put("goodsid",goodsid);
        }
        if (!goodscode.isEmpty()){
            params.put("goodscode",goodscode);
        }

        try {
            OkHttp.get(OLDURL+"/list/get_goods",params,callback);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logout(String token,Callback callback){
        Map<String,Object> params = new HashMap<>();
        params.put("token",token);
        try {
            OkHttp.get(OLDURL+"/manage/logout",params,callback);
        }catch (IOException e){
            e.printStackTrace();
        }catch (OkHttpException e){
            e.printStackTrace();
        }
    }

    public static void findVIPGoods(String type,String data,Callback callback){
        Map<String,Object> params = new HashMap<>();
        params.put("type",type);
        params.put("data",data);
        try {
            OkHttp.get(OLDURL+"/cache/find_goods",params,callback);
        }catch (IOException e){
            e.printStackTrace();
        }catch (OkHttpException e){
            e.printStackTrace();
        }
    }

    public static void getOrderRecordByID(String token,String id,Callback callback){
        Map<String,Object> params = new HashMap<>();
        try {
            // The parameters are written straight into the URL and the map stays empty; token abc
            // and id 7 give .../order/refresh_consume?token=abc&where={id:7}.
            OkHttp.get(OLDURL+"/order/refresh_consume?token="+token+"&where={id:"+id+"}",params,callback);
        }catch (IOException e){
            e.printStackTrace();
        }catch (OkHttpException e){
            e.printStackTrace();
        }
    }



    public static void getConsume(String token,Callback callback){
        Map<String,Object> params = new HashMap<>();
        params.put("token",token);
        try {
            OkHttp.get(OLDURL+"/order/get_consume",params,callback);
        }catch (IOException e){
            e.printStackTrace();
        }catch (OkHttpException e){
            e.printStackTrace();
        }
    }

    public static void getRsplayauth(String token,String rsid,String rscode,Callback callback){
        Map<String,Object> params = new HashMap<>();
        // Codes ending in 0001 take this branch, a POST to the other host carrying only rscode and
        // no token. For example, A0001 goes there, while A0002 goes to get_rsplayauth.
        if (rscode.endsWith("0001")){
            params.put("rscode", rscode);
            try {
                OkHttp.post("http://rs.api-host.example:8080/rsapi/v1/vodplayauth_getfree", params, callback);
            }catch (OkHttpException e){
                e.printStackTrace();
            }

        }else {
            params.put("token", token);
            // rsid and rscode are each sent only when they are non-empty.
            if (!rsid.isEmpty()){
                params.put("rsid",rsid);
            }
            if (!rscode.isEmpty()){
                params.put("rscode",rscode);
            }
            try {
                OkHttp.get(OLDURL+"/play/get_rsplayauth",params,callback);
            }catch (IOException e){
                e.printStackTrace();
            }catch (OkHttpException e){
                e.printStackTrace();
            }
        }
    }


    public static void getVideoUrl(String rscode, Callback callback){
        // A capacity of 4 matches the four fields put below.
        Map<String,Object> params = new ArrayMap<>(4);
        // Seconds since the epoch. The same value goes into both the signed string and the
        // timestamp field, so the two always match.
        long sec = System.currentTimeMillis()/1000;
        // 签名串：参数拼接后追加密钥，再做SHA1
        String signSource = "appid=YOUR_APP_ID&rscode="+rscode+
                "&timestamp="+sec+ "YOUR_APP_SECRET";
        params.put("appid","YOUR_APP_ID");
        params.put("rscode",rscode);
        params.put("timestamp",sec);
        // The signed string joins appid, rscode and timestamp as query pairs and appends the
        // secret with no separator. For example, rscode R1 at second 1000 signs
        // appid=<id>&rscode=R1&timestamp=1000 followed directly by the secret.
        params.put("sign",EncryptUtil.encryptBySHA1(signSource));
        // The log line recomputes the same SHA1 over the same input, so it prints the value
        // actually sent.
        Log.e("9527", "appid:  YOUR_APP_ID  rsCode:  "+rscode+"   timestamp:  "+sec+ "sign: "+
                EncryptUtil.encryptBySHA1(signSource));
        try {
            OkHttp.post("http://rs.api-host.example:8080/rsapi/v1/vodplay_geturl",params,callback);
        }catch (OkHttpException e){
            e.printStackTrace();
        }
    }

    //用户输入的特殊符号过滤
    public static String StringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\\u4e00-\\u9fa5]";
        // Keeps only ASCII letters, digits and characters from U+4E00 to U+9FA5, and deletes
        // everything else, spaces included; for example, ab c_1! becomes abc1.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

}
