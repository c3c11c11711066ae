/*
 * Runs an image-cropping screen. The launching intent supplies a source path, a target width and
 * height, and a compress flag. The target size sets the aspect ratio of the cutter view, while the
 * rotate and reset buttons share currRotate to drive that view. On submit, the bitmap from
 * shutter() is resized against the target, encoded as JPEG, written to a new file, and the file's
 * absolute path is returned under extra "path" with RESULT_OK.
 */
package org.cyridor.hello.cropper.cutter

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.cyridor.library.StringUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.cyridor.hello.R
import org.cyridor.hello.util.MyFileUtil

class CutterEditActivity : AppCompatActivity() {

    private var iscompress = false
    private var thewidth = 0
    private var theheight = 0

    /**
     * Holds an absolute angle, kept in the range 0..270, which is passed whole to rotate() rather
     * than as a 90-degree step.
     */
    private var currRotate = 0 //当前旋转角度
    private lateinit var ivBack: ImageView
    private lateinit var rotateB: TextView
    private lateinit var resetB: TextView
    private lateinit var submitB: TextView
    private lateinit var ymageCutterView: YmageCutterView //裁剪控件
    lateinit var scaledBitmap: Bitmap
    private lateinit var tv_title :TextView //标题
    private var useBitmapSize = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cutter_edit)
        //源文件地址
        val filePath = intent.getStringExtra("filePath") ?: ""
        val cropTitle = intent.getStringExtra("cropTitle") ?: ""
        thewidth = intent.getIntExtra("width", 0)
        theheight = intent.getIntExtra("height", 0)
        iscompress = intent.getBooleanExtra("iscompress", false)
        if (filePath.isEmpty()) {
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show()
            this.finish()
            return
        }
        ymageCutterView = findViewById(R.id.cutter_edit_body)
        tv_title = findViewById(R.id.tv_title)
        ivBack = findViewById(R.id.cutter_edit_back)
        rotateB = findViewById(R.id.cutter_edit_rotate)
        resetB = findViewById(R.id.cutter_edit_reset)
        submitB = findViewById(R.id.cutter_edit_submit)
        if(!StringUtils.isEmpty(cropTitle)){
            tv_title.text = cropTitle
        }
        // A missing extra defaults to 0, so any side of 0 or 1 gives a free 1:1 ratio here and
        // makes the saved image keep the bitmap's own size.
        if (thewidth <= 1 || theheight <= 1) {
            useBitmapSize = true
            thewidth = 1
            theheight = 1
        }
        // For example, width 800 and height 600 give the ratio string "800:600".
        ymageCutterView.setRatio("" + thewidth + ":" + theheight)
        ymageCutterView.setSrc(filePath)
        Log.e("src","$filePath==")
        initListen()
    }

    private fun initListen() {
        //动作监听
        ivBack.setOnClickListener {
            finish()
        }
        //右旋 90度
        rotateB.setOnClickListener {
            // For example, 270 + 90 wraps to 0, so four presses return to the start angle.
            currRotate = (currRotate + 90) % 360
            ymageCutterView.rotate(currRotate)
        }
        //重置
        resetB.setOnClickListener {
            // Zeroing the angle means the next rotate press starts again from 90.
            currRotate = 0;
            ymageCutterView.reset();
        }
        //Submit
        submitB.setOnClickListener {

            val bitmap = ymageCutterView.shutter();

            // When shutter() returns null, nothing is saved and the screen stays open.
            if (bitmap != null) {
                //回收旋转过后的 图片（截图之后的那张图片）
                ymageCutterView.recyclebitmap()

                val outFile = MyFileUtil().createIconFileJpg()
                // A failed save ends the screen with no result, which the callers ignore.
                val savePath = try {
                    comressAndSavaBitmap(bitmap, outFile)
                } catch (e: IOException) {
                    finish()
                    return@setOnClickListener
                }

                val intent = Intent()
                intent.putExtra("path", savePath)
                setResult(RESULT_OK, intent)
                finish()
            }

        }
    }

    /**
     * 压缩并存储位图
     *
     * @param bitmap  位图
     * @param outFile 外部文件
     * @return [String]
     */
    private fun comressAndSavaBitmap(bitmap: Bitmap, outFile: File): String {
        // A side larger than the target is clamped to the target, and a side within it keeps the
        // bitmap's value, so images are never upscaled. For example, a target of 800x600 and a
        // 1000x500 bitmap give 800x500. When both sides exceed the target, the output is the full
        // 800x600.
        if (bitmap.width > thewidth && bitmap.height <= theheight) {
            theheight = bitmap.height
        } else if (bitmap.height > theheight && bitmap.width <= thewidth) {
            thewidth = bitmap.width
        } else if (bitmap.height <= theheight && bitmap.width <= thewidth) {
            theheight = bitmap.height
            thewidth = bitmap.width
        }
        // In free-ratio mode this overrides the clamping, so the scale keeps the bitmap's exact
        // size.
        if (useBitmapSize) {
            thewidth = bitmap.width
            theheight = bitmap.height
        }
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, thewidth, theheight, true)
        var rate = 100
        val baos = ByteArrayOutputStream()
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos)
        // Each pass lowers JPEG quality by 5 from 100 until the whole-KB size is at most 500 or quality reaches 0.
        if (iscompress) while (rate > 0 && baos.toByteArray().size / 1024 > 500) {
            baos.reset()
            rate -= 5
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, rate, baos)
        }
        // The file receives the bytes of the last encoding pass only, because earlier passes were
        // cleared by reset().
        FileOutputStream(outFile).use { out ->
            out.write(baos.toByteArray())
            out.flush()
        }
        baos.close()
        // Both bitmaps are recycled here, so the caller must not draw or reuse the bitmap it
        // passed in.
        bitmap.recycle()
        scaledBitmap.recycle()
        return outFile.absolutePath
    }


}
