/*
 * Image helpers for building an avatar. Three of them each draw into a new ARGB_8888 bitmap the
 * size their inputs need, and return it without changing the inputs. The fourth writes a bitmap to
 * a PNG file. Because each result is itself a Bitmap, the calls can be chained and the result
 * saved at the end.
 */
package com.prilevio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像合成用的图片处理
 */
public class BitmapUtils {

    /**
     * 上下拼接两张图（沿水平线拼接）：first在上，second在下，水平居中
     */
    public static Bitmap addHorizontalBitmap(Bitmap first, Bitmap second) {
        // The result is as wide as the wider picture and as tall as both together. For pictures
        // 100×50 and 80×30 it is 100×80, and the narrower one is shifted right by (100 − 80) / 2 =
        // 10 pixels.
        int width = Math.max(first.getWidth(), second.getWidth());
        int height = first.getHeight() + second.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The strips beside the narrower picture are never drawn, so they stay transparent in the
        // ARGB_8888 result.
        canvas.drawBitmap(first, (width - first.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(second, (width - second.getWidth()) / 2f, first.getHeight(), null);
        return result;
    }

    /**
     * 给图片铺上纯色背景
     */
    public static Bitmap drawBg4Bitmap(int color, Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The colour is filled first so that the picture's transparent pixels show it. Drawing in
        // the other order would cover the picture with the colour.
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /**
     * 裁成内切椭圆，椭圆外透明
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The oval is drawn first as a mask with the default opaque paint. SRC_IN then keeps the
        // bitmap's pixels only where the mask has alpha, so the corners stay transparent and the
        // anti-aliased rim fades smoothly.
        canvas.drawOval(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * 存为png文件（保留透明），文件名为 imgName.png，放在外部存储的图片目录
     */
    public static File compressImage(Bitmap bitmap, String imgName) {
        // The folder is created on first use. The result of mkdirs is not checked; if it fails,
        // opening the stream below throws and is caught.
        File dir = new File(Environment.getExternalStorageDirectory(), Constant.PIC_STORE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The same imgName always maps to the same file, and FileOutputStream truncates it, so
        // saving again overwrites the earlier picture.
        File file = new File(dir, imgName + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect. The format keeps the
            // transparency made by getOvalBitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The same File is returned whether or not writing succeeded. A write error is only
        // printed to the log.
        return file;
    }
}
