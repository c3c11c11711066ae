/*
 * Renders text as a QR code bitmap using ZXing's QRCodeWriter, painting each matrix cell in one of
 * two colors.
 */
package com.cyridor.library.image;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

   /**
    * Defaults to UTF-8, error correction level H, a margin of 2 and black on white.
    */
   public static Bitmap createQRCodeBitmap(String content,int widthPix,int heightPix){
       return createQRCodeBitmap(content,widthPix,heightPix,"UTF-8","H","2",Color.BLACK,Color.WHITE);
   }
    public static Bitmap createQRCodeBitmap(String content,int widthPix,int heightPix,String character_set,String error_correction,String margin,int color_black,int color_white){
        if (TextUtils.isEmpty(content)){
            return null;
        }
        // Only negative sizes are rejected here; zero passes on to the encoder.
        if (widthPix<0||heightPix<0){
            return null;
        }
        try {
            // A hint is added only when its value is non-empty, so a null or empty argument leaves
            // ZXing's default in place.
            Hashtable<EncodeHintType, String> hints=new Hashtable<>();
            if (!TextUtils.isEmpty(character_set)){
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)){
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)){
                hints.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter codeWriter=new QRCodeWriter();
            BitMatrix bitMatrix=codeWriter.encode(content, BarcodeFormat.QR_CODE,widthPix,heightPix,hints);
            // Pixels are laid out row by row at index y*widthPix+x. For example, with a width of
            // 200, cell (5,3) lands at index 605.
            int[] pixels=new int[widthPix*heightPix];
            for (int y=0;y<heightPix;y++){
                for (int x=0;x<widthPix;x++){
                    if (bitMatrix.get(x,y)){
                        pixels[y*widthPix+x]=color_black;
                    }else{
                        pixels[y*widthPix+x]=color_white;
                    }
                }
            }
            Bitmap bitmap=Bitmap.createBitmap(widthPix,heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels,0,widthPix,0,0,widthPix,heightPix);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
