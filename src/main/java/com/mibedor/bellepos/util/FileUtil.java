/*
 * Static helpers for local files: one builds the cache path of the saved brand logo, one treats
 * the text "null" as empty, one resolves an image Uri to a file path, and one reads a file into
 * Base64 text. The helpers report missing input and caught failures as null.
 */
package com.mibedor.bellepos.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.mibedor.base.util.FileCacheUtil;
import com.mibedor.base.util.PreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static String getBrandLogoFile(Context context) {
        String fileName = null;
        String brandUlr = PreferenceUtils.getPrefString(context, "brand_logo_url", "");
        if(!TextUtils.isEmpty(brandUlr)){
            // Uses the text after the last slash of the saved logo URL as the file name, so
            // ".../img/logo.png" gives logo.png; a value with no slash is used whole, since
            // lastIndexOf gives -1 and the substring then starts at 0.
            fileName = brandUlr.substring(brandUlr.lastIndexOf('/') + 1);
        }

        if(fileName != null){
            return FileCacheUtil.getFileCacheDir() + File.separator + fileName;
        }else{
            return null;
        }
    }

    public static boolean isEmpty(String someStr) {
        // Also returns true for the literal text "null".
        return someStr == null || someStr.length() == 0 || someStr.equals("null") ? true : false;
    }
    //照片地址为uri格式时，此处为解析图片地址的工具方法
    public static String getPicPathByUri(Activity activity, Uri selectedImage) {
        try {
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            //通过Uri和selection来获取真实的图片路径
            Cursor cursor = activity.getContentResolver().query(selectedImage, null,
                    null, null, null);
            if(cursor != null) {
                cursor.moveToFirst();
            } else {
                // With no cursor, the Uri's path is tried as a plain file path and returned only
                // if that file exists.
                File file = new File(selectedImage.getPath());
                if(file.exists()){
                    return file.getAbsolutePath();
                }
                return null;
            }
            String picturePath;
            try {
                // Reads the DATA column of the first row; the finally block closes the cursor
                // whether or not this read throws.
                picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            } finally {
                cursor.close();
            }
            if(picturePath == null || picturePath.equals("null")) {
                return null;
            }
            return picturePath;
        } catch (Exception e) {
            return null;
        }
    }

    public static String imageToBase64(String path) {
        if(TextUtils.isEmpty(path)){
            return null;
        }
        String string = null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            // The buffer is sized from available() and filled by one read call; DEFAULT Base64
            // flags insert line breaks into the output.
            byte[] data = new byte[is.available()];
            is.read(data);
            string = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when the path is empty or an IOException was caught.
        return string;
    }
}
