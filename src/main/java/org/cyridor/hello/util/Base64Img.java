/*
 * Converts an image file or a Bitmap into a Base64 string, and crops a bitmap into a framed
 * circle. The encoders return null instead of throwing when input is missing or an IOException
 * occurs. Both use Base64.DEFAULT, which inserts line breaks into the output.
 */
package org.cyridor.hello.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class Base64Img {
    /**
     * Sizes the buffer from available() and fills it with a single read, then encodes it. The
     * stream is closed in finally on every path.
     */
    public static String imageToBase64(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(path);
            //创建一个字节数组
            data = new byte[is.available()];
            //读取到字节数组中
            is.read(data);
            //对字节数组Base64编码
            result = Base64.encodeToString(data, Base64.DEFAULT);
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
        return result;
    }

    /**
     * A null bitmap gives null. The bitmap is compressed as JPEG at quality 100, so any
     * transparency is lost in the encoded bytes.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                // toByteArray still works after close, because closing a ByteArrayOutputStream has
                // no effect. The flush and close in finally are also harmless for the same reason.
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Returns a new ARGB bitmap the same size as the source, transparent outside the circles. For
     * a width of 200, halfWidth is 100: the grey rim has radius 23 centered at (100,101), and the
     * image disk and black outline have radius 20 at (100,100). The center uses halfWidth for both
     * x and y.
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {  
        int halfWidth = bitmap.getWidth()/2;  
        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(target);  
        //使用baseBitmap初始化一个以它为模板的渲染器BitmapShader  
         BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);   
        // 外圈底色画笔
        Paint rimPaint = new Paint();  
        rimPaint.setAntiAlias(true);   
        rimPaint.setColor(Color.rgb(112, 128, 144));    

        // The rim is 3 pixels wider than the disk and centered 1 pixel lower, so the grey shows as
        // a ring that is thicker at the bottom.
        canvas.drawCircle(halfWidth, halfWidth + 1, halfWidth -80 + 3, rimPaint);  

        Paint paint = new Paint();// 建立画笔    

        paint.setAntiAlias(true);    

        paint.setShader(bitmapShader);    

        // The shader is anchored at the origin, so the disk shows the source pixels at their own
        // coordinates.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth -80, paint);    
        
        Paint outlinePaint = new Paint();  
        outlinePaint.setStyle(Paint.Style.STROKE);  
        outlinePaint.setStrokeWidth(2);  
        
        outlinePaint.setAntiAlias(true);   
        outlinePaint.setColor(Color.rgb(0, 0, 0)); 
        
        // Strokes a 2-pixel black line along the edge of the image disk.
        canvas.drawCircle(halfWidth, halfWidth, halfWidth -80, outlinePaint);    
        
        return target;  
    } 
}
