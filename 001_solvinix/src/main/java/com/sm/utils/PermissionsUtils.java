/*
 * Helpers for Android runtime permissions: they interpret the arrays passed to
 * onRequestPermissionsResult, find permissions not yet granted, request them, or open the app's
 * system settings page. Whether anything is checked at all depends on Common.needCheckPermission;
 * when it returns false, every permission counts as granted. checkAndRequestPermission merges a
 * global list with a page-specific list and starts the system request. When it returns false, the
 * answer arrives later in the activity's result callback, where the hasAllPermissionsGranted
 * overloads and getAllPermissionsByResult read it.
 */
package com.sm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import solvinix.com.utils.Common;

public class PermissionsUtils {
    /**
     * 判断是否还有权限需要用户授予
     * @return
     */

    public static boolean hasAllPermissionsGranted(String[] permissions,int[] grantResults,String[] needsPermissions){
        // Maps each requested permission to its result, so permissions must be at least as long as
        // grantResults; for a duplicate permission, the later result wins.
        Map<String, Integer> perms = new HashMap<String, Integer>();
        for (int i = 0; i < grantResults.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        boolean temp = true;
        if(needsPermissions != null && needsPermissions.length >0){
            for (int i = 0; i < needsPermissions.length; i++) {
                // Only an explicit denial counts. For permissions {A,B}, results {GRANTED,DENIED}
                // and needs {A,C}, the method returns true: A was granted and C is absent, while
                // the denied B is not needed.
                if (perms.containsKey(needsPermissions[i])
                        && perms.get(needsPermissions[i]) == PackageManager.PERMISSION_DENIED) {
                    temp = false;
                }
            }
        }
        return temp;
    }

    public static boolean hasAllPermissionsGranted(String[] permissions,int[] grantResults) {

        // True unless some result is DENIED, so an empty grantResults, as delivered when a request
        // is interrupted, yields true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    public  static ArrayList<String> getAllPermissionsByResult(String[] permissions,int[] grantResults,boolean isbyGranded) {

        ArrayList<String> results = new ArrayList<String>();
        // With isbyGranded true it collects granted permissions, otherwise denied ones, keeping
        // the input order.
        for (int i = 0; i <grantResults.length;i++) {
            if(isbyGranded){
                if(grantResults[i] ==PackageManager.PERMISSION_GRANTED){
                    results.add(permissions[i]);
                }
            }else{
                if(grantResults[i] ==PackageManager.PERMISSION_DENIED){
                    results.add(permissions[i]);
                }
            }
        }
        return results;
    }
    public static ArrayList<String> getNeedRequestPermissions(Context context, String[] permissions) {
        ArrayList<String>needRequest = new ArrayList<String>();
        // When this returns false, the list stays empty and callers treat every permission as
        // granted.
        if (Common.needCheckPermission()) {
            for (int i = 0; i <permissions.length; i++) {
                if (context.checkSelfPermission(permissions[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    needRequest.add(permissions[i]);
                }
            }
        }
        return needRequest;
    }
    public static boolean hasPermissions(Context context,String[] permissions){
        ArrayList<String>needRequest = getNeedRequestPermissions(context,permissions);
        // True when nothing is missing, including when checking is switched off.
        return needRequest.size() ==0;
    }
    public static void jumpToPermissions(Context context) {
    jumpToPermissions(context,null);
    }
    public static void jumpToPermissions(Context context,String tips) {
        // The toast is shown only for a non-empty tips; the settings screen opens in either case.
        if(!TextUtils.isEmpty(tips)){
            Toast.makeText(context,tips, Toast.LENGTH_LONG).show();
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the details screen at this app.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
    public static boolean checkAndRequestPermission(Activity activity, String[] permissions, String[] needPermissions, int RequestCode){
        if (Common.needCheckPermission()) {
            ArrayList<String> needRequest = new ArrayList<String>();
            if(permissions !=null&&permissions.length>0){ //所有页面必需的
                needRequest.addAll(getNeedRequestPermissions(activity,permissions));
            }
            if(needPermissions!=null&&needPermissions.length>0){ //当前页面必需的
                // Permissions missing from both lists are combined into one request, so the user
                // sees a single system prompt.
                needRequest.addAll(getNeedRequestPermissions(activity,needPermissions));
            }
            if (needRequest.size() > 0) {
                String[] _need = new String[needRequest.size()];
                needRequest.toArray(_need);
                activity.requestPermissions(_need,RequestCode);
                // The request code comes back with onRequestPermissionsResult, so the caller can
                // match the answer to this check.
                return false;
            }
        }
        // True when every permission is already held or when checking is switched off.
        return  true;
    }

}
